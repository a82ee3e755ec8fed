/*
 * Builds the remote viewer's floating toolbar from two ordered tables of ListItem specs: the main
 * items and eight port-switching items. initialize creates the buttons and wires each one to an
 * internal listener, and handleAction updates local state before passing each event to the outer
 * listener. Which buttons appear depends on per-button visibility bytes in the settings store and
 * on device feature checks. A right-click popup menu is rebuilt from the same tables. Button
 * fields and icons stay null until initialize runs, so the constructor must be followed by
 * initialize before any update or popup call.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Relies on ToolbarBase for the pin button, dock state and the
 * addButton/clearButtons/addButtonSpec layout calls.
 */
public class ViewerToolbar extends ToolbarBase {
	/**
	 * Order matters: the toolbar and the popup follow it, rebuildToolbar reads one visibility byte
	 * per item whose enabledFlag is true, and the port items go right after "PlayMacro". Entry 0
	 * is a placeholder that initialize points at the inherited pin button. Inserting or reordering
	 * entries shifts which stored visibility byte each button reads.
	 */
	ListItem[] items = {
		new ListItem(0, true, true, null),
		new ListItem(1, true, false, false, new JButton(), "/res/tb_macro.gif", "Macro", "Macro"),
		new ListItem(2, true, true, true, new JButton(), "/res/tb_settings.gif", "Video Settings", "Settings"),
		new ListItem(3, true, false, false, new JButton(), "/res/tb_autosync.gif", "Video Auto-Sync", "AUTO_SYNC"),
		new ListItem(4, true, false, false, new JButton(), "/res/tb_window.gif", "Screen Mode", "scale"),
		new ListItem(5, true, false, false, new JButton(), "/res/tb_snapshot.gif", "Snapshot", "Snapshot"),
		new ListItem(6, true, false, true, new JButton(), "/res/tb_msgboard.gif", "Message Board", "MessageCenter"),
		new ListItem(7, true, false, true, new JButton(), "/res/tb_kb_cad.gif", "Ctrl+Alt+Del", "CADCmd"),
		new ListItem(8, true, false, false, new JButton(), "/res/tb_grayscale.gif", "Set To Grayscale", "Gray"),
		new ListItem(9, true, false, false, new JButton(), "/res/tb_vm.gif", "Virtual Media", "VMEDIA"),
		new ListItem(10, true, false, false, new JButton(), "/res/tb_zoom.gif", "Zoom", "Zoom"),
		new ListItem(11, true, false, false, new JButton(), "/res/tb_softkey.gif", "On-screen Keyboard", "SoftkeyCmd"),
		new ListItem(12, true, false, false, new JButton(), "/res/tb_ms_cursor.gif", "Mouse Pointer", "MSCursor"),
		new ListItem(13, true, false, false, new JButton(), "/res/tb_ms_adj1.gif", "Mouse Sync Mode", "AdjMouse"),
		new ListItem(14, true, false, false, new JButton(), "/res/tb_sound_mute.gif", "Speaker", "Sound"),
		new ListItem(15, true, false, false, new JButton(), "/res/tb_macro_list.gif", "Macro List", "PlayMacro"),
		new ListItem(16, true, false, false, new JButton(), "/res/tb_config.gif", "Customize Control Panel", "Configuration"),
		new ListItem(17, false, false, true, new JButton(), "/res/tb_exit.gif", "Exit", "Exit"),
		new ListItem(18, false, false, true, new JButton(), "/res/tb_empty.gif", null, ""),
		new ListItem(19, false, false, true, new JButton(), "/res/tb_led_num_off.gif", "Number Lock", "NumLock"),
		new ListItem(20, false, false, true, new JButton(), "/res/tb_led_cap_off.gif", "Caps Lock", "CapsLock"),
		new ListItem(21, false, false, true, new JButton(), "/res/tb_led_scrl_off.gif", "Scroll Lock", "ScrlLock"),
		new ListItem(22, true, false, true, new JButton(), "/res/help.PNG", "About", "About")
	};
	
	/**
	 * applyPortFeatures treats the first four entries as one group gated by feature 18, and
	 * entries 4 to 7 each by features 19 to 22, so these positions must stay fixed.
	 */
	ListItem[] portItems = {
		new ListItem(30, true, false, false, new JButton(), "/res/t_back1.gif", "First Port", "TB_First"),
		new ListItem(31, true, false, false, new JButton(), "/res/t_back.gif", "Previous Port", "TB_Previous"),
		new ListItem(32, true, false, false, new JButton(), "/res/t_forward.gif", "Next Port", "TB_Next"),
		new ListItem(33, true, false, false, new JButton(), "/res/t_forward1.gif", "Last Port", "TB_Last"),
		new ListItem(34, true, false, false, new JButton(), "/res/t_scanport.gif", "Scan Ports", "TB_Scan"),
		new ListItem(35, true, false, false, new JButton(), "/res/t_arraymode.gif", "Array Mode", "TB_Array"),
		new ListItem(36, true, false, false, new JButton(), "/res/t_line0.gif", "Cat5 Cable Length", "TB_Cat5"),
		new ListItem(37, true, false, false, new JButton(), "/res/t_osd.gif", "Open GUI", "TB_OSD")
	};
	
