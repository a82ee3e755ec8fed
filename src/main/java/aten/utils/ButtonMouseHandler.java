/*
 * Mouse listener bound to one ImageButton that sets its hover flag for painting, forwards clicks
 * to it and repaints.
 */
package aten.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 辅助使用的鼠标事件处理机制
 *
 */
class ButtonMouseHandler extends MouseAdapter {
	final ImageButton button;
	
	ButtonMouseHandler(ImageButton owner) {
		super();
		this.button = owner;
	}
	
	/**
	 * Each handler repaints the button's grandparent, so the button must be nested two containers
	 * deep or getParent().getParent() fails.
	 */
	public void mouseEntered(MouseEvent e) {
		button.hovered = true;
		// OSDPanel.refresh
		button.getParent().getParent().repaint();
	}

	public void mouseExited(MouseEvent e) {
		button.hovered = false;
		button.getParent().getParent().repaint();
	}

	public void mouseClicked(MouseEvent e) {
		button.handleClick(e);
		button.getParent().getParent().repaint();
	}
}
