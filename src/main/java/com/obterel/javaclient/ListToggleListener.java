package com.obterel.javaclient;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;

/**
 * Toggles the checked state of the selected list entry.
 */
public class ListToggleListener implements KeyListener, MouseListener {
	
	/** The list. */
	protected JList list;
	
	/** The checked. */
	boolean checked[];

	/**
	 * Instantiates a new list toggle listener.
	 *
	 * @param list the list
	 * @param checked the checked
	 */
	public ListToggleListener(JList list, boolean checked[]) {
		this.list = list;
		this.checked = checked;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only clicks near the left edge (the checkbox) toggle.
		if (e.getX() < 20)
			toggleSelected();
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// This compares the typed character with VK_SPACE, whose value is 32 and equal to the
		// space character.
		if (e.getKeyChar() == KeyEvent.VK_SPACE)
			toggleSelected();
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e) {
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Toggle selected.
	 */
	protected void toggleSelected() {
		int index = list.getSelectedIndex();
		// With nothing selected, the index is -1 and nothing changes.
		if (index < 0)
			return;

		checked[index] = !checked[index];
		// The array is not watched by the list, so a repaint is needed to show the change.
		list.repaint();
	}
}