	/**
	 * The index is the cursor mode kept in settings (0, 1 or 2), and the same position is used in
	 * createCursorMenu.
	 */
	public final static String cursorCommands[] = {"cursor1", "cursor2", "cursor3"};
	/**
	 * Entry i stands for mouse sync mode i+1, from MODE_AUTOMATIC to MODE_REDHAT, and handleAction
	 * maps the same strings back to 1 to 4.
	 */
	public final static String mouseSyncModes[] = {"AutomaticMS", "ManualMS", "AutomaticMac2", "AS3.0"};
	
	/**
	 * Indexed by the Cat5 line value 0 to 2 in setCat5Line.
	 */
	ImageIcon cat5Icons[];
	
	ImageIcon dualCursorIcon;
	ImageIcon crosshairIcon;
	ImageIcon singleCursorIcon;
	
	ImageIcon mouseAdj0Icon;
	ImageIcon mouseAutoIcon;
	ImageIcon mouseManualIcon;
	ImageIcon mouseMac2Icon;
	ImageIcon mouseRedhatIcon;
	
	ImageIcon vmIcon;
	ImageIcon vmOnIcon;
	
	ImageIcon soundMuteIcon;
	ImageIcon soundOnIcon;
	
	private JButton cursorButton;
	private JButton mouseSyncButton;
	private JButton zoomButton;
	private JButton grayButton;
	private JButton vmediaButton;
	private JButton settingsButton;
	private JButton numLockButton;
	private JButton capsLockButton;
	private JButton scrollLockButton;
	private JButton macroButton;
	private JButton soundButton;	
	private JButton cat5Button;
		
	/**
	 * Starts at MODE_AUTOMATIC, and AdjMouse toggles it between automatic and manual.
	 */
	private int mouseSyncMode = 1;
	/**
	 * -1 means no mode has been recorded; getSyncStatus falls back to this value only while the
	 * current mode is MODE_DISABLED.
	 */
	private int lastMouseSyncMode = -1;
	private ClientSettings settings;

	private ViewerFrame session;
	ScreenModeWindow screenModeWindow;
	
	public final static int MODE_DISABLED = 0;
	public final static int MODE_AUTOMATIC = 1;
	public final static int MODE_MANUAL = 2;
	public final static int MODE_MAC2 = 3;
	public final static int MODE_REDHAT = 4;	
	
	/**
	 * Has no entry in mouseSyncModes, so updateMenuSelections selects no sync item for it.
	 */
	public final static int MODE_PASSTHROUGH = 10;
	
	boolean suppressed;
	
	ImageIcon numLockOnIcon;
	ImageIcon numLockOffIcon;
	ImageIcon capsLockOnIcon;
	ImageIcon capsLockOffIcon;
	ImageIcon scrollLockOnIcon;
	ImageIcon scrollLockOffIcon;
	
	/**
	 * The outer listener; handleAction passes every event on to it after its own handling.
	 */
	ActionListener listener;
	/**
	 * Attached to every button and menu item this class creates.
	 */
	ActionListener internalListener;
	
