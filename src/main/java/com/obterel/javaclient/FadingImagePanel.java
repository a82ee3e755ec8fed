/*
 * Panel with a black line border that paints one image at its natural size from the top-left
 * corner, blended with the current alpha over the normally painted background; setAlpha stores a
 * new alpha and calls updateUI.
 */
package com.obterel.javaclient;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//Image panel that draws its image with an adjustable alpha
public class FadingImagePanel extends JPanel
{
   Image image;
   float alpha = 1.0f;
   AlphaComposite composite;

   public FadingImagePanel(Image image)
   {
      this.image = image;
      setBorder(BorderFactory.createLineBorder(Color.black));
   }

   @Override
   protected void paintComponent(Graphics g)
   {
	  Graphics2D g2d = (Graphics2D)g;
      super.paintComponent(g);
      composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha);
      g2d.setComposite(composite);
      g2d.drawImage(image, 0, 0, null);
   }

   /**
    * alpha must lie between 0.0 and 1.0, since AlphaComposite.getInstance throws
    * IllegalArgumentException for other values at the next paint.
    */
   public void setAlpha(float alpha)
   {
      this.alpha = alpha;
      updateUI();
   }
}
