/*
 * Loads an image from the classpath, keeps its original pixels, and shows a copy recoloured
 * through a per-channel lookup table whenever a listener callback delivers a new table. loadImage
 * fills argb once; both palette methods read from argb and write into output and the displayed
 * BufferedImage, so successive tables never compound. paint draws nothing until loadImage has run.
 */
package com.obterel.javaclient;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

//All purpose image loading class
//Will automatically size itself according to the image loaded into it
class ImagePanel2 extends JPanel implements alvodor.CurveListener
{ 
	URL resturl;
	BufferedImage bImage;
	Image image;
	int [] argb;
	int [] output;
	int w,h;
	
	public void loadImage(String name)
    {
		resturl = ImagePanel2.class.getResource("/resources/images/"+name);	
		image = Toolkit.getDefaultToolkit().getImage(resturl);
        ImageIcon ii = new ImageIcon(image);
		// Spins until the toolkit reports a width; getWidth returns -1 while the size is still
		// unknown.
		w = -1;
		while ( w == -1 ) {
			w = image.getWidth(null);
			h = image.getHeight(null);
		}
		setSize(w,h);
        // TYPE_INT_RGB drops any source alpha, so every pixel read back into argb is opaque.
        bImage = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = (Graphics2D)bImage.getGraphics();
        g2d.drawImage( ii.getImage(), 0 ,0,  null);
        argb = new int[w*h];
        output = new int[w*h];
        bImage.getRGB(0,0,w,h,argb,0,w);
	}

	/**
	 * palette needs at least 256 entries, each from 0 to 255, because a larger entry would spill
	 * into the neighbouring channel's bits when packed; one table serves red, green and blue
	 * alike.
	 */
	public void applyPalette( char palette[] )
	{
        for ( int i = 0; i < argb.length; i++ ) {
        	int alpha = 0xff;
        	int red = ( argb[i] & 0xff0000 ) >> 16;
        	int green = ( argb[i] & 0x00ff00 ) >> 8;
        	int blue = ( argb[i] & 0x0000ff );
        	red = (int) palette[red];
        	green = (int) palette[green];
        	blue = (int) palette[blue];
        	int c = alpha << 24 | red << 16 | green << 8 | blue;
        	output[i] = c;
        }
        bImage.setRGB(0,0,w,h,output,0,w);
	}
	

	/**
	 * Uses a 32-step table: each channel is divided by 8 to pick an entry, and the entry is
	 * multiplied back by 8. For red 200, index 25 is read, and an entry of 20 gives 160. Entries
	 * must stay within 0 to 31.
	 */
	public void applyScaledPalette( char palette[] )
	{
        for ( int i = 0; i < argb.length; i++ ) {
        	int alpha = 0xff;
        	int red = ( argb[i] & 0xff0000 ) >> 16;
        	int green = ( argb[i] & 0x00ff00 ) >> 8;
        	int blue = ( argb[i] & 0x0000ff );
        	red = ((int) palette[red/8]) * 8;
        	green = ((int) palette[green/8]) * 8;
        	blue = ((int) palette[blue/8]) * 8;
        	int c = alpha << 24 | red << 16 | green << 8 | blue;
        	output[i] = c;
        }
        bImage.setRGB(0,0,w,h,output,0,w);
	}
	
	@Override
	public void paint(Graphics graphics)
	{
		if ( bImage != null ) 
				graphics.drawImage( bImage, 0, 0, null);
	}

	public void onLutChanged(char ac[]) {
		applyPalette( ac );
		repaint();
	}
	
	public void onScaledLutChanged( char ac[] ) {
		applyScaledPalette( ac );
		repaint();
	}

	public void onModeChanged(boolean flag) {
	}

	public void onPointsChanged(int[][] ai) {
	}
	
	public int [] [] getPoints()
	{
		return new int[0][0];
	}
}
