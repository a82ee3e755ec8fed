package com.obterel.javaclient;

import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * Pairs a label with the rectangle it should occupy; the rectangle is pushed onto the label only
 * when the label is fetched.
 */
public class LabelPlacement
{
	JLabel label = new JLabel();
	Rectangle bounds;
	public int level;
	char marker;
	int group;
	int order;
	static final int MIN_VALUE_SENTINEL = -2147483648;
	static final int ZERO = 0;
	static final int ONE = 1;

	/**
	 * Bounds are applied lazily here, so changes through shiftX or growWidth take effect on the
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

	public void setLevel(int level) 
	{
		this.level = level;
	}

	public void assign(int x, int y, int width, int height, int level, char marker, int order, int group,
			 JLabel label)
	{
		this.bounds = new Rectangle(x, y, width, height);
		this.level = level;
		this.marker = marker;
		this.group = group;
		this.order = order;
		this.label = label;
	}

	public void copyFrom(LabelPlacement other)
	{
		// Copies the rectangle so the two placements can be moved independently, but shares the
		// same label object. Throws if the other placement has no bounds yet.
		this.bounds = new Rectangle(other.bounds);
		this.level = other.level;
		this.marker = other.marker;
		this.group = other.group;
		this.order = other.order;
		this.label = other.label;
	}

	/**
	 * shiftX, growWidth and the getters all require bounds to be set first, otherwise they throw a
	 * NullPointerException.
	 */
	public void shiftX(int dx)
	{
		this.bounds.translate(dx, ZERO);
	}

	public void growWidth(int dw)
	{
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
