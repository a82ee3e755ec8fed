/*
 * Answers video view callbacks by forwarding them to the JCs9k singleton's main window, its input
 * handler or OverlayManager. setMenuItems and setGrayVideoMode do nothing.
 */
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
    // The passed settings are not read; only the tool panel is refreshed.
    JCs9k.getInstance().mainWindow.toolPanel.refresh();
  }

  @Override
  public void setMenuItems(Vector menuItems)
  {
  }

  @Override
  public void applyVideoSettings(VSData videoSettings)
  {
    // Copies the snapshot directory, format and quality into the input handler's mode data object.
    VModeData videoParam = JCs9k.getInstance().inputHandler.modeData;
    videoParam.snapshotPath = videoSettings.snapShotDirectory;
    videoParam.snapshotFormat = videoSettings.snapShotFormat;
    videoParam.jpegQuality  = videoSettings.snapShotQuality;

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
    // A width of 0 or less skips the resize, but the main window size is still updated. The method
    // always returns 0.
    if(width > 0)
    {
      JCs9k.getInstance().mainWindow.layeredPane.setSize(width,height);
    }
    JCs9k.getInstance().mainWindow.updateSize();

    return 0;
  }

  @Override
  public JFrame getTopFrame()
  {
    return JCs9k.getInstance().mainWindow.getActiveFrame();
  }

  @Override
  public void setOwnerWindow(Window window)
  {
    JCs9k.getInstance().mainWindow.setOwner(window);
  }
}
