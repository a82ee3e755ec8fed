package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;

import javax.swing.JLayeredPane;
import javax.swing.Timer;

import aten.Setting.SettingsRegistry;

/**
 * Docks one overlay to an edge of a layered pane, hiding it after DELAY_MS without mouse activity
 * and showing it when the pointer reaches the edge handle.
 */
public class OverlayManager {
	public OverlayManager(JLayeredPane layeredPane, JCs9k application) {
		// Last one built becomes the shared instance returned by getInstance.
		instance = this;
		painter = new MethodInvoker(this);
		this.layeredPane = layeredPane;
		this.application = application;
		timer = new Timer(DELAY_MS, new ButtonListener(this));
	}

	public void setOverlay(Overlay overlay) {

		layeredPane.isOptimizedDrawingEnabled();

		if (this.overlay != null) {
			layeredPane.remove(this.overlay.getComponent());
		}

		this.overlay = overlay;
		// Null is OK, just don't add, i.e. clear.
		if (this.overlay == null)
			return;

		// Adds only if absent, so setting the same overlay twice does not duplicate it.
		if (layeredPane.getIndexOf(this.overlay.getComponent()) < 0) {
			layeredPane.add(this.overlay.getComponent());
		}

		// -1 marks unplaced, which makes initialize show and dock it at the top.
		this.position = -1;
	}

	/**
	 * Centres the overlay along the chosen edge; SIDE_NONE and unknown values give null, which
	 * leaves it where it is.
	 */
	Point computePosition(int position) {
		Point p = null;
		Dimension size = layeredPane.getSize();
		switch (position) {
			case SIDE_TOP:
				// Example: pane 800 wide, overlay 300 wide gives x = 250.
				p = new Point((size.width - overlay.getOverlayBounds().width) / 2, 0);
				break;

			case SIDE_LEFT:
				p = new Point(0, (size.height - overlay.getOverlayBounds().height) / 2);
				break;

			case SIDE_BOTTOM:
				p = new Point((size.width - overlay.getOverlayBounds().width) / 2, size.height - overlay.getOverlayBounds().height);
				break;

			case SIDE_RIGHT:
				p = new Point(size.width - overlay.getOverlayBounds().width, (size.height - overlay.getOverlayBounds().height) / 2);
				break;
		}
		return p;
	}

	private void placeOverlay(int position) {
		Point p = computePosition(position);
		if (p != null)
			overlay.setPosition(p.x, p.y);
	}

	public void refresh() {
		setPosition(getPosition());
	}

	/**
	 * Handle is the hot strip that reveals a hidden overlay: THICKNESS pixels deep and RATIO of
	 * the pane edge long, but never longer than the overlay.
	 */
	private void updateHandle(int position) {

		Rectangle r = overlay.getOverlayBounds();
		Dimension size = layeredPane.getSize();

		switch (position) {
			case SIDE_TOP:
			case SIDE_BOTTOM: {
				if (position == SIDE_TOP) {
					handleBounds.y = 0;
				} else {
					handleBounds.y = r.y + r.height - THICKNESS;
				}
				// Example: pane 800 wide gives 240; against a 300-wide overlay the handle is 240
				// wide starting at x = 280.
				int width = (int) (size.width * RATIO);
				if (width < r.width) {
					handleBounds.x = size.width / 2 - width / 2;
				} else {
					width = r.width;
					handleBounds.x = r.x;
				}
				handleBounds.width = width;
				handleBounds.height = THICKNESS;
				break;
			}

			case SIDE_LEFT:
			case SIDE_RIGHT: {
				if (position == SIDE_LEFT)
					handleBounds.x = 0;
				else
					handleBounds.x = r.x + r.width - THICKNESS;
				int height = (int) (size.height * RATIO);
				if (height < r.height) {
					handleBounds.y = size.height / 2 - height / 2;
				} else {
					height = r.height;
					handleBounds.y = r.y;
				}
				handleBounds.width = THICKNESS;
				handleBounds.height = height;
				break;
			}

			default: {
				handleBounds.x = handleBounds.y = handleBounds.width = handleBounds.height = 0;
				break;
			}

		}

	}

	public void setPosition(int position) {
		synchronized (this) {
			// Edges the overlay reports as zero size are ignored, leaving position unchanged.
			if (overlay.getSideSize(position) == 0)
				return;
			timer.restart();
			this.position = position;
			placeOverlay(this.position);
			updateHandle(this.position);
			timer.restart();

			// overlayBounds must follow placement, since onMouseMoved tests the pointer against
			// it.
			syncBounds();
		}
	}

