/*
 * Builds and runs a floating toolbar for a remote screen client. The toolbar has a row of icon
 * buttons, a mode text row, an IP and channel row, and a right-click popup menu that mirrors the
 * buttons. Every button and menu item carries an action command, and actionPerformed dispatches on
 * that string to dialogs, zoom, cursor and mouse-sync changes, macros, snapshots, and byte
 * commands sent over the client channel. initComponents has to run before most other methods,
 * because it creates the icons, the popup menu, the blank cursor and the layout they use. Video
 * settings live in a shared registry object: they are read from user preferences, edited in the
 * settings dialog, copied into the input handler's mode data and written back.
 */
package unnamed;

import aten.Macro.MacroData;
import aten.Macro.MacroManager;
import aten.Macro.MacroModFrame;
import aten.Setting.VSData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import com.obterel.javaclient.OnScreenKeyboard;
import com.obterel.javaclient.WaitDialog;

/**
 * A dock panel that is also the action listener for all of its own buttons and menu items, so
 * every click ends up in actionPerformed.
 */
public class ToolbarPanel extends DockPanel implements ActionListener {
	
  public JCs9k app;
  public LedPanel videoView;

  /**
   * Set by the constructor, so getInstance returns the most recently constructed toolbar, or null
   * before any is built.
   */
  private static ToolbarPanel instance;
  public static ToolbarPanel getInstance() {	return instance;}

  /**
   * Action commands of the three cursor menu items. The array index equals the cursorMode value in
   * the mode data, which lets updateMenuSelection find the selected item as
   * cursorNames[cursorMode].
   */
  final String[] cursorNames = new String[] { "cursor1", "cursor2", "cursor3" };
  /**
   * Action commands of the mouse-sync items, indexed by syncMode. Index 0 has no menu item, so
   * updateMenuSelection only looks one up when syncMode is above zero.
   */
  final String[] syncModeNames = new String[] {	"Disable", "AutomaticMS", "ManualMS", "AutomaticMac2", "LinuxMS" };
  HTMLHelp helpWindow = null;
  Border normalBorder, selectedBorder;
  TitledBorder titledBorder;

  JToolBar toolbar = new JToolBar();
	  JToolBar toolbarSecond = new JToolBar();
  JButton exitButton = new JButton();
	  JButton grayscaleButton = new JButton();
	  JButton helpButton = new JButton();
  JButton keypadButton = new JButton();
	  JButton usbConfigButton = new JButton();
  JButton settingsButton = new JButton();
	  JButton tvWallButton = new JButton();
  JButton screenModeButton = new JButton();
  JButton scaleButton = new JButton();
	  JButton messageButton = new JButton();
	  JButton cursorButton = new JButton();
  JButton cadButton = new JButton();
	  JButton softkeyButton = new JButton();
  JButton snapshotButton = new JButton();
  JButton configButton = new JButton();
  JButton mouseCursorButton = new JButton();
	  JButton mouseSyncButton = new JButton();
	  JButton zoomButton = new JButton();
	  JButton autoSyncButton = new JButton();
	  JButton macroButton = new JButton();
  JButton osdButton = new JButton();
	  JButton speakerButton = new JButton();
	  JButton macroListButton = new JButton();
	  JButton virtualMediaButton = new JButton();
  JButton emptyButton;
  /**
   * updateMouseIcon uses these as the icons for cursor modes 0, 1 and 2 in that order.
   * cursorIconDual holds tb_ms_cursor.gif and is also the first icon of the cursor button.
   */
  ImageIcon cursorIconSingle, cursorIconCross, cursorIconDual;
  /**
   * setMouseSyncMode shows syncIconAuto for mode 0, syncIconManual for modes 1, 3 and 4, and
   * syncIconMac for mode 2. syncIconRedhat and syncIconLinux appear only on popup menu items.
   */
  ImageIcon syncIconAuto, syncIconManual, syncIconMac, syncIconRedhat, syncIconLinux;
	  /**
	   * The speaker toggle swaps these crosswise: while soundOn is true the button shows
	   * soundOffIcon, and while it is false it shows soundOnIcon.
	   */
	  ImageIcon soundOffIcon, soundOnIcon;
	  /**
	   * setVmState shows the first icon in states 0 and 1 and the second icon in state 2.
	   */
	  ImageIcon virtualMediaIcon, virtualMediaIcon2;

	  JTextArea logArea = new JTextArea();
	  JLabel titleLabel = new JLabel("");
  JLabel statusLabel = new JLabel("");
  TextOverlay textOverlay = new TextOverlay(this, "", 4);


  /**
   * Stores the address text and refreshes the label at once, so the channel suffix stays attached.
   */
  void setIpText(String target) {
	    ipText = target;
	    updateIpLabel();
  }
  
  /**
   * Shows the bare address when no channel is set or channel numbers are turned off. Otherwise it
   * appends four spaces, "C" and the index, plus "/count" when there is more than one channel. For
   * example, text "A" with index 3 of 8 gives "A    C3/8", and index 3 of 1 gives "A    C3".
   */
  void updateIpLabel() {
	    if (channelIndex == -1 || !app.inputHandler.modeData.showChannelNumbers) {
	      ipLabel.setText(ipText);
	    } else {
	      String value = ipText + "    C" + channelIndex;
	      if (channelCount > 1)
	        value += "/" + channelCount;

	      ipLabel.setText(value);
	    }
  }

  void setModeText(String value)
  {
	    modeTitleLabel.setText(value);
  }