	/**
	 * Reused across rebuilds: rebuildPopupMenu empties it and fills it again.
	 */
	JPopupMenu popupMenu = new JPopupMenu();
	
/**
 * Only stores references and the settings store; no buttons exist until initialize runs.
 */
public ViewerToolbar(ViewerFrame session, ActionListener listener) {
	super();
	this.session = session;
	this.listener = listener;
	internalListener = new ToolbarActionListener(this);
	
	// The store for persisted options, which is separate from the getSettings() registry that
	// components are registered with.
	settings = ClientContext.getInstance().getFileStore();
	
	screenModeWindow = null;
	lastMouseSyncMode = -1;
}

/**
 * Persists dock style and position, and drops the screen-mode window so the next show creates a
 * new one.
 */
public void saveSettings() {
	settings.setOsdDockStyle(getDockState());
	settings.setOsdDockX(getX());
	settings.setOsdDockY(getY());
	screenModeWindow = null;
	ClientContext.getInstance().getSettings().unregister(this);
}

public ListItem[] getToolbarItems() {
	return items;
}

public ListItem[] getPortItems() {
	return portItems;
}

public JButton getMacroButton() {
	return macroButton;
}

public void updateStatus(InputReport report) {
	// With feature 1004, every status report rebuilds the toolbar layout from the stored
	// visibility bytes.
	if(session.getDeviceClient().supportFeature(1004))
		refreshSettings();
	
	// A nonzero size disables the grayscale button; updateMenuSelections hides the popup's Gray
	// entry under the same kind of test.
	if(report.size != 0)
		grayButton.setEnabled(false);
	else
		grayButton.setEnabled(true);
	
	if(report.flags == 0)
		vmediaButton.setEnabled(false);
	else
		vmediaButton.setEnabled(true);
	
	// Only checksum values 0 and 1 swap the icon; any other value leaves the current icon.
	if(report.checksum == 0) {
		vmediaButton.setIcon(vmIcon);
	}
	else if(report.checksum == 1) {
		vmediaButton.setIcon(vmOnIcon);
	}
	
	pinButton.setToolTipText(pinned ? undockTooltip : dockTooltip);
	dockTooltip = AppState.getInstance().translate("Always On Top");
	undockTooltip = AppState.getInstance().translate("Auto Hide");
}

/**
 * Must run after the constructor and before any method that touches the captured buttons or icons.
 */
public void initialize() {
	super.attachTo(settings);
	
	// Entry 0 is skipped by the loop below, so the pin button gets neither a spec nor the internal
	// listener here.
	items[0].button = pinButton;
	int count = items.length;
	for(int i = 1; i < count; i++) {
		addButtonSpec(items[i]);
		// The blank spacer entry has an empty command, so it gets no listener and is not captured.
		if(items[i].actionCommand != null && !items[i].actionCommand.equals("")) {
			items[i].button.addActionListener(internalListener);
			// Matching ignores case, so "MsCursor" finds the table's "MSCursor" entry.
			if(items[i].actionCommand.equalsIgnoreCase("MsCursor")) {
				cursorButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("AdjMouse")) {
				mouseSyncButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("Zoom")) {
				zoomButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("Gray")) {
				grayButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("Settings")) {
				settingsButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("VMEDIA")) {
				vmediaButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("NumLock")) {
				numLockButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("CapsLock")) {
				capsLockButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("ScrlLock")) {
				scrollLockButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("PlayMacro")) {
				macroButton = items[i].button;
			}
			else if(items[i].actionCommand.equalsIgnoreCase("Sound")) {
				soundButton = items[i].button;
			}
		}
		
	}
	
	// port items
	count = portItems.length;
	// Every port button gets the listener; only the Cat5 one is kept for the icon updates in
	// setCat5Line.
	for(int i = 0; i < count; i++) {
		addButtonSpec(portItems[i]);
		portItems[i].button.addActionListener(internalListener);
		
		if(portItems[i].actionCommand.equalsIgnoreCase("TB_Cat5")) {
			cat5Button = portItems[i].button;
		}
	}

	cat5Icons = new ImageIcon[3];
	cat5Icons[0] = new ImageIcon(getClass().getResource("/res/t_line0.gif"));
	cat5Icons[1] = new ImageIcon(getClass().getResource("/res/t_line1.gif"));
	cat5Icons[2] = new ImageIcon(getClass().getResource("/res/t_line2.gif"));
	
	numLockOnIcon = new ImageIcon(getClass().getResource("/res/tb_led_num_on.gif"));
	numLockOffIcon = new ImageIcon(getClass().getResource("/res/tb_led_num_off.gif"));
	capsLockOnIcon = new ImageIcon(getClass().getResource("/res/tb_led_cap_on.gif"));
	capsLockOffIcon = new ImageIcon(getClass().getResource("/res/tb_led_cap_off.gif"));
	scrollLockOnIcon = new ImageIcon(getClass().getResource("/res/tb_led_scrl_on.gif"));
	scrollLockOffIcon = new ImageIcon(getClass().getResource("/res/tb_led_scrl_off.gif"));
	
	singleCursorIcon = new ImageIcon(getClass().getResource("/res/tb_ms_cursor.gif"));
	dualCursorIcon = new ImageIcon(getClass().getResource("/res/tb_ms_cursor1.gif"));
	crosshairIcon = new ImageIcon(getClass().getResource("/res/tb_ms_cursor2.gif"));
	
	mouseAdj0Icon = new ImageIcon(getClass().getResource("/res/tb_ms_adj0.gif"));
	mouseAutoIcon = new ImageIcon(getClass().getResource("/res/tb_ms_adj1.gif"));
	mouseManualIcon = new ImageIcon(getClass().getResource("/res/tb_ms_adj2.gif"));
	mouseMac2Icon = new ImageIcon(getClass().getResource("/res/tb_ms_adj3.gif"));
	mouseRedhatIcon = new ImageIcon(getClass().getResource("/res/tb_ms_linux.gif"));
	
	vmIcon = new ImageIcon(getClass().getResource("/res/tb_vm.gif"));
	vmOnIcon = new ImageIcon(getClass().getResource("/res/tb_vm2.gif"));
	
	soundMuteIcon = new ImageIcon(getClass().getResource("/res/tb_sound_mute.gif"));
	soundOnIcon = new ImageIcon(getClass().getResource("/res/tb_sound_on.gif"));
	
	// Without feature 1004 the layout comes from the stored visibility bytes. With it, only items
	// whose enabledFlag is false or that are sticky are shown.
	if(!session.getDeviceClient().supportFeature(1004)) {
		refreshSettings();
	}
	else {
		hideDisabledButtons();
	}
	
	// Built once here, then built again on each popup request.
	rebuildPopupMenu();

	ClientContext.getInstance().getSettings().register(this);
	ClientContext.getInstance().getSettings().register(this);
}

/**
 * Always true unless the device has feature 1004. In that case the command picks a device feature
 * index: for example "Zoom" maps to 3, so the item is supported only if feature 3 is. Commands
 * with no mapping, such as "Exit", stay true, and "Sound" and "Audio" share index 6.
 */
boolean isItemSupported(ListItem item) {
	boolean result = true;
	
	if(session.getDeviceClient().supportFeature(1004)) {
		if(item.actionCommand != null) {
			int idx = -1;
			
			if(item.actionCommand.equalsIgnoreCase("Configuration"))
				idx = 1;
			else if(item.actionCommand.equalsIgnoreCase("Zoom"))
				idx = 3;
			else if(item.actionCommand.equalsIgnoreCase("Snapshot"))
				idx = 4;
			else if(item.actionCommand.equalsIgnoreCase("AUTO_SYNC"))
				idx = 5;
			else if(item.actionCommand.equalsIgnoreCase("Audio"))
				idx = 6;
			else if(item.actionCommand.equalsIgnoreCase("VMEDIA"))
				idx = 7;
			else if(item.actionCommand.equalsIgnoreCase("AdjMouse"))
				idx = 10;
			else if(item.actionCommand.equalsIgnoreCase("SoftkeyCmd"))
				idx = 11;
			else if(item.actionCommand.equalsIgnoreCase("Gray"))
				idx = 13;
			else if(item.actionCommand.equalsIgnoreCase("MSCursor"))
				idx = 14;
			else if(item.actionCommand.equalsIgnoreCase("PlayMacro"))
				idx = 16;
			else if(item.actionCommand.equalsIgnoreCase("Sound"))
				idx = 6;
			
			if(idx != -1)
				result = session.getDeviceClient().supportFeature(idx);
			
			// "About" ignores the device features and follows the connection's profile instead.
			if(item.actionCommand.equalsIgnoreCase("About")) {
				result = session.getSession().getConnection().hasFeature(ProductProfile.FEATURE_ABOUT);
			}
		}
	}
	
	return result;
}

/**
 * Adds no port buttons; items whose enabledFlag is false are always shown, and other items only
 * when they are sticky.
 */
void hideDisabledButtons() {
	int count;
	clearButtons();
	
	count = items.length;
	int jj = 0;
	for(int i = 0; i < count; i++) {
		if(items[i].enabledFlag == false) {
			addButton(items[i].button);
		}
		else {
			if(items[i].sticky)
				addButton(items[i].button);
				
			jj++;
		}
	}
}

// Adds the port buttons whose visibility flags start at index k; returns the index after them.
int applyPortFeatures(byte[] buttonVisibles, int k) {
	int count;

	// Without feature 100, nothing is added and k comes back unchanged, so no port bytes are read.
	// With it, exactly eight bytes are read, so k=15 returns 23. k advances even when a button
	// stays hidden, which keeps later items aligned.
	if(session.getDeviceClient().supportFeature(100)) {
		count = portItems.length;
		// l tracks the port item index in step with k.
		int l = 4;
		for(int j = 0; j < l; j++) {
			if(buttonVisibles[k] != 0) {
				if(session.getDeviceClient().supportFeature(18))
					addButton(portItems[j].button);
			}
			k++;
		}
		if(buttonVisibles[k] != 0) {
			if(session.getDeviceClient().supportFeature(19))
				addButton(portItems[l].button);
		}
		k++; l++;
		if(buttonVisibles[k] != 0) {
			if(session.getDeviceClient().supportFeature(20))
				addButton(portItems[l].button);
		}
		k++; l++;
		if(buttonVisibles[k] != 0) {
			if(session.getDeviceClient().supportFeature(21))
				addButton(portItems[l].button);
		}
		k++; l++;
		if(buttonVisibles[k] != 0) {
			if(session.getDeviceClient().supportFeature(22))
				addButton(portItems[l].button);
		}
		k++; l++;
	}
	
	return k;
}

/**
 * The visibility array must be long enough for every enabled item plus the eight port bytes when
 * feature 100 is present. A byte is shown only when it is nonzero and the item is also supported.
 */
void rebuildToolbar() {
	int count;
	clearButtons();
	
	byte[] buttonVisibles = settings.getButtonVisibles();
	
	count = items.length;
	int jj = 0;
	for(int i = 0; i < count; i++) {
		if(items[i].enabledFlag == false) {
			addButton(items[i].button);
		}
		else {
			if(buttonVisibles[jj] != 0) {
				if(isItemSupported(items[i]))
					addButton(items[i].button);
			}
			// jj advances only for enabled items. If PlayMacro read byte 14, the ports read bytes
			// 15 to 22 and the next enabled item reads byte 23; without feature 100 it reads byte
			// 15.
			jj++;
		}
		
		if(items[i].actionCommand != null) {
			if(items[i].actionCommand.equalsIgnoreCase("PlayMacro")) {
				// add port buttons
				jj = applyPortFeatures(buttonVisibles, jj);
			}
		}
	}
}

/**
 * setCursorIcon also notifies the listener with the stored cursor mode. The layout is then rebuilt
 * and resized.
 */
public void refreshSettings() {
	setCursorIcon(settings.getCursorMode());
	
	setTransparency(settings.isTransparentMode(), settings.getTransparencyLevel());
	setKeepVisible(settings.isIconMode());
	setUserCountVisible(settings.isShowUserInfo());
	
	rebuildToolbar();
	updateSize();
}

/**
 * Needs initialize to have captured the three LED buttons; each flag picks its on or off icon and
 * a translated tooltip.
 */
public void updateLedIcons(boolean numLock, boolean capsLock, boolean scrollLock) {
	if(numLock) {
		numLockButton.setIcon(numLockOnIcon);
		numLockButton.setToolTipText(AppState.getInstance().translate("NumLock On"));
	}
	else {
		numLockButton.setIcon(numLockOffIcon);
		numLockButton.setToolTipText(AppState.getInstance().translate("NumLock Off"));
	}
	if(capsLock) {
		capsLockButton.setIcon(capsLockOnIcon);
		capsLockButton.setToolTipText(AppState.getInstance().translate("CapsLock On"));
	}
	else {
		capsLockButton.setIcon(capsLockOffIcon);
		capsLockButton.setToolTipText(AppState.getInstance().translate("CapsLock Off"));
	}
	if(scrollLock) {
		scrollLockButton.setIcon(scrollLockOnIcon);
		scrollLockButton.setToolTipText(AppState.getInstance().translate("ScrLock Off"));
	}
	else {
		scrollLockButton.setIcon(scrollLockOffIcon);
		scrollLockButton.setToolTipText(AppState.getInstance().translate("ScrLock On"));
	}
}

public void setSettingsEnabled(boolean enable) {
	settingsButton.setEnabled(enable);
}

/**
 * The menu is registered with the settings registry before it is shown.
 */
public void showPopup(JPopupMenu menu, Component c, int x, int y) {
	ClientContext.getInstance().getSettings().register(menu);
	menu.show(c, x, y);
}

/**
 * Rebuilds the menu, copies enabled state and icons from the live buttons, then marks the current
 * selections, all before showing at the click point.
 */
@Override
void onPopupRequested(MouseEvent e) {
	int x = e.getX();
	int y = e.getY();
	
	rebuildPopupMenu();
	
	refreshMenuItems();
	updateMenuSelections((JComponent)popupMenu);

	showPopup(popupMenu, e.getComponent(), x, y);
}

/**
 * Only the Settings button reacts: a right-click there sends a synthetic AUTO_SYNC event to the
 * outer listener.
 */
@Override
public void onButtonRightClicked(JButton b) {
	if(b.getActionCommand().equalsIgnoreCase("Settings")) {
		// propagate action to listener
		ActionEvent e = new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "AUTO_SYNC"); 
		if(listener != null)
			listener.actionPerformed(e);
	}
}

