/*
 * Swing panel that shows an off-screen RGB image at its top-left corner, optionally translucent. A
 * buffer exists only after setBufferEnabled(true) creates a 1x1 one. From then on, each setBounds
 * replaces it with a blank buffer of the new size, so anything drawn into graphics must be redrawn
 * after every resize. addNotify and removeNotify keep displayable in step with whether the panel
 * sits in a displayable hierarchy.
 */
package com.obterel.javaclient;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel extends JPanel
{
	BufferedImage image;
	Graphics2D graphics;
	float alpha = 1.0F;

	int layer;
	boolean displayable = false;

	ImagePanel(int layer) {
		this.layer = layer;
		this.image = null;
	}

	void setBufferEnabled(boolean isWindows) {
		if (isWindows)
			createBuffer(1, 1);
	}

	void createBuffer(int width, int height)
	{
		// Type 1 is TYPE_INT_RGB, so the buffer has no alpha of its own; translucency comes only
		// from the SRC_OVER composite (rule 3) that paintComponent sets when alpha is not 1.
		this.image = new BufferedImage(width, height, 1);

		this.graphics = 
				((Graphics2D)this.image.getGraphics());
	}

	public void fillBlack()
	{
		if (this.graphics != null) {
			this.graphics.setColor(Color.BLACK);
			this.graphics.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		if (this.image != null)
			createBuffer(width, height);
	}

	public BufferedImage getImage2()
	{
		return this.image;
	}

	void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (getImage2() != null) {
			if (this.alpha != 1.0D)
			{
				AlphaComposite ac = AlphaComposite.getInstance(3, this.alpha);

				((Graphics2D)g).setComposite(ac);
			}

			g.drawImage(getImage2(), 0, 0, null);
		}
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		this.displayable = true;
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		this.displayable = false;
	}

	boolean isAttached() {
		return this.displayable;
	}
}
