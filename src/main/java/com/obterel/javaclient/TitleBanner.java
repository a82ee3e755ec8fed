/*
 * Panel that paints a title over a background fill. setText draws straight onto the inherited
 * graphics, using the 24-point Dialog font when FontData.dynamicFont is null and AppState's
 * TextRenderer otherwise. renderImage builds a separate cached image, created on the first
 * getImage call. Colours are read only while drawing, so setHighlightColor and setBorderColor take
 * effect at the next setText with different text.
 */
package com.obterel.javaclient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

//Panel that renders a centred title string over a filled background
class TitleBanner extends ImagePanel
{
	Color highlightColor;
	Color borderColor;
	TextRenderer renderer;
	private BufferedImage cachedImage;
	private String text = "";
	BasicStroke stroke = new BasicStroke(1.0f);
	public boolean pending = false;

	public TitleBanner(int id)
	{
		super(id);
		highlightColor = Color.yellow;
		borderColor = Color.blue;
		renderer = AppState.getInstance().getCharsetHelper();
		pending = false;
	}
	
	public void reset()
	{
		super.setBufferEnabled(true);
		pending = false;
	}
	
	/**
	 * Ignores the requested value and passes 1.0, so the banner is always opaque.
	 */
	@Override
	void setAlpha( float alpha )
	{
		super.setAlpha(1.0f);
	}

	public static final Font titleFont = new Font("Dialog",Font.PLAIN,24); 

	void renderImage()
	{
		String renderText = "Demo";
		// Two pixels of padding go on each side of the measured text. If it measures 60, the width
		// is 64, xPos is (64-60)/2 = 2 and yPos is (50-36)/2 = 7.
		int width = 2 + renderer.measureText( renderText, false )  + 2 ;
		int height = 50;
		cachedImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
        Graphics2D g2d = (Graphics2D)cachedImage.getGraphics();
        g2d.setColor(Color.white);
        g2d.fillRect(0,0,width,height);
        g2d.setColor(Color.blue);
        g2d.setStroke(stroke);
        int subWidth = renderer.measureText( renderText, false );
        int subHeight = getTextHeight();
    	int xPos = (width-subWidth)/2;
    	int yPos = (height-subHeight)/2;
    	// Text wider or taller than the image is pinned to the top-left edge instead of starting
    	// off the image.
    	if ( xPos < 0 ) xPos = 0;
    	if ( yPos < 0 ) yPos = 0;
    	renderer.setClipSize( width,height );
        renderer.drawText( g2d, 2, xPos,yPos,renderText,false);
	}

	Image getImage()
	{
		if ( cachedImage == null ) renderImage();
		return cachedImage;
	}
	
    public int getTextHeight()
    {
        return 36;
    }
    
    /**
     * Adds a 4-pixel margin to the measured width.
     */
    public int getTextWidth( String s )
    {
    	int stringWidth;
    	// Measured in the font setText draws with.
    	if (FontData.dynamicFont == null)
    		return getFontMetrics(titleFont).stringWidth(s) + 4;
    	stringWidth = renderer.measureText(s, false ) + 4;
    	return stringWidth; 
    }

	public void setHighlightColor( Color c )
	{
		highlightColor = c;
	}
	
	public void setBorderColor( Color c )
	{
		borderColor = c;
	}
	
	public Color getHighlightColor() { return highlightColor; }
	public Color getBorderColor() { return borderColor; }
	public String getText() { return text; }
	
	public void setText( String s )
	{
		// Null and unchanged text return without drawing, so repeating the same title never
		// repaints it.
		if ( s == null ) return;
		if ( text.equals(s)) return;
		text = s;
		graphics.setColor(borderColor);
		graphics.fillRect(0,0,getWidth(),getHeight());
		graphics.setColor(highlightColor);
		graphics.setStroke(stroke);
		// Without a downloaded font, the Dialog font is used, centred horizontally with a baseline
		// near the middle.
		if (FontData.dynamicFont == null ) {
			graphics.setFont(titleFont);
	    	FontMetrics fontMetrics = graphics.getFontMetrics();
	    	int stringWidth = fontMetrics.stringWidth(s);
	    	int ascent = fontMetrics.getAscent();
	    	int lineHeight = fontMetrics.getHeight();
	    	int xPos = (getWidth() - stringWidth )/2;
	    	// The baseline sits a quarter of the ascent below the vertical centre, so a
	    	// 40-pixel-high panel with ascent 24 gives 20 + 6 = 26. xPos is not clamped here, so
	    	// text wider than the panel starts at a negative x.
	    	int yPos = (getHeight() / 2) + ( ascent / 4 );
	    	graphics.drawString(s,xPos,yPos);
		} else {
	        int subWidth = renderer.measureText( s, false );
	        int subHeight = getTextHeight();
	    	int xPos = (getWidth()-subWidth)/2;
	    	int yPos = (getHeight()-subHeight)/2;
	    	if ( xPos < 0 ) xPos = 0;
	    	if ( yPos < 0 ) yPos = 0;
	    	renderer.setClipSize( getWidth(),getHeight() );
	        renderer.drawText( graphics, 2, xPos,yPos,s,false);
		}
	}
}