/**
 * Uses an exact, case-sensitive match and searches only the main items, not the port items;
 * returns null when no command matches.
 */
public JButton findButtonByCommand(String command) {
	int count = items.length;
	for(int i = 0; i < count; i++) {
		if(items[i].actionCommand != null) {
			if(items[i].actionCommand.equals(command)) {
				return items[i].button;
			}
		}
	}
	
	return null;

}

/**
 * b stays null when the source is not a JButton, and the MSCursor and Zoom branches read b's
 * bounds, so those commands expect a toolbar button as the source.
 */
public void handleAction(ActionEvent e) {
	JButton b = null;
	if(e.getSource() instanceof JButton) {
		b = (JButton)e.getSource();
	}
	
	// The submenu opens at the button's right edge, level with its top, in toolbar coordinates.
	if(e.getActionCommand().equalsIgnoreCase("MSCursor")) {
		int x = b.getX()+b.getWidth();
		int y = b.getY();

		JPopupMenu menu = createCursorMenu().getPopupMenu();
		updateMenuSelections((JComponent)menu);

		showPopup(menu, this, x, y);

	}
	else if(e.getActionCommand().equalsIgnoreCase(cursorCommands[0])) {
		settings.setCursorMode(0);
		setCursorIcon(0);
	}
	else if(e.getActionCommand().equalsIgnoreCase(cursorCommands[1])) {
		settings.setCursorMode(1);
		setCursorIcon(1);
	}
	else if(e.getActionCommand().equalsIgnoreCase(cursorCommands[2])) {
		settings.setCursorMode(2);
		setCursorIcon(2);
	}
	else if(e.getActionCommand().equalsIgnoreCase("AdjMouse")) {
		// The toolbar button toggles the mode, while the menu entries below set it explicitly.
		selectMouseSyncMode(-1);
	}
	else if(e.getActionCommand().equalsIgnoreCase("AutomaticMS")) {
		selectMouseSyncMode(1);
	}
	else if(e.getActionCommand().equalsIgnoreCase("ManualMS")) {
		selectMouseSyncMode(2);
	}
	else if(e.getActionCommand().equalsIgnoreCase("AutomaticMac2")) {
		selectMouseSyncMode(3);
	}
	else if(e.getActionCommand().equalsIgnoreCase("AS3.0")) {
		selectMouseSyncMode(4);
	}
	else if(e.getActionCommand().equalsIgnoreCase("Gray")) {
		// the flag that the viewer reads, flipped here as the shell's toolbar flips it there
		aten.Setting.SettingsRegistry.videoSettings.GreyModeEnable = !settings.isGrayScale();
	}
	else if(e.getActionCommand().equalsIgnoreCase("Zoom")) {
		int x = b.getX()+b.getWidth();
		int y = b.getY();

		JPopupMenu menu = createZoomMenu(session.isFullScreen()).getPopupMenu();
		updateMenuSelections((JComponent)menu);

		showPopup(menu, this, x, y);
	}

	// Every command, handled above or not, still reaches the outer listener.
	if(listener != null) {
		listener.actionPerformed(e);
	}
}

