package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * One preview tile; the image carries a 64-pixel margin that is cropped off when drawing.
 */
public class PortCell extends JPanel
{
	LineBorder normalBorder = new LineBorder(Color.white, 1);
	LineBorder highlightBorder = new LineBorder(Color.yellow, 1);
	BufferedImage image;
	PortInfo port;
	// Set if the image is the shared image
	boolean usingSharedImage = false;
	static Font labelFont = new Font("Dialog", Font.BOLD, 16);
	
	PortCell()
	{
		super();
		setBackground(Color.black);
		setForeground(Color.black);
		setOpaque(true);
		this.reset();
	}
	
	void setPort(final PortInfo port)
	{
		this.port = port;
		// Width 0 keeps the old buffer but blanks it.
		if (port.width == 0)
		{
			// Zero width: clear the current image
			if (image != null)
				SystemUtils.clearImage(image);
		}
		else
		if (port.width > 80)
		{
			// Use an own image buffer sized to the cell
			if (image == null || usingSharedImage)
				image = new BufferedImage(getWidth() + 64, getHeight() + 64, BufferedImage.TYPE_INT_RGB);
			usingSharedImage = false;
		}
		else
		{
			// Use the shared image from the OSD manager
			image = OsdManager.getInstance().getImage();
			usingSharedImage = true;
		}
	}
	
	PortInfo getPort()
	{
		return port;
	}
	
	void setHighlighted(final boolean highlighted)
	{
		if (highlighted)
		{
			setBorder(highlightBorder);
		}
		else
		{
			setBorder(normalBorder);
			// Resample the shared image into an own copy that fills the display cell
			if (port.width == 80)
			{
				final BufferedImage image2 = new BufferedImage(getWidth() + 64, getHeight() + 64, BufferedImage.TYPE_INT_RGB);
				final Graphics g2d = image2.createGraphics();
				g2d.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, image.getWidth() - 64, image.getHeight() - 64, null);
				g2d.dispose();
				image = image2;
				usingSharedImage = false;
			}
		}
	}
	
	// Clear the image and port reference
	void reset()
	{
		// Called for all 50 cells on each layout, so this adds about 50 ms per relayout.
		SystemUtils.sleepMillis(1L);
		image = null;
		port = null;
		usingSharedImage = false;
		setBorder(normalBorder);
	}
	
	@Override
	protected void paintComponent(final Graphics g)
	{
		if (port == null)
		{
			super.paintComponent(g);
		}
		else
		{
			if (image != null)
			{
				g.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, image.getWidth() - 64, image.getHeight() - 64, null);
			}
			else
			{
				g.setColor(Color.black);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			// Draw the label on top of the image
			g.setColor(Color.white);
			g.setFont(labelFont);
			g.drawString(port.getVersionString(), 12, 16);
		}
	}
	
	BufferedImage getImage()
	{
		return image;
	}
}
