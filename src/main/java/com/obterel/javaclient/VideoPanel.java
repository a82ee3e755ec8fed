/*
 * Panel that hands all painting to the ScaledScreen renderer and never calls super.paintComponent,
 * so it clears no background itself.
 */
package com.obterel.javaclient;

import java.awt.Graphics;

import javax.swing.JPanel;

public class VideoPanel extends JPanel {
	
	ScaledScreen renderer;
	
	public VideoPanel(ScaledScreen renderer) {
		this.renderer=renderer;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		renderer.paint(g);
	}
}
