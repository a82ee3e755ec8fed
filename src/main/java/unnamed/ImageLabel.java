package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Label showing a bundled image, padded by 8 by 5 pixels, with optional text drawn over it from
 * AppConfig.
 */
public class ImageLabel extends JLabel {
	ImageIcon icon;
	Font smallFont, largeFont;

	ImageLabel(String imageSpec) {
		// getResource resolves imageSpec relative to this class's package unless it starts with a
		// slash.
		URL imageURL = ImageLabel.class.getResource(imageSpec);
		Image image = Toolkit.getDefaultToolkit().getImage(imageURL);
		icon = new ImageIcon(image);
		super.setIcon(icon);
		setIconTextGap(0);
		smallFont = new Font("Arial", Font.PLAIN, 11);
		largeFont = new Font("Arial", Font.BOLD, 33);
		// Size is fixed from the icon, so a missing image gives an 8 by 5 label.
		setSize(icon.getIconWidth() + 8, icon.getIconHeight() + 5);
		setMaximumSize(getSize());
		setPreferredSize(getSize());
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(smallFont);
		g.setColor(Color.white);
		// Each overlay string is drawn only when both of its coordinate fields are positive, so
		// zero or negative values switch it off.
		if (AppConfig.windowWidth > 0 && AppConfig.windowMinHeight > 0)
			g.drawString(AppConfig.version, AppConfig.windowWidth, AppConfig.windowMinHeight);
		if (AppConfig.windowHeight > 0 && AppConfig.panelWidth > 0) {
			g.setFont(largeFont);
			g.drawString(AppConfig.extraArgs, AppConfig.windowHeight, AppConfig.panelWidth);
		}
	}
}