	public int getPosition() {
		return position;
	}


	public void initialize() {
		if (position == -1) {
			show();
			setPosition(SIDE_TOP);
		}
	}

	public void setExcludedArea(Rectangle rectangle) {
		excludedArea = rectangle;
	}

	/**
	 * While shown, the hide timer runs only when the pointer is outside the overlay; while hidden,
	 * entering the handle shows it.
	 */
	public void onMouseMoved(int posx, int posy) {

		if (shown) {
			if (overlayBounds.contains(posx, posy)) {
				timer.stop();
			} else {
				timer.start();
			}
		} else {
			if (handleBounds.contains(posx, posy)) {
				show();
				timer.stop();
			} else {
				timer.stop();
			}
		}

		if (excludedArea != null && excludedArea.contains(posx, posy))
			SettingsRegistry.settingListener.setNumber(0, 0);

	}

	public void setLocked(boolean flag) {
		locked = flag;
		// Locking holds the overlay still; unlocking restarts the hide countdown.
		if (locked) {
			timer.stop();
		} else if (!timer.isRunning()) {
			timer.start();
		}
	}

	public int getRegion(Rectangle rectangle) {
		return computeRegion(rectangle);
	}

	protected int computeRegion(Rectangle rect) {
		new Rectangle(rect.x, rect.y, rect.width, rect.height);
		return 0;
	}

	public Area getArea() {
		return shape;
	}

	public Rectangle getBounds() {
		return shape.getBounds();
	}

	public void startTimer() {
		timer.start();
	}

	private void syncBounds() {
		Rectangle r = overlay.getOverlayBounds();
		if (r == null)
			return;
		overlayBounds.width = r.width;
		overlayBounds.height = r.height;
		overlayBounds.x = r.x;
		overlayBounds.y = r.y;
	}

	final void restoreIfShown() {
		if (shown)
			hide();
	}

	public void show() {
		shown = true;
		layeredPane.moveToFront(overlay.getComponent());
		overlay.setShown(true);
		syncBounds();
		overlay.setLocked(true);
	}

	/**
	 * A locked overlay cannot be hidden.
	 */
	public void hide() {
		if (locked) return;
		shown = false;
		layeredPane.moveToBack(overlay.getComponent());
		overlay.setLocked(false);
	}

	public boolean isShown() {
		return shown;
	}

	public void refreshIfShown() {
		if (isShown())
			overlay.refresh();
	}

	/**
	 * Null when hidden, so callers must check before using the area.
	 */
	public Area getOverlayArea() {
		if (shown)
			return new Area(overlay.getOverlayBounds());
		else return null;
	}

	/**
	 * Prints the path segments of the area to standard output.
	 */
	public void dumpPath(Area area) {
		PathIterator pi = area.getPathIterator(null);
		double[] elements = new double[6];
		while (!pi.isDone()) {
			double[] n = new double[6];
			int type = pi.currentSegment(n);
			if (type == PathIterator.SEG_MOVETO)
				System.out.print("move to ");
			if (type == PathIterator.SEG_LINETO)
				System.out.print("draw to ");
			if (type == PathIterator.SEG_CLOSE)
				System.out.print("close ");
			else
				System.out.println("("+n[0]+","+n[1]+")");
			pi.next();
		}
	}

	JLayeredPane layeredPane;
	Overlay overlay;
	JCs9k application;
	boolean shown = false;
	private static OverlayManager instance = null;

	public static OverlayManager getInstance() {
		return instance;
	}

	/**
	 * Instance constants: the handle is 30 percent of the pane edge and 14 pixels thick; the
	 * overlay hides after 2 seconds.
	 */
	public final float RATIO = 0.3f;
	public final int THICKNESS = 14;
	public final int DELAY_MS = 2000;
	public static final int SIDE_TOP	 = 0;
	public static final int SIDE_LEFT	 = 1;
	public static final int SIDE_BOTTOM  = 2;
	public static final int SIDE_RIGHT   = 3;
	public static final int SIDE_NONE    = 4;

	int position = -1;
	private Rectangle handleBounds  = new Rectangle();
	private Rectangle overlayBounds = new Rectangle();
	private Rectangle excludedArea = null;
	private Area shape = null;
	Timer   timer;
	private static MethodInvoker painter = null;
	boolean locked = false;

}