  public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);	  

  int modeValue;
  private ControlBar videoControl;
  AboutDialog aboutDialog;
  VideoSettingsDialog settingsDialog;
  WaitDialog osdFrame;
  /**
   * Held as a plain Object and cast to JDialog only when the USBConfig command arrives.
   */
  Object usbDialog = null;
  int pendingState = 0;
  JPopupMenu popupMenu = new JPopupMenu();
  JMenu cursorMenuTemp, mouseCursorMenu, zoomMenu, syncMenu;
  JMenuItem grayscaleItem, macroListItem;
  Cursor blankCursor;
  /**
   * Lock values 1 and 3 make applyCursorMode fall back to the default pointer, whatever cursor
   * mode the user chose.
   */
  int cursorLock = 0;
  /**
   * The last mode passed to setMouseSyncMode. It indexes syncModeNames and drives the AdjMouse
   * toggle.
   */
  int syncMode = 0;
  /**
   * Computed by updateToolbarLayout from the button count. keepOnScreen and switchPanel use it to
   * size and clamp the panel.
   */
  int panelWidth = 0;
  /**
   * Three 24-pixel rows (buttons, mode, IP) stacked at y 0, 24 and 48, plus one pixel.
   */
  int panelHeight = 73;
  /**
   * True while the full three-row panel is shown, false while the panel is collapsed to the logo.
   * switchPanel only acts when the requested state differs.
   */
  boolean panelVisible = true;
  MacroModFrame macroFrame;
  boolean soundOn = true;
  private JMenuItem speakerItem;
  private JMenuItem autoSyncItem;
  /**
   * Filled by updateToolbarLayout with button icons in toolbar order, including icons of buttons
   * that are currently hidden but not feature-gated.
   */
  Vector buttonIcons = new Vector();
  private JMenuItem virtualMediaItem;

  /**
   * Registers this object as the static instance before anything else. In run mode 1 it also
   * prepares the help window, which the Help command later shows.
   */
  public ToolbarPanel(JCs9k main) {
	    instance = this;
	    app = main;
	    if (app.runMode == 1) {
	      helpWindow = new HTMLHelp(app);
	      helpWindow.showHelpFile("/resources/help/help.htm");
	    }

	    videoControl = new ControlBar(app);
  }

  @Override
  public int resolveDockState(int oldState) {
	    // Lets the base class handle the dock state first, then records the incoming state in
	    // modeValue.
	    super.resolveDockState(oldState);

	    modeValue = oldState;
	    Dimension size = new Dimension();

	    String iconDir = "/resources/images/";
	    String titleText = null;
	    int targetState = 1;
	    // Maps states 0 and 2 to 1 and states 1 and 3 to 0. Any other value keeps the initial
	    // target of 1.
	    switch (oldState) {
	      case 0:
	      case 2:
	        targetState = 1;
	        break;
	      case 1:
	      case 3:
	        targetState = 0;
	        break;
	      default:
	        break;
	    }

	    return targetState;
  }

	  String ipText;
	  /**
	   * A channelIndex of -1 means no channel is known, and updateIpLabel then shows the address
	   * alone.
	   */
	  int channelIndex = -1, channelCount;
	  JPanel toolbarPanel = new JPanel();
	  Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	  Border redBorder = new LineBorder(Color.red, 2);
  JPanel buttonPanel = new JPanel();
  JPanel modePanel = new JPanel();
  JPanel ipPanel = new JPanel();

  JLabel modeTitleLabel = new JLabel("Mode");
  JLabel ipLabel = new JLabel("IP");

  JPanel switchPanel = new JPanel();
  JPanel logoPanel = new JPanel();
  Border whiteBorder = BorderFactory.createLineBorder(Color.white);
  /**
   * Counts the slots that make up the toolbar width. updateToolbarLayout resets it on every
   * rebuild.
   */
  int buttonCount = 0;

  @Override
  public void initComponents() {
	    // One left-aligned flow layout with small gaps, shared by the mode, IP and button rows.
	    FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
	    flowLayout.setHgap(2);
	    flowLayout.setVgap(1);

	    // A new ARGB image starts fully transparent, so this 1x1 image gives an invisible pointer.
	    // applyCursorMode uses it for cursor mode 2.
	    java.awt.image.BufferedImage emptyImage =
	    	  new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
	    blankCursor =
	        Toolkit.getDefaultToolkit().createCustomCursor(emptyImage, new Point(0, 0), "");

	    super.initComponents();

	    // The video settings of the Settings command, as the last OK stored them.
	    if (aten.Setting.SettingsRegistry.videoSettings == null)
	      aten.Setting.SettingsRegistry.videoSettings = new VSData();
	    // Safe to call here because the lines above guarantee the shared video settings object
	    // exists. Stored preference values then overwrite its defaults.
	    loadPreferences();

	    // No layout manager, so the children get their positions from setBounds in
	    // updateToolbarLayout.
	    setLayout(null);

	    buttonPanel.setBackground(Color.white);
	    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	    buttonPanel.setBorder(whiteBorder);

	    modePanel.setBackground(Color.black);
	    modePanel.setBorder(whiteBorder);
	    ipPanel.setBackground(Color.black);
	    ipPanel.setBorder(whiteBorder);
	    
	    setBorder(null);

	    // switchPanel holds the three rows that updateToolbarLayout positions by hand.
	    // switchPanel() swaps it with logoPanel.
	    switchPanel.setLayout(null);
	    switchPanel.add(buttonPanel);
	    switchPanel.add(modePanel);
	    switchPanel.add(ipPanel);

	    add(switchPanel);

	    	// LedPanel
	    videoView = new LedPanel(app);
	    videoView.setOpaque(false);

	    String resourcePath = "/resources/images/";
	    ImageIcon imageIcon;
	    URL imgURL;
	    Image image;

	    // ImageIcon waits until the image has loaded, so the width and height read below are real
	    // when the logo label and panel are sized.
	    imgURL = ToolbarPanel.class.getResource(resourcePath + "logo.jpg");
	    image = Toolkit.getDefaultToolkit().getImage(imgURL);
	    imageIcon = new ImageIcon(image);

	    JLabel logoLabel = new JLabel(imageIcon);
	    logoLabel.setIconTextGap(0);
	    logoLabel.addMouseListener(new LogoMouseListener(this));

	    logoPanel.setLayout(null);
	    logoPanel.add(logoLabel);
	    logoLabel.setBounds(0, 0, image.getWidth(null), image.getHeight(null));
	    logoPanel.setSize(image.getWidth(null), image.getHeight(null));

	    	// Settings
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_settings.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			// The last string given to styleButton matches the command actionPerformed tests for
			// this button. The popup items built later copy it back from the button.
			styleButton(settingsButton, imageIcon, "Video Settings", "Settings");
	    settingsButton.addActionListener(this);
	    settingsButton.addMouseListener(new MouseClickForwarder(this));

	    	// Msg
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_msgboard.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(messageButton, imageIcon, "Message Board", "MessageCenter");
	    messageButton.addActionListener(this);

	    	// Scale
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_window.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(screenModeButton, imageIcon, "Screen Mode", "scale");
	    screenModeButton.addActionListener(this);

	    	// Softkey
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_softkey.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(softkeyButton, imageIcon, "On-screen Keyboard", "SoftkeyCmd");
	    softkeyButton.addActionListener(this);

	    	// Cad
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_kb_cad.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(cadButton, imageIcon, "Ctrl+Alt+Del", "CADCmd");
	    cadButton.addActionListener(this);

	    	// Exit
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_exit.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(exitButton, imageIcon, "Exit", "Exit");
	    exitButton.addActionListener(this);

	    	// Grayscale
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_grayscale.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(grayscaleButton, imageIcon, "Set To Grayscale", "Gray");
	    grayscaleButton.addActionListener(this);

	    	// Snapshot
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_snapshot.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(snapshotButton, imageIcon, "Snapshot", "Snapshot");
	    snapshotButton.addActionListener(this);

	    	// Config
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_config.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(configButton, imageIcon, "Customize Control Panel", "Configuration");
	    configButton.addActionListener(this);

	    	// Cursor icons
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_cursor.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			cursorIconDual = new ImageIcon(image);

			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_cursor1.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
	    cursorIconSingle = new ImageIcon(image);

			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_cursor2.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
	    cursorIconCross= new ImageIcon(image);

			styleButton(mouseCursorButton, cursorIconDual, "Mouse Pointer", "MSCursor");
	    mouseCursorButton.addActionListener(this);

	    	// Sync mode icons
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_adj0.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			syncIconAuto = new ImageIcon(image);
			
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_adj1.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			syncIconManual = new ImageIcon(image);

			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_adj2.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			syncIconMac = new ImageIcon(image);
			
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_adj3.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			syncIconRedhat = new ImageIcon(image);
			
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_ms_linux.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			syncIconLinux = new ImageIcon(image);

	    	// Sound
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_sound_mute.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			soundOffIcon = new ImageIcon(image);

			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_sound_on.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			soundOnIcon = new ImageIcon(image);

			// The button starts with the mode 0 icon. setMouseSyncMode, called near the end of
			// this method, replaces it.
			styleButton(mouseSyncButton, syncIconAuto, "Mouse Sync Mode", "AdjMouse");
	    mouseSyncButton.addActionListener(this);

	    	// Zoom
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_zoom.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(zoomButton, imageIcon, "Zoom", "Zoom");
	    zoomButton.addActionListener(this);

	    	// Sync
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_autosync.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(autoSyncButton, imageIcon, "Video Auto-Sync", "AUTO_SYNC");
	    autoSyncButton.addActionListener(this);
	    autoSyncButton.addMouseListener(new MouseClickForwarder(this));

	    	// Macro
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_macro.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(macroButton, imageIcon, "Macro", "Macro");			
	    macroButton.addActionListener(this);
	    macroButton.addMouseListener(new MouseClickForwarder(this));

	    	// Macro list
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_macro_list.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(macroListButton, imageIcon, "Macro List", "PlayMacro");			
	    macroListButton.addActionListener(this);
	    macroListButton.addMouseListener(new MouseClickForwarder(this));

	    	// OSD
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_autosync.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(osdButton, imageIcon, "Switch to OSD", "SWITCHOSD");
	    osdButton.addActionListener(this);
	    osdButton.addMouseListener(new MouseClickForwarder(this));

	    	// Virtual Media
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_vm.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			imageIcon = new ImageIcon(image);
			styleButton(virtualMediaButton, imageIcon, "Virtual Media", "VMEDIA");			
	    virtualMediaButton.addActionListener(this);
	    virtualMediaButton.addMouseListener(new MouseClickForwarder(this));
	    // The first virtual media icon is kept for setVmState, and the button stays disabled until
	    // a state above 0 arrives.
	    virtualMediaIcon = imageIcon;
	    virtualMediaButton.setEnabled(false);

	    	// Virtual Media 2
			imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_vm2.gif");
			image = Toolkit.getDefaultToolkit().getImage(imgURL);
			virtualMediaIcon2 = new ImageIcon(image);

	    	// Speaker
			styleButton(speakerButton, soundOffIcon, "Speaker", "SOUND");			
	    speakerButton.addActionListener(this);
	    speakerButton.addMouseListener(new MouseClickForwarder(this));

	    	// Empty
	    emptyButton = new JButton("");

		imgURL = ToolbarPanel.class.getResource(resourcePath + "tb_empty.gif");
		image = Toolkit.getDefaultToolkit().getImage(imgURL);
		imageIcon = new ImageIcon(image);
		styleButton(emptyButton, imageIcon, "", "");

	    // The popup menu copies icons and action commands from the styled buttons, so it must be
	    // built after them. updateToolbarLayout then removes gated items from it, so the layout
	    // must come after the menu.
	    buildPopupMenu();
	    updateToolbarLayout();

	    modeTitleLabel.setForeground(Color.yellow);
	    ipLabel.setForeground(Color.yellow);

	    modePanel.setLayout(flowLayout);
	    modePanel.add(modeTitleLabel);

	    ipPanel.setLayout(flowLayout);
	    ipPanel.add(ipLabel);

	    buttonPanel.setLayout(flowLayout);

	    // The mode and IP rows pass their mouse and motion events to this panel and show a move
	    // pointer over them.
	    modePanel.addMouseListener(this);
	    ipPanel.addMouseListener(this);

	    // setMouseSyncMode touches syncMenu, so it can only run after buildPopupMenu has created
	    // that menu.
	    videoControl.initComponents();
	    setMouseSyncMode(syncMode);

	    updateMouseIcon(app.inputHandler.modeData.cursorMode);

	    modePanel.addMouseMotionListener(this);
	    ipPanel.addMouseMotionListener(this);

	    modePanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	    ipPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }
  

  /**
   * Builds a fresh cursor submenu on each call, so the popup menu and the toolbar button each get
   * their own copy. The caller sets the text and icon of the menu itself.
   */
  JMenu createCursorMenu() {
	    	// cursors menu
	    ButtonGroup cursorGroup = new ButtonGroup();

	    JMenu menu = new JMenu();
	    // The labels and icons follow the cursorMode number rather than the field names: "Dual" is
	    // mode 0 with cursorIconSingle, and "Single" is mode 2 with cursorIconDual.
	    // updateMouseIcon makes the same choice.
	    JMenuItem menuItem = new JRadioButtonMenuItem("Dual", cursorIconSingle);
	    menuItem.setActionCommand(cursorNames[0]);
	    menuItem.addActionListener(this);
	    cursorGroup.add(menuItem);
	    menu.add(menuItem);

	    menuItem = new JRadioButtonMenuItem("Crosshairs", cursorIconCross);
	    menuItem.setActionCommand(cursorNames[1]);
	    menuItem.addActionListener(this);
	    cursorGroup.add(menuItem);
	    menu.add(menuItem);

	    menuItem = new JRadioButtonMenuItem("Single", cursorIconDual);
	    menuItem.setActionCommand(cursorNames[2]);
	    menuItem.addActionListener(this);
	    cursorGroup.add(menuItem);
	    menu.add(menuItem);

	    return menu;
  }

  /**
   * Builds a zoom submenu whose commands map to zoom levels 1 to 4 in actionPerformed. The radio
   * group keeps at most one level checked.
   */
  JMenu createZoomMenu() {
	    	// zoom menu
	    ButtonGroup zoomGroup = new ButtonGroup();

	    JMenu menu = new JMenu("Zoom");
	    // Reads the zoom button's icon, so this method works only after initComponents has styled
	    // that button.
	    menu.setIcon(zoomButton.getIcon());

	    JMenuItem menuItem;

	    menuItem = new JRadioButtonMenuItem("100%");
	    menuItem.setActionCommand("Zoom100");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
	    zoomGroup.add(menuItem);

	    menuItem = new JRadioButtonMenuItem("75%");
	    menuItem.setActionCommand("Zoom75");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
	    zoomGroup.add(menuItem);

	    menuItem = new JRadioButtonMenuItem("50%");
	    menuItem.setActionCommand("Zoom50");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
	    zoomGroup.add(menuItem);

	    menuItem = new JRadioButtonMenuItem("25%");
	    menuItem.setActionCommand("Zoom25");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
	    zoomGroup.add(menuItem);

	    menuItem = new JRadioButtonMenuItem("Fix 1:1");
	    menuItem.setActionCommand("Zoomfix");
	    menuItem.addActionListener(this);

	    return menu;
  }

  /**
   * Fills the right-click menu with items that reuse the commands of the matching buttons, so a
   * menu click and a button click run the same branch of actionPerformed. References to some items
   * are kept for later enabling, removal or icon changes.
   */
  void buildPopupMenu() {
	    JMenuItem menuItem;

	    	// macro
	    menuItem = new JMenuItem("Macro", macroButton.getIcon());
	    // Copying the command from the button keeps the menu item and the button in step if the
	    // command string changes.
	    menuItem.setActionCommand(macroButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);

	    	// settings
	    menuItem= new JMenuItem("Video Settings", settingsButton.getIcon());
	    menuItem.setActionCommand(settingsButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);

	    	// auto sync
	    menuItem = new JMenuItem("Video Auto-Sync", autoSyncButton.getIcon());
	    menuItem.setActionCommand(autoSyncButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);
	    // Kept so updateToolbarLayout can remove this item when feature 5 is off.
	    autoSyncItem = menuItem;

	    	// scale
	    menuItem = new JMenuItem("Screen Mode", screenModeButton.getIcon());
	    menuItem.setActionCommand(screenModeButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);

	    	// snapshot
	    menuItem = new JMenuItem("Snapshot", snapshotButton.getIcon());
	    menuItem.setActionCommand(snapshotButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);
	    // Kept so updateToolbarLayout can remove this item when feature 4 is off.
	    snapshotItem = menuItem;

	    	// msg
	    menuItem = new JMenuItem("Message Board", messageButton.getIcon());
	    menuItem.setActionCommand(messageButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);

	    	// cad
	    menuItem = new JMenuItem("Ctrl+Alt+Del", cadButton.getIcon());
	    menuItem.setActionCommand(cadButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);

	    	// grayscale
	    menuItem = new JMenuItem("Set To Grayscale", grayscaleButton.getIcon());
	    menuItem.setActionCommand(grayscaleButton.getActionCommand());
	    menuItem.addActionListener(this);
	    // Kept so setGrayscaleAllowed can enable or disable this item together with the button.
	    grayscaleItem = menuItem;
	    popupMenu.add(menuItem);
	    
	    	// virtual media
	    menuItem = new JMenuItem("Virtual Media", virtualMediaButton.getIcon());
	    menuItem.setActionCommand(virtualMediaButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);
	    // Kept so setVmState can switch this item's icon and enabled state.
	    virtualMediaItem = menuItem;
	    
	    // This submenu has no explicit action command, so Swing reports its text "Zoom" as the
	    // command. updateMenuSelection relies on this to find it.
	    zoomMenu = createZoomMenu();
	    popupMenu.add(zoomMenu);

	    	// softkey
	    menuItem = new JMenuItem("On-screen Keyboard", softkeyButton.getIcon());
	    menuItem.setActionCommand(softkeyButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);

	    mouseCursorMenu = createCursorMenu();
	    mouseCursorMenu.setText("Mouse Pointer");
	    mouseCursorMenu.setIcon(mouseCursorButton.getIcon());

	    popupMenu.add(mouseCursorMenu);
	    
	    	// mouse sync menu
	    ButtonGroup syncGroup = new ButtonGroup();
	    // Each mode item's icon matches the icon setMouseSyncMode gives the toolbar button for
	    // that mode. For example, "Automatic" (mode 1) carries syncIconManual.
	    syncMenu = new JMenu("Mouse Sync Mode");
	    syncMenu.setIcon(this.syncIconAuto);
	    JMenuItem subMenuItem = new JRadioButtonMenuItem("Automatic", syncIconManual);
	    subMenuItem.setActionCommand(syncModeNames[1]);
	    subMenuItem.addActionListener(this);
	    syncMenu.add(subMenuItem);
	    syncGroup.add(subMenuItem);
	    	// manual
	    subMenuItem = new JRadioButtonMenuItem("Manual", syncIconMac);
	    subMenuItem.setActionCommand(syncModeNames[2]);
	    subMenuItem.addActionListener(this);
	    syncMenu.add(subMenuItem);
	    syncGroup.add(subMenuItem);
	    	// new sync
	    subMenuItem = new JRadioButtonMenuItem("Automatic for Mac 2", syncIconRedhat);
	    subMenuItem.setActionCommand(syncModeNames[3]);
	    subMenuItem.addActionListener(this);
	    syncMenu.add(subMenuItem);
			// linux sync
		subMenuItem = new JRadioButtonMenuItem("Redhat AS 3.0", syncIconLinux);
		subMenuItem.setActionCommand(syncModeNames[4]);
		subMenuItem.addActionListener(this);
		syncMenu.add(subMenuItem);
	    syncGroup.add(subMenuItem);
	    popupMenu.add(syncMenu);
	    
	    	// speaker
	    menuItem = new JMenuItem("Speaker", soundOffIcon);
	    menuItem.setActionCommand(speakerButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);
	    // Kept for removal when feature 6 is off. The SOUND command finds it again by searching
	    // the menu.
	    speakerItem = menuItem;

	    	// macro list
	    macroListItem = new JMenuItem("Macro List", macroListButton.getIcon());
	    macroListItem.setActionCommand(macroListButton.getActionCommand());
	    macroListItem.addActionListener(this);
	    popupMenu.add(macroListItem);
	    
	    	// config
	    menuItem = new JMenuItem("Customize Control Panel", configButton.getIcon());
	    menuItem.setActionCommand(configButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);
	    // Kept so updateToolbarLayout can remove this item when feature 1 is off.
	    configItem = menuItem;

	    LoginApplet applet = LoginApplet.getInstance();

	    // The OSD entry exists only when a login applet is present and allows logout.
	    // updateToolbarLayout and the SWITCHOSD branch test the same condition.
	    if (applet != null && applet.getLogoutEnabled()) {

	      	// OSD
	      menuItem = new JMenuItem("Switch OSD", osdButton.getIcon());
	      menuItem.setActionCommand(osdButton.getActionCommand());
	      menuItem.addActionListener(this);
	      popupMenu.add(menuItem);
	    }

	    	// exit
	    menuItem = new JMenuItem("Exit", exitButton.getIcon());
	    menuItem.setActionCommand(exitButton.getActionCommand());
	    menuItem.addActionListener(this);
	    popupMenu.add(menuItem);
  }

  	// rebuild the toolbar buttons from the configured visibility flags
  void updateToolbarLayout() {
	    // Removes the feature-gated items from the popup before the button row is rebuilt.
	    // Features 1, 4, 5 and 6 gate config, snapshot, auto-sync and speaker.
	    if (!AppConfig.isDepthEnabled(4))
	      popupMenu.remove(snapshotItem);
	    if (!AppConfig.isDepthEnabled(1))
	      popupMenu.remove(configItem);
	    if (!AppConfig.isDepthEnabled(6))
	      popupMenu.remove(speakerItem);
	    if (!AppConfig.isDepthEnabled(5))
	      popupMenu.remove(autoSyncItem);

	    // Clears the row and the count, so a rebuild after the Configuration dialog starts from
	    // nothing.
	    buttonPanel.removeAll();
	    buttonCount = 0;
	    int index = 0;
	    // toolbarButtons is read in a fixed order, one flag per button: pin, macro, settings,
	    // auto-sync, screen mode, snapshot, message, Ctrl+Alt+Del, grayscale, virtual media, zoom,
	    // keyboard, cursor, mouse sync, speaker, macro list, config. That is 17 flags, indices 0
	    // to 16.
	    VModeData modeData = app.inputHandler.modeData;

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(pinButton);
	    }
	    buttonIcons.add(pinButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(macroButton);
	    }
	    buttonIcons.add(macroButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(settingsButton);
	    }
	    buttonIcons.add(settingsButton.getIcon());

	    // The index still advances when the feature is off, so the later flags stay aligned with
	    // their buttons.
	    if (modeData.toolbarButtons[index++] && AppConfig.isDepthEnabled(5)) {
	      buttonCount++;
	      buttonPanel.add(autoSyncButton);
	    }
	    if (AppConfig.isDepthEnabled(5))
	      buttonIcons.add(autoSyncButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(screenModeButton);
	    }
	    buttonIcons.add(screenModeButton.getIcon());

	    if (modeData.toolbarButtons[index++] && AppConfig.isDepthEnabled(4)) {
	      buttonCount++;
	      buttonPanel.add(snapshotButton);
	    }
	    if (AppConfig.isDepthEnabled(4))
	      buttonIcons.add(snapshotButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(messageButton);
	    }
	    buttonIcons.add(messageButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(cadButton);
	    }
	    buttonIcons.add(cadButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(grayscaleButton);
	    }
	    buttonIcons.add(grayscaleButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(virtualMediaButton);
	    }
	    buttonIcons.add(virtualMediaButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(zoomButton);
	    }
	    buttonIcons.add(zoomButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(softkeyButton);
	    }
	    buttonIcons.add(softkeyButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(mouseCursorButton);
	    }
	    buttonIcons.add(mouseCursorButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(mouseSyncButton);
	    }
	    buttonIcons.add(mouseSyncButton.getIcon());

	    if (modeData.toolbarButtons[index++] && AppConfig.isDepthEnabled(6)) {
	      buttonCount++;
	      buttonPanel.add(speakerButton);
	    }
	    if (AppConfig.isDepthEnabled(6))
	      buttonIcons.add(speakerButton.getIcon());

	    if (modeData.toolbarButtons[index++]) {
	      buttonCount++;
	      buttonPanel.add(macroListButton);
	    }
	    buttonIcons.add(macroListButton.getIcon());

	    if (modeData.toolbarButtons[index++] && AppConfig.isDepthEnabled(1)) {
	      buttonCount++;
	      buttonPanel.add(configButton);
	    }
	    if (AppConfig.isDepthEnabled(1))
	      buttonIcons.add(configButton.getIcon());
	    if (AppConfig.isDepthEnabled(1))
	      buttonIcons.add(settingsButton.getIcon());

	    LoginApplet applet = LoginApplet.getInstance();
	    if (applet != null && applet.getLogoutEnabled()) {
	      // The OSD button follows the same applet condition as the OSD menu item.
	      buttonPanel.add(osdButton);
	      buttonIcons.add(settingsButton.getIcon());
	    }

	    // The exit button and two spacers are always added and counted, so buttonCount reaches at
	    // least 3 before the minimum below.
	    buttonPanel.add(exitButton);
	    buttonCount++;
	    buttonPanel.add(emptyButton);
	    buttonCount++;
	    buttonPanel.add(emptyButton);
	    buttonCount++;
	    buttonPanel.add(videoView);

	    // The width never drops below six slots: 6 * 24 + 10 = 154 pixels.
	    if (buttonCount < 6)
	      buttonCount = 6;

	    // Each slot is 24 pixels plus 10 pixels of margin. For example, 10 shown buttons plus exit
	    // and two spacers give 14 * 24 + 10 = 346.
	    int width = buttonCount * 24 + 10;
	    panelWidth = width;
	    // Stacks the button, mode and IP rows at y 0, 24 and 48, each as wide as the toolbar and
	    // 24 pixels high.
	    buttonPanel.setBounds(0, 0, width, 24);
	    modePanel.setBounds(0, 24, width, 24);
	    ipPanel.setBounds(0, 48, width, 24);
	    switchPanel.setBounds(0, 0, width, panelHeight);
	    logoPanel.setLocation(0, 0);
	    setSize(panelWidth, panelHeight);
	    validate();
  }

	  JMenuItem snapshotItem;
	  JMenuItem configItem;
	  boolean pinnedBack = false;
  
  
		private Preferences prefs = null;
		boolean tvWallActive = false;
		/**
		 * Maps a quality value to an index from 0 to 7. Values 65 and above use (v - 25) / 10,
		 * values 60 to 64 give 4, and lower values use (v - 20) / 10. For example, 95 gives 7, 75
		 * gives 5, 62 gives 4 and 50 gives 3.
		 */
		private int qualityToIndex(int v)
		{
			int res;
			if (v >= 65)
				res = (v - 25) / 10;
			else if (v >= 60)
				res = 4;
			else
				res = (v - 20) / 10;
			if (res > 7)
				res = 7;
			else if (res < 0)
				res = 0;
			return res;
		}

		/**
		 * The inverse of qualityToIndex, clamped to 20..95. Indices from 4 up give 25 + 10 * idx,
		 * lower indices give 20 + 10 * idx. For example, 0 gives 20, 3 gives 50, 4 gives 65 and 7
		 * gives 95.
		 */
		private int indexToQuality(int idx)
		{
			int res;
			if (idx >= 4)
				res = 25 + 10 * idx;
			else
				res = 20 + 10 * idx;
			if (res > 95)
				res = 95;
			else if (res < 20)
				res = 20;
			return res;
		}

		/**
		 * Overwrites fields of the shared video settings with stored preference values. Each key
		 * falls back to the current field value when it is missing. If the preferences node cannot
		 * be opened, the defaults stay as they are.
		 */
		private void loadPreferences()
		{
			VSData vs = aten.Setting.SettingsRegistry.videoSettings;
			try
			{
				prefs = Preferences.userRoot();
				prefs = prefs.node("com/obterel/javaclient/config/cc2k");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				prefs = null;
			}
			{
				if (prefs == null)
					return;
			}
			{
				// -1024 marks a missing key, and anything above -1000 counts as stored. Gains are
				// stored eight times larger, so the arithmetic shift divides by eight. For
				// example, 40 gives 5 and -16 gives -2.
				int temp = prefs.getInt("RedGain", -1024);
				if (temp > -1000)
					vs.RedFix = temp >> 3;
			}
			{
				int temp = prefs.getInt("GreenGain", -1024);
				if (temp > -1000)
					vs.GreenFix = temp >> 3;
			}
			{
				int temp = prefs.getInt("BlueGain", -1024);
				if (temp > -1000)
					vs.BlueFix = temp >> 3;
			}
			{
				// Two keys hold the quality: an index from 0 to 7 and a fine value. With no index,
				// the fine value is used if present. With an index but no fine value, the index is
				// converted. When both exist, the fine value is kept only if it maps to the same
				// index. For example, index 5 with a fine value of 78 gives 78, but index 5 with
				// 72 maps to index 4, so indexToQuality(5) = 75 is used.
				int qi = prefs.getInt("VideoQuality", -1);
				if (qi < 0)
					vs.Quality = prefs.getInt("VideoQuality16", vs.Quality);
				else
				{
					int newWay = prefs.getInt("VideoQuality16", -1);
					int oldWay = indexToQuality(qi);
					if (newWay < 0)
						vs.Quality = oldWay;
					else
					{
						int qi2 = qualityToIndex(newWay);
						vs.Quality = qi == qi2 ? newWay : oldWay;
					}
				}
			}
			// Stored as a boolean but kept as 1 or 0 in the settings. The current field counts as
			// true when it is above zero.
			vs.BandWidthEnable = prefs.getBoolean("ColorDepthEnable", vs.BandWidthEnable > 0) ? 1 : 0;
			vs.BandWidthControl = prefs.getInt("ColorDepthValue", vs.BandWidthControl);
			vs.DTC = prefs.getInt("VideoTolerance", vs.DTC);
			vs.GreyModeEnable = prefs.getBoolean("GrayScale", vs.GreyModeEnable);
			vs.tc = prefs.getInt("OsdTransLevel", vs.tc);
			vs.lastcurveindex = prefs.getInt("CurveIndex", vs.lastcurveindex);
			vs.lastnetworkindex = prefs.getInt("NetworkType", vs.lastnetworkindex);
			vs.lastrefreshseconds = prefs.getInt("RefreshTimeInterval", vs.lastrefreshseconds);
			vs.enableautorefresh = prefs.getBoolean("EnableRefresh", vs.enableautorefresh);
			// Logs the settings as loaded so far through the client handler, before the curve
			// points are read.
			aten.CC2000Client.CC2000ClientHandler.getInstance().showText(0, "begin vs:"+vs.toString());
			// The stored point bytes, or null when the key is missing, are handed to loadPoints as
			// they are.
			vs.loadPoints(prefs.getByteArray("points", null));
			// The tolerance is clamped to 4..32 whatever was stored. For example, 40 becomes 32.
			if (vs.DTC > 32)
				vs.DTC = 32;
			else if (vs.DTC < 4)
				vs.DTC = 4;
		}	
		
  /**
   * Sends the same text to the settings listener, the status label and its tooltip, the mode row
   * and the text overlay, then repaints.
   */
  public void setStatusText(String text) {
	    aten.Setting.SettingsRegistry.settingListener.showTextPair(0, text, null);
	    
	    statusLabel.setText(text);
	    setModeText(text);
	    statusLabel.setToolTipText(text);

	    textOverlay.setText(text);
	    repaint();
  }

  /**
   * Stores the flag where the settings dialog reads it, and sets the button and popup item to
   * match. It needs the menu item, so call it only after initComponents.
   */
  public void setGrayscaleAllowed(boolean allowed) {
	    VideoSettingsDialog.showGrayscale = allowed;
	    grayscaleButton.setEnabled(allowed);
	    grayscaleItem.setEnabled(allowed);
	    
  }
  

  @Override
  public void onActivate() {
	    // Activation just forces a repaint, so the LED view is refreshed when the overlay is
	    // shown.
	    repaint();
  }

  @Override
  public void repaint() {
	    super.repaint();
	    // videoView exists only after initComponents, hence the null test. The LED view is
	    // repainted along with the panel only while the overlay manager reports it is shown.
	    if (videoView != null && OverlayManager.getInstance() != null && OverlayManager.getInstance().isShown()) {
	      videoView.repaint();
	    }
  }
  
  boolean isPinnedBack() { return pinnedBack; }
  
  void setPinnedBack(boolean pinnedBack) {
	    // true puts the toolbar behind the other layers of the overlay's layered pane, and false
	    // brings it to the front.
	    this.pinnedBack = pinnedBack;

	    if (this.pinnedBack)
	      OverlayManager.getInstance().layeredPane.moveToBack(getComponent());
	    else
	      OverlayManager.getInstance().layeredPane.moveToFront(getComponent());
  }

  @Override
  public void setLocked(boolean locked) {
	    // A pinned toolbar is pushed back and stays collapsed or expanded as it was. Otherwise,
	    // with the icon style on and overlay position 4, locking expands to the full panel,
	    // unlocking collapses to the logo, and the toolbar is raised.
	    super.setLocked(locked);

	    if (pinnedBack) {
	      	// keep toolbar behind
	      OverlayManager.getInstance().layeredPane.moveToBack(getComponent());
	      return;
	    }

	    if (app.inputHandler.modeData.showIcon && OverlayManager.getInstance().getPosition() == 4) {
	      switchPanel(locked);
	      OverlayManager.getInstance().layeredPane.moveToFront(getComponent());
	    }
  }

  void runAutoSync() {
	    // Builds the settings dialog on a throwaway frame, from the input handler's mode data and
	    // origin rather than from the shared video settings. It then lets the dialog run its
	    // show-and-apply step on a new JDialog before handing focus back to the main view.
	    settingsDialog = new VideoSettingsDialog(new JFrame(), true,
	                                             app.inputHandler.originX, app.inputHandler.originY, app.inputHandler.modeData, app);

	    settingsDialog.buildUi(AppConfig.colorDepthEnabled);
	    settingsDialog.showAndApply(new JDialog());
	    
	    ScreenPanel sp = app.mainWindow.canvasPanel.content;
	    sp.focusMainView();
  }

  @Override
  void handleMouse(MouseEvent e) {
	    // A null event acts as a reset request: it clears the red and blue fixes on the last
	    // settings dialog and hides the OSD frame, so both must already exist.
	    if (e == null) {
	      settingsDialog.blueFix = 0;
	      settingsDialog.redFix = 0;

	      osdFrame.initialize(false);
	      osdFrame.setVisible(false);
	    }
	    
	    // A right-button click starts the auto-sync dialog. Every call ends by returning focus to
	    // the main view.
	    if (e != null && (e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
	      runAutoSync();
	    }
	    ScreenPanel sp = app.mainWindow.canvasPanel.content;
	    sp.focusMainView();
  }

		private void savePreferences()
		{
			// Writes the shared video settings under the same keys loadPreferences reads. Nothing
			// is written if the preferences node cannot be opened.
			VSData vs = aten.Setting.SettingsRegistry.videoSettings;
			try
			{
				prefs = Preferences.userRoot();
				prefs = prefs.node("com/obterel/javaclient/config/cc2k");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				prefs = null;
			}
			{
				if (prefs == null)
					return;
			}
			// The shift multiplies gains by eight, the inverse of the shift on load. For example,
			// a RedFix of 5 is stored as 40 and read back as 5.
			prefs.putInt("RedGain", vs.RedFix << 3);
			prefs.putInt("GreenGain", vs.GreenFix << 3);
			prefs.putInt("BlueGain", vs.BlueFix << 3);
			// Both the index and the fine value are written, so the next load finds a matching
			// pair and keeps the fine value.
			prefs.putInt("VideoQuality", qualityToIndex(vs.Quality));
			prefs.putInt("VideoQuality16", vs.Quality);
			prefs.putBoolean("ColorDepthEnable", vs.BandWidthEnable > 0);
			prefs.putInt("ColorDepthValue", vs.BandWidthControl);
			prefs.putInt("VideoTolerance", vs.DTC);
			prefs.putInt("CurveIndex", vs.lastcurveindex);
			prefs.putInt("NetworkType", vs.lastnetworkindex);
			prefs.putInt("OsdTransLevel", vs.tc);
			prefs.putBoolean("GrayScale", vs.GreyModeEnable);
			prefs.putInt("RefreshTimeInterval", vs.lastrefreshseconds);
			prefs.putBoolean("EnableRefresh", vs.enableautorefresh);
			prefs.putByteArray("points", vs.savePoints());
		}

  	 // open settings
  public void openSettings() {
		// Applies the settings without showing the dialog: it reloads preferences, builds the
		// dialog, accepts its values and pushes them to the mode data, the screen surface and the
		// input handler. The Linux test and the frame resize mirror the Settings command in
		// actionPerformed.
		String os = System.getProperty("os.name");
		boolean linux = os.indexOf("Linux") >= 0 || os.indexOf("linux") >= 0;
		
		// The acknowledgement goes out first, and modeLocked stays true until every value below
		// has been applied.
		app.inputHandler.sendAck();
		
		app.inputHandler.modeLocked = true;
		JFrame parent;
		Dimension rect = null;
		
		if (ViewerWindow.getMainFrame() != null) {
			parent = ViewerWindow.getMainFrame();
	
			
			// On Linux the main frame is made two pixels shorter while the dialog is built. The
			// height is restored afterwards.
			rect = parent.getSize();
			rect.height -=2;
			if (linux)
				parent.setSize(rect);
		}
		else
			parent = new JFrame();
		
        try
        {
            // Reloads stored values into the shared settings before the dialog is built from them.
            // A failure here is printed and the current values are used.
            loadPreferences();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }		
		VSData vs = aten.Setting.SettingsRegistry.videoSettings;
	    settingsDialog = new VideoSettingsDialog(parent, true,
	                                             app.inputHandler.originX, app.inputHandler.originY, vs, app);
	    
	    // The screen view is cast to the pixel sink and, when color depth is enabled, to the curve
	    // listener, so that dialog changes reach it.
	    settingsDialog.setCallback((PixelSink)ScreenPanel.getInstance().screenView);
	    if(AppConfig.colorDepthEnabled){
	    	settingsDialog.setCurveSource((alvodor.CurveListener)ScreenPanel.getInstance().screenView);
	    }
	    settingsDialog.buildUi(AppConfig.colorDepthEnabled);
		if (rect != null)
		{
			rect.height +=2;

			if (linux)
				parent.setSize(rect);
		}
	    // Takes the dialog's values as accepted without showing it, then copies them into the mode
	    // data.
	    settingsDialog.accept();
	    applySettings();
	    // Transparency is kept in tenths, so a dialog value of 7 gives an opacity of 0.7.
	    ScreenPanel.getInstance().screenView.surface.setTransparency((float)settingsDialog.transparency / 10.0f);
	    app.inputHandler.setScrollState(settingsDialog.dragX, settingsDialog.dragY, settingsDialog.state);
	    app.inputHandler.setKeyData(settingsDialog.getCurveBytes());
	    // The stored color fixes are multiplied by eight before they reach the surface, the same
	    // scale used in the preferences.
	    ScreenPanel.getInstance().screenView.surface.setColorOffset(0, vs.RedFix * 8, vs.GreenFix * 8, vs.BlueFix * 8);
	    
		app.inputHandler.modeLocked = false;
	    app.mainWindow.canvasPanel.content.updateView(true);
	    
		// On Linux the keypad is shown and hidden again right away after the settings change.
		if (linux)
		{
			app.keypad.show();
			app.keypad.hide();
		}

	    ScreenPanel sp = app.mainWindow.canvasPanel.content;
	    sp.focusMainView();
  }

  	 // copy the dialog values into the mode data
  private void applySettings() {
	    // Copies every setting of the last dialog into the input handler's mode data. The curve
	    // data comes from the dialog class's static field rather than from the instance.
	    VModeData modeData = app.inputHandler.modeData;
	    modeData.redFix = this.settingsDialog.redFix;
	    modeData.greenFix = this.settingsDialog.greenFix;
	    modeData.blueFix = this.settingsDialog.blueFix;

	    modeData.quality = this.settingsDialog.quality;
	    modeData.bandwidthEnable = this.settingsDialog.bandwidthEnable;
	    modeData.bandwidthControl = this.settingsDialog.bandwidthControl;
	    modeData.tolerance = this.settingsDialog.tolerance;
	    modeData.curveIndex = this.settingsDialog.curveIndex;
	    modeData.networkIndex = this.settingsDialog.networkIndex;
	    modeData.transparency = this.settingsDialog.transparency;
	    modeData.grayscale = this.settingsDialog.grayscale;
	    
	    modeData.refreshSeconds = this.settingsDialog.getRefreshSeconds();
	    modeData.refreshEnabled = this.settingsDialog.refreshEnabled;
	    
	    modeData.setCurveData(VideoSettingsDialog.curveData);
  }
  
  /**
   * 0 means virtual media is unavailable, 1 means it can be mounted, and 2 means media is mounted.
   * setVmState sets it, and the VMEDIA command uses it.
   */
  int vmState;

  @Override
  public void actionPerformed(ActionEvent e) {
	    // refreshFocus is never set to false, so every command ends by returning focus to the main
	    // view.
	    boolean refreshFocus = true;
	    // Shows the modal settings dialog built from the shared video settings. The screen is
	    // locked while the dialog is open and adjusting stops once it closes.
	    if (e.getActionCommand().equals("Settings")) {
		String os = System.getProperty("os.name");
		boolean linux = os.indexOf("Linux") >= 0 || os.indexOf("linux") >= 0;
		
		app.inputHandler.sendAck();
		
		app.inputHandler.modeLocked = true;
		JFrame parent;
        Dimension rect = null;
		if (ViewerWindow.getMainFrame() != null)
		{
			parent = ViewerWindow.getMainFrame();
			
			rect = parent.getSize();
			rect.height -=2;

			if (linux)
				parent.setSize(rect);
		}
		else
			parent = new JFrame();

	    VSData vs = aten.Setting.SettingsRegistry.videoSettings;
	    settingsDialog = new VideoSettingsDialog(parent, true,
	                                             app.inputHandler.originX, app.inputHandler.originY, vs, app);
	    
	    settingsDialog.setCallback((PixelSink)ScreenPanel.getInstance().screenView);
	    if(AppConfig.colorDepthEnabled){
	    	settingsDialog.setCurveSource((alvodor.CurveListener)ScreenPanel.getInstance().screenView);
	    }
	    settingsDialog.buildUi(AppConfig.colorDepthEnabled);

	    // The screen panel is locked before the modal dialog opens and unlocked once setVisible
	    // returns.
	    ScreenPanel.getInstance().setLocked(true);
	    
	    settingsDialog.setVisible(true);
	    ScreenPanel.getInstance().screenView.setAdjusting(false);
	    ScreenPanel.getInstance().setLocked(false);
		if (rect != null)
		{
			rect.height +=2;

			if (linux)
				parent.setSize(rect);
		}

	    // A result of 1 means the dialog was confirmed. Only then are the values copied into both
	    // the mode data and the shared settings, the scroll state and curve bytes passed on, and
	    // the preferences saved.
	    if (settingsDialog.getResult() == 1) {
	      applySettings();
	      vs.RedFix = this.settingsDialog.redFix;
	      vs.GreenFix = this.settingsDialog.greenFix;
	      vs.BlueFix = this.settingsDialog.blueFix;
	      vs.Quality = this.settingsDialog.quality;
	      vs.BandWidthEnable = this.settingsDialog.bandwidthEnable;
	      vs.BandWidthControl = this.settingsDialog.bandwidthControl;
	      vs.DTC = this.settingsDialog.tolerance;
	      vs.lastcurveindex = this.settingsDialog.curveIndex;
	      vs.lastnetworkindex = this.settingsDialog.networkIndex;
	      vs.tc = this.settingsDialog.transparency;
	      vs.GreyModeEnable = this.settingsDialog.grayscale;
	      ScreenPanel.getInstance().screenView.surface.setTransparency((float)this.settingsDialog.transparency / 10.0f);
	      
	      vs.lastrefreshseconds = this.settingsDialog.getRefreshSeconds();
	      vs.enableautorefresh = this.settingsDialog.refreshEnabled;
	      vs.setCurveData(VideoSettingsDialog.curveData);
	      app.inputHandler.setScrollState(settingsDialog.dragX, settingsDialog.dragY, settingsDialog.state);
	      app.inputHandler.setKeyData(settingsDialog.getCurveBytes());
	      savePreferences();
	    }
	    // Applied whether or not the dialog was confirmed, so a cancel restores the color offset
	    // from the unchanged shared settings.
	    ScreenPanel.getInstance().screenView.surface.setColorOffset(0, vs.RedFix * 8, vs.GreenFix * 8, vs.BlueFix * 8);
	    
		app.inputHandler.modeLocked = false;
		// The video stopped before the dialog starts again, with the settings kept.
		app.inputHandler.sendFrameHeader();
        app.mainWindow.canvasPanel.content.updateView(true);
        
		if (linux)
		{
			app.keypad.show();
			app.keypad.hide();
		}

	    ScreenPanel sp = app.mainWindow.canvasPanel.content;
	    sp.focusMainView();
	      
	    } else if (e.getActionCommand().equals("KeyPad")) {
	      app.keypad.show();
	    } else if (e.getActionCommand().equals("CaliMouse")) {
	      app.mainWindow.canvasPanel.content.screenView.calibrateMouse();
	      app.mainWindow.canvasPanel.content.repaint();
	    } else if (e.getActionCommand().equals("Exit")) {
	      // Reports the exit source to the settings listener before shutdown stops the
	      // application.
	      aten.Setting.SettingsRegistry.settingListener.setText(0, "toolbarOrMenu");
	      shutdown();
	    } else if (e.getActionCommand().equals("Help")) {
	      // Run mode 1 uses the help window prepared in the constructor. Any other mode asks the
	      // login applet to show help.
	      if (JCs9k.getInstance().runMode == 1) {
	        app.keypad.hide();
	        helpWindow.setExtendedState(JFrame.MAXIMIZED_BOTH);
	        helpWindow.setVisible(true);
	      } else {
	        LoginApplet.getInstance().showHelp();
	      }
	    } else if (e.getActionCommand().equals("Info")) {
	      aboutDialog.show();
	      app.mainWindow.canvasPanel.content.requestFocus();
	    } else if (e.getActionCommand().equals("tvwall")) {
	      // 255 sets both tiling bits, so the TV wall starts tiled in x and y.
	      startTvWall(255);
	    } else if (e.getActionCommand().equalsIgnoreCase("MessageCenter")){
	    	AudioController.getInstance().panel.switchToMainPanel(true);
	    	AudioController.getInstance().refreshAudio();
	    } else if (e.getActionCommand().equalsIgnoreCase("USBConfig")){
	    	// The USB dialog is shown non-modal beside the main frame, and only when resizing is
	    	// enabled.
	    	if (AppConfig.resizeEnabled){
	    		((JDialog)usbDialog).setModal(false);
	    		((JDialog)usbDialog).setLocationRelativeTo(ViewerWindow.getMainFrame());
	    		((JDialog)usbDialog).setVisible(true);
	    	}
	    } else if(e.getActionCommand().equalsIgnoreCase("scale")){
	    	// Toggles between windowed and the other screen mode of the viewer window.
	    	boolean isWindowed = ViewerWindow.getInstance().isWindowed();
	    	ViewerWindow.getInstance().setWindowed(!isWindowed);
	    } else if(e.getActionCommand().equalsIgnoreCase("CadCmd")){
	    	// Builds a synthetic key event with this panel as source and passes it, with fixed
	    	// code values, to the network thread's key handler.
	    	KeyEvent keyevent = new KeyEvent(this, 0, 0L, 0, 2, ' ', 1);
		    JCs9k.getInstance().networkThread.handleKeyEvent(0x02, 0x4600, keyevent, null);
	    	app.mainWindow.canvasPanel.content.requestFocus();	    	
	    } else if(e.getActionCommand().equalsIgnoreCase("SoftkeyCmd")){
	    	// The on-screen keyboard is toggled only while the screen panel does not report itself
	    	// active.
	    	if(!ScreenPanel.getInstance().isActive()){
	    		OnScreenKeyboard.getInstance().toggleKeyboard(true);
	    	}
	    } else if(e.getActionCommand().equalsIgnoreCase("Gray")){
	    	// Flips grayscale in the mode data and resends the frame header.
	    	app.inputHandler.modeData.grayscale = !app.inputHandler.modeData.grayscale;
	    	app.inputHandler.sendFrameHeader();
	    	app.mainWindow.canvasPanel.content.requestFocus();
	    } else if(e.getActionCommand().equalsIgnoreCase("Snapshot")){
	    	saveSnapshot();
	    	app.mainWindow.canvasPanel.content.requestFocus();
	    } else if(e.getActionCommand().equalsIgnoreCase("PlayMacro")){
	    	// The macro list pops up just right of the zoom button's position. Nothing is shown
	    	// when buildMacroMenu returns null because there are no user macros.
	    	int x = zoomButton.getX() + zoomButton.getWidth();
	    	int y = zoomButton.getY();
	    	JMenu macroMenu = buildMacroMenu();
	    	if(macroMenu != null){
	        	macroMenu.getPopupMenu().show(this, x, y);
	    	}
	    } else if(e.getActionCommand().equalsIgnoreCase("Configuration")){
	    	// After a confirmed dialog the button row and address label are rebuilt, because the
	    	// toolbar flags and the channel-number setting may have changed.
	    	ControlPanelSettingsDialog dlg = new ControlPanelSettingsDialog(app);
	        JFrame parent;
	        if (ViewerWindow.getMainFrame() != null)
	          parent = ViewerWindow.getMainFrame();
	        else
	          parent = new JFrame();
	    	dlg.showDialog(parent);
	    	if(dlg.isConfirmed() ) {
	    		updateToolbarLayout();
	    		updateIpLabel();
	    	}
	    	app.mainWindow.canvasPanel.content.requestFocus();
	        	
	    } else if (e.getActionCommand().equalsIgnoreCase("MSCursor")) {
	      int x = mouseCursorButton.getX() + mouseCursorButton.getWidth();
	      int y = mouseCursorButton.getY();
	      // A fresh cursor menu is built on each click, its current mode is checked, and it is
	      // shown just right of the cursor button.
	      cursorMenuTemp = createCursorMenu();
	      JPopupMenu cursorMenu = cursorMenuTemp.getPopupMenu();
	      
	      updateMenuSelection(cursorMenu);

	      cursorMenu.show(this, x, y);
	    } else if (e.getActionCommand().equalsIgnoreCase(cursorNames[0])) {
	      // The three cursor items store modes 0, 1 and 2. applyCursorMode then sets the pointer,
	      // which a lock or an active TV wall may override.
	      app.inputHandler.modeData.cursorMode = 0;
	      applyCursorMode(app.inputHandler.modeData.cursorMode);
	    } else if (e.getActionCommand().equalsIgnoreCase(cursorNames[1])) {
	      app.inputHandler.modeData.cursorMode = 1;
	      applyCursorMode(app.inputHandler.modeData.cursorMode);
	    } else if (e.getActionCommand().equalsIgnoreCase(cursorNames[2])) {
	      app.inputHandler.modeData.cursorMode = 2;
	      applyCursorMode(app.inputHandler.modeData.cursorMode);
	       
	    } else if (e.getActionCommand().equalsIgnoreCase(syncModeNames[1])) {
	      // Each mode item sends the new mode to the remote side first and then updates the button
	      // icon and menu state.
	      syncMode = 1;
	      sendMouseSyncCommand(syncMode);
	      setMouseSyncMode(syncMode);
	    } else if (e.getActionCommand().equalsIgnoreCase(syncModeNames[2])) {
	      syncMode = 2;
	      sendMouseSyncCommand(syncMode);
	      setMouseSyncMode(syncMode);
	    } else if (e.getActionCommand().equalsIgnoreCase(syncModeNames[3])) {
	      syncMode = 3;
	      sendMouseSyncCommand(syncMode);
	      setMouseSyncMode(syncMode);
	    } else if (e.getActionCommand().equalsIgnoreCase(syncModeNames[4])) {
		      syncMode = 4;
		      sendMouseSyncCommand(syncMode);
		      setMouseSyncMode(syncMode);			
	    } else if (e.getActionCommand().equalsIgnoreCase("AdjMouse")) {
	      	// toggle sync mode
	      switch (syncMode) {
	        case 0:  // disable
	          break;
	        case 1:  // automatic
	        case 3:  // automatic for mac 2
	          syncMode = 2;
	          break;
	        case 2:  // manual
	          syncMode = 1;
	          break;
	      }

	      sendMouseSyncCommand(syncMode);
	      setMouseSyncMode(syncMode);
	    } else if (e.getActionCommand().equalsIgnoreCase("Zoom")) {
	      	//set the zoom menu
	      if (DisplayScale.isScaleAllowed() ) {
	        int x = zoomButton.getX() + zoomButton.getWidth();
	        int y = zoomButton.getY();
	        JPopupMenu zoomcursorMenu = createZoomMenu().getPopupMenu();
	        updateMenuSelection(zoomcursorMenu);

	        zoomcursorMenu.show(this, x, y);
	      }
	    } else if (e.getActionCommand().equalsIgnoreCase("Zoom100")) {
	      // Zoom items store levels 1 to 5 in the mode data, and applyZoom applies them and refits
	      // the frame.
	      app.inputHandler.modeData.zoomLevel = 1;
	      applyZoom();
	    } else if (e.getActionCommand().equalsIgnoreCase("Zoom75")) {
	      app.inputHandler.modeData.zoomLevel = 2;
	      applyZoom();
	    } else if (e.getActionCommand().equalsIgnoreCase("Zoom50")) {
	      app.inputHandler.modeData.zoomLevel = 3;
	      applyZoom();
	    } else if (e.getActionCommand().equalsIgnoreCase("Zoom25")) {
	      app.inputHandler.modeData.zoomLevel = 4;
	      applyZoom();
	    } else if (e.getActionCommand().equalsIgnoreCase("Zoomfix")) {
	      app.inputHandler.modeData.zoomLevel = 5;
	      applyZoom();
	    } else if (e.getActionCommand().equalsIgnoreCase("AUTO_SYNC")) {
	    	runAutoSync();
	    } else if (e.getActionCommand().equalsIgnoreCase("Macro")) {
			// The macro frame singleton is fetched on first use and reused after that.
			if (macroFrame == null)
				macroFrame = MacroModFrame.getInstance();
			macroFrame.showWindow(true);
	    } else if (e.getActionCommand().equalsIgnoreCase("SWITCHOSD")) {
	      LoginApplet applet = LoginApplet.getInstance();
	      
	      if (applet != null && applet.getLogoutEnabled() )
	        applet.callSwitchOsdFunction();
	      
	    } else if (e.getActionCommand().equalsIgnoreCase("VMEDIA")) {
	    	// State 1 opens the mount dialog beside the main frame, state 2 shows the media
	    	// already mounted, and state 0 does nothing.
	    	if (vmState == 1) {
	    		VMMount vmMount =new VMMount(ViewerWindow.getMainFrame());
	    		vmMount.setUpControls();
	    		vmMount.setLocationRelativeTo(ViewerWindow.getMainFrame());
	    		vmMount.setVisible(true);
	    	} else if (vmState == 2) {
	    		app.protocolDispatcher.showMountedMedia();
	    	}
	    } else if (e.getActionCommand().equalsIgnoreCase("SOUND")) {
	    	// Flips the sound flag, updates the popup item and the button with the matching
	    	// crosswise icon, then sends the new flag. The menu item may be missing when feature 6
	    	// removed it, hence the null test.
	    	soundOn = !soundOn;
	    	
	    	ImageIcon ic;
	    	String text;
	    	
	    	if (soundOn) {
	    		ic = soundOffIcon;
	    		text = "Speaker";
	    	} else {
	    		ic = soundOnIcon;
	    		text = "Speaker";
	    	}
	    	
	    	JMenuItem item = findMenuItem(popupMenu, "SOUND");

	    	if (item != null)
	    		item.setIcon(ic);
	    	
	    	speakerButton.setToolTipText(text);
	    	speakerButton.setIcon(ic);
	    	sendSoundCommand(soundOn);
	    } else {
	    	int index;
	    	// Macro list commands look like "3PlaySpecialMacro". The digits before the marker
	    	// (here "3", at position 1) give the group number passed to playMacro.
	    	if ((index= e.getActionCommand().indexOf("PlaySpecialMacro")) >= 0) {
	    		int group = Integer.parseInt(e.getActionCommand().substring(0, index));
	    		MacroManager.getInstance().playMacro(this, 100, group);
	    	}
	    }

    if (refreshFocus) {
        ScreenPanel sp = app.mainWindow.canvasPanel.content;
        sp.focusMainView();
    }
  }
  
	  /**
	   * Builds one item per user macro, in the order getUserMacros returns them. Only the menu's
	   * popup is ever shown, so its own title is not visible.
	   */
	  private JMenu buildMacroMenu() {
		  JMenu menu = new JMenu("PlayMacroMenu");
		  JMenuItem menuItem;
		  Vector macros = MacroManager.getInstance().getUserMacros();
		  int size = macros.size();
		  MacroData macro;
		  
		  for (int i = 0; i < size; i++) {
			  macro = (MacroData)macros.get(i);
			  menuItem = new JMenuItem(macro.getName());

			  // The position in getUserMacros becomes the command prefix that actionPerformed
			  // parses back.
			  menuItem.setActionCommand(i + "PlaySpecialMacro");
			  menuItem.addActionListener(this);
			  menu.add(menuItem);
	    }

	    // Returns null when there are no user macros, so the caller shows no menu.
	    if (size > 0)
	      return menu;
	    
	    return null;
	  }

	  private void sendSoundCommand(boolean soundOn) {
	    // Builds an 11-byte command with fixed header bytes. Bytes 7 to 9 stay at Java's default
	    // of zero, and the last byte is 0 when sound is on and 1 when it is off.
	    byte parameter1 = soundOn ? (byte)0 : (byte)1;
	    byte[] cmd = new byte[11];
	    cmd[0]= (byte)0x09;
	    cmd[1]= (byte)0x00;
	    cmd[2] = (byte)0x00;
	    cmd[3]= (byte)0x06;
	    cmd[4]= (byte)0x00;
	    cmd[5]= (byte)0x07;
	    cmd[6]= (byte)0x07;
	    cmd[10] = parameter1;
	    
	    JCs9k.getInstance().comm.channel.send(cmd, cmd.length);
	  }

  void shutdown() {
    // The stopped flag is set before the video mode is reset, the acknowledgement sent and the
    // application stopped.
    app.stopped = true;
    app.resetVideoMode();
    app.inputHandler.sendAck();
    app.stop();
  }

  void applyZoom() {
    // Applies the zoom level from the mode data, then refits the active frame to the screen.
    DisplayScale.applyScaleSetting();

    app.mainWindow.fitFrameToScreen(app.mainWindow.getActiveFrame());
  }

  private void sendMouseSyncCommand(int parm) {
    // Builds a length-prefixed packet: byte 0 is the payload length (index - 2 = 4), byte 1 is
    // 'P', then 'W', the mode and two zeros. Only the first six bytes of the 50-byte buffer are
    // sent.
    byte[] cmdBuffer = new byte[50];
    int index = 2;
    cmdBuffer[index++] = (byte) 'W';
    cmdBuffer[index++] = (byte)parm;
    cmdBuffer[index++] = (byte) 0;
    cmdBuffer[index++] = (byte) 0;

    cmdBuffer[0] = (byte) ((index - 2)&0xff);
    cmdBuffer[1] = (byte) 'P';

    JCs9k.getInstance().comm.channel.send(cmdBuffer, index);
  }

  void setMouseSyncMode(int state) {
    // Sets the button icon and enabled state for modes 0 to 4. Mode 0 disables both the button and
    // the sync submenu. Other values are stored with no change to the UI.
    syncMode = state;

    switch (syncMode) {
      case 0:  // disable
        mouseSyncButton.setIcon(syncIconAuto);
        mouseSyncButton.setEnabled(false);
        syncMenu.setEnabled(false);
        break;
      case 1:  // automatic
      case 3:
      case 4:
        mouseSyncButton.setIcon(syncIconManual);
        mouseSyncButton.setEnabled(true);
        syncMenu.setEnabled(true);
        break;
      case 2:  // manual
        mouseSyncButton.setIcon(syncIconMac);
        mouseSyncButton.setEnabled(true);
        syncMenu.setEnabled(true);
        break;
    }
  }

  String buildSnapshotFileName() {
	    // Appends the platform separator when the snapshot path ends in neither slash. The name is
	    // a literal "Date=" prefix, the date, ", time=", then hour (kk, 1 to 24), minutes, seconds
	    // and milliseconds padded to four digits, and the snapshot format as the extension.
	    String baseDir = app.inputHandler.modeData.snapshotPath;
	    if (!baseDir.endsWith("/") && !baseDir.endsWith("\\"))
	      baseDir += System.getProperty("file.separator");

	    SimpleDateFormat fmt = new SimpleDateFormat("'Date='yyyy-MM-dd', time='kk-mm-ss-SSSS");
	    Date date = new Date();
	    return baseDir + fmt.format(date) + "." + app.inputHandler.modeData.snapshotFormat;
  }

  void saveSnapshot() {
	    // Writes the first image panel's picture to a timestamped file. An exact "PNG" format is
	    // written directly, and any other format goes through the JPEG writer. I/O errors are only
	    // printed.
	    ImagePanel panel = app.mainWindow.canvasPanel.content.screenView.surface.getImagePanel(0);
	    
	    try {
	      String fileName = buildSnapshotFileName();

	      File f = new File(fileName);
	      if (app.inputHandler.modeData.snapshotFormat.equals("PNG")) {
	    	  ImageIO.write((BufferedImage) panel.getImage3(), app.inputHandler.modeData.snapshotFormat, f);
	      } else {
	        // The JPEG quality setting is a percentage, so 75 gives a compression quality of 0.75.
	        float quality = app.inputHandler.modeData.jpegQuality / 100.0f;
	        ImageWriteParam param = new JPEGImageWriteParam(Locale.getDefault());
	        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
	        param.setCompressionQuality(quality);

	        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
	        ImageOutputStream os = ImageIO.createImageOutputStream(f);
	        writer.setOutput(os);

	        writer.write(null, new javax.imageio.IIOImage((BufferedImage) panel.getImage3(), null, null), param);
	        writer.dispose();
	        os.close();
	      }
	    }
	    catch(IOException ex) {ex.printStackTrace();}
  }

  public void startTvWall(int flags) {
	    // Bit 0 of the flags turns on x tiling and bit 1 turns on y tiling. The toolbar moves into
	    // the array control bar and hands it the shared array controller.
	    boolean xtiled = (flags&1)> 0;
	    boolean ytiled = (flags&2)> 0;

	    app.mainWindow.setOwner(null);
	    tvWallActive = true;
	    ArrayControl controller = ArrayController.getInstance();
	    controller.setModes(xtiled, ytiled);
	    moveTo(videoControl);
	    videoControl.setController(controller);
	    videoControl.activate();
  }

  public void resumeAfterTvWall() {
	    // Closes the array control, clears the TV wall flag and reapplies the chosen cursor, which
	    // applyCursorMode had forced to default while the wall was active.
	    videoControl.closeControl(false);
	    tvWallActive = false;
	    applyCursorMode(app.inputHandler.modeData.cursorMode);
  }

  /**
   * Depth-first search for the first item whose action command matches, ignoring case, descending
   * into each submenu's popup. It returns null when nothing matches.
   */
  JMenuItem findMenuItem(JComponent root, String cmd) {
	    JMenuItem item;
	    Component comp;
	    int childCount = root.getComponentCount();
	    for (int i = 0; i < childCount; i++) {
	      comp = root.getComponent(i);

	      	// check menu item
	      item = (JMenuItem)comp;

	      if (cmd.equalsIgnoreCase(item.getActionCommand()))
	        return item;

	      	// check submenu
	      if (comp instanceof JMenu) {
	        item = findMenuItem(((JMenu)comp).getPopupMenu(), cmd);
	        if (item != null)
	          return item;
	      }
	    }

	    return null;
  }

  void updateMenuSelection(JComponent cursorMenu) {
    	// cursor
    JMenuItem item = findMenuItem(cursorMenu, cursorNames[app.inputHandler.modeData.cursorMode]);
    if (item != null)
      item.setSelected(true);

    	// sync mode
    if (syncMode > 0) {
      item = findMenuItem(cursorMenu, syncModeNames[syncMode]);
      if (item != null)
        item.setSelected(true);
    }

    	// zoom
    JMenuItem zoom100Item = findMenuItem(cursorMenu, "Zoom100");
    if (zoom100Item != null)
      zoom100Item.setSelected(false);

    JMenuItem zoom75Item = findMenuItem(cursorMenu, "Zoom75");
    if (zoom75Item != null)
      zoom75Item.setSelected(false);

    JMenuItem zoom50Item = findMenuItem(cursorMenu, "Zoom50");
    if (zoom50Item != null)
      zoom50Item.setSelected(false);

    JMenuItem zoom25Item = findMenuItem(cursorMenu, "Zoom25");
    if (zoom25Item != null)
      zoom25Item.setSelected(false);

    JMenuItem zoomFixItem = findMenuItem(cursorMenu, "Zoomfix");
    if (zoomFixItem != null)
      zoomFixItem.setSelected(false);

    switch (app.inputHandler.modeData.zoomLevel) {
      case 1:
        if (zoom100Item != null)
          zoom100Item.setSelected(true);
        break;
      case 2:
        if (zoom75Item != null)
          zoom75Item.setSelected(true);
        break;
      case 3:
        if (zoom50Item != null)
          zoom50Item.setSelected(true);
        break;
      case 4:
        if (zoom25Item != null)
          zoom25Item.setSelected(true);
        break;
      case 5:
        if (zoomFixItem != null)
          zoomFixItem.setSelected(true);
        break;
    }

    	// enable / disable zoom
    item = findMenuItem(cursorMenu, "Zoom");
    if (item != null)
      if (DisplayScale.isScaleAllowed())
        item.setEnabled(true);
      else
        item.setEnabled(false);
  }

  	 // show popup menu at clicked location
  @Override
  void showPopup(MouseEvent e) {
    // Refreshes the checked cursor, sync and zoom items before showing the menu at the click
    // point.
    int x = e.getX();
    int y = e.getY();

    updateMenuSelection(popupMenu);
    
    popupMenu.show(e.getComponent(), x, y);
  }

  void updateMouseIcon(int mode) {
    // Picks the toolbar icon from the user's cursor mode. Values outside 0 to 2 leave the icon
    // unchanged.
    switch (mode) {
      case 0:
        mouseCursorButton.setIcon(cursorIconSingle);
        break;
      case 1:
        mouseCursorButton.setIcon(cursorIconCross);
        break;
      case 2:
        mouseCursorButton.setIcon(cursorIconDual);
        break;
    }
  }

  void applyCursorMode(int mode) {
    // A cursor lock of 1 or 3, or an active TV wall, forces the default pointer. The toolbar icon
    // still follows the stored cursor mode, so the user's choice stays visible.
    if (cursorLock == 1 || cursorLock == 3 || tvWallActive)
      mode = 0;

    switch (mode) {
      case 0:
        app.mainWindow.canvasPanel.content.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        break;
      case 1:
        app.mainWindow.canvasPanel.content.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        break;
      case 2:
        app.mainWindow.canvasPanel.content.setCursor(blankCursor);
        break;
    }

    updateMouseIcon(app.inputHandler.modeData.cursorMode);
  }

  public void setCursorLock(int mode) {
    // Stores the lock, then reapplies either the forced default or the user's mode, so the pointer
    // changes at once.
    cursorLock = mode;

    	// change cursor back to default while locked
    if (mode == 1 || mode == 3)
      applyCursorMode(0);
    else
      applyCursorMode(app.inputHandler.modeData.cursorMode);
  }

  public void keepOnScreen(Rectangle r) {
    // Only used at overlay position 4. It moves the toolbar left or up so its full size fits
    // inside the rectangle. For example, with a width of 1024, a panel width of 322 and x 800, x
    // becomes 702.
    if (OverlayManager.getInstance().getPosition() != 4)
      return;

    Point p = getLocation();
    boolean moved = false;

    if (p.x + panelWidth > r.width) {
      p.x = r.width - panelWidth;
      moved = true;
    }
    if (p.y + panelHeight > r.height) {
      p.y = r.height - panelHeight;
      moved = true;
    }

    if (moved)
      setLocation(p);
  }

  	 // set virtual media state
  void setVmState(int state) {
    // State 0 disables the item and button with the first icon, state 1 enables them with the
    // first icon, and state 2 enables them with the second icon. Other states only update vmState.
    vmState = state;

    switch (state) {
      case 0:
        virtualMediaItem.setEnabled(false);
        virtualMediaItem.setIcon(virtualMediaIcon);
        virtualMediaButton.setIcon(virtualMediaIcon);
        virtualMediaButton.setEnabled(false);
        break;
      case 1:
        virtualMediaItem.setEnabled(true);
        virtualMediaItem.setIcon(virtualMediaIcon);
        virtualMediaButton.setIcon(virtualMediaIcon);
        virtualMediaButton.setEnabled(true);
        break;
      case 2:
        virtualMediaItem.setEnabled(true);
        virtualMediaItem.setIcon(virtualMediaIcon2);
        virtualMediaButton.setIcon(virtualMediaIcon2);
        virtualMediaButton.setEnabled(true);
        break;
    }
  }

  /** Without the icon style, a floating toolbar no longer stays collapsed to the logo. */
  void setIconStyle(boolean iconStyle) {
    // Only turning the style off has an effect, so a collapsed panel is expanded.
    if (!iconStyle)
      switchPanel(true);
  }

  private void switchPanel(boolean state) {
    // Swaps the panel's only child between the three-row panel, at the computed toolbar size, and
    // the logo panel at the logo's size. Expanding also asks the overlay manager to show itself.
    if (panelVisible == state)
      return;

    panelVisible = state;
    if (panelVisible) {
      removeAll();
      add(switchPanel);
      setSize(panelWidth, panelHeight);
      OverlayManager.getInstance().show();
    } else {
      removeAll();
      add(logoPanel);
      setSize(logoPanel.getSize() );
    }
  }
}
