/*
 * Builds a dockable toolbar panel from a fixed table of button specs, keeps the icons, enabled
 * states and tool tips of a few cached buttons in step with settings and status, and mirrors the
 * buttons in a right-click popup menu. initialize must run first: it registers the buttons, caches
 * the ones the other methods touch, loads the icons, lays out the toolbar and builds the popup.
 * Clicks on buttons and menu items reach handleAction through a ToolbarActionListener2.
 * handleAction opens the cursor and zoom submenus and applies cursor and sync modes, then passes
 * every event on to the delegate given to the constructor. The sync mode is held in syncMode, read
 * from ClientFrame.settings and sent to ClientFrame.session.
 */
package alvodor;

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

public class ActionHandler extends DockablePanel {
	/**
	 * Toolbar table in display order; entries 1 to 21 also drive the popup menu. Entry 0 has no
	 * button of its own until initialize puts StateCellRenderer in its place. The layout bytes
	 * from settings are matched only against entries whose enabled flag is set, counted in this
	 * order, so reordering or adding enabled entries shifts which byte controls which button.
	 */
	ButtonSpec[] buttons = {
			new ButtonSpec(0, true, null),
			new ButtonSpec(1, true, false, new JButton(), "/res/tb_macro.gif", "Macro", "Macro"),
			new ButtonSpec(2, true, true, new JButton(), "/res/tb_settings.gif", "Video Settings", "Settings"),
			new ButtonSpec(3, true, false, new JButton(), "/res/tb_autosync.gif", "Video Auto-Sync", "AUTO_SYNC"),
			new ButtonSpec(4, true, false, new JButton(), "/res/tb_window.gif", "Screen Mode", "scale"),
			new ButtonSpec(5, true, false, new JButton(), "/res/tb_snapshot.gif", "Snapshot", "Snapshot"),
			new ButtonSpec(6, true, false, new JButton(), "/res/tb_msgboard.gif", "Message Board", "MessageCenter"),
			new ButtonSpec(7, true, false, new JButton(), "/res/tb_kb_cad.gif", "Ctrl+Alt+Del", "CADCmd"),
			new ButtonSpec(8, true, false, new JButton(), "/res/tb_grayscale.gif", "Set To Grayscale", "Gray"),
			new ButtonSpec(9, true, false, new JButton(), "/res/tb_vm.gif", "Virtual Media", "VMEDIA"),
			new ButtonSpec(10, true, false, new JButton(), "/res/tb_zoom.gif", "Zoom", "Zoom"),
			new ButtonSpec(11, true, false, new JButton(), "/res/tb_softkey.gif", "On-screen Keyboard", "SoftkeyCmd"),
			new ButtonSpec(12, true, false, new JButton(), "/res/tb_ms_cursor.gif", "Mouse Pointer", "MSCursor"),
			new ButtonSpec(13, true, false, new JButton(), "/res/tb_ms_adj1.gif", "Mouse Sync Mode", "AdjMouse"),
			new ButtonSpec(14, true, false, new JButton(), "/res/tb_macro_list.gif", "Macro List", "PlayMacro"),
			new ButtonSpec(15, true, false, new JButton(), "/res/tb_config.gif", "Customize Control Panel", "Configuration"),
			new ButtonSpec(16, false, false, new JButton(), "/res/tb_exit.gif", "Exit", "Exit"),
			new ButtonSpec(17, false, false, new JButton(), "/res/tb_empty.gif", null, ""),
			new ButtonSpec(18, false, false, new JButton(), "/res/tb_led_num_off.gif", "Number Lock", "NumLock"),
			new ButtonSpec(19, false, false, new JButton(), "/res/tb_led_cap_off.gif", "Caps Lock", "CapsLock"),
			new ButtonSpec(20, false, false, new JButton(), "/res/tb_led_scrl_off.gif", "Scroll Lock", "ScrlLock"),
			new ButtonSpec(21, true, false, new JButton(), "/res/help.PNG", "About", "About"),
	};
	
