/*
 * Controls a video view: it takes and applies VSData settings, menu keys, grey mode and the
 * on-screen display rectangle, and exposes its top frame; SettingListener.setVideoView passes
 * instances to listeners.
 */
package aten.Setting;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Controls the video view and its settings.
 */
public interface VideoViewController
{
	public void updateVideoSetting(VSData data);
	public void applyVideoSettings(VSData dataToApply);
 	public void setMenuItems(Vector keys);
	public void setGrayVideoMode(boolean b);
	public void notifyOSDRect(Rectangle rc);

	public int requestFitSizeZoom(int delta, int pressKeycode);
	public JFrame getTopFrame();
	public void setOwnerWindow(Window win);

}
