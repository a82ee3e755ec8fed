/*
 * Keeps the saved port-change UI state in one static field and pushes it, or the current video
 * settings, into the toolbar, soft keyboard, macro window and first device viewer. uiData must be
 * assigned before the two restore methods do anything; both return at once while it is null.
 */
package aten.utils.Data;

import aten.CC2000Client.CC2000ClientHandler;
import aten.Macro.MacroModFrame;
import aten.OSDToolBar.OSDToolBar;
import aten.OSDToolBar.SoftKeyboardManager;
import aten.Setting.VSData;
import aten.Setting.VideoViewController;
import aten.Setting.SettingsRegistry;

public class ViewerIniData {
	/**
	 * Shared across the viewer; the methods here read it but never assign it.
	 */
	public static ChangePortUIData uiData = null;

	public ViewerIniData() {
	}

	public static void validateDlgUIData() {
		if (uiData == null)
			return;

		ChangePortUIData chngPortUIData = uiData;

		//get osd toolbar reference
		OSDToolBar.getInstance().restoreState(chngPortUIData.toolBar);
		SoftKeyboardManager.getInstance().restoreState(chngPortUIData.softKbUIData);
		MacroModFrame.getInstance().restoreState(chngPortUIData.macroUIData);
	}

	public static void validateOSDToolBarData() {
		if (uiData == null)
			return;

		OSDToolBarData toolbar = uiData.toolBar;
		//get osd toolbar reference
		OSDToolBar.getInstance().restoreState(toolbar);

	}

	public static void validateVSData() {
		// Unlike the other two methods this ignores uiData and reads the global video settings, so
		// SettingsRegistry.videoSettings must be non-null before this runs.
		VSData vs_data = SettingsRegistry.videoSettings;

		OSDToolBar oSDToolBar = OSDToolBar.getInstance();
		oSDToolBar.clickCursorItem(vs_data.cursorMode);
		oSDToolBar.relayout();
		//relayout VideoView

		VideoViewController viewer = CC2000ClientHandler.getInstance().
			getDevice(0);
		// Only device 0 gets the new settings; with no device present the toolbar is still
		// refreshed.
		if (viewer != null) {
			viewer.updateVideoSetting(vs_data);
			viewer.applyVideoSettings(vs_data);
		}

	}

}
