package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.obterel.javaclient.SerialCipher;

/** The login's cipher handed no serial number asks the licence check (SNFun: sn.dat, else the SNWin window). */
class SerialCipherLicenceTest {

	@Test
	void noSerialNumberAsksTheCheck() throws Exception {
		assertFalse(new File("sn.dat").exists());
		FutureTask<SerialCipher> cipher = new FutureTask<>(() -> new SerialCipher(new byte[12], null, (byte) 3));
		new Thread(cipher).start();
		SNWin window = (SNWin) SerialNumberTest.waitForWindow(SNWin.class);
		assertFalse(cipher.isDone());
		SwingUtilities.invokeAndWait(() -> SerialNumberTest.button(window, "Cancel").doClick());
		assertNotNull(cipher.get(10, TimeUnit.SECONDS));
		assertFalse(new File("sn.dat").exists());
	}
}
