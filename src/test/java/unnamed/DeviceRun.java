package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import aten.AppState;

/** The knproduct device stand-in (devices.KnDevice, user administrator) in a JVM of its own, and its log. */
class DeviceRun {
	final Process process;
	final StringBuffer log = new StringBuffer();
	final int port;

	/** The stand-in with that password, started with the JVM options given (e.g. -Dknproduct.video=jpeg). */
	DeviceRun(String password, String... jvmOptions) throws Exception {
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// a picture in a video mode the client takes: red left half, blue right half (exact in 15-bit colour)
		BufferedImage image = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 768; y++)
			for (int x = 0; x < 1024; x++)
				image.setRGB(x, y, x < 512 ? 0xf80000 : 0x0000f8);
		File png = File.createTempFile("knscreen", ".png");
		png.deleteOnExit();
		ImageIO.write(image, "png", png);
		File sectors = File.createTempFile("knsectors", ".bin");
		sectors.deleteOnExit();
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		command.addAll(List.of(jvmOptions));
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), "devices.KnDevice", "" + port, "administrator",
				password, png.getPath(), sectors.getPath()));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null; )
					log.append(line).append('\n');
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		waitFor("listening on");
	}

	/** JCs9k started as its main starts it, on this stand-in (its port as the shell hands it). */
	void startClient() {
		AppState.port = port;
		// init runs the session's message loop on the calling thread
		Thread session = new Thread(() -> JCs9k.main(new String[] {"127.0.0.1"}));
		session.setDaemon(true);
		session.start();
	}

	/** Waits up to 30 s for a log line holding text. */
	void waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 300 && log.indexOf(text) < 0; i++)
			Thread.sleep(100);
		if (log.indexOf(text) < 0)
			fail("no \"" + text + "\" in the device's log:\n" + log);
	}

	void stop() {
		process.destroy();
	}
}
