package unnamed;

import com.obterel.javaclient.DrawCommand;
import com.obterel.javaclient.ScreenPanel;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * The popup layer of a LayerManager (layer 3): the device's on-screen display, drawn by the
 * built OSD canvas. Its bounds are the display's bounds in the host; dirtyRect is where the
 * manager last painted it.
 */
public class PopupLayer extends ImagePanel {
	final ScreenPanel display;
	Rectangle dirtyRect = new Rectangle();

	public PopupLayer(int mode) {
		super(mode);
		// the second client has no ViewerFrame: the display reports no OSD rectangle
		display = new ScreenPanel(mode, null);
	}

	Rectangle executeCommand(DrawCommand cmd) {
		if (cmd.type == 24) {
			ToolbarPanel.getInstance().setCursorLock(cmd.layer);
		}
		Rectangle r = display.applyCommand(cmd);
		setClipRect(display.getBounds());
		return r;
	}

	public int getPendingId() {
		return display.getCurrentId();
	}

	public int takePendingId() {
		return display.takeId();
	}

	void setOrigin(int x, int y) {
		display.setPosition(x, y);
		setClipRect(display.getBounds());
	}

	public synchronized void setClipRect(Rectangle r) {
		bounds = new Rectangle(r);
	}

	// JPanel's constructor asks before the display is made
	@Override
	public boolean isValid() {
		return display != null && display.isValid();
	}

	@Override
	public boolean isVisible() {
		return display != null && display.isVisible();
	}

	@Override
	public void setVisible(boolean visible) {
		if (display != null) {
			display.setVisible(visible);
		}
	}

	@Override
	public Image getImage3() {
		return display.getImage2();
	}
}