/**
 * Gated only by feature 100: all eight port entries are added, without the per-port features or
 * the visibility bytes the toolbar uses.
 */
private void addPortMenuItems(JPopupMenu menu) {
	if(session.getDeviceClient().supportFeature(100)) {
		int count = portItems.length;
		for(int i = 0; i < count; i++) {
			JMenuItem item = new JMenuItem(portItems[i].tooltip, portItems[i].button.getIcon());
			item.setActionCommand(portItems[i].button.getActionCommand());
			item.addActionListener(internalListener);
			menu.add(item);
		}
	}	
}

/**
 * Starts at 1 to skip the pin placeholder, and each entry must have a non-null command.
 * Unsupported items are built but not added. Ports follow PlayMacro, and the loop stops after
 * Exit, so entries after it never reach the popup.
 */
void rebuildPopupMenu() {
	JMenuItem item;
	JMenu menu;
	popupMenu.removeAll();

	int count = items.length;
	for(int i = 1; i < count; i++) {
		if(items[i].actionCommand.equalsIgnoreCase("MSCursor")) {
			menu = createCursorMenu();
			menu.setText("Mouse Pointer");
			menu.setIcon(cursorButton.getIcon());
			menu.setActionCommand(cursorButton.getActionCommand());
			if(isItemSupported(items[i]))
				popupMenu.add(menu);
		}
		else if(items[i].actionCommand.equalsIgnoreCase("AdjMouse")) {
			// The group keeps one sync mode checked; updateMenuSelections sets which one.
			ButtonGroup group = new ButtonGroup();
			menu = new JMenu(AppState.getInstance().translate("Mouse Sync Mode"));
			menu.setIcon(mouseSyncButton.getIcon());
			menu.setActionCommand(mouseSyncButton.getActionCommand());

			item = new JRadioButtonMenuItem(AppState.getInstance().translate("Automatic"), mouseAutoIcon); 
			item.setActionCommand(mouseSyncModes[0]);
			item.addActionListener(internalListener);
			menu.add(item);
			group.add(item);
			
			item = new JRadioButtonMenuItem(AppState.getInstance().translate("Manual"), mouseManualIcon);
			item.setActionCommand(mouseSyncModes[1]);
			item.addActionListener(internalListener);
			menu.add(item);
			group.add(item);

			item = new JRadioButtonMenuItem(AppState.getInstance().translate("Automatic For MAC 2"), mouseMac2Icon);
			item.setActionCommand(mouseSyncModes[2]);
			item.addActionListener(internalListener);
			menu.add(item);
			group.add(item);
			
			item = new JRadioButtonMenuItem("Redhat AS3.0", mouseRedhatIcon);
			item.setActionCommand(mouseSyncModes[3]);
			item.addActionListener(internalListener);
			menu.add(item);
			group.add(item);

			if(isItemSupported(items[i]))
				popupMenu.add(menu);
		}
		else if(items[i].actionCommand.equalsIgnoreCase("Zoom")) {
			menu = createZoomMenu(session.isFullScreen());
			menu.setText("Zoom");
			menu.setIcon(items[i].button.getIcon());
			if(isItemSupported(items[i]))
				popupMenu.add(menu);
		}
		else {
			item = new JMenuItem(items[i].tooltip, items[i].button.getIcon());
			item.setActionCommand(items[i].button.getActionCommand());
			item.addActionListener(internalListener);
			if(isItemSupported(items[i]))
				popupMenu.add(item);
			if(items[i].actionCommand.equalsIgnoreCase("Exit")) {
				break;
			}
		}		
		if(items[i].actionCommand.equalsIgnoreCase("PlayMacro")) {
			addPortMenuItems(popupMenu);
		}

	}
	ClientContext.getInstance().getSettings().register(popupMenu);
}

