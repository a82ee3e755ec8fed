/*
 * Implements the video view controller callbacks for a terminal-only session. Most callbacks are
 * empty. The OSD-rectangle callback and the top-frame callback find the first frame in
 * PortMenuBuilder's transport and act on it only when it is a TerminalViewer. requestFitSizeZoom
 * resizes that viewer's frame and restores the earlier size later.
 */
package unnamed;

import aten.CC2000Client.PortMenuBuilder;
import aten.Setting.VSData;
import aten.Setting.VideoViewController;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JFrame;

public class OsdSettingsCallback implements VideoViewController {
    /**
     * The frame size from before the first fit resize. It is null while no fit is in effect.
     */
    private Dimension savedSize = null;

    @Override // aten.Setting.VideoViewController
    public void setMenuItems(Vector vector) {
    }

    @Override // aten.Setting.VideoViewController
    public void updateVideoSetting(VSData vSData) {
    }

    @Override // aten.Setting.VideoViewController
    public void applyVideoSettings(VSData vSData) {
    }

    @Override // aten.Setting.VideoViewController
    public void setGrayVideoMode(boolean z) {
    }

    @Override // aten.Setting.VideoViewController
    public void setOwnerWindow(Window w) {
    }

    @Override // aten.Setting.VideoViewController
    public void notifyOSDRect(Rectangle osdRect) {
        // Needs at least one frame: elementAt(0) on an empty Vector throws
        // ArrayIndexOutOfBoundsException.
        Object port = PortMenuBuilder.instance.transport.getFrames().elementAt(0);
        if (port == null) {
            return;
        }
        if (port instanceof TerminalViewer) {
            ((TerminalViewer) port).viewer.notifyOSDRect(osdRect);
        }
    }

    @Override // aten.Setting.VideoViewController
    public JFrame getTopFrame() {
        Object port = PortMenuBuilder.instance.transport.getFrames().elementAt(0);
        if (port == null) {
            return null;
        }
        if (port instanceof TerminalViewer) {
            return ((TerminalViewer) port).getFrame();
        }
        return null;
    }

    /**
     * A positive width resizes the frame to w x h. Only the first of several such calls stores the
     * original size. A width of 0 or less puts the stored size back, if there is one, and clears
     * it. It returns 0 in every case.
     */
    @Override // aten.Setting.VideoViewController
    public int requestFitSizeZoom(int w, int h) {
        JFrame topFrame = getTopFrame();
        if (w > 0) {
            if (this.savedSize == null) {
                this.savedSize = topFrame.getSize();
            }
            topFrame.setSize(w, h);
        } else {
            if (this.savedSize != null) {
                topFrame.setSize(this.savedSize);
            }
            this.savedSize = null;
        }
        return 0;
    }
}
