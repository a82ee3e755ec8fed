/*
 * A layered pane holding one VideoPanel on the default layer, which draws the given ScaledScreen.
 * resizeContent keeps the panel and the pane the same size, and the pane paints black beneath its
 * children.
 */
package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;

public class VideoLayeredPane extends JLayeredPane
{
	private VideoPanel 		videoPanel;
	
	ScaledScreen            renderer;
	ViewerFrame             viewer;

	VideoLayeredPane(ScaledScreen screen, ViewerFrame parent) {
		super();
        viewer = parent;
		renderer = screen;
        setOpaque(true);

        videoPanel = new VideoPanel(renderer);
        videoPanel.setSize(400,400);
        videoPanel.setPreferredSize(new Dimension(640,480));

        videoPanel.setOpaque(true);
        videoPanel.setVisible(true);
        
        add(videoPanel, JLayeredPane.DEFAULT_LAYER);
     }
	
	/**
	 * Sets the panel's location and size from bounds but only the pane's size, so a bounds origin
	 * of (10,10) shifts the panel inside a pane that stays where it is.
	 */
	public void resizeContent(Rectangle bounds) {
	    videoPanel.setLocation(bounds.getLocation());
	    videoPanel.setSize(bounds.getSize());
        videoPanel.setPreferredSize(bounds.getSize());
        super.setSize(bounds.getSize());
        super.setPreferredSize(bounds.getSize());
	}

    public VideoPanel getVideoPanel() {
    	return videoPanel;
    }

    /**
     * Fills black before normal painting, so any area the video panel does not cover shows black.
     */
    protected void paintComponent(Graphics g) {
    	g.setColor(Color.black);
    	g.fillRect(0,0,this.getWidth(),this.getHeight());
    	super.paintComponent(g);
    }
}
