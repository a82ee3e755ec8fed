/*
 * Pairs a JLabel with the rectangle, kind, hotkey character and key code and location that
 * describe one placed label; the edit methods change only the rectangle.
 */
package com.obterel.javaclient;

import java.awt.Rectangle;

import javax.swing.JLabel;

public class LabelPlacement
{
	JLabel label = new JLabel();
	public Rectangle bounds;
	public int kind;
	public char hotkey;
	public int keyCode;
	public int keyLocation;
	static final int MIN_VALUE_SENTINEL = -2147483648;
	static final int ZERO = 0;
	static final int ONE = 1;

	/**
	 * Bounds are applied lazily here, so changes through moveBy or resizeBy take effect on the
	 * next call.
	 */
	public JLabel getLabel()
	{
		if ((this.label != null) && (this.bounds != null)) {
			this.label.setBounds(this.bounds);
		}
		return this.label;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.bounds = new Rectangle(x, y, width, height);
	}

	public void setKind(int kind) 
	{
		this.kind = kind;
	}

	/**
	 * The parameter order puts keyLocation before keyCode. The label passed in replaces the one
	 * created at construction.
	 */
	public void setBounds(int x, int y, int width, int height, int kind, char hotkey, int keyLocation, int keyCode,
			 JLabel label)
	{
		this.bounds = new Rectangle(x, y, width, height);
		this.kind = kind;
		this.hotkey = hotkey;
		this.keyCode = keyCode;
		this.keyLocation = keyLocation;
		this.label = label;
	}

	public void copyFrom(LabelPlacement other)
	{
		// The rectangle is copied, so later moves of one placement leave the other alone, but the
		// JLabel is shared. other.bounds must be set, or the Rectangle copy constructor throws.
		this.bounds = new Rectangle(other.bounds);
		this.kind = other.kind;
		this.hotkey = other.hotkey;
		this.keyCode = other.keyCode;
		this.keyLocation = other.keyLocation;
		this.label = other.label;
	}

	/**
	 * moveBy, resizeBy and the getters all require bounds to be set first, otherwise they throw a
	 * NullPointerException.
	 */
	public void moveBy(int dx)
	{
		this.bounds.translate(dx, ZERO);
	}

	public void resizeBy(int dw)
	{
		// Only the width changes: a 40-wide rectangle with dw -5 becomes 35 wide, keeping its
		// height and position.
		this.bounds.setSize(getWidth() + dw, getHeight());
	}

	public int getX()
	{
		return (int)this.bounds.getX();
	}

	public int getY()
	{
		return (int)this.bounds.getY();
	}

	public int getWidth()
	{
		return (int)this.bounds.getWidth();
	}

	public int getHeight()
	{
		return (int)this.bounds.getHeight();
	}
}
