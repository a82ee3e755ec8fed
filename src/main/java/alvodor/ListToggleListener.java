/*
 * Flips the entry of a boolean array that belongs to the list's selected row, on a space key press
 * or a click within the leftmost 20 pixels. It then repaints the list so a renderer reading that
 * array shows the new state.
 */
package alvodor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;

class ListToggleListener implements KeyListener, MouseListener {
	protected JList list;
	boolean[] selection;

	public ListToggleListener(JList list, boolean[] selection) {
		this.list = list;
		this.selection = selection;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getX() < 20) {
			toggleSelected();
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyChar() == ' ') {
			toggleSelected();
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	protected void toggleSelected() {
		int i = this.list.getSelectedIndex();
		// With no row selected, getSelectedIndex gives -1 and nothing is flipped.
		if (i < 0) {
			return;
		}
		this.selection[i] = !this.selection[i];
		this.list.repaint();
	}
}
