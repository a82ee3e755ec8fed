/*
 * A singleton that moves the video view of device 0, taken from CC2000ClientHandler, into an
 * undecorated always-on-top dialog sized to a RealTVWallData rectangle, and moves it back on
 * release. The path depends on AppState.model: models 100, 101 and 2 move the frame's layered pane
 * into a bordered panel, while models 1 and 8600 move the frame's content pane. releaseWall undoes
 * whichever path applies. The dialog is created once and reused, and wallActive records that the
 * pane has already moved, so repeated updates only reposition and resize the dialog.
 */
package aten.CC2000Client;

import aten.AppState;
import aten.ClientConnection;
import aten.Setting.VideoViewController;
import aten.utils.Data.RealTVWallData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class TvWallLayoutManager {
	private ClientConnection connection = null;

	private static TvWallLayoutManager instance = null;
	private JDialog wallDialog = null;
	private boolean wallActive = false;
	/**
	 * Subtracted from each side before fitting, so a 1920-pixel-wide wall fits the view to 1918.
	 */
	private static int margin = 1;
	/**
	 * The frame size saved when the wall first starts; fitTopFrame restores it and clears it.
	 */
	private Dimension frameSize = null;
	
	public static TvWallLayoutManager getInstance() {
		if (instance == null)
			instance = new TvWallLayoutManager();
		return instance;
	}

	private TvWallLayoutManager() {
	}

	/**
	 * Returns -1 when data is null or no controller is registered for device 0, and 0 otherwise.
	 */
	private int applyWall(RealTVWallData data) {
		int ret = -1;
		VideoViewController vc = null;
		int height = 0;
		int width = 0;
		JPanel panel = null;
		boolean decorated = true;

		if (data == null)
			return ret;
		vc = CC2000ClientHandler.getInstance().getDevice(0);
		if (vc == null)
			return ret;

		if (data.bStart == true) {
			if (wallDialog == null) {
				// We need to create the TV Wall dialog
				wallDialog = new JDialog((Frame) null, "xx", false);
				wallDialog
						.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				wallDialog.setUndecorated(true);
				wallDialog.setResizable(false);
				wallDialog.setAlwaysOnTop(true);
			}

			if (wallActive == false) {
				// The pane is taken from the frame only on first entry; later calls reuse the
				// field because the pane has already been moved out of the frame.
				layeredPane = vc.getTopFrame().getLayeredPane();
			}

			wallActive = true;
			if (layeredPane != null) {
				decorated = vc.getTopFrame().isUndecorated();

				if (frameSize == null) {
					frameSize = vc.getTopFrame().getSize();

				}
				// dispose first so the decoration can be changed
				vc.getTopFrame().dispose();
				// The frame is packed undecorated so the fit measures the undecorated layout, and
				// then its earlier decoration is put back.
				vc.getTopFrame().setUndecorated(true);
				vc.getTopFrame().setLayeredPane(layeredPane);
				vc.getTopFrame().pack();
				width = data.width - 2 * margin;
				height = data.height - 2 * margin;
				ret = fitTopFrame(vc, width, height);

				vc.getTopFrame().dispose();
				vc.getTopFrame().setUndecorated(decorated);

				panel = new JPanel();
				panel.setBackground(Color.black);
				panel.setLayout(new BorderLayout());
				panel.setBorder(BorderFactory.createLineBorder(Color.yellow));
				// Adding the layered pane here takes it out of the frame, because a Swing
				// component has only one parent.
				panel.add(layeredPane);

				wallDialog.getContentPane().removeAll();
				wallDialog.getContentPane().add(panel);
				wallDialog.validate();

			}

			wallDialog.setLocation(data.x, data.y);
			wallDialog.setSize(data.width, data.height);
			// Runs only while the dialog is hidden, so repeated updates just move and resize it.
			if (wallDialog.isVisible() == false) {
				wallDialog.setAlwaysOnTop(false);
				wallDialog.toFront();
				wallDialog.setVisible(true);
				wallDialog.setAlwaysOnTop(true);
				wallDialog.setAlwaysOnTop(false);
				wallDialog.toFront();
				wallDialog.setVisible(true);
				wallDialog.setAlwaysOnTop(true);
			}
			vc.getTopFrame().dispose();
			vc.setOwnerWindow(wallDialog);
			wallDialog.validate();
			wallDialog.repaint();
		} else {
			// Stopping only hides the dialog; the pane stays inside it until releaseWall.
			if (wallDialog != null && wallDialog.isVisible() == true) {
				wallDialog.setVisible(false);
			}

		}

		return 0;
	}

	private int applyWallForRoute(RealTVWallData data) {
		return applyWall(data);

	}

	/**
	 * Returns -1 for models not handled below, for null data, or when device 0 has no controller.
	 */
	public int updateWall(RealTVWallData data) {

		int ret = -1;

		if (AppState.model == 100
				|| AppState.model == 101) {
			return applyWall(data);
		}

		if (AppState.model == 2) {
			// After applyWall, model 2 goes on into the code below; wallActive is already true, so
			// the content pane is not moved, but the dialog is placed again and the view is zoomed
			// to the full wall size.
			applyWallForRoute(data);
		} else if (AppState.model != 1
				&& AppState.model != 8600) {
			return ret;
		}

		if (data == null)
			return ret;
		VideoViewController vc = CC2000ClientHandler.getInstance()
				.getDevice(0);
		if (vc == null)
			return ret;

		if (data.bStart == true) {
			if (wallDialog == null) {
				// We need to create the TV Wall dialog
				wallDialog = new JDialog((Frame) null, "xx", false);
				wallDialog
						.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				wallDialog.setUndecorated(true);
				wallDialog.setResizable(false);
				wallDialog.setAlwaysOnTop(true);
			}
			// If we entering it, we need to move it to this dialog
			if (wallActive == false) {
				((JPanel) vc.getTopFrame().getContentPane())
						.setBorder(new LineBorder(Color.yellow));
				wallDialog.setContentPane(vc.getTopFrame()
						.getContentPane());
				wallDialog.validate();
			}

			wallActive = true;

			wallDialog.setLocation(data.x, data.y);
			wallDialog.setSize(data.width, data.height);
			if (wallDialog.isVisible() == false) {
				wallDialog.setAlwaysOnTop(false);
				wallDialog.toFront();
				wallDialog.setVisible(true);
				wallDialog.setAlwaysOnTop(true);
				wallDialog.setAlwaysOnTop(false);
				wallDialog.toFront();
				wallDialog.setVisible(true);
				wallDialog.setAlwaysOnTop(true);
			}
			vc.getTopFrame().dispose();
			vc.setOwnerWindow(wallDialog);
			vc.requestFitSizeZoom(data.width, data.height);
		} else {
			if (wallDialog != null && wallDialog.isVisible() == true) {
				wallDialog.setVisible(false);
			}

		}

		return 0;

	}

	JLayeredPane layeredPane = null;

	/**
	 * A positive width saves the current size once and fits to the given size. Otherwise the saved
	 * size is used and then cleared: with 800x600 saved, a call with 0,0 fits to 800x600, and with
	 * nothing saved it falls back to 1024x768.
	 */
	private int fitTopFrame(VideoViewController vc, int width, int height) {
		JFrame frame = vc.getTopFrame();

		if (width > 0) {
			if (frameSize == null) {
				frameSize = frame.getSize();
			}
		} else {
			if (frameSize != null) {
				width = frameSize.width;
				height = frameSize.height;
			}
			frameSize = null;
		}

		if (width <= 0 || height <= 0) {
			width = 1024;
			height = 768;
		}

		return vc.requestFitSizeZoom(width, height);

	}

	private int restoreFrame() {
		int ret = -1;
		VideoViewController vc = null;
		JLayeredPane pane = null;

		vc = CC2000ClientHandler.getInstance().getDevice(0);
		if (vc == null)
			return ret;
		if (wallDialog == null)
			return ret;

		// need to restore the layered pane of the frame
		if (wallActive) {
			// Assumes the structure built by applyWall: the dialog's first child is the panel, and
			// the panel's first child is the layered pane.
			pane = (JLayeredPane) ((JPanel) wallDialog.getContentPane().getComponent(0)).getComponent(0);
			vc.getTopFrame().setLayeredPane(pane);			
			vc.getTopFrame().validate();
		}
		wallActive = false;
		wallDialog.setVisible(false);
		vc.setOwnerWindow(null);
		ret = fitTopFrame(vc, 0, 0);
		return 0;

	}

	public int releaseWall() {

		// Types 1, 3 and 8600 move the content pane back. Because of this early branch, the later
		// type 3 check never runs.
		if (AppState.model == 3 || AppState.model == 1
				|| AppState.model == 8600) {

			VideoViewController vc = CC2000ClientHandler.getInstance()
					.getDevice(0);
			if (vc == null)
				return -1;
			if (wallDialog == null)
				return -1;

			// need to restore the content pane of the frame
			if (wallActive) {
				((JPanel) vc.getTopFrame().getContentPane()).setBorder(null);
				// Hands the original content pane, moved out in updateWall, back to the frame.
				vc.getTopFrame().setContentPane(wallDialog.getContentPane());
				vc.getTopFrame().validate();
			}

			wallActive = false;
			wallDialog.setVisible(false);
			vc.setOwnerWindow(null);
			vc.requestFitSizeZoom(0, 0);
			return 0;
		}

		if (AppState.model == 2)
			return restoreFrame();
		else if (AppState.model == 3)
			return restoreFrame();
		else if (AppState.model == 100
				|| AppState.model == 101)
			return restoreFrame();

		// All other models leave the wall untouched.
		return -1;

	}
}
