/*
 * Hosts either one full remote view or a grid of up to 49 port windows, and points the app's
 * protocol dispatcher at whichever surface should receive drawing. The active flag tells the mode:
 * setGrid turns it on, lays out PortPanel cells through layoutGrid and attaches screenState as
 * array control, while showMainView turns it off, detaches that control and attaches the main
 * view's surface. Layout and window-array changes run under lock, and each new panel replaces the
 * static instance. Mouse callbacks number their source so that 0 is the main view and n is
 * windows[n-1].
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.FocusManager;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import com.obterel.javaclient.PortInfo;

public class ScreenPanel extends JPanel implements MouseEventHandler {
	public JCs9k app;
	public int[] indexMap;
	int counter = 0;
	boolean ready = false;
	public static ScreenPanel instance;
	RemoteViewPanel screenView;
	public final int maxWindows = 49;
	PortPanel[] windows;
	ArrayController screenState;
	PortLayout layoutGrid;
	Dimension lastSize;
	boolean active;
	Boolean lock;
	int windowCount;
	int selectedIndex;
	private int focusedIndex;
	boolean noSignal;

	public static void focusMainView() {
		if (ScreenPanel.instance != null) {
			ScreenPanel.instance.screenView.requestFocusInWindow();
		}
	}

	public static ScreenPanel getInstance() {
		return ScreenPanel.instance;
	}

	public ScreenPanel(final JCs9k app) {
		this.layoutGrid = new PortLayout();
		this.lastSize = new Dimension(0, 0);
		this.active = false;
		// Built with new Boolean, so it is a distinct monitor object, not the shared
		// Boolean.FALSE; every synchronized block here uses it except the one in resizeTo.
		this.lock = new Boolean(this.active);
		this.windowCount = 0;
		this.selectedIndex = 0;
		this.focusedIndex = 0;
		this.noSignal = false;
		this.app = app;
		ScreenPanel.instance = this;
		this.screenView = new RemoteViewPanel(app, 0, this);
		// All 49 slots start null; setGrid fills them and showMainView clears them when leaving
		// grid mode.
		this.windows = new PortPanel[49];
		this.screenState = new ArrayController(app, this);
		final ToolTipManager sharedInstance = ToolTipManager.sharedInstance();
		// Tooltips appear after 200 ms and stay one second longer than the current dismiss delay.
		sharedInstance.setInitialDelay(200);
		sharedInstance.setDismissDelay(sharedInstance.getDismissDelay() + 1000);
		FocusManager.setCurrentManager(new KeyIgnoringFocusManager());
	}

	public void resetBackground() {
		this.setBackground(Color.black);
		this.layoutOnEdt();
	}

	public void resizeWindows(final boolean b) {
		// windows[0] must exist, so this works only after setGrid; its current size decides
		// whether anything changes.
		final int width = this.windows[0].getWidth();
		final int height = this.windows[0].getHeight();
		int cellWidth = this.layoutGrid.getCellWidthAt(0);
		int cellHeight = this.layoutGrid.getCellHeightAt(0);
		// Example: a 400x400 cell becomes 400x300, and an 800x400 cell becomes 533x399 because
		// each integer step rounds down.
		if (b) {
			// shrink the cell to a 4:3 aspect ratio
			if (cellWidth / (float) cellHeight < 1.3333334f) {
				cellHeight = cellWidth * 3 / 4;
				cellWidth = cellHeight * 4 / 3;
			} else {
				cellWidth = cellHeight * 4 / 3;
				cellHeight = cellWidth * 3 / 4;
			}
		}
		if (width == cellWidth && height == cellHeight) {
			return;
		}
		for (int i = 0; i < this.windowCount; ++i) {
			this.windows[i].setContentEnabled(false);
			this.windows[i].setBounds(this.layoutGrid.getXAt(i), this.layoutGrid.getYAt(i), cellWidth, cellHeight);
			this.windows[i].setState(3);
		}
	}

	public boolean isActive() {
		return this.active;
	}

	public void setFocusedWindow(final int index, final int mode) {
		// The previous window is reset only if it lies inside the current grid; index itself is
		// bounded only by the 49 slots.
		if (this.focusedIndex >= 0 && this.focusedIndex < this.windowCount && this.windows[this.focusedIndex] != null) {
			this.windows[this.focusedIndex].setState(4);
		}
		if (this.windows[index] != null) {
			this.windows[index].setState(2);
		}
		this.focusedIndex = index;
	}

	public void showWindowData(final int index, final PortInfo portDescriptor) {
		synchronized (this.lock) {
			if (index >= 0 && index < this.windowCount) {
				this.windows[index].getWindow().invalidateRegion(0, 0, portDescriptor.depthA, portDescriptor.depthB, true);
			}
		}
	}

	public void selectWindow(final int index, final PortInfo portDescriptor) {
		synchronized (this.lock) {
			// A negative index detaches the renderer entirely; an index past windowCount is
			// ignored.
			if (index < 0) {
				this.app.protocolDispatcher.attachRenderer(null, false);
				return;
			}
			if (index >= this.windowCount) {
				return;
			}
			if (this.windows[this.selectedIndex] == null) {
				System.out.println("Error");
			}
			if (this.selectedIndex >= 0 && this.selectedIndex < this.windowCount) {
				this.windows[this.selectedIndex].setState(4);
			}
			this.selectedIndex = index;
			// Auto refresh is turned off before the dispatcher starts drawing into this window.
			this.windows[index].getWindow().setAutoRefresh(false);
			this.app.protocolDispatcher.attachRenderer(this.windows[index].getWindow(), false);
			final Dimension dimension = new Dimension(this.layoutGrid.getCellWidthAt(0), this.layoutGrid.getCellHeightAt(0));
			this.windows[index].applySize(dimension);
			this.windows[index].setContentEnabled(false);
			this.windows[index].setState(2);
			this.windows[index].setPacket(portDescriptor);
			final String string = portDescriptor.toString();
			this.windows[index].setToolTipText(string);
		}
	}

	public void setWindowTooltip(final int index, final String text) {
		this.windows[index].setToolTipText(text);
	}

	public void layoutOnEdt() {
		// invokeAndWait throws when called on the event thread, so that case runs showMainView
		// directly; otherwise the caller blocks until it finishes, and any exception is dropped.
		if (SwingUtilities.isEventDispatchThread()) {
			this.showMainView();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(new LayoutTask(this));
		} catch (Exception ex) {
		}
	}

	public void showMainView() {
		synchronized (this.lock) {
			// The array control is detached before the main surface takes over rendering.
			this.app.protocolDispatcher.attachArrayControl((ArrayControl) null);
			this.app.protocolDispatcher.attachRenderer(this.screenView.getSurface(), true);
			this.removeAll();
			this.setLayout(new BorderLayout());
			this.add(this.screenView, "Center");
			this.add(this.screenView);
			// active is cleared before updateView and layoutFrame so both take their main-view
			// branch; the nulled slots make the next setGrid build fresh PortPanels.
			if (this.active) {
				this.active = false;
				this.updateView(false);
				this.layoutFrame();
				for (int i = 0; i < this.windows.length; ++i) {
					this.windows[i] = null;
				}
			}
			this.active = false;
			this.screenView.setBackgroundRed();
			focusMainView();
			ScreenPanel.instance.screenView.requestFocus();
		}
	}

	public void resizeTo(final Rectangle viewRect) {
		this.screenView.setViewRect(viewRect);
		// In main-view mode only the surface is redrawn; in grid mode each cell is moved and
		// resized under the screenState monitor.
		if (!this.active) {
			this.screenView.getSurface().redrawAll();
		} else {
			this.setSize(viewRect.width, viewRect.height);
			final int columns = this.screenState.getGridWidth();
			final int rows = this.screenState.getGridHeight();
			synchronized (this.screenState) {
				this.setBackground(Color.black);
				this.layoutGrid.configure((int) viewRect.getWidth(), (int) viewRect.getHeight(), columns, rows);
				for (int count = columns * rows, i = 0; i < count; ++i) {
					final int xAt = this.layoutGrid.getXAt(i);
					final int yAt = this.layoutGrid.getYAt(i);
					this.windows[i].setBounds(xAt, yAt, this.layoutGrid.getCellWidthAt(i), this.layoutGrid.getCellHeightAt(i));
					this.windows[i].setToolTipText("Wnd:" + i);
					final Dimension size = this.windows[i].getSize();
					// Each window is given a size 16 pixels larger than its bounds each way, so a
					// 200x150 cell gets 216x166.
					size.width += 16;
					size.height += 16;
					this.windows[i].applySize(size);
					this.windows[i].setContentEnabled(false);
				}
				this.screenState.changeSize(0, true);
			}
			System.gc();
		}
	}

	public void applyPending() {
		this.app.protocolDispatcher.attachArrayControl(this.screenState);
	}

	public Dimension getCellSize() {
		// Cell 0 shrunk by 4 pixels each way: 320x240 gives 316x236.
		return new Dimension(this.layoutGrid.getCellWidthAt(0) - 4, this.layoutGrid.getCellHeightAt(0) - 4);
	}

	public Dimension setGrid(final int columns, final int rows) {
		final int count = columns * rows;
		// A zero or negative column or row count returns null and leaves the mode unchanged.
		if (count < 1) {
			return null;
		}
		// updateView runs before active is set so that it takes its main-view branch.
		if (!this.active) {
			this.updateView(false);
		}
		synchronized (this.lock) {
			this.applyPending();
			this.active = true;
			this.windowCount = count;
			for (int i = 0; i < count; ++i) {
				if (this.windows[i] != null) {
					this.windows[i].setState(5);
				}
			}
			this.removeAll();
			// Cells are computed from the panel's current size and placed by setBounds, hence the
			// null layout.
			this.layoutGrid.configure(this.getSize().width, this.getSize().height, columns, rows);
			this.setLayout(null);
			System.gc();
			final Dimension dimension = new Dimension(10, 10);
			for (int j = 0; j < count; ++j) {
				if (this.windows[j] == null) {
					// Windows are numbered from 1 so that mouse source n maps back to
					// windows[n-1].
					this.windows[j] = new PortPanel(this.app, j + 1, this);
				}
				final int xAt = this.layoutGrid.getXAt(j);
				final int yAt = this.layoutGrid.getYAt(j);
				this.windows[j].setBounds(xAt, yAt, this.layoutGrid.getCellWidthAt(j), this.layoutGrid.getCellHeightAt(j));
				this.add(this.windows[j]);
				this.windows[j].setToolTipText("Wnd:" + j);
				this.windows[j].applySize(dimension);
			}
			// unused windows are kept around at a minimal size
			for (int k = count; k < 49; ++k) {
				if (this.windows[k] == null) {
					this.windows[k] = new PortPanel(this.app, k + 1, this);
				}
				this.windows[k].setBounds(0, 0, 10, 10);
				this.windows[k].applySize(dimension);
			}
			this.layoutFrame();
		}
		// Repainting happens after the lock is released.
		this.repaintAll();
		return this.getCellSize();
	}

	public void repaintAll() {
		for (int i = 0; i < this.windowCount; ++i) {
			this.windows[i].refreshContent();
			this.windows[i].repaint();
		}
	}

	public void refreshSelected() {
		// Reattaches the renderer only when selectedIndex lies inside the current grid.
		if (this.selectedIndex >= 0 && this.selectedIndex < this.windowCount) {
			this.app.protocolDispatcher.attachRenderer(this.windows[this.selectedIndex].getWindow(), false);
		}
	}

	public void refreshMain() {
		if (!this.active) {
			this.screenView.releaseBuffers();
		}
	}

	void layoutFrame() {
		OverlayManager.getInstance().initialize();
		// The overlay manager is always reinitialized; the main view is reset only outside grid
		// mode.
		if (!this.active) {
			this.screenView.resetView();
		}
	}

	void checkSizeChange() {
		// Relayout and startInput run only when app.viewSize differs from the last size seen.
		if (this.lastSize.width != this.app.viewSize.width || this.lastSize.height != this.app.viewSize.height) {
			this.layoutFrame();
			this.lastSize.width = this.app.viewSize.width;
			this.lastSize.height = this.app.viewSize.height;
			this.screenView.startInput();
		}
		// noSignal is cleared on every call, which lets showNoSignal and showUnsupportedMode show
		// their message again.
		this.noSignal = false;
	}

	public void validateView() {
		this.screenView.refreshView();
	}

	public void updateView(final boolean scrollEnabled) {
		// In grid mode only the overlay is refreshed; the main view's scroll state and look are
		// left alone.
		if (!this.active) {
			this.screenView.setScrollEnabled(scrollEnabled);
			OverlayManager.getInstance().refreshIfShown();
			SwingUtilities.updateComponentTreeUI(this.screenView);
		} else {
			OverlayManager.getInstance().refreshIfShown();
		}
	}

	public void setScale(final int scaleX, final int scaleY) {
		this.screenView.setPointer(scaleX, scaleY);
		OverlayManager.getInstance().refreshIfShown();
	}

	public PortPanel getWindow(final int index) {
		return this.windows[index];
	}

	public void setMode(final int mode, final int subMode) {
		this.screenView.setViewMode(mode, subMode);
	}

	public void showNoSignal() {
		// Shows the message once until noSignal is cleared, and never in grid mode.
		if (this.noSignal) {
			return;
		}
		if (this.active) {
			return;
		}
		this.checkSizeChange();
		this.updateView(true);
		this.app.mainWindow.toolPanel.setStatusText("No Signal");
		this.noSignal = true;
	}

	public void showUnsupportedMode(final int width, final int height, final int refreshRate) {
		if (this.noSignal) {
			return;
		}
		this.updateView(true);
		final Graphics graphics = this.getGraphics();
		graphics.setColor(Color.yellow);
		// Example: 1024, 768 and 85 show Unsupported mode, then 1024*768@85. on a second line.
		this.app.mainWindow.toolPanel.setStatusText("<html>Unsupported mode <BR>" + width + "*" + height + "@" + refreshRate + ".");
		this.noSignal = true;
	}

	public void markDirty() {
		this.screenView.mouseOutOfView = true;
	}

	public void setLocked(final boolean scrollPaused) {
		this.screenView.setScrollPaused(scrollPaused);
	}

	@Override
	public void onPress(final int source, final MouseEvent mouseEvent) {
	}

	@Override
	public void onRelease(final int source, final MouseEvent mouseEvent) {
		if (source == 0) {
			this.setLocked(false);
		}
	}

	@Override
	public void onClick(final int source, final MouseEvent mouseEvent) {
		if (!this.active) {
			return;
		}
		// Clicks count only in grid mode, and only when screenState keeps the ratio or is in array
		// mode.
		if (!this.screenState.isKeepRatio() && !this.screenState.isArrayMode()) {
			return;
		}
		// 0x10 is InputEvent.BUTTON1_MASK, so only left-button clicks on a window holding a packet
		// reach abortFrame.
		if ((mouseEvent.getModifiers() & 0x10) != 0x0 && mouseEvent.getClickCount() >= 1) {
			mouseEvent.consume();
			final PortInfo packet = this.windows[source - 1].getPacket();
			if (packet == null) {
				return;
			}
			this.screenState.abortFrame(packet);
		}
	}

	@Override
	public void onEnter(final int source, final MouseEvent mouseEvent) {
	}

	@Override
	public void onExit(final int source, final MouseEvent mouseEvent) {
		// Leaving the main view pauses scrolling; a release on it resumes scrolling.
		if (source == 0) {
			this.setLocked(true);
		}
	}

	@Override
	public void onDrag(final int source, final MouseEvent mouseEvent) {
	}

	@Override
	public void onMove(final int source, final MouseEvent mouseEvent) {
		int screenX = 0;
		int screenY = 0;
		final int x = mouseEvent.getX();
		final int y = mouseEvent.getY();
		// Coordinates become panel-relative by adding the source component's position: (5,7) in a
		// window at (200,150) gives (205,157).
		if (source == 0) {
			screenX = x + this.screenView.getX();
			screenY = y + this.screenView.getY();
		} else {
			screenX = x + this.windows[source - 1].getX();
			screenY = y + this.windows[source - 1].getY();
		}
		OverlayManager.getInstance().onMouseMoved(screenX, screenY);
	}
}