/**
 * Entry order matches cursorCommands, so the position equals the cursor mode; callers set the menu
 * text.
 */
private JMenu createCursorMenu() {
	ButtonGroup group = new ButtonGroup();
	JMenu menu = new JMenu();
	
	JMenuItem item = new JRadioButtonMenuItem(AppState.getInstance().translate("Dual"), dualCursorIcon);
	item.setActionCommand(cursorCommands[0]);
	item.addActionListener(internalListener);
	group.add(item);
	menu.add(item);
	
	item = new JRadioButtonMenuItem(AppState.getInstance().translate("Crosshairs"), crosshairIcon);
	item.setActionCommand(cursorCommands[1]);
	item.addActionListener(internalListener);
	group.add(item);
	menu.add(item);

	item = new JRadioButtonMenuItem(AppState.getInstance().translate("Single"), singleCursorIcon);
	item.setActionCommand(cursorCommands[2]);
	item.addActionListener(internalListener);
	group.add(item);
	menu.add(item);
	
	ClientContext.getInstance().getSettings().register(menu);
	return menu;
}

/**
 * When state is true (callers pass the full-screen flag), the percentage entries are left out and
 * only the 1:1 checkbox remains.
 */
JMenu createZoomMenu(boolean state) {
	JMenu menu = new JMenu("Zoom");
	menu.setIcon(zoomButton.getIcon());
	
	if(state != true) { 
		JMenuItem item = new JMenuItem("100%");
		item.setActionCommand("Zoom100");
		item.addActionListener(internalListener);
		menu.add(item);

		item = new JMenuItem("75%");
		item.setActionCommand("Zoom75");
		item.addActionListener(internalListener);
		menu.add(item);

		item = new JMenuItem("50%");
		item.setActionCommand("Zoom50");
		item.addActionListener(internalListener);
		menu.add(item);

		item = new JMenuItem("25%");
		item.setActionCommand("Zoom25");
		item.addActionListener(internalListener);
		menu.add(item);
	}
	
	JMenuItem item = new JCheckBoxMenuItem("1:1");
	item.setActionCommand("Zoomfix");
	item.addActionListener(internalListener);
	menu.add(item);
	
	ClientContext.getInstance().getSettings().register(menu);
	
	return menu;
}