	/**
	 * Action commands of the cursor choices; the index of each is the cursor type stored in
	 * settings and passed to setCursorMode (0 dual, 1 crosshairs, 2 single, as built in
	 * createCursorMenu).
	 */
	public static final String[] cursorIds = {"cursor1", "cursor2", "cursor3"};	
	/**
	 * Action commands of the sync-mode menu items; each index equals the syncMode value it
	 * selects, so updateMenuSelection can look up an item as syncModeCommands[syncMode].
	 */
	public static final String[] syncModeCommands = {"AutomaticMS", "ManualMS", "AutomaticMac2", "AS3.0"};

	ImageIcon dualCursorIcon, crosshairIcon, singleCursorIcon; // cursor button icons
	ImageIcon adj0Icon; 	
	ImageIcon autoSyncIcon, manualSyncIcon, mac2SyncIcon, linuxSyncIcon; // adjust mouse menu button icons		
    ImageIcon vmediaOffIcon, vmediaOnIcon;

	/**
	 * Cached by initialize from the matching action commands; each stays null until then, so the
	 * methods that use these buttons need initialize to have run.
	 */
	private JButton cursorButton;
	private JButton adjMouseButton;
	private JButton zoomButton;
	private JButton grayButton;	
	private JButton vmediaButton;
	private JButton settingsButton;
	private JButton numLockButton, capsLockButton, scrollLockButton;
	public JButton playMacroButton;
		
	
	// State variables:
		
	private int syncMode = 1; // 0: automatic, 1: manual, 2: automatic for MAC 2, 3: Redhat AS3.0
	
	// Receives every handled action event
	
	ActionListener delegate;

	/**
	 * Shared listener added to every button with a non-empty command and to every menu item built
	 * here; it routes clicks back into handleAction.
	 */
	ActionListener commandListener;
	ImageIcon numLockOnIcon, numLockOffIcon;
	ImageIcon capsLockOnIcon, capsLockOffIcon;
	ImageIcon scrollLockOnIcon, scrollLockOffIcon;	
	/**
	 * Single popup reused on every right-click; rebuildPopupMenu empties and refills it rather
	 * than creating a new one.
	 */
	JPopupMenu popupMenu = new JPopupMenu();
		
	/**
	 * Only stores the delegate and creates the command listener; no buttons are registered or
	 * cached until initialize is called.
	 */
	public ActionHandler(ActionListener delegate)
	 {
		 this.delegate = delegate;
		 commandListener = new ToolbarActionListener2(this);		 
	 }

    public void hideOrCollapse()
    {
    }
	

		
	/**
	 * Enables Gray only in status mode 0 and Virtual Media only when count is non-zero; level 0 or
	 * 1 picks the off or on media icon, and any other level leaves the icon as it was. Then
	 * translates the tool tips of enabled specs that the layout shows, walking the layout bytes
	 * with k exactly as getDockState does. Needs initialize first, since grayButton and
	 * vmediaButton are set there.
	 */
	public void applyStatus(RawRecord status) {
		// enable/disable buttons
		
		if (status.mode != 0)
			grayButton.setEnabled(false);
		else
			grayButton.setEnabled(true);				

		if (status.count == 0)
			vmediaButton.setEnabled(false);
		else
			vmediaButton.setEnabled(true);				

		if (status.level == 0)
			vmediaButton.setIcon(vmediaOffIcon);
		else if (status.level == 1)
			vmediaButton.setIcon(vmediaOnIcon);

		setMode(modeText);
		// translate the tool tips
		alwaysOnTopText = Localizer.getInstance().translate("Always On Top");
		autoHideText = Localizer.getInstance().translate("Auto Hide");		
		byte[] ibuf = ClientFrame.settings.getToolbarLayout();
		int k = 0;
		for ( int i = 0 ; i < buttons.length ; i++)
		 {
			if ( buttons[i].enabled)
			 {	 
				if ( ibuf[k] == 0)
				 {
					String tip = buttons[i].button.getToolTipText();
					if ( tip != null)
					 {	
						String tip2 = Localizer.getInstance().translate(tip);
						buttons[i].button.setToolTipText(tip2);
					 }
				 }
				k++;
			 }
		 }
		
	}
	
