package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * One remote view: the host its LayerManager (the surface) paints into. The layers are drawn into
 * the back buffer, which the panel shows as it is, or stretched over the panel when the view is
 * scaled to fit. bounds is the area given to the view, viewSize the remote screen's size; origin
 * and extent are where the picture lies in the buffer, offset its scroll position.
 */
public class EmulatorScreen extends JPanel implements LayerHost {
	LayerManager surface;
	BufferedImage backBuffer;
	Graphics2D backGraphics;
	Rectangle bounds = new Rectangle();
	Dimension viewSize = new Dimension();
	Point origin = new Point();
	Point offset = new Point();
	Dimension extent = new Dimension();
	boolean scaleToFit = false;
	boolean scrollEnabled = true;
	// RemoteViewPanel's MODE_OFF, MODE_ON or MODE_VIEW
	int viewMode;
	int subMode;

	public EmulatorScreen(int slot) {
		// the main view (slot 0) keeps its size and draws the device's OSD over the picture
		surface = new LayerManager(slot == 0);
		surface.setHost(this);
	}

	public LayerManager getSurface() {
		return surface;
	}

	public void setBackgroundRed() {
		setBackground(Color.red);
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	public void setViewMode(int viewMode, int subMode) {
		this.viewMode = viewMode;
		this.subMode = subMode;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	/**
	 * A view scaled to fit keeps the whole picture in the buffer; otherwise the buffer is the
	 * view's area, with the picture centred in it or scrolled.
	 */
	public void resizeBuffer(Dimension size, boolean scale) {
		setScaleToFit(scale);
		int width = scale ? size.width : bounds.width;
		int height = scale ? size.height : bounds.height;
		backBuffer = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
		backGraphics = backBuffer.createGraphics();
		surface.setSize(size.width, size.height, false);
		surface.redrawAll();
		repaint();
	}

	public void resize(Dimension size) {
		viewSize = size;
		resizeBuffer(size, scaleToFit);
	}

	public void releaseBuffers() {
		if (backGraphics != null) {
			backGraphics.dispose();
		}
		backGraphics = null;
		backBuffer = null;
	}

	public void setViewRect(Rectangle r) {
		bounds = new Rectangle(r);
		resize(viewSize);
	}

	public void refreshView() {
		redrawAll(true);
	}

	public void redrawAll(boolean repaint) {
		surface.redrawAll();
		if (repaint) {
			repaint();
		}
	}

	/** Scrolls the picture so that x, y of the remote screen is at the view's top left. */
	public void setPointer(int x, int y) {
		if (scrollEnabled && surface.scrollTo(new Point(x, y), true) != null) {
			onReady();
		}
	}

	/** Takes the picture's place and scroll position from the surface (RemoteViewPanel). */
	public void syncBounds() {
	}

	/** Called when the picture has scrolled: the pointer's place on the remote screen changed. */
	public void onReady() {
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		BufferedImage buffer = backBuffer;
		if (buffer == null) {
			return;
		}
		if (scaleToFit) {
			g.drawImage(buffer, 0, 0, getWidth(), getHeight(), null);
		} else {
			g.drawImage(buffer, 0, 0, null);
		}
	}

	@Override
	public Graphics getBufferGraphics() {
		return backGraphics;
	}

	/** The picture alone, where the surface draws it in the buffer. */
	@Override
	public Image getBackgroundImage() {
		Rectangle area = getBufferBounds();
		BufferedImage background = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = background.getGraphics();
		Rectangle r = surface.getImagePanel(0).getRect();
		g.drawImage(surface.getImagePanel(0).getImage3(), r.x - surface.getOrigin().x, r.y - surface.getOrigin().y, null);
		g.dispose();
		return background;
	}

	@Override
	public void markDirty(Rectangle r) {
		if (backBuffer == null) {
			return;
		}
		if (!scaleToFit) {
			repaint(r);
			return;
		}
		// the buffer is stretched over the panel
		int w = backBuffer.getWidth(), h = backBuffer.getHeight();
		repaint(r.x * getWidth() / w, r.y * getHeight() / h, (r.width + 1) * getWidth() / w + 1, (r.height + 1) * getHeight() / h + 1);
	}

	@Override
	public void markClip(Area clipArea) {
		setBufferClip(clipArea);
	}

	@Override
	public Rectangle getBufferBounds() {
		if (backBuffer == null) {
			return new Rectangle(0, 0, 1, 1);
		}
		return new Rectangle(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
	}

	@Override
	public void repaintScreen() {
		repaint();
	}

	@Override
	public void beginUpdate() {
	}

	@Override
	public void markDirtyRect(int x, int y, int width, int height) {
		markDirty(new Rectangle(x, y, width, height));
	}

	/** The area of the buffer outside the picture is cleared. */
	@Override
	public void setBufferClip(Area clipArea) {
		if (backGraphics == null) {
			return;
		}
		backGraphics.setClip(clipArea);
		backGraphics.setColor(Color.black);
		backGraphics.fill(clipArea);
		backGraphics.setClip(null);
	}

	@Override
	public void setScreenCursor(int cursor) {
		setCursor(Cursor.getPredefinedCursor(cursor == 2 ? Cursor.CROSSHAIR_CURSOR : cursor == 3 ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void suspendUpdates() {
	}

	@Override
	public void resumeUpdates() {
	}
}