/**
 * An unknown mode leaves the icon unchanged but still sends SetLocalCursor, with the mode carried
 * in the event's modifiers field.
 */
public void setCursorIcon(int mode) {
	switch(mode) {
		case 0:
			cursorButton.setIcon(dualCursorIcon);
			break;
		case 1:
			cursorButton.setIcon(crosshairIcon);
			break;
		case 2:
			cursorButton.setIcon(singleCursorIcon);
			break;
	}

	if(listener != null) {
		ActionEvent e = new ActionEvent(this, 0, "SetLocalCursor", mode);
		listener.actionPerformed(e);
	}
}

/**
 * A negative mode toggles: automatic, Mac2 and Redhat go to manual, and manual goes to automatic.
 * Disabled and pass-through stay as they are but are still sent. The listener is notified before
 * the icon is updated.
 */
private void selectMouseSyncMode(int mode) {
	if(mode < 0) {
		switch(mouseSyncMode) {
		case MODE_AUTOMATIC:
		case MODE_MAC2:
		case MODE_REDHAT:
			mouseSyncMode = MODE_MANUAL;
			break;
		case MODE_MANUAL:
			mouseSyncMode = MODE_AUTOMATIC;
			break;
		}
	}
	else {
		mouseSyncMode = mode;
	}
	
	if(listener != null) {
		ActionEvent e = new ActionEvent(this, 0, "SendMouseSyncMode", mouseSyncMode);
		listener.actionPerformed(e);
	}
	
	setMouseSyncMode(mouseSyncMode);
}

public int getMouseSyncMode() {
	return mouseSyncMode;
}

public void setLastMouseSyncMode(int mode) {
	lastMouseSyncMode = mode;
}

/**
 * The mode is stored and reported to the setting listener for every value; values outside the
 * cases change no icon.
 */
public void setMouseSyncMode(int mode) {
	mouseSyncMode = mode;
	aten.Setting.SettingsRegistry.settingListener.showIntValue(0, mode);

	switch(mouseSyncMode) {
	case MODE_DISABLED:
		mouseSyncButton.setIcon(mouseAdj0Icon);
		mouseSyncButton.setEnabled(false);
		// Records manual as the last mode, so getSyncStatus keeps reporting manual while sync is
		// disabled.
		lastMouseSyncMode = MODE_MANUAL;
		break;
	case MODE_AUTOMATIC :
		mouseSyncButton.setIcon(mouseAutoIcon);
		mouseSyncButton.setEnabled(true);
		break;
	case MODE_MANUAL :
		mouseSyncButton.setIcon(mouseManualIcon);
		mouseSyncButton.setEnabled(true);
		break;
	case MODE_MAC2 :
		mouseSyncButton.setIcon(mouseMac2Icon);
		mouseSyncButton.setEnabled(true);
		break;
	case MODE_REDHAT:
		mouseSyncButton.setIcon(mouseRedhatIcon);
		mouseSyncButton.setEnabled(true);
		break;
	case MODE_PASSTHROUGH :
		mouseSyncButton.setIcon(mouseAdj0Icon);
		mouseSyncButton.setEnabled(true);
		break;
	}
}

/**
 * Finds the popup entry with the button's command and mirrors the button's enabled state and icon;
 * buttons with no entry are ignored.
 */
private void refreshMenuItem(JButton button) {
	JMenuItem item = findMenuItem(popupMenu, button.getActionCommand());
	if(item != null) {
		item.setEnabled(button.isEnabled());
		item.setIcon(button.getIcon());
	}
}

private void refreshMenuItems() {
	refreshMenuItem(cursorButton);
	refreshMenuItem(mouseSyncButton);
	refreshMenuItem(vmediaButton);
	refreshMenuItem(settingsButton);
	refreshMenuItem(cursorButton);
}

/**
 * Works on any container of items: the popup, a submenu or the screen-mode panel. The stored
 * cursor mode must be 0 to 2 because it indexes cursorCommands directly.
 */
