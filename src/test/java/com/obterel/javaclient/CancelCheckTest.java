package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CancelCheckTest {

	static JButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			if (child instanceof Container) {
				JButton b = findButton((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	void cancelButtonMarksTheWaitCancelledAndClosesIt() throws Exception {
		CancelCheck[] dialog = new CancelCheck[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new CancelCheck(null, false);
			dialog[0].setVisible(true);
		});
		assertFalse(dialog[0].isCancelled());
		SwingUtilities.invokeAndWait(() -> findButton(dialog[0].getContentPane(), "Cancel").doClick());
		assertTrue(dialog[0].isCancelled());
		assertFalse(dialog[0].isDisplayable());
	}
}
