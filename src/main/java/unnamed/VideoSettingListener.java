package unnamed;

import aten.Setting.VSData;
import aten.Setting.VideoViewController;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Receives video setting callbacks and applies them to the main window.
 */
public class VideoSettingListener
      implements VideoViewController
{
  @Override
  public void updateVideoSetting(VSData videoSettind)
  {
    JCs9k.getInstance().mainWindow.videoView.refresh();
  }

  @Override
  public void setMenuItems(Vector menuItems)
  {
  }

  @Override
  public void applyVideoSettings(VSData videoSettings)
  {
    // Only the snapshot directory, format and quality are copied; other settings are ignored here.
    VModeData videoParam = JCs9k.getInstance().inputHandler.videoMode;
    videoParam.snapShotDirectory = videoSettings.snapShotDirectory;
    videoParam.snapShotFormat = videoSettings.snapShotFormat;
    videoParam.snapShotQuality  = videoSettings.snapShotQuality;

  }

  @Override
  public void setGrayVideoMode(boolean grayVideoMode)
  {
  }

  @Override
  public void notifyOSDRect(Rectangle rect)
  {
    OverlayManager.getInstance().setExcludedArea(rect);
  }

  @Override
  public int requestFitSizeZoom(int width, int height)
  {
    // A width of zero or less skips resizing and only refits the window to the video.
    if(width > 0)
    {
      JCs9k.getInstance().mainWindow.videoPane.setSize(width,height);
    }
    JCs9k.getInstance().mainWindow.fitToVideo();

    // Always returns 0, whatever the size.
    return 0;
  }

  @Override
  public JFrame getTopFrame()
  {
    return JCs9k.getInstance().mainWindow.getFrame();
  }

  @Override
  public void setOwnerWindow(Window window)
  {
    JCs9k.getInstance().mainWindow.setOwnerWindow(window);
  }
}
