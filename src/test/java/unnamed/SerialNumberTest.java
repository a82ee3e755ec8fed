package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The licence check (SNFun with no sn.dat asks in SNWin): a wrong serial is refused, Cancel ends it with 0. */
class SerialNumberTest {

	@Test
	void wrongSerialIsRefusedAndTheWindowStaysUntilCancel() throws Exception {
		assertFalse(new File("sn.dat").exists());
		FutureTask<Integer> check = new FutureTask<>(() -> new SNFun().loadSerial());
		new Thread(check).start();
		SNWin window = (SNWin) waitForWindow(SNWin.class);
		// the last five places hold the check digits, 0-9 and A-F: Z is never one
		SwingUtilities.invokeAndWait(() -> {
			window.box1.setText("ABCDE");
			window.box2.setText("12345");
			window.box3.setText("FGHJK");
			window.box4.setText("ZZZZZ");
			window.getRootPane().getDefaultButton().doClick();
		});
		JDialog refusal = (JDialog) waitForWindow(JDialog.class);
		JOptionPane pane = (JOptionPane) refusal.getContentPane().getComponent(0);
		assertTrue(pane.getMessage().toString().startsWith("The serial number is incorrect"));
		SwingUtilities.invokeAndWait(() -> button(refusal, "OK").doClick());
		assertSame(window, waitForWindow(SNWin.class));
		assertFalse(check.isDone());
		SwingUtilities.invokeAndWait(() -> button(window, "Cancel").doClick());
		assertEquals(0, check.get(10, TimeUnit.SECONDS));
		assertFalse(new File("sn.dat").exists());
	}

	static Window waitForWindow(Class<?> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.getClass() == type && w.isShowing())
					return w;
			Thread.sleep(50);
		}
		return fail("no " + type.getSimpleName() + " shown");
	}

	static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && ((JButton) child).getText().trim().equals(text))
				return (JButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}
}
