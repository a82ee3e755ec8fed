/*
 * Panel drawn as an image that switches to a hover image while the mouse is over it, with an
 * optional second state that has its own images and tooltip. A ButtonMouseHandler sets the hover
 * flag and routes clicks to handleClick. handleClick toggles the state when both state-1 images
 * are set, then notifies each registered listener with the button's flags and state packed into
 * one int.
 */
package aten.utils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * 使用图片背景的按钮, 而且可以有不同状态
 */

public class ImageButton extends JPanel {
	private Image normalImage = null;
	private Image hoverImage = null;

	boolean hovered = false; // if hovered when refresh,draw hover image,not
								// normal image.

	private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private Cursor defaultCursor = null;

	/**
	 * Sent to listeners as the low part of the click value; the state is added from bit 16 upward.
	 */
	private int flags = ButtonFlags.FLAG_MASK;
	
	private static final int STATE_COUNT = 2;
	private int state = 0; // 0,1
	private Image[] normalImages = new Image[STATE_COUNT];
	private Image[] hoverImages = new Image[STATE_COUNT];
	private String[] tooltips = new String[STATE_COUNT];

	// event handling
	private Vector listeners = new Vector();

	public ImageButton() {
		super();
		initialize();
	}

	public ImageButton(int flags) {
		super();
		this.flags = flags;
		initialize();
	}

	public ImageButton(LayoutManager lm) {
		super(lm);
		initialize();
	}

	private void initialize() {
		defaultCursor = getCursor();
		addMouseListener(new ButtonMouseHandler(this));
	}

	public void setNormalImage(Image normalImage) {
		this.normalImage = normalImage;
		normalImages[0] = normalImage;
		normalImages[1] = null;
	}

	public void setHoverImage(Image hoverImage) {
		this.hoverImage = hoverImage;
		hoverImages[0] = hoverImage;
		hoverImages[1] = null;
	}

	public void setStateImages(Image normalImage, Image hoverImage) {
		// state image must set after called the setXXXImage.
		normalImages[1] = normalImage;
		hoverImages[1] = hoverImage;
	}

	public void setToolTipText(String tip) {
		tooltips[0] = tip;
		super.setToolTipText(tip);
	}

	public void setStateTooltip(String tip) {
		tooltips[1] = tip;
	}

	/**
	 * Draws only the current image at the top-left corner; default panel painting and child
	 * components are skipped.
	 */
	public void paint(Graphics g) {
		if (hovered) {
			g.drawImage(hoverImage, 0, 0, this);
		} else {
			g.drawImage(normalImage, 0, 0, this);
		}
	}

	public void addListener(ButtonActionListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Does nothing unless both state-1 images exist. Takes the state modulo 2, and stores it in
	 * the state field.
	 */
	public void setState(int state) {
		if (this.normalImages == null) {
			return;
		}
		if (normalImages[1] == null || hoverImages[1] == null) {
			return;
		}
		// state must not be negative, because a negative remainder would index outside the arrays.
		int newState = state%STATE_COUNT;
		this.state = newState;
		normalImage = normalImages[newState];
		hoverImage = hoverImages[newState];
		super.setToolTipText(tooltips[newState]);
	}
	
	public int getState() {
		return state;
	}

	/**
	 * Example: a button built with flags 2 that toggles to state 1 reports 2 | (1 << 16) =
	 * 0x10002. Without state-1 images the state stays 0 and listeners get the flags unchanged.
	 */
	void handleClick(MouseEvent event) {
		if (normalImages[1] != null && hoverImages[1] != null) {
			state++;
			state %= STATE_COUNT;
			normalImage = normalImages[state];
			hoverImage = hoverImages[state];
			super.setToolTipText(tooltips[state]);
		}
		int s = listeners.size();
		int allFlags = flags | (state<<16);
		for (int i = 0; i < s; i++) {
			((ButtonActionListener) listeners.elementAt(i)).onButtonClick(
					event, allFlags);
		}
	}

	public static void main(String args[]) {
		ImageButton b = new ImageButton(2);
		Image img = ImageLoader.loadImage("vb_exit.gif");
		int w = img.getHeight(null);
		int h = img.getWidth(null);
		System.out.println("-1");
	}
}
