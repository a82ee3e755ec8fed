package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Waits for the client's message dialogs (JOptionPane) and conditions. */
class Dialogs {

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		if (!condition.getAsBoolean())
			fail("timed out");
	}

	/** Waits for a message dialog other than skip, and returns its message. */
	static String waitForMessage(JOptionPane skip) throws InterruptedException {
		JOptionPane[] found = new JOptionPane[1];
		waitUntil(() -> (found[0] = showingPane(skip)) != null);
		return String.valueOf(found[0].getMessage());
	}

	static JOptionPane showingPane(JOptionPane skip) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				JOptionPane pane = find(w);
				if (pane != null && pane != skip)
					return pane;
			}
		return null;
	}

	static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane)
				return (JOptionPane) child;
			if (child instanceof Container) {
				JOptionPane p = find((Container) child);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	/** Presses OK on the showing message dialog. */
	static void confirm() throws Exception {
		JOptionPane pane = showingPane(null);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
	}
}