private void updateMenuSelections(JComponent menu) {
	int cursorMode = settings.getCursorMode();
	
	JMenuItem item = findMenuItem(menu, cursorCommands[cursorMode]);
	if(item != null)
		item.setSelected(true);

	// modes without a menu entry (e.g. pass-through) select nothing
	if(mouseSyncMode >= MODE_AUTOMATIC && mouseSyncMode <= mouseSyncModes.length) {
		// The mode maps to index mode-1: for example, mode 2 selects "ManualMS", while 0 and 10
		// select nothing.
		item = findMenuItem(menu, mouseSyncModes[mouseSyncMode-1]);
		if(item != null)
			item.setSelected(true);
	}
	
	// All zoom entries are cleared first, so a scale other than 100, 75, 50 or 25 leaves none of
	// them checked.
	JMenuItem zoomItem100 = findMenuItem(menu, "Zoom100");
	if(zoomItem100 != null)
		zoomItem100.setSelected(false);

	JMenuItem zoomItem75 = findMenuItem(menu, "Zoom75");
	if(zoomItem75 != null)
		zoomItem75.setSelected(false);

	JMenuItem zoomItem50 = findMenuItem(menu, "Zoom50");
	if(zoomItem50 != null)
		zoomItem50.setSelected(false);

	JMenuItem zoomItem25 = findMenuItem(menu, "Zoom25");
	if(zoomItem25 != null)
		zoomItem25.setSelected(false);

	JMenuItem zoomItemFix = findMenuItem(menu, "Zoomfix");
	if(zoomItemFix != null)
		zoomItemFix.setSelected(false);
	
	switch(settings.getScaleMode()) {
	case 100:
		if(zoomItem100 != null)
			zoomItem100.setSelected(true);
		break;
	case 75:
		if(zoomItem75 != null)
			zoomItem75.setSelected(true);
		break;
	case 50:
		if(zoomItem50 != null)
			zoomItem50.setSelected(true);
		break;
	case 25:
		if(zoomItem25 != null)
			zoomItem25.setSelected(true);
		break;
	}

	// 1:1 is checked whenever color depth is reported as unsupported, whatever the scale.
	if(settings.isColorDepthSupported() == false) {
		if(zoomItemFix != null)
			zoomItemFix.setSelected(true);
	}
	
	JMenuItem grayItem = findMenuItem(menu, "Gray");
	if(grayItem != null) {
		// Same test as the toolbar's gray button: a nonzero size hides the entry.
		if(session.getDisplayInfo().size != 0) {
			grayItem.setVisible(false);
		}
		else {
			grayItem.setVisible(true);
		}
	}
	
}

/**
 * The popup entry is updated only if the current popup contains a "Sound" item, while the toolbar
 * button is always updated.
 */
public void setSoundMuted(boolean mute) {
	ImageIcon icon;
	String tooltip;
	if(mute) {
		icon = soundMuteIcon;
		tooltip = "Speaker";
	}
	else {
		icon = soundOnIcon;
		tooltip = "Speaker";
	}

	JMenuItem item = findMenuItem(popupMenu, "Sound");
	if(item != null) {
		item.setIcon(icon);
	}
	
	soundButton.setToolTipText(tooltip);
	soundButton.setIcon(icon);
}

/**
 * The window is created once and built once, then its panel replaces the buttons and receives the
 * current selections; false puts the buttons back.
 */
public void setScreenModeVisible(boolean show) {
	if(show) {
		if(screenModeWindow == null) {
			screenModeWindow = new ScreenModeWindow(this, listener);
		}
			
		if(screenModeWindow.isStarted() == false) {
			screenModeWindow.build();
		}
		showCustomPanel(screenModeWindow.getPanel());
		
		updateMenuSelections(screenModeWindow.getPanel());
	}
	else {
		restoreToolbar();
	}
}

public ScreenModeWindow getScreenModeWindow() {
	return screenModeWindow;
}

public void setCat5Line(int line) {
	if(cat5Button != null) {
		cat5Button.setEnabled(true);
		if(line == 0xff) {
			cat5Button.setEnabled(false);
		}
		else if(line >= 0 && line < 3) {
			cat5Button.setIcon(cat5Icons[line]);
		}
	}
	
}

/**
 * Returns 0 unless the profile has sync-status support and cursor mode 2 is set. Otherwise it
 * returns 1 for manual and 2 for any other effective mode. For example, disabled with last mode
 * manual gives 1, and disabled with no last mode gives 2.
 */
public int getSyncStatus() {
	if(!ClientContext.getInstance().getCurrent().hasFeature(ProductProfile.FEATURE_SYNC_STATUS)) {
		return 0;
	}
	
	if(ClientContext.getInstance().getFileStore().getCursorMode() != 2) {
		return 0;
	}
	
	int mouseSyncMode = this.mouseSyncMode;
	if(mouseSyncMode == MODE_DISABLED && lastMouseSyncMode != -1)
		mouseSyncMode = lastMouseSyncMode;
	if(mouseSyncMode != MODE_MANUAL) {
		return 2;
	}

	return 1;
}

}
