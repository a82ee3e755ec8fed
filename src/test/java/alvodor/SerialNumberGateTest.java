package alvodor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * alvodor's start without launcher arguments shows the serial-number gate; a wrong and an empty
 * serial number are refused with the dialog's message and the gate stays. Cancel leaves a gate
 * unconfirmed, on which the start ends the process (that exit is not run here).
 */
class SerialNumberGateTest {

	@TempDir
	static File dir;

	@Test
	@Timeout(60)
	void theStartAsksForTheSerialNumberRefusesAWrongAndAnEmptyOneAndCancelLeavesItUnconfirmed() throws Exception {
		// no serial number stored: this run keeps its own preferences
		System.setProperty("java.util.prefs.userRoot", dir.getPath());
		Thread start = new Thread(() -> LoginChecker.main(new String[0]));
		start.setDaemon(true);
		start.start();
		SerialNumberDialog gate = waitForGate(null);
		assertNotNull(gate);

		// the last five characters of a serial number are hexadecimal check digits: Z never is one
		for (String serial : new String[] { "ABCDE12345ABCDEZZZZZ", "" }) {
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < 4; i++)
					((JTextField) field(gate, "serial" + (i + 1))).setText(serial.isEmpty() ? "" : serial.substring(5 * i, 5 * i + 5));
			});
			SwingUtilities.invokeLater(() -> ((JButton) field(gate, "okButton")).doClick());
			JOptionPane message = waitForMessage();
			assertEquals("The serial number is incorrect, please check the serial number and try again.", message.getMessage());
			SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
			assertTrue(gate.isVisible());
			assertTrue(gate.confirmed);
		}

		// Cancel on another gate: it goes away unconfirmed
		SerialNumberDialog other = new SerialNumberDialog(null);
		SwingUtilities.invokeLater(() -> other.setVisible(true));
		assertSame(other, waitForGate(gate));
		SwingUtilities.invokeAndWait(() -> ((JButton) field(other, "cancelButton")).doClick());
		assertFalse(other.isVisible());
		assertTrue(other.confirmed);
	}

	static SerialNumberDialog waitForGate(Window not) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof SerialNumberDialog && w != not && w.isVisible())
					return (SerialNumberDialog) w;
			Thread.sleep(100);
		}
		return null;
	}

	static JOptionPane waitForMessage() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			Thread.sleep(100);
		}
		fail("no message");
		return null;
	}

	static Object field(SerialNumberDialog dialog, String name) {
		try {
			Field f = SerialNumberDialog.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(dialog);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