	@Override
	public void initialize() 
	 {
		super.initialize();
		// Entry 0 takes StateCellRenderer as its button; the loops below start at 1, so it is
		// neither registered nor given the command listener.
		buttons[0].button = StateCellRenderer;
		for ( int i = 1 ; i < buttons.length ; i++)
		 {
		    registerButton(buttons[i]);
			// Register an action listeners for all buttons that needs it:
			if ( buttons[i].actionCommand != null && !buttons[i].actionCommand.equals(""))
			 {
				// Entries with a null or empty command, such as the blank spacer, get no listener
				// and are never cached.
				buttons[i].button.addActionListener(commandListener);	
												
				// Matching ignores case, so the spec's "MSCursor" matches "MsCursor" here.
				if ( buttons[i].actionCommand.equalsIgnoreCase("MsCursor"))
					cursorButton = buttons[i].button;
				else if ( buttons[i].actionCommand.equalsIgnoreCase("AdjMouse"))
					adjMouseButton = buttons[i].button;	
				else if ( buttons[i].actionCommand.equalsIgnoreCase("Zoom"))
					zoomButton = buttons[i].button;					
				else if ( buttons[i].actionCommand.equalsIgnoreCase("Gray"))
					grayButton = buttons[i].button;	
				else if ( buttons[i].actionCommand.equalsIgnoreCase("Settings"))
					settingsButton = buttons[i].button;	
				else if ( buttons[i].actionCommand.equalsIgnoreCase("VMEDIA"))
					vmediaButton = buttons[i].button;					
				else if ( buttons[i].actionCommand.equalsIgnoreCase("NumLock"))
					numLockButton = buttons[i].button;				
				else if ( buttons[i].actionCommand.equalsIgnoreCase("CapsLock"))
					capsLockButton = buttons[i].button;
				else if ( buttons[i].actionCommand.equalsIgnoreCase("ScrlLock"))
					scrollLockButton = buttons[i].button;
				else if ( buttons[i].actionCommand.equalsIgnoreCase("PlayMacro"))
					playMacroButton = buttons[i].button;
			 }
		 }
		
		// NumLock button icons
		numLockOnIcon = new ImageIcon(getClass().getResource("/res/tb_led_num_on.gif"));
		numLockOffIcon = new ImageIcon(getClass().getResource("/res/tb_led_num_off.gif"));
		// CapsLock button icons
		capsLockOnIcon = new ImageIcon(getClass().getResource("/res/tb_led_cap_on.gif"));
		capsLockOffIcon = new ImageIcon(getClass().getResource("/res/tb_led_cap_off.gif"));
		// ScrlLock button icons
		scrollLockOnIcon = new ImageIcon(getClass().getResource("/res/tb_led_scrl_on.gif"));
		scrollLockOffIcon = new ImageIcon(getClass().getResource("/res/tb_led_scrl_off.gif"));				
		// cursor button icons
		singleCursorIcon = new ImageIcon(getClass().getResource("/res/tb_ms_cursor.gif"));
		dualCursorIcon  = new ImageIcon(getClass().getResource("/res/tb_ms_cursor1.gif"));
		crosshairIcon = new ImageIcon(getClass().getResource("/res/tb_ms_cursor2.gif"));
	
		adj0Icon = new ImageIcon(getClass().getResource("/res/tb_ms_adj0.gif"));			
		autoSyncIcon = new ImageIcon(getClass().getResource("/res/tb_ms_adj1.gif"));			
		manualSyncIcon = new ImageIcon(getClass().getResource("/res/tb_ms_adj2.gif"));		
		mac2SyncIcon = new ImageIcon(getClass().getResource("/res/tb_ms_adj3.gif"));
		linuxSyncIcon = new ImageIcon(getClass().getResource("/res/tb_ms_linux.gif"));

        vmediaOffIcon = new ImageIcon(getClass().getResource("/res/tb_vm.gif"));
        vmediaOnIcon = new ImageIcon(getClass().getResource("/res/tb_vm2.gif"));
		
		
		// Icons must be loaded before these calls: applySettings sets the sync icon through
		// updateSyncIcon, and rebuildPopupMenu copies the cursor, sync and zoom button icons into
		// the menu.
		applySettings();
		rebuildPopupMenu();
	 }

