package com.obterel.javaclient;

import java.awt.image.BufferedImage;

import javax.swing.JLayeredPane;

/**
 * Owns what is drawn over the remote view: the device's on-screen display (ScreenPanel), the
 * text-mode screen (PixelTerminal) and the status banner (TitleBanner), which goes away a few
 * seconds after it was shown, or at the user's next action when it is a hint.
 */
public class OsdManager
{
	/** How long a status message stays, in milliseconds. */
	static final int MESSAGE_TIME = 3000;

	static OsdManager instance;

	ViewerFrame viewer;
	ScreenPanel display;
	PixelTerminal textScreen;
	TitleBanner banner;
	BufferedImage image;
	boolean textMode;
	boolean hintShown;
	long messageTime;

	public static synchronized OsdManager getInstance()
	{
		if (instance == null)
			instance = new OsdManager();
		return instance;
	}

	/**
	 * Puts the display layers over the viewer's video canvas. layer is the device's OSD layer
	 * number, which the display keeps.
	 */
	public void attach(ViewerFrame viewer, int layer)
	{
		this.viewer = viewer;
		JLayeredPane pane = viewer.getVideoPanel();
		display = new ScreenPanel(layer, viewer);
		display.setVisible(false);
		pane.add(display, JLayeredPane.PALETTE_LAYER);
		textScreen = new PixelTerminal(layer);
		textScreen.initialize(viewer.getScreenBuffer());
		textScreen.setVisible(false);
		pane.add(textScreen, JLayeredPane.MODAL_LAYER);
		banner = new TitleBanner(layer);
		banner.reset();
		banner.setVisible(false);
		viewer.getLayeredPane().add(banner, JLayeredPane.DRAG_LAYER);
	}

	/** The image the video is drawn into, shared with the port cells. */
	public void setImage(BufferedImage image)
	{
		this.image = image;
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public ScreenPanel getDisplay()
	{
		return display;
	}

	public PixelTerminal getTextMetrics()
	{
		return textScreen;
	}

	public void enterTextMode()
	{
		if (textMode)
			return;
		textMode = true;
		textScreen.clearScreen();
		textScreen.setBounds(0, 0, textScreen.toPixelWidth(80), textScreen.toPixelHeight(24));
		textScreen.setVisible(true);
	}

	public void leaveTextMode()
	{
		if (!textMode)
			return;
		textMode = false;
		textScreen.setVisible(false);
	}

	public void showMessage(String msg)
	{
		showMessage(msg, false);
	}

	/**
	 * Shows msg in the banner at the top of the view; a hint stays until the user's next action,
	 * any other message for MESSAGE_TIME. An empty message takes the banner away.
	 */
	public void showMessage(String msg, boolean hint)
	{
		if (banner == null)
			return;
		if (msg == null || msg.length() == 0) {
			banner.setVisible(false);
			return;
		}
		int width = banner.getTextWidth(msg);
		int height = banner.getTextHeight();
		banner.setBounds((viewer.getLayeredPane().getWidth() - width) / 2, 0, width, height);
		banner.setText(msg);
		banner.setVisible(true);
		banner.repaint();
		hintShown = hint;
		messageTime = System.currentTimeMillis();
	}

	/** Called by the viewer's refresh timer. */
	public void onTimer()
	{
		if (banner != null && banner.isVisible() && !hintShown
				&& System.currentTimeMillis() - messageTime > MESSAGE_TIME)
			banner.setVisible(false);
	}

	public void onUserActivity()
	{
		if (banner != null && hintShown) {
			hintShown = false;
			banner.setVisible(false);
		}
	}

	/** The device changed this region of the video (the viewer has it scaled): the display is drawn over it again. */
	public void onRegionChanged(int x, int y, int width, int height, boolean flip)
	{
		if (display != null && display.isValid())
			display.repaint();
	}

	/** While the device's display is up, the pointer goes to the device in its own coordinates. */
	public boolean useScaledCoordinates()
	{
		return display != null && display.isValid();
	}

	public void close()
	{
		if (display != null && display.editDialog != null)
			display.editDialog.dispose();
		instance = null;
	}
}
