package aten.Macro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import aten.CC2000Client.CC2000ClientShell;
import aten.CC2000Client.ClientProtocolThread;
import aten.CC2000Client.ClientProtocolThreadTest;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.VSData;
import aten.utils.ModeStore;

class MacroStoreTest {

	@Test
	void aUserMacroKeptInTheSettingsFileIsListedAfterTheShellStarts() throws Exception {
		CC2000ClientShell.baseDir = Files.createTempDirectory("shell").toString();
		MacroManager manager = MacroManager.getInstance();
		manager.getUserMacros().add(new MacroData("Kept"));
		ModeStore.save(new VSData());
		manager.getUserMacros().clear();

		PipedOutputStream server = new PipedOutputStream();
		ClientProtocolThread thread = new ClientProtocolThread(new PipedInputStream(server, 1 << 16));
		thread.setDaemon(true);
		PrintStream out = System.out, err = System.err;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			thread.start();
			DataOutputStream to = new DataOutputStream(server);
			ClientProtocolThreadTest.send(to, 1, "host=127.0.0.1\nmodel=1\n".getBytes());
			for (int i = 0; i < 100 && OSDToolBar.videoSettings == null; i++)
				Thread.sleep(100);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}

		// the macros window lists what the stored settings brought
		MacroModFrame frame = MacroModFrame.getInstance();
		assertEquals(1, frame.userMacros.size());
		assertEquals("Kept", ((MacroData) frame.userMacros.get(0)).getName());
	}
}