	/**
	 * Rebuilds the visible toolbar from the layout bytes. Specs without the enabled flag are
	 * always added; each enabled spec consumes the next byte and is added only when that byte is
	 * 0. For example, if the first three enabled specs meet bytes 0, 1, 0, the first and third are
	 * shown and the second is left out.
	 */
	void getDockState()
	 {
		clearButtons();
		byte[] ibuf = ClientFrame.settings.getToolbarLayout();
		int k = 0;
		for ( int i = 0 ; i < buttons.length ;i++)
		 {	 
			if ( !buttons[i].enabled)
			 {	
				addButton(buttons[i].button);
			 }
			else
			 {	 
				// ibuf must hold at least one byte per enabled spec, or this read runs past its
				// end.
				if ( ibuf[k] == 0)
					addButton(buttons[i].button);
				k++;
			 }
		 } 
	 }
	
	/**
	 * Reapplies stored settings in order: sync icon, user-count visibility, then the layout;
	 * fitToButtons runs last so it sizes the panel to the buttons just added.
	 */
	public void applySettings() 
	{
		updateSyncIcon(ClientFrame.settings.getSyncMode());
		setUserCountVisible(ClientFrame.settings.isUserCountVisible());
		getDockState();
		fitToButtons();
	}
	
	/**
	 * Sets the LED states (on = true, off = false) and the 
	 * corresponding icons and tool tips.
	 */	
	
	public void setLedStates(boolean numLock, boolean capsLock, boolean scrLock) 
	{
		// Tool tips are translated on each call, so they follow the Localizer's current
		// translations; the three LED buttons are cached in initialize and must exist.
		if (numLock) {
			numLockButton.setIcon(numLockOnIcon);
			numLockButton.setToolTipText(Localizer.getInstance().translate("NumLock On"));
		} else {
			numLockButton.setIcon(numLockOffIcon);
			numLockButton.setToolTipText(Localizer.getInstance().translate("NumLock Off"));
		}
		
		if (capsLock) {
			capsLockButton.setIcon(capsLockOnIcon);
			capsLockButton.setToolTipText(Localizer.getInstance().translate("CapsLock On"));
		} else {
			capsLockButton.setIcon(capsLockOffIcon);
			capsLockButton.setToolTipText(Localizer.getInstance().translate("CapsLock Off"));
		}
		
		if (scrLock) {
			scrollLockButton.setIcon(scrollLockOnIcon);
			scrollLockButton.setToolTipText(Localizer.getInstance().translate("ScrLock On"));
		} else {
			scrollLockButton.setIcon(scrollLockOffIcon);
			scrollLockButton.setToolTipText(Localizer.getInstance().translate("ScrLock Off"));
		}
	}
	
	public void setCollapsed(boolean collapsed)
	{
		settingsButton.setEnabled(collapsed);		
	}
	
	public void showPopup(JPopupMenu popup, Component component, int x, int y)
	{
		 popup.show(component, x, y);	
	}
	
    //================================================================
	// Also shows popup-menu on right-click when clicked on background
	@Override
	void onRightClick(MouseEvent e)
	 {
		// Rebuilding on every right-click lets the menu pick up current icons and translations;
		// enabled states and icons are then copied from the live buttons and the radio selections
		// set before the menu is shown at the click point.
		int x = e.getX();
		int y = e.getY();
		rebuildPopupMenu();
		syncMenuItems();
		updateMenuSelection(popupMenu);
		showPopup(popupMenu, e.getComponent(), x, y);				
	 }
	
    /**
     * Only the Settings button is handled: its click is sent to the delegate as an AUTO_SYNC
     * action event with the button as source, not as a Settings command. Other buttons do nothing
     * here.
     */
    @Override
    public void onButtonClicked(JButton button)
    {
        if(button.getActionCommand().equalsIgnoreCase("Settings"))
        {
        	ActionEvent event = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "AUTO_SYNC");
        	if (delegate != null)
        		delegate.actionPerformed(event);
        }
     }

	
	/**
	 * Returns the button of the first spec whose command equals name exactly, case included,
	 * unlike the case-insensitive checks elsewhere; specs with a null command are skipped, and
	 * null is returned when nothing matches.
	 */
	public JButton findButton(String name)
	{
		for (int i=0; i<buttons.length; i++)
		{
			if ((buttons[i].actionCommand != null) && (buttons[i].actionCommand.equals(name)))
			{
				return buttons[i].button;
			}
		}
		return null;
	}
	
	/**
	 * Dispatches on the action command, ignoring case, through a single if/else chain; whichever
	 * branch runs, or none, the event is then passed to the delegate. For example, "Zoom100" from
	 * the zoom menu matches no branch here and only reaches the delegate.
	 */
	public void handleAction(ActionEvent e) 
	{
		JButton sourceButton = null;
		
		if (e.getSource() instanceof JButton) {
			sourceButton = (JButton)(e.getSource());
		}
		
		if (e.getActionCommand().equalsIgnoreCase("MSCursor")) 
		 {
			// Opens the submenu at the button's top-right corner, in this panel's coordinates.
			// sourceButton is only set for a JButton source, so this branch expects the event to
			// come from one.
			int x = sourceButton.getX() + sourceButton.getWidth();
			int y = sourceButton.getY();
			JPopupMenu popup = createCursorMenu().getPopupMenu();
			updateMenuSelection(popup);
			showPopup(popup, this, x, y);
		 }
		else if (e.getActionCommand().equalsIgnoreCase(cursorIds[0])) 
		 {
			// Stores the cursor type in settings, then setCursorMode updates the button icon and
			// ClientFrame's cursor.
			ClientFrame.settings.setCursorType(0);
			setCursorMode(0);
		 }
		else if (e.getActionCommand().equalsIgnoreCase(cursorIds[1])) 
		 {
			ClientFrame.settings.setCursorType(1);
			setCursorMode(1);
		 }
		else if (e.getActionCommand().equalsIgnoreCase(cursorIds[2])) 
		 {
			ClientFrame.settings.setCursorType(2);
			setCursorMode(2);
		 }
		 
		else if (e.getActionCommand().equalsIgnoreCase("AdjMouse")) 
		 {
			// Toggle sync modes (only between auto and manual)
			setSyncMode(-1);				
		 }
		else if (e.getActionCommand().equalsIgnoreCase("AutomaticMS")) 
		 {
			setSyncMode(0);
		 }
		else if (e.getActionCommand().equalsIgnoreCase("ManualMS")) 
		 {
			setSyncMode(1);
		 }
		else if (e.getActionCommand().equalsIgnoreCase("AutomaticMac2")) 
		 {
			setSyncMode(2);
		 }
		else if ((e.getActionCommand().equalsIgnoreCase("AS3.0"))) 
		 {
			setSyncMode(3);			
		 }
		
	    // Zoom drop-down menu
		else if (e.getActionCommand().equalsIgnoreCase("Zoom") && DisplayScale.isDecorated()) 
		 {
			// Reached only when DisplayScale.isDecorated(); otherwise a Zoom event shows no menu
			// and goes straight to the delegate.
			int x = sourceButton.getX() + sourceButton.getWidth();
			int y = sourceButton.getY();
			JPopupMenu popup = createZoomMenu().getPopupMenu();
			updateMenuSelection(popup);
			showPopup(popup, this, x, y);
		  }			
		
		   if ( delegate != null)
		    delegate.actionPerformed(e);
   }
	
	/**
	 * Refills the shared popup from spec 1 upward: the cursor, sync and zoom entries become
	 * submenus, and every other spec becomes a plain item labelled with its untranslated tooltip
	 * and carrying the button's icon and command. The loop stops right after the Exit item, so the
	 * specs after it never appear. Needs initialize first for the cached buttons and icons.
	 */
	void rebuildPopupMenu()
	{		
		popupMenu.removeAll();
		for ( int i = 1 ; i < buttons.length ; i++)
		 {
			if ( buttons[i].actionCommand.equalsIgnoreCase("MSCursor"))
			 {
				JMenu cursorMenu = createCursorMenu();
				cursorMenu.setText("Mouse Pointer"); // As opposed to "Dual Cursor" etc.
				cursorMenu.setIcon(cursorButton.getIcon());
				cursorMenu.setActionCommand(cursorButton.getActionCommand());
				popupMenu.add(cursorMenu);
			 }
			else if ( buttons[i].actionCommand.equalsIgnoreCase("AdjMouse"))
			 {
				// The group keeps the four sync items mutually exclusive; each item's command
				// comes from syncModeCommands, so its index equals the syncMode it selects.
				ButtonGroup group = new ButtonGroup();					
				JMenu adjMouseMenu = new JMenu(Localizer.getInstance().translate("Mouse Sync Mode"));
				adjMouseMenu.setIcon(adjMouseButton.getIcon());
				adjMouseMenu.setActionCommand(adjMouseButton.getActionCommand());
								
				JMenuItem autoSyncMenuItem = new JRadioButtonMenuItem(Localizer.getInstance().translate("Automatic"),autoSyncIcon);
				autoSyncMenuItem.setActionCommand(syncModeCommands[0]);
				autoSyncMenuItem.addActionListener(commandListener);
				adjMouseMenu.add(autoSyncMenuItem);
				group.add(autoSyncMenuItem);
					
				JMenuItem manualSyncMenuItem = new JRadioButtonMenuItem(Localizer.getInstance().translate("Manual"),manualSyncIcon);
				manualSyncMenuItem.setActionCommand(syncModeCommands[1]);
				manualSyncMenuItem.addActionListener(commandListener);
				adjMouseMenu.add(manualSyncMenuItem);
				group.add(manualSyncMenuItem);	
				
				JMenuItem mac2SyncMenuItem = new JRadioButtonMenuItem(Localizer.getInstance().translate("Automatic For MAC 2"),mac2SyncIcon);
				mac2SyncMenuItem.setActionCommand(syncModeCommands[2]);
				mac2SyncMenuItem.addActionListener(commandListener);
				adjMouseMenu.add(mac2SyncMenuItem);
				group.add(mac2SyncMenuItem);			
							
				// This label is not passed through the Localizer, unlike the other three.
				JMenuItem linuxSyncMenuItem = new JRadioButtonMenuItem("Redhat AS3.0", linuxSyncIcon);
				linuxSyncMenuItem.setActionCommand(syncModeCommands[3]);
				linuxSyncMenuItem.addActionListener(commandListener);
				adjMouseMenu.add(linuxSyncMenuItem);
				group.add(linuxSyncMenuItem);
				popupMenu.add(adjMouseMenu);								
			 }
			else if ( buttons[i].actionCommand.equalsIgnoreCase("Zoom"))
			 {
				JMenu zoomMenu = createZoomMenu();
				zoomMenu.setText("Zoom");
				zoomMenu.setIcon(buttons[i].button.getIcon());
				popupMenu.add(zoomMenu);		 
			 }
			else
			 {	
				// Plain items reuse the button's command, so syncMenuItem can match each item to
				// its button.
				JMenuItem item = new JMenuItem(buttons[i].tooltip, buttons[i].button.getIcon());
				item.setActionCommand(buttons[i].button.getActionCommand());
				item.addActionListener(commandListener);
				popupMenu.add(item);
				if ( buttons[i].actionCommand.equalsIgnoreCase("Exit"))
					break;					
			 }
		 }
		ClientFrame.windowRegistry.registerPopup(popupMenu);
	}
	
	/**
	 * Builds three radio items whose commands are cursorIds in order, so Dual, Crosshairs and
	 * Single map to cursor types 0, 1 and 2. The menu gets no text: rebuildPopupMenu names it,
	 * while handleAction only shows its popup. New items and a new group are made on each call.
	 */
	private JMenu createCursorMenu()
	{
		ButtonGroup group = new ButtonGroup();
		JMenu cursorMenu = new JMenu();
						
		JMenuItem menuItem1 = new JRadioButtonMenuItem(Localizer.getInstance().translate("Dual"), dualCursorIcon);
		menuItem1.setActionCommand(cursorIds[0]);
		menuItem1.addActionListener(commandListener);
		group.add(menuItem1);
		cursorMenu.add(menuItem1);					
					
		JMenuItem menuItem2 = new JRadioButtonMenuItem(Localizer.getInstance().translate("Crosshairs"), crosshairIcon);
		menuItem2.setActionCommand(cursorIds[1]);
		menuItem2.addActionListener(commandListener);
		group.add(menuItem2);
		cursorMenu.add(menuItem2);
						
		JMenuItem menuItem3 = new JRadioButtonMenuItem(Localizer.getInstance().translate("Single"),singleCursorIcon);
		menuItem3.setActionCommand(cursorIds[2]);
		menuItem3.addActionListener(commandListener);
		group.add(menuItem3);
		cursorMenu.add(menuItem3);
		return cursorMenu;
	}

    /**
     * The percent items 100, 75, 50 and 25 send Zoom100 to Zoom25 and share one radio group; the
     * Zoomfix check box stays outside the group, so it can be ticked together with a percentage.
     * Reads zoomButton's icon, so initialize must have run.
     */
    JMenu createZoomMenu()
	 {
		ButtonGroup group = new ButtonGroup();
		JMenu zoomMenu = new JMenu("Zoom");
		zoomMenu.setActionCommand("Zoom");
		zoomMenu.setIcon(zoomButton.getIcon());

		JMenuItem menuItem1 = new JRadioButtonMenuItem("100%");
		menuItem1.setActionCommand("Zoom100");
		menuItem1.addActionListener(commandListener);
		zoomMenu.add(menuItem1);
		group.add(menuItem1);
		
		JMenuItem menuItem2 = new JRadioButtonMenuItem("75%");
		menuItem2.setActionCommand("Zoom75");
		menuItem2.addActionListener(commandListener);
		zoomMenu.add(menuItem2);
		group.add(menuItem2);			

		JMenuItem menuItem3 = new JRadioButtonMenuItem("50%");
		menuItem3.setActionCommand("Zoom50");
		menuItem3.addActionListener(commandListener);
		zoomMenu.add(menuItem3);
		group.add(menuItem3);				

		JMenuItem menuItem4 = new JRadioButtonMenuItem("25%");
		menuItem4.setActionCommand("Zoom25");
		menuItem4.addActionListener(commandListener);
		zoomMenu.add(menuItem4);
		group.add(menuItem4);						
		
		JMenuItem fixedMenuItem = new JCheckBoxMenuItem("Fix 1:1");
		fixedMenuItem.setActionCommand("Zoomfix");
		fixedMenuItem.addActionListener(commandListener);
		zoomMenu.add(fixedMenuItem);
		return zoomMenu;
	 }	 
    
    /**
     * Modes 0 to 2 set the dual, crosshair or single icon; any other value leaves the icon
     * unchanged but is still passed to ClientFrame.
     */
    public void setCursorMode(int mode)
	 {
		switch ( mode)
		 {
			case 0: cursorButton.setIcon(dualCursorIcon); break;
			case 1: cursorButton.setIcon(crosshairIcon); break;
			case 2: cursorButton.setIcon(singleCursorIcon); break;
			default: break;
		 }
		ClientFrame.getInstance().setCursorType(mode);
	 }
    
	/**
	 * Sets the sync mode to the given value. Use -1 to toggle between the
	 * modes supported.
	 */
	private void setSyncMode(int aMode) 
	{
		// Toggle example: manual (1) goes to automatic (0), while automatic, MAC 2 and AS3.0 (0,
		// 2, 3) all go to manual (1); any other stored value stays as it is.
		if (aMode < 0) {
			// Toggle behavior
			switch (syncMode) {
				case 0:
				case 2:
				case 3:
					syncMode = 1;
					break;
				case 1:
					syncMode = 0;
					break;
				default:
					break;
			}
		} else {
			// Direct setting of mode
			syncMode = aMode;
		}				
		// The new mode goes to the session before the icon is updated.
		ClientFrame.session.setSyncMode(syncMode);

		updateSyncIcon(syncMode);
		// Runs after updateSyncIcon, which enables the button for modes 0 to 3, so the button ends
		// up disabled after each sync change until updateSyncIcon is called again, for example
		// from applySettings.
		adjMouseButton.setEnabled(false);
	}
	
	/**
	 * Stores the sync mode, reports it to the setting listener and
	 * updates the sync mode's button icon.
	 */
	
	public void updateSyncIcon(int mode) 
	{
		// mode is stored without a range check; keep it within 0 to 3, since updateMenuSelection
		// uses it as an index into syncModeCommands. The listener gets setting 0 with mode plus
		// one, so mode 2 is reported as 3; values outside 0 to 3 leave the button's icon and
		// enabled state unchanged.
		syncMode = mode;
		if (aten.Setting.SettingsRegistry.settingListener != null)
			aten.Setting.SettingsRegistry.settingListener.onSettingChanged(0, mode + 1);
		
		switch (syncMode) 
		 {
			case 0:
				adjMouseButton.setIcon(autoSyncIcon);
				adjMouseButton.setEnabled(true);	
				break;
			case 1:
				adjMouseButton.setIcon(manualSyncIcon);
				adjMouseButton.setEnabled(true);	
				break;
			case 2:
				adjMouseButton.setIcon(mac2SyncIcon);
				adjMouseButton.setEnabled(true);	
				break;	
			case 3:
				adjMouseButton.setIcon(linuxSyncIcon);
				adjMouseButton.setEnabled(true);	
				break;												
			default:
				break;
		}
	}
	
	/**
	 * Copies the button's enabled state and icon to the popup item with the same command, found by
	 * findMenuItem in popupMenu; nothing happens when no item matches. The cursor, sync and zoom
	 * submenus carry their buttons' commands, so they match too.
	 */
	private void syncMenuItem(JButton button)
	{
		JMenuItem menuItem = findMenuItem(popupMenu, button.getActionCommand());
		if (menuItem != null) 
		 {
			menuItem.setEnabled(button.isEnabled());
			menuItem.setIcon(button.getIcon());
		 }		
	}
	
	/**
	 * Refreshes the popup entries whose buttons change state at run time: cursor, sync, Virtual
	 * Media and Settings.
	 */
	private void syncMenuItems()
	{
	   syncMenuItem(cursorButton);		
	   syncMenuItem(adjMouseButton);		
	   syncMenuItem(vmediaButton);	
	   syncMenuItem(settingsButton);		
	   syncMenuItem(cursorButton);			
	}
	
	/**
	 * Works on the full popup and on a lone submenu's popup alike, because every lookup tolerates
	 * a missing item. The cursor type from settings must be 0 to 2 to index cursorIds.
	 */
	private void updateMenuSelection(JComponent menu)
	 {
		// Update menu selection icon
		int val = ClientFrame.settings.getCursorType();
		JMenuItem item = findMenuItem(menu,cursorIds[val]);
		 if ( item != null)
		  item.setSelected(true);
		 
		 if ( syncMode >= 0)
		 {
			 item = findMenuItem(menu, syncModeCommands[syncMode]);
			 if ( item != null)
			  item.setSelected(true);
	     }
		 // zoom values
		 JMenuItem item1 = findMenuItem(menu,"Zoom100");
		 if ( item1 != null)
		 	item1.setSelected(false);
		 JMenuItem item2 = findMenuItem(menu,"Zoom75");
		 if ( item2 != null)
			item2.setSelected(false);
		 JMenuItem item3 = findMenuItem(menu,"Zoom50");
		 if ( item3 != null)
		 item3.setSelected(false);
		 JMenuItem item4 = findMenuItem(menu,"Zoom25");
		 if ( item4 != null)
		  item4.setSelected(false);
		 JMenuItem	item5 = findMenuItem(menu,"Zoomfix");
		 if ( item5 != null)
		  item5.setSelected(false);
		
		 switch ( DisplayScale.getMode())
		 {
			case 1 : if ( item1 != null)
				     item1.setSelected(true);			
					 break;
			case 2 : if ( item2 != null)
					 item2.setSelected(true);		
					 break;		 
			case 3 : if ( item3 != null)
					 item3.setSelected(true);		 
					 break;
			case 4 : if ( item4 != null)
					 item4.setSelected(true);
					 break;
			default:
					 break;
		 }					
		 // Fix 1:1 is ticked whenever scaling is not enabled, whatever percentage is selected.
		 if (!DisplayScale.isEnabled())
		 {
			if ( item5 != null)
			 item5.setSelected(true);
		 }
		 // The Zoom submenu entry is enabled only when DisplayScale.isDecorated(), the same test
		 // handleAction uses before opening the zoom menu.
		 item = findMenuItem(menu,"Zoom");
		 if ( item != null)
		 {
			 if ( DisplayScale.isDecorated())
			  item.setEnabled(true);
			 else
			  item.setEnabled(false);
		 }
		
	 }
}
