/*
 * A singleton Swing dialog for editing keyboard macros. It covers three views: the preset hotkey
 * list, the user macros and the server-side system macros. One JTable switches between mainModel,
 * which lists macros, and editModel, which lists the keys of the macro being edited; editState and
 * listMode decide which buttons show and which list rows index into. Dialog buttons send action
 * commands through commandListener to handleCommand, and the floating toolbar sends its commands
 * through actionListener to handleAction. Captured keys are appended to selectedKeys, which is the
 * live key or hotkey vector of selectedMacro. Each change is sent to the server as an EncMacroData
 * packet with command 24, replies arrive through applyMacroData, and user macros can be exported
 * to or imported from a binary .mcr file protected by an additive checksum.
 */
package aten.Macro;

import aten.AppState;
import aten.ClientPort;
import aten.CC2000Client.CC2000ClientHandler;
import aten.CC2000Client.PortMenuBuilder;
import aten.OSDToolBar.VirtualKeyboard;
import aten.Setting.SettingsRegistry;
import aten.utils.ModeStore;
import aten.utils.Data.DataConversion;
import aten.utils.Data.MacroUIData;
import alvodor.CheckBoxCellRenderer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Vector;
import java.util.function.BiConsumer;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Macro editor dialog: editing, recording, playback and syncing macros with the server.
 */
public class MacroModFrame implements TableModelListener {

	/**
	 * Export writes this value as the second big-endian int, right after the version, and import
	 * rejects any file whose second int differs.
	 */
	static final int FILE_MAGIC = 0x4D41434F; // "MACO"

	/**
	 * Shared with the rest of the program through MacroManager.getInstance(); commit() is called
	 * after every list change so the manager's copy stays current.
	 */
	MacroManager manager;
	Vector userMacros; // user defined macros
	Vector presetMacros;
	Vector otherMacros; // stuff gathered from server
	/**
	 * This is the list that view rows resolve into through mainModel.toModelRow. ConfigMacro
	 * points it at userMacros and ConfigServer points it at otherMacros. In hotkey view it may
	 * still point at either one, so SetHK picks its list from listMode instead.
	 */
	Vector currentList = null;
	/**
	 * The macro that the last edit, record, hotkey or row-state action resolved from the selected
	 * row; Save, Cancel and the send helpers all act on it.
	 */
	MacroData selectedMacro;
	/**
	 * This is the vector held by selectedMacro itself, either its macro keys or its hotkey, and
	 * not a copy. Capture, Clear and moveRow change the macro directly through it.
	 */
	Vector selectedKeys;
	/**
	 * A copy taken before selectedKeys is cleared; the Cancel and Edit_Cancel branches put it back
	 * into selectedMacro.
	 */
	Vector backupKeys;
	/**
	 * The record, play and hotkey states are set by the actions in handleCommand and
	 * handleAction. closeWindow and the cancel and save actions return it to 0.
	 */
	int editState = 0; // 0: idle, 1: record, 2: play ,3: hotkey set

	/**
	 * Values for listMode. Each one selects the list shown, the visible columns, the layout method
	 * and the option byte sent to the server: user sends 1 and server sends 0.
	 */
	public static final int LIST_USER = 0; // modes for key list view
	public static final int LIST_HOTKEY = 1;
	public static final int LIST_SERVER = 2;
	/**
	 * Starts in hotkey mode, matching hotkeysRadio being selected and the constructor showing
	 * presetMacros.
	 */
	int listMode = LIST_HOTKEY;
	int messageCount = 0;
	/**
	 * Timestamp of the previous captured key. Each new entry's delay is now minus this value, so a
	 * key pressed 350 ms after the last one gets delay 350. Every path that starts or resumes
	 * recording resets it.
	 */
	long lastKeyTime;

	/**
	 * Counters that addNewMacro increments once per name attempt. -1 means unset, and on first use
	 * they start from the current list size.
	 */
	int newUserIndex = -1;
	int newServerIndex = -1;

	public LinkedList pendingEvents = new LinkedList();

	public JPopupMenu playMenu = new JPopupMenu();
	MacroToolBar toolBar;

	public int viewFlag = 0;
	int dialogFlags = 0;
	int dialogCount = 0;
	int reserved = 0;

	// models
	protected MacroListTableModel mainModel;
	protected MacroTableModel editModel;
	/**
	 * One table serves both mainModel and editModel. Automatic column creation is turned off, so
	 * every model switch is followed by an explicit column rebuild.
	 */
	JTable table = new JTable(); // show key macros
	public static final int NO_INDEX = -1;
	public static final int STEP = 1;
	JScrollPane tableScroll = new JScrollPane(table);

	JFrame windowFrame;
	JFrame hiddenFrame = new JFrame();

	// buttons
	JButton playButton = new JButton("Play");
	JButton playOptButton = new JButton(">");
	JButton insertButton = new JButton("Insert");
	JButton removeButton = new JButton("Remove");
	JButton recordButton = new JButton("Record");
	JButton addButton = new JButton("Add");
	JButton deleteButton = new JButton("Delete");
	JButton resetButton = new JButton("Reset");
	JButton editButton = new JButton("Edit");
	JButton setHotkeyButton = new JButton("Set Hotkey");
	JButton importButton = new JButton("Import");
	JButton exportButton = new JButton("Export");
	JButton searchButton = new JButton("Search");
	JButton saveButton = new JButton("Save");
	JButton cancelButton = new JButton("Cancel");
	JButton moveUpButton = new JButton("Move Up");
	JButton moveDownButton = new JButton("Move Down");
	JButton hideWindowButton = new JButton("Hide Window");
	JButton continueButton = new JButton("Continue");
	JButton exitButton = new JButton("Exit");
	JButton pauseButton = new JButton("Pause");
	JButton clearButton = new JButton("Clear");
	JButton stopButton = new JButton("Stop");

	// labels
	JLabel statusLabel = new JLabel("");
	JLabel searchLabel = new JLabel("Search: ");

	// radio buttons
	JRadioButton byNameRadio = new JRadioButton("By Name ", true);
	JRadioButton byKeyRadio = new JRadioButton("By Key ", false);

	JRadioButton userMacrosRadio = new JRadioButton("User Macros", false);
	JRadioButton hotkeysRadio = new JRadioButton("Hotkeys", true);
	JRadioButton systemMacrosRadio = new JRadioButton("System Macros", false);
	JTextField searchField = new JTextField(); // search box
	JScrollPane listScroll = new JScrollPane(); // list of keys

	// listeners
	ActionListener actionListener; // internal use
	ActionListener commandListener; // for buttons and menu items
	public KeyListener keyListener;
	public KeyListener selectKeyListener;
	Component excludedKeySource = null; // keys from it are never recorded
	boolean enabledFlag = true;

	/**
	 * Static flags indexed like MacroListTableModel.COLUMNS. setupColumns and showColumnRange
	 * overwrite all of them before applyColumns rebuilds the table columns.
	 */
	static boolean[] columnVisible = { true, true, true, true, true, true };
	boolean serverModified = false;
	JPanel contentPanel = null;
	JDialog dialog = null;
	Frame parentFrame = null;
	Point dialogLocation = null;
	/**
	 * Set by the Record path and by startRecording. sendPendingRecord reads it after Done.
	 */
	byte saveMode=0;// 0: new macro, 2: existing macro

	/**
	 * Created on the first getInstance call and never replaced.
	 */
	private static MacroModFrame instance = null;
	/**
	 * Where the events for the management server go when no server started this client
	 * (PortMenuBuilder.instance is null): a client on its own sets its device here (event, data).
	 */
	public static BiConsumer<Integer, byte[]> deviceTransport;
	/**
	 * Remembers whether the dialog was showing before suspendDialog hid it. resumeDialog uses it
	 * to restore or rebuild the dialog.
	 */
	private boolean dialogWasVisible = false;
	/**
	 * Names of server macros whose macroType differs from getAppMode(). applyMacroData rebuilds it
	 * on every call, and addNewMacro skips these names so a new macro cannot take one.
	 */
	Vector excludedNames = new Vector();

	/**
	 * recordingState is 1 only between startRecording and a reset or flush. While it is 1,
	 * record() appends raw packets to the fixed 256-byte recordBuffer, and recordLength counts the
	 * bytes used.
	 */
	private int recordingState = 0;
	private int recordLength = 0;
	private byte[] recordBuffer = new byte[256];

	/**
	 * Lazy creation with no locking. The constructor builds the whole layout, but the JDialog
	 * itself is built only by the first showWindow(true).
	 */
	public static MacroModFrame getInstance() {
		if (instance == null) {
			instance = new MacroModFrame();
		}
		return instance;
	}

	/**
	 * The lists are fetched before the models are built, and the listeners before initLayout,
	 * because initLayout attaches commandListener to every button and radio.
	 */
	private MacroModFrame() {
		manager = MacroManager.getInstance();
		presetMacros = manager.getPresetMacros();
		userMacros = manager.getUserMacros();
		otherMacros = manager.getOtherMacros();

		currentList = userMacros;

		mainModel = new MacroListTableModel(this);
		editModel = new MacroTableModel();

		// The table starts on presets while currentList points at userMacros; the Config commands
		// realign the two when the view changes.
		mainModel.setMacros(presetMacros);

		actionListener = new MacroFrameActionListener(this);
		commandListener = new MacroFrameCommandListener(this);
		keyListener = new MacroFrameKeyListener(this);
		// the view sends its keys here, so a recording sees them
		SettingsRegistry.fallbackKeyListener = keyListener;
		selectKeyListener = new MacroFrameSelectKeyListener(this);
		table.addKeyListener(selectKeyListener);

		initLayout();
	}

	/**
	 * Left-pads with zeros to the given width. (7, 3) gives "007"; a value already longer than the
	 * width, such as 1234, is returned unchanged.
	 */
	private String padNumber(int value, int length) {
		int i;
		String s = "" + value;
		int len = s.length();
		for (i = 0; i < length - len; i++) {
			s = "0" + s; // leading zero
		}
		return s;
	}

	/**
	 * Picks the first free name NewMacro000, NewMacro001 and so on that is neither in the target
	 * list nor in excludedNames. With NewMacro000 and NewMacro001 taken, n reaches 2 and
	 * NewMacro002 is used. The user list gets the macro inside the loop; the server list gets it
	 * after the loop and is marked modified. In hotkey mode neither branch runs and no list
	 * receives the macro.
	 */
	public synchronized void addNewMacro(boolean autoName) {
		int sel = table.getSelectedRow();
		int rowCount = mainModel.getRowCount();
		MacroData data = new MacroData();
		data.macroType = (byte)getAppMode();
		// index becomes 1 only in user mode and goes to sendMacroPacket as its option, where 1
		// builds a UserMacro and 0 a SysMacro.
		int index = 0;
		int n;
		saveMode=0;
		if (listMode == LIST_USER) {
			if (newUserIndex == -1) {
				newUserIndex = userMacros.size();
			}
			n = 0;
			for (;;) {
				data.name = "NewMacro" + padNumber(n, 3); //$NON-NLS-1$
				CC2000ClientHandler.getInstance().showText(0,"newmacro: "+data.name); //$NON-NLS-1$
				newUserIndex++;
				if (!manager.hasDuplicateName(userMacros, data, data.name)
						&& !manager.containsString(excludedNames, data.name)) {
					userMacros.add(data);
					index = 1;
					break;
				}
				CC2000ClientHandler.getInstance().showText(0,"dup."); //$NON-NLS-1$
				n++;
			}

		} else if (listMode == LIST_SERVER) {
			if (newServerIndex == -1) {
				newServerIndex = otherMacros.size();
			}
			n = 0;
			for (;;) // have to choose a available name
			{
				data.name = "NewMacro" + padNumber(n, 3); //$NON-NLS-1$
				newServerIndex++;
				CC2000ClientHandler.getInstance().showText(0,"data.name"+data.name); //$NON-NLS-1$
				if (!manager.hasDuplicateName(otherMacros, data, data.name)
						&& !manager.containsString(excludedNames, data.name)) {
					break;
				}
				n++;
			}
			CC2000ClientHandler.getInstance().showText(0,"final data.name"+data.name); //$NON-NLS-1$
			otherMacros.add(data);
			serverModified = true;
		}
		// With autoName (the Add button), a create packet with macroOption 0 is sent at once.
		// Otherwise the table is refreshed, and the new last row (rowCount was taken before the
		// add) is selected and opened for name editing.
		if (autoName) {
			sendMacroPacket(data, (byte) index, (byte)0);
		} else {
			mainModel.fireTableDataChanged();
			table.setRowSelectionInterval(rowCount, rowCount);
			table.editCellAt(rowCount, 0);

			// editCellAt(row, 0) edits the first visible column. In the user and server views that
			// is model column 2, whose editor applyColumns builds on a JTextField limited to 32
			// characters.
			JTextField textField = (JTextField) table.getEditorComponent();
			
			TableCellRenderer renderer=table.getCellRenderer(rowCount, 0);
			// render the new cell once before editing its name
			renderer.getTableCellRendererComponent(null, "xx", true, true, rowCount, 0);
			textField.selectAll();
			textField.requestFocus();
		}
	}

	/**
	 * Removes every selected row. The view rows are sorted and walked from highest to lowest, so
	 * each removal leaves the indexes still to come unchanged. base ends at the lowest removed
	 * row, clamped to the new last row. For example, removing rows {2, 5} from 7 leaves 5 rows
	 * with row 2 selected. After commit, each removed macro is sent with macroOption 1.
	 */
	public void deleteSelectedRows() {
		int[] rows = table.getSelectedRows();
		int n = rows.length - 1;
		int base = 0;
		Arrays.sort(rows);
		Vector list = currentList;

		if (listMode == LIST_SERVER) {
			serverModified = true;
		}
		Vector toDeleteVector = new Vector();
		for (base = 0; n >= 0; --n) {
			int row = mainModel.toModelRow(rows[n]);
			toDeleteVector.add(list.get(row));
			list.removeElementAt(row);
			base = rows[n];
		}
		mainModel.fireTableDataChanged();
		// need to change the selection here
		if (base > (mainModel.getRowCount() - 1)) {
			base = mainModel.getRowCount() - 1;
		}

		if (base >= 0) {
			table.setRowSelectionInterval(base, base);
		}
		manager.commit();
		int i;
		for (i=0;i<toDeleteVector.size();i++)
		{
			sendMacroPacket((MacroData)toDeleteVector.get(i), (listMode==LIST_SERVER)?(byte)0:(byte)1,(byte)1);
		}
		
	}

	/**
	 * Shows the keys of one macro in editModel, with the MacroTableModel columns. backupKeys
	 * allows Edit_Cancel to restore them, and layoutEdit rebinds Save, Cancel and Record to their
	 * Edit_ commands.
	 */
	public void editMacro(int viewRow) {
		selectedMacro = (MacroData) currentList.get(mainModel
				.toModelRow(viewRow));
		selectedKeys = selectedMacro.getMacrokey();
		backupKeys = new Vector(selectedKeys);
		editModel.setRows(selectedKeys);
		table.setModel(editModel);
		rebuildColumns();
		layoutEdit();
		statusLabel.setText("Edit Mode..."); //$NON-NLS-1$
		if (listMode == LIST_SERVER) {
			serverModified = true; // have modification on the otherMacros
									// ,dirty
									// flag
		}

	}

	/**
	 * Resets to the preset list with names read-only. showColumnRange(1, 4) shows model columns 1
	 * to 3.
	 */
	private void showHotkeyView() {
		table.setModel(mainModel);
		mainModel.setNameEditable(false);
		listMode = LIST_HOTKEY;
		showColumnRange(table, 1, 4);
		mainModel.setMacros(presetMacros);
		table.setModel(mainModel);
		layoutIdle();

	}
	/**
	 * Dispatches on the action command, ignoring case. The Config branches call this method again
	 * with "Cancel" to abandon a recording or hotkey capture before switching lists.
	 */
	void handleCommand(ActionEvent ae) {

		if (ae.getActionCommand().equalsIgnoreCase("Record")) //$NON-NLS-1$
		{
			// In app mode 2, raw bytes are captured through startRecording. In other modes, the
			// branch below clears the macro keys, hides the dialog behind the toolbar and sets
			// editState 1 so key events are appended.
			if (getAppMode()==2)
			{
				startRecording();
			}
			else
			{
				if (toolBar == null) {
					toolBar = new MacroToolBar(actionListener);
				}
				int viewRow = table.getSelectedRow();
				if (viewRow < 0) {
					addNewMacro(false);
					viewRow = table.getSelectedRow();
					saveMode=0;
				}
				else
				{
				 saveMode=2;
				}
	
				// If no row could be resolved, the toolbar setup is skipped, but the manager below
				// is still disabled.
				int row = mainModel.toModelRow(viewRow);
				if (row >= 0) {
					selectedMacro = (MacroData) currentList.get(row);
					selectedKeys = selectedMacro.getMacrokey();
					backupKeys = new Vector(selectedKeys);
					// Emptying the live key vector makes the recording start from nothing;
					// backupKeys holds the old keys for the toolbar Cancel.
					selectedKeys.clear();
					toolBar.setShown(true);
					toolBar.setTitle("MacroKey"); //$NON-NLS-1$
					toolBar.recordButton.setText("Pause"); //$NON-NLS-1$
					toolBar.showButton.setText("Show"); //$NON-NLS-1$
					showWindow(false);
					editState = 1;
					lastKeyTime = System.currentTimeMillis();
				}
				if (listMode == LIST_SERVER) {
					serverModified = true; // have modification on the
											// otherMacros ,
											// dirty
											// flag
				}
				// Macro playback is switched off while keys are recorded. Done, the toolbar Cancel
				// and closeWindow turn it back on.
				manager.setEnabled(false);
				VirtualKeyboard.refresh();
			}
		} else if (ae.getActionCommand().equalsIgnoreCase("PlayOpt")) //$NON-NLS-1$
		{
			// The popup is placed at the button's own position inside contentPanel, so it opens
			// over the > button.
			playMenu.show(contentPanel, (int) playOptButton.getLocation().getX(),
					(int) playOptButton.getLocation().getY());

		} else if (ae.getActionCommand().equalsIgnoreCase("Play")) //$NON-NLS-1$
		{
			// The Play button passes option 100, while the popup items pass 0, 1 or 2;
			// MacroManager.playMacro interprets them.
			playWithMode(100);
		} else if (ae.getActionCommand().equalsIgnoreCase("Addlist")) //$NON-NLS-1$
		{
			addNewMacro(true);

		} else if (ae.getActionCommand().equalsIgnoreCase("DeleteList")) //$NON-NLS-1$
		{
			deleteSelectedRows();
		} else if (ae.getActionCommand().equalsIgnoreCase("EditList")) //$NON-NLS-1$
		{
			int rowIndex = table.getSelectedRow();
			if (rowIndex >= 0) {

				editMacro(rowIndex);
			}

		} else if (ae.getActionCommand().equalsIgnoreCase("SetHK")) //$NON-NLS-1$
		{
			// The list comes from listMode rather than currentList because in hotkey view
			// currentList may still refer to the user or server list.
			int viewRow = table.getSelectedRow();
			int row = mainModel.toModelRow(viewRow);
			if (row >= 0) {
				Vector list;
				if (listMode == LIST_USER) {
					list = userMacros;
				} else if (listMode == LIST_SERVER) {
					list = otherMacros;
				} else {
					list = presetMacros;
				}
				selectedMacro = (MacroData) list.get(row);
				selectedKeys = selectedMacro.getHotkey();
				backupKeys = new Vector(selectedKeys);
				// Clearing the hotkey makes the next captured keys form the new one. editState 3
				// marks hotkey capture until Save or Cancel.
				selectedKeys.clear();
				editState = 3;
				layoutHotkeySet();
				table.requestFocus();
			}

		} else if (ae.getActionCommand().equalsIgnoreCase("ImportList")) //$NON-NLS-1$
		{
			importMacros();

		} else if (ae.getActionCommand().equalsIgnoreCase("ExportList")) //$NON-NLS-1$
		{
			exportMacros();

		} else if (ae.getActionCommand().equalsIgnoreCase("SearchList")) //$NON-NLS-1$
		{
			searchList();
		} else if (ae.getActionCommand().equalsIgnoreCase("ConfigMacro")) //$NON-NLS-1$
		{
			// currentList is reset even when the user view is already open. Only a real switch
			// cancels any open capture, shows columns 2 to 5 and sends flag 1 to the server.
			currentList = userMacros;
			if (listMode == LIST_SERVER) {
				onModeChanged();
			}
			if (listMode != LIST_USER) {
				if (editState == 3 || editState == 1) {
					handleCommand(new ActionEvent(this, 0, "Cancel")); //$NON-NLS-1$
				}
				table.setModel(mainModel);
				listMode = LIST_USER;
				mainModel.setNameEditable(true);
				showColumnRange(table, 2, 6);
				mainModel.setMacros(userMacros);
				table.setModel(mainModel);
				layoutConfigMacro();
				sendFlag((byte) 1);

			}
		} else if (ae.getActionCommand().equalsIgnoreCase("ConfigHotkey")) //$NON-NLS-1$
		{
			if (listMode == LIST_SERVER) {
				onModeChanged();
			}
			if (listMode != LIST_HOTKEY) {
				if (editState == 3 || editState == 1) {
					handleCommand(new ActionEvent(this, 0, "Cancel")); //$NON-NLS-1$
				}
				showHotkeyView();
			}
		} else if (ae.getActionCommand().equalsIgnoreCase("ConfigServer")) //$NON-NLS-1$
		{
			// Entering the server view empties otherMacros and sends flag 0. The list stays empty
			// until applyMacroData adds what the server returns. setupColumns shows only columns 2
			// and 4 here.
			currentList = otherMacros;
			if (listMode != LIST_SERVER) {
				if (editState == 3 || editState == 1) {
					handleCommand(new ActionEvent(this, 0, "Cancel")); //$NON-NLS-1$
				}
				listMode = LIST_SERVER;
				mainModel.setNameEditable(true);
				table.setModel(mainModel);
				setupColumns(table);
				otherMacros.clear();
				mainModel.setMacros(otherMacros); // cleared until the server sends its list
				table.setModel(mainModel);
				layoutConfigServer();

				sendFlag((byte) 0);
			}
		} else if (ae.getActionCommand().equalsIgnoreCase("MoveUp")) //$NON-NLS-1$
		{
			// A delta of -1 moves the selected key up one row, and STEP moves it down.
			moveRow(-1);
		} else if (ae.getActionCommand().equalsIgnoreCase("MoveDown")) //$NON-NLS-1$
		{
			moveRow(STEP);
		} else if (ae.getActionCommand().equalsIgnoreCase("PLAY_DIRECT")) //$NON-NLS-1$
		{
			playWithMode(0); 
		} else if (ae.getActionCommand().equalsIgnoreCase("PLAY_WITH_TIME")) //$NON-NLS-1$
		{
			playWithMode(1);
		} else if (ae.getActionCommand().equalsIgnoreCase("PLAY_WITH_KBMS_TIME")) //$NON-NLS-1$
		{
			playWithMode(2);
		} else if (ae.getActionCommand().equalsIgnoreCase("Exit")) { //$NON-NLS-1$
			this.closeWindow();
		} else if (ae.getActionCommand().equalsIgnoreCase("HideWin")) { //$NON-NLS-1$
			// The toolbar's record label follows editState, showing Pause while a recording is
			// running and Record otherwise.
			if (toolBar == null) {
				toolBar = new MacroToolBar(actionListener);
			}
			if (editState == 0) {
				toolBar.recordButton.setText("Record"); //$NON-NLS-1$
			} else {
				toolBar.recordButton.setText("Pause"); //$NON-NLS-1$
			}

			toolBar.setShown(true);
			showWindow(false);
		} else if (ae.getActionCommand().equalsIgnoreCase("Cancel")) //$NON-NLS-1$
		{
			// Returns to the layout of the current view and undoes the capture that is in
			// progress.
			if (listMode == LIST_HOTKEY) {
				layoutIdle();
			} else if (listMode == LIST_USER) {
				layoutConfigMacro();
			} else if (listMode == LIST_SERVER) {
				layoutConfigServer();

			}
			// Restores the keys captured before SetHK or a recording cleared them.
			if (editState == 1) {
				// editState 1 means a recording was running, so the macro keys are restored. Any
				// other state restores the hotkey, which SetHK had cleared.
				selectedMacro.setMackey(backupKeys);
			} else {
				selectedKeys = selectedMacro.getHotkey();
				selectedMacro.setHotkey(backupKeys);
			}
			editState = 0;
			resetRecordBuffer();

			int index = table.getSelectedRow();
			if (index >= 0) {
				mainModel.fireTableRowsUpdated(index, index);
			}

		} else if (ae.getActionCommand().equalsIgnoreCase("Save")) //$NON-NLS-1$
		{
			// In hotkey view the preset state is written through ModeStore before the conflict
			// check. On a conflict, the captured hotkey is cleared and editState stays at 3, so
			// the user can type another one.
			if (listMode == LIST_HOTKEY) {
				ModeStore.save(SettingsRegistry.videoSettings);
			}
			if (manager.hasHotkeyConflict(selectedMacro)) {
				showHotkeyConflict(dialog, selectedMacro);
				selectedKeys.clear();
				table.requestFocus();
				return;
			}
				
			if (listMode == LIST_HOTKEY) {
				layoutIdle();
			} else if (listMode == LIST_USER) {
				layoutConfigMacro();
			} else if (listMode == LIST_SERVER) {
				layoutConfigServer();

			}
			editState = 0;
			resetRecordBuffer();
			
			// Only the user and server views send anything after the commit; a preset hotkey
			// change is only committed locally.
			manager.commit();
			if (listMode == LIST_USER) {
				// send config to server
				sendMacroData(selectedMacro, (byte) 1);

			} else if (listMode == LIST_SERVER) {
				sendMacroData(selectedMacro,(byte) 0);
			}

		} else if (ae.getActionCommand().equalsIgnoreCase("Clear")) //$NON-NLS-1$
		{
			// Empties whichever vector is being captured, the hotkey or the macro keys, and keeps
			// capture going.
			selectedKeys.clear();
			int index = table.getSelectedRow();
			if (index >= 0) {
				mainModel.fireTableRowsUpdated(index, index);
			}

			table.requestFocus();
		} else if (ae.getActionCommand().equalsIgnoreCase("Reset")) //$NON-NLS-1$
		{
			manager.resetPresets();
			mainModel.fireTableDataChanged();
			manager.commit();
		} else if (ae.getActionCommand().equalsIgnoreCase("Edit_Cancel")) //$NON-NLS-1$
		{
			selectedKeys = selectedMacro.getHotkey();
			selectedMacro.setMackey(backupKeys); // restore backup data
			editState = 0;
			resetRecordBuffer();

			table.setModel(mainModel);
			if (listMode == LIST_USER) {
				layoutConfigMacro();
				showColumnRange(table, 2, 6);
			} else if (listMode == LIST_SERVER) {
				layoutConfigServer();
				setupColumns(table);
			}

		} else if (ae.getActionCommand().equalsIgnoreCase("Edit_Save")) //$NON-NLS-1$
		{
			// The edited keys already live in selectedMacro through selectedKeys. The flush adds
			// any raw bytes captured in app mode 2, and the macro is then sent to the server.
			editState = 0;
			flushRecordBuffer();

			table.setModel(mainModel);
			if (listMode == LIST_USER) {

				layoutConfigMacro(); // recorded user macro
				showColumnRange(table, 2, 6);
				sendMacroData(selectedMacro, (byte) 1);
			} else if (listMode == LIST_SERVER) {

				layoutConfigServer();
				setupColumns(table);
				sendMacroData(selectedMacro,(byte) 0);
			}

		} else if (ae.getActionCommand().equalsIgnoreCase("Edit_Record")) //$NON-NLS-1$
		{
			// Resumes capture in the editor. Resetting lastKeyTime keeps the pause out of the
			// first new key's delay.
			editState = 1; // editing state=1
			layoutRecording(); // change layout
			lastKeyTime = System.currentTimeMillis();
			VirtualKeyboard.refresh();

		} else if (ae.getActionCommand().equalsIgnoreCase("Edit_Pause")) //$NON-NLS-1$
		{
			editState = 0; // editing state=0
			layoutPaused(); // change layout

		}

	}

	private void onModeChanged()
	{
	}

	/**
	 * Stops any capture, re-enables macros and hides the dialog. If the user or server view was
	 * open, the radio and view switch back to hotkeys, so the dialog reopens there.
	 */
	final void closeWindow() {
		editState = 0;
		resetRecordBuffer();
		manager.setEnabled(true);
		onModeChanged();
		dialog.setVisible(false);
		if (systemMacrosRadio.isSelected() || userMacrosRadio.isSelected()) {
			hotkeysRadio.setSelected(true);
			this.handleCommand(new ActionEvent(hotkeysRadio,
					ActionEvent.ACTION_PERFORMED, "ConfigHotkey")); //$NON-NLS-1$

		}
		VirtualKeyboard.refresh();
	}

	/**
	 * Handles commands from the floating toolbar. RecordControl toggles on the button's current
	 * label, switching between recording (editState 1) and paused (editState 0).
	 */
	void handleAction(ActionEvent ae) {
		if (ae.getActionCommand().equalsIgnoreCase("RecordControl")) //$NON-NLS-1$
		{
			JButton buttonSource = (JButton) ae.getSource();
			if (buttonSource.getText().equalsIgnoreCase("Record")) //$NON-NLS-1$
			{
				buttonSource.setText("Pause"); //$NON-NLS-1$
				layoutRecording();
				editState = 1;
				lastKeyTime = System.currentTimeMillis();
	
			} else {
				buttonSource.setText("Record"); //$NON-NLS-1$
				layoutPaused();
				editState = 0;
			}
		} else if (ae.getActionCommand().equalsIgnoreCase("Done")) //$NON-NLS-1$
		{
			// Finishing from the toolbar adds any raw bytes, restores the list view and shows the
			// dialog. Only the user view commits here; sendPendingRecord then sends selectedMacro
			// to the server.
			editState = 0; // editing state=0
			flushRecordBuffer();
			
			toolBar.setShown(false);
			table.setModel(mainModel);
			if (listMode == LIST_USER) {
				showColumnRange(table, 2, 6);
				manager.commit();
				layoutConfigMacro(); // recorded user macro
			} else if (listMode == LIST_SERVER) {

				setupColumns(table);
				layoutConfigServer();

			}

			showWindow(true);
			manager.setEnabled(true);
			sendPendingRecord();
		} else if (ae.getActionCommand().equalsIgnoreCase("Cancel")) //$NON-NLS-1$
		{
			// Abandons the toolbar recording by putting the backup vector back in place as the
			// macro's key list, then shows the dialog again.
			editState = 0;
			resetRecordBuffer();
			table.setModel(mainModel);
			if (listMode == LIST_USER) {

				showColumnRange(table, 2, 6);

			} else if (listMode == LIST_SERVER) {

				setupColumns(table);
			}
			selectedMacro.macrokey = backupKeys;
			toolBar.setShown(false);
			showWindow(true);
			manager.setEnabled(true);

		} else if (ae.getActionCommand().equalsIgnoreCase("Show")) //$NON-NLS-1$
		{
			// The paused state is read first because Edit_Record sets editState to 1. The macro is
			// then opened in the editor and, if it was paused, Edit_Pause returns it to the paused
			// state.
			boolean paused = (editState == 0);
			handleCommand(new ActionEvent(this, 0, "EditList")); //$NON-NLS-1$
			handleCommand(new ActionEvent(this, 0, "Edit_Record")); //$NON-NLS-1$
			if (paused) {
				handleCommand(new ActionEvent(this, 0, "Edit_Pause")); //$NON-NLS-1$
			}

			toolBar.setShown(false);
			showWindow(true);
		}
	}

	/**
	 * On the first show, builds a non-modal JDialog owned by the main component's root window when
	 * that window is a Frame, and later shows just resume it. The default position is parent width
	 * minus 480 and height minus 500, less the parent's x and y, clamped at 0. A 1024x768 parent
	 * at (0, 0) gives (544, 268). Hiding stores the location for the next build.
	 */
	public void showWindow(boolean show) {
		if (show) {
			if (dialog != null) // dialog already created
			{
				dialogWasVisible = true;
				resumeDialog();
				return;
			}
			Frame frame = null;
			Component root;

			root = SwingUtilities.getRoot(AppState.mainComponent);
			if (root instanceof Frame) {
				frame = (Frame) SwingUtilities.getRoot(AppState.mainComponent);
			}
			parentFrame = frame;
			dialog = new JDialog(frame, "Macros", false); //$NON-NLS-1$
			// The close button does nothing by itself; closing is left to the window listener
			// added below.
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			contentPanel = new JPanel();

			dialog.getContentPane().add(contentPanel);
			dialog.setResizable(false);

			dialog.setSize(480, 390);

			if (dialogLocation == null) {

				Rectangle parentBounds = (AppState.mainComponent).getParent()
						.getBounds();
				int nDelX = parentBounds.width - 460 - parentBounds.x - 20;
				int nDelY = parentBounds.height - 420 - parentBounds.y - 80;
				nDelX = (nDelX < 0) ? 0 : nDelX; // keep on screen
				nDelY = (nDelY < 0) ? 0 : nDelY;
				dialogLocation = new Point(nDelX, nDelY);
			}
			dialog.setLocation(dialogLocation);

			dialog.addWindowListener(new MacroFrameWindowAdapter(this));

			addComponents();

			dialog.setVisible(true);

		} else {
			if (dialog != null) {
				dialogLocation = dialog.getLocation();
				dialog.setVisible(false);
			}

		}

	}

	public boolean isOpen() {
		if (dialog == null) {
			return false;
		}
		return dialog.isVisible();
	}

	public void closeIfOpen() {
		if (dialog != null)
			closeWindow();
	}

	/**
	 * Returns default values when the dialog was never built. nSearchIdx is 1 for search by key,
	 * and nTblIdx is 1 when the user macro view is selected.
	 */
	public MacroUIData getUIData() {
		MacroUIData data = new MacroUIData();
		if (dialog != null) {
			data.x = dialog.getX();
			data.y = dialog.getY();
			data.visible = dialog.isVisible();
			data.nSearchIdx = 0;
			if (byKeyRadio.isSelected())
				data.nSearchIdx = 1;
			data.nTblIdx = 0;
			if (userMacrosRadio.isSelected())
				data.nTblIdx = 1;
		}

		return data; // also contains search and table selection
	}

	/**
	 * The location is applied both before and after showWindow because showWindow may build the
	 * dialog at its default position. The radios are then clicked so their action commands run and
	 * the chosen view is actually loaded.
	 */
	public void restoreState(MacroUIData data) {
		if (data == null)
			return;
		if (dialog != null)
			dialog.setLocation(data.x, data.y);
		this.showWindow(data.visible);
		if (dialog != null) {
			dialog.setLocation(data.x, data.y);
			if (data.nSearchIdx == 0)
				byNameRadio.setSelected(true);
			else
				byKeyRadio.setSelected(true);
			showHotkeyView();
			hotkeysRadio.doClick();
			if (data.nTblIdx == 1)
				userMacrosRadio.doClick();
		}
	}

	/**
	 * Refetches only the user and preset lists; otherMacros and the table model are left as they
	 * are.
	 */
	public void reloadLists() {
		userMacros = manager.getUserMacros();
		presetMacros = manager.getPresetMacros();
	}

	/**
	 * Called before and after a screen mode change. The dialog is hidden with its visibility
	 * remembered, and afterChange either restores it or rebuilds it under a new parent frame.
	 */
	public static void beforeScreenModeChange() {
		if (instance == null)
			return;
		instance.suspendDialog();
		if (instance.toolBar != null)
			instance.toolBar.hide();

	}

	public static void afterScreenModeChange() {
		if (instance == null)
			return;
		instance.resumeDialog();
		if (instance.toolBar != null)
			instance.toolBar.show();
	}

	private void suspendDialog() {
		Component root;

		root = SwingUtilities.getRoot(AppState.mainComponent);
		if (root instanceof Frame) {
			if (dialog == null)
				return; // no pending dialog
			dialogWasVisible = dialog.isVisible();
			dialog.setVisible(false);
		}
	}

	/**
	 * If the root frame is the same one, the remembered visibility is restored. If the frame
	 * changed and the dialog was showing, a new JDialog is built under the new frame that reuses
	 * the content panel, bounds and window listeners, and the old dialog is disposed.
	 */
	private void resumeDialog() {
		Component root;

		root = SwingUtilities.getRoot(AppState.mainComponent);
		if (root instanceof Frame) {
			Frame frame = (Frame) root;
			if (dialog == null)
				return; // no pending dialog to restore
			if (frame == parentFrame) {
				dialog.setVisible(dialogWasVisible);
				return;
			}

			if (!dialogWasVisible)
				return; // dialog was closed before suspension, do nothing!

			// parent frame changed, we need to recreate a new jdialog

			WindowListener[] listeners = dialog.getWindowListeners();
			Rectangle rect = dialog.getBounds();
			dialog.setVisible(false);
			dialog.dispose();
			JDialog newDialog = new JDialog(frame, "On-screen Keyboard", false); //$NON-NLS-1$
			newDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			newDialog.getContentPane().add(
					contentPanel);

			newDialog.setBounds(rect);
			 for (int i = 0;i<listeners.length;i++){
				  newDialog.addWindowListener(listeners[i]); 
				 }

			newDialog.setResizable(false);
			newDialog.setVisible(true);
			dialog = newDialog;
			parentFrame = frame;
			newDialog.transferFocus();
			VirtualKeyboard.refresh();

		}

	}

	/**
	 * Replaces every table column with one per MacroTableModel.COLUMNS entry, with model index i,
	 * for the key editor view.
	 */
	public void rebuildColumns() {
		int i;
		for (i = table.getColumnModel().getColumnCount(); i > 0; i--) {
			table.removeColumn(table.getColumnModel().getColumn(i - 1));
		}

		for (i = 0; i < MacroTableModel.COLUMNS.length; i++) {
			TableColumn col = new TableColumn(i, MacroTableModel.COLUMNS[i].width);
			table.addColumn(col);
		}
	}

	/**
	 * Sets up absolute bounds and command bindings once. Buttons that share bounds, such as pause,
	 * add and continue at (370, 109), take turns: each layout method makes only one of them
	 * visible.
	 */
	void initLayout() {
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoCreateColumnsFromModel(false); // not adapt to the new
														// mode
		table.setModel(mainModel);
		showColumnRange(table, 1, 4);

		JTableHeader header = table.getTableHeader();
		header.setUpdateTableInRealTime(false);

		listScroll.setSize(550, 150);

		listScroll.getViewport().add(table);
		listScroll.setBounds(10, 45, 350, 260);

		{
			JMenuItem mi = new JMenuItem("Play Without wait"); //$NON-NLS-1$
			mi.addActionListener(commandListener);
			mi.setActionCommand("PLAY_DIRECT"); //$NON-NLS-1$
			playMenu.add(mi);
			mi = new JMenuItem("Play With Time Control"); //$NON-NLS-1$
			mi.addActionListener(commandListener);
			mi.setActionCommand("PLAY_WITH_TIME"); //$NON-NLS-1$
			playMenu.add(mi);
		}

		DefaultListSelectionModel dls = new DefaultListSelectionModel();
		dls.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dls.setLeadAnchorNotificationEnabled(false);

		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.tableScroll.setVisible(true);

		tableScroll.setVisible(true);

		exportButton.setToolTipText("Export a Macro"); //$NON-NLS-1$
		statusLabel.setText("");

		// radio button config
		ButtonGroup bg = new ButtonGroup();
		bg.add(byNameRadio);
		bg.add(byKeyRadio);

		bg = new ButtonGroup();
		bg.add(hotkeysRadio);
		bg.add(userMacrosRadio);
		bg.add(systemMacrosRadio);
		moveUpButton.setMargin(new Insets(0, 0, 0, 0));
		recordButton.setMargin(new Insets(0, 0, 0, 0));
		playOptButton.setMargin(new Insets(0, 0, 0, 0));

		playButton.setMargin(new Insets(0, 0, 0, 0));

		removeButton.setMargin(new Insets(0, 0, 0, 0));
		insertButton.setMargin(new Insets(0, 0, 0, 0));
		continueButton.setMargin(new Insets(0, 0, 0, 0));
		hideWindowButton.setMargin(new Insets(0, 0, 0, 0));
		pauseButton.setMargin(new Insets(0, 0, 0, 0));
		stopButton.setMargin(new Insets(0, 0, 0, 0));
		setHotkeyButton.setMargin(new Insets(0, 0, 0, 0));

		// These are Clear's default bounds; layoutHotkeySet later moves it to (370, 269).
		clearButton.setBounds(370, 237, 90, 25);
		clearButton.setMargin(new Insets(0, 0, 0, 0));
		cancelButton.setMargin(new Insets(0, 0, 0, 0));
		moveDownButton.setMargin(new Insets(0, 0, 0, 0));

		// config radiobutton

		hotkeysRadio.setBounds(20, 20, 90, 25);
		userMacrosRadio.setBounds(120, 20, 120, 25);
		systemMacrosRadio.setBounds(240, 20, 120, 25);
		// end of radiobuttons
		statusLabel.setBounds(380, 20, 200, 25);
		searchLabel.setBounds(10, 305, 100, 25);
		byNameRadio.setBounds(110, 305, 100, 25);
		byKeyRadio.setBounds(210, 305, 100, 25);
		searchField.setBounds(10, 332, 256, 25);
		searchButton.setBounds(270, 332, 90, 25);
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		exitButton.setMargin(new Insets(0, 0, 0, 0));

		playButton.setBounds(370, 45, 70, 25);
		playOptButton.setBounds(440, 45, 20, 25);

		recordButton.setBounds(370, 77, 90, 25);
		stopButton.setBounds(370, 77, 90, 25);

		pauseButton.setBounds(370, 109, 90, 25);
		addButton.setBounds(370, 109, 90, 25);
		continueButton.setBounds(370, 109, 90, 25);

		deleteButton.setBounds(370, 141, 90, 25);
		editButton.setBounds(370, 173, 90, 25);
		resetButton.setBounds(370, 173, 90, 25);
		saveButton.setBounds(370, 173, 90, 25);
		cancelButton.setBounds(370, 205, 90, 25);
		setHotkeyButton.setBounds(370, 205, 90, 25);
		importButton.setBounds(370, 237, 90, 25);
		exportButton.setBounds(370, 269, 90, 25);
		moveUpButton.setBounds(370, 237, 90, 25);
		moveDownButton.setBounds(370, 269, 90, 25);
		hideWindowButton.setBounds(370, 141, 90, 25);
		exitButton.setBounds(370, 332, 90, 25);

		// The starting layout matches the hotkey view that the constructor shows.
		layoutIdle();
		table.getTableHeader().addMouseListener(
				new MacroFrameTableMouseAdapter(this));

		userMacrosRadio.addActionListener(commandListener);
		userMacrosRadio.setActionCommand("ConfigMacro"); //$NON-NLS-1$
		hotkeysRadio.addActionListener(commandListener);
		hotkeysRadio.setActionCommand("ConfigHotkey"); //$NON-NLS-1$
		systemMacrosRadio.addActionListener(commandListener);
		systemMacrosRadio.setActionCommand("ConfigServer"); //$NON-NLS-1$
		moveUpButton.addActionListener(commandListener);
		moveUpButton.setActionCommand("MoveUp"); //$NON-NLS-1$

		moveDownButton.addActionListener(commandListener);
		moveDownButton.setActionCommand("MoveDown"); //$NON-NLS-1$
		playOptButton.addActionListener(commandListener);
		playOptButton.setActionCommand("PlayOpt"); //$NON-NLS-1$
		playButton.addActionListener(commandListener);
		playButton.setActionCommand("Play"); //$NON-NLS-1$
		addButton.addActionListener(commandListener);
		addButton.setActionCommand("Addlist"); //$NON-NLS-1$
		deleteButton.addActionListener(commandListener);
		deleteButton.setActionCommand("DeleteList"); //$NON-NLS-1$
		recordButton.addActionListener(commandListener);
		recordButton.setActionCommand("Record"); //$NON-NLS-1$
		editButton.addActionListener(commandListener);
		editButton.setActionCommand("EditList"); //$NON-NLS-1$
		setHotkeyButton.addActionListener(commandListener);
		setHotkeyButton.setActionCommand("SetHK"); //$NON-NLS-1$
		importButton.addActionListener(commandListener);
		importButton.setActionCommand("ImportList"); //$NON-NLS-1$
		exportButton.addActionListener(commandListener);
		exportButton.setActionCommand("ExportList"); //$NON-NLS-1$
		searchButton.addActionListener(commandListener);
		searchButton.setActionCommand("SearchList"); //$NON-NLS-1$
		exitButton.addActionListener(commandListener);
		exitButton.setActionCommand("Exit"); //$NON-NLS-1$
		cancelButton.addActionListener(commandListener);
		cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
		saveButton.addActionListener(commandListener);
		saveButton.setActionCommand("Save"); //$NON-NLS-1$
		clearButton.addActionListener(commandListener);
		clearButton.setActionCommand("Clear"); //$NON-NLS-1$
		resetButton.addActionListener(commandListener);
		resetButton.setActionCommand("Reset"); //$NON-NLS-1$

		hideWindowButton.addActionListener(commandListener);
		hideWindowButton.setActionCommand("HideWin"); //$NON-NLS-1$
		pauseButton.addActionListener(commandListener);
		pauseButton.setActionCommand("Edit_Pause"); //$NON-NLS-1$
		continueButton.addActionListener(commandListener);
		continueButton.setActionCommand("Edit_Record"); //$NON-NLS-1$
		stopButton.addActionListener(commandListener);
		stopButton.setActionCommand("Edit_Save"); //$NON-NLS-1$

	}

	/**
	 * With a null layout, the bounds set in initLayout decide each component's position.
	 * showWindow calls this once, when it builds the dialog.
	 */
	public void addComponents() {
		contentPanel.setFocusable(true);
		contentPanel.setLayout(null);
		contentPanel.add(listScroll);

		contentPanel.add(playButton);
		contentPanel.add(playOptButton);
		contentPanel.add(saveButton);
		contentPanel.add(cancelButton);
		contentPanel.add(moveUpButton);
		contentPanel.add(moveDownButton);
		contentPanel.add(continueButton);
		contentPanel.add(insertButton);
		contentPanel.add(removeButton);
		contentPanel.add(recordButton);
		contentPanel.add(addButton);
		contentPanel.add(deleteButton);
		contentPanel.add(resetButton);
		contentPanel.add(editButton);
		contentPanel.add(setHotkeyButton);
		contentPanel.add(importButton);
		contentPanel.add(exportButton);
		contentPanel.add(stopButton);
		contentPanel.add(pauseButton);
		contentPanel.add(hideWindowButton);
		contentPanel.add(clearButton);

		contentPanel.add(statusLabel);
		contentPanel.add(searchLabel);
		contentPanel.add(hotkeysRadio);
		contentPanel.add(userMacrosRadio);
		contentPanel.add(systemMacrosRadio);
		contentPanel.add(byNameRadio);
		contentPanel.add(byKeyRadio);
		contentPanel.add(searchField);
		contentPanel.add(searchButton);
		contentPanel.add(exitButton);

	}

	/**
	 * Reads the file that exportMacros writes, in big-endian ints. The file holds the version,
	 * which must be 1, the magic value, a count, and then for each macro its state, the UTF-16
	 * name, the encoded hotkey, the encoded keys and one delay per key. A trailing checksum
	 * follows. The same checksum is recomputed over everything after the magic value, and the
	 * macros are offered in MacroSelectDialog only if the two match.
	 */
	public void importMacros() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Importing Macros"); //$NON-NLS-1$
		chooser.addChoosableFileFilter(new MacroFileFilter(this));

		if (chooser.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			try {
				FileInputStream fis = new FileInputStream(file);
				int version = readInt(fis);
				boolean merge = (version == 1);
				if (!merge) {
					JOptionPane.showMessageDialog(parentFrame, "File format error", //$NON-NLS-1$
							"error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					fis.close();
					return;
				}
				{
					int magic = readInt(fis);
					if (magic != FILE_MAGIC) {
						JOptionPane.showMessageDialog(parentFrame, "File format error", //$NON-NLS-1$
								"error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						fis.close();
						return;
					}
				}
				String name;
				Vector macroKey;
				Vector list = new Vector();
				int size = readInt(fis);
				int i;
				int checksum = 0;
				byte[] data = new byte[10240];
				KbMsData t;

				for (i = 0; i < size; i++) {
					int state = readInt(fis);
					checksum = checksumInt(state, checksum);

					int nameLen = readInt(fis);
					checksum = checksumInt(nameLen, checksum);
					// The shared buffer grows whenever a length read from the file exceeds it; its
					// starting size is 10240 bytes.
					if (nameLen > data.length) {
						data = new byte[nameLen + 1];
					}

					fis.read(data, 0, nameLen);
					checksum = checksumBytes(data, 0, nameLen, checksum);
					// Decoding uses UTF-16, the same charset export uses with getBytes, so the
					// byte-order mark written there is read back correctly.
					name = new String(data, 0, nameLen, "UTF-16"); //$NON-NLS-1$
					MacroData mac = new MacroData(name);
					int htkDataLen = readInt(fis);
					checksum = checksumInt(htkDataLen, checksum);
					if (htkDataLen > data.length) {
						data = new byte[htkDataLen + 1];
					}
					
					fis.read(data, 0, htkDataLen);
					checksum = checksumBytes(data, 0, htkDataLen, checksum);
					MacroManager.decodeKeys(mac.getHotkey(), data, 0, htkDataLen);
					mac.state = state;
					int macDataLen = readInt(fis);
					checksum = checksumInt(macDataLen, checksum);
					if (macDataLen > data.length) {
						data = new byte[macDataLen + 1];
					}
					
					fis.read(data, 0, macDataLen);
					checksum = checksumBytes(data, 0, macDataLen, checksum);
					macroKey = mac.getMacrokey();
					MacroManager.decodeKeys(macroKey, data, 0, macDataLen);

					int key_count = readInt(fis);
					checksum = checksumInt(key_count, checksum);
					int j;
					// Delays are matched by position to the keys decodeKeys just produced, so
					// key_count is expected not to exceed that number.
					for (j = 0; j < key_count; j++) {
						t = (KbMsData) macroKey.get(j);
						int nnn = readInt(fis);
						t.delay = nnn;
						checksum = checksumInt(nnn, checksum);
					}
					list.add(mac);
				}
				int check_version = readInt(fis);

				// check_version holds the stored checksum, not a version number.
				if (check_version == checksum) {
					MacroSelectDialog msd = new MacroSelectDialog(dialog);
					msd.setTitle("Import Macro");
					msd.setMacros(list);
					msd.setSize(dialog.getSize());
					msd.setLocationRelativeTo(parentFrame);
					msd.setVisible(true);
					// After the selection dialog closes, column 1 is renamed and the table is
					// refreshed to show what was imported.
					this.mainModel.setColumnName(1, "Enable");
					mainModel.fireTableDataChanged();

				} else {
					JOptionPane.showMessageDialog(parentFrame, "File format error", //$NON-NLS-1$
							"error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					fis.close();
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return;
		}

	}

	// implementation of additive check sum
	int checksumInt(int nnn, int checksum) {
		// Adds the four bytes of the int as unsigned values. 0x01020304 adds 4+3+2+1 = 10, and -1
		// adds 4 × 255 = 1020.
		checksum += (nnn & 0xFF);
		checksum += ((nnn >> 8) & 0xFF);
		checksum += ((nnn >> 16) & 0xFF);
		checksum += ((nnn >> 24) & 0xFF);
		return checksum;
	}

	/**
	 * Bytes are masked to 0 to 255, so a byte of -1 adds 255 and not -1.
	 */
	int checksumBytes(byte[] bytes, int start, int length, int checksum) {
		for (int i = 0; i < length; i++) {
			int b = bytes[start + i];
			checksum += b & 0xFF;
		}
		return checksum;
	}

	/**
	 * Writes the most significant byte first. 258 is written as 00 00 01 02.
	 */
	void writeInt(FileOutputStream fos, int nnn) throws IOException {
		fos.write((nnn >> 24) & 0xFF);
		fos.write((nnn >> 16) & 0xFF);
		fos.write((nnn >> 8) & 0xFF);
		fos.write((nnn >> 0) & 0xFF);
	}

	int readInt(FileInputStream fis) throws IOException {

		// Reassembles four bytes, most significant first. At end of stream read() returns -1,
		// which the mask turns into 0xFF.
		return (fis.read() & 0xFF) << 24 | (fis.read() & 0xFF) << 16
				| (fis.read() & 0xFF) << 8 | (fis.read() & 0xFF);

	}

	// Export the user macros to a chosen file
	// header: version, magic
	// macrocount
	// for each macro
	// state, namelen and bytes, hotkey bytes, macrokey bytes, key count and delays
	// checksum
	public void exportMacros() {
		File file;
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Saving Macro"); //$NON-NLS-1$
		chooser.addChoosableFileFilter(new MacroFileFilter(this));
		if (chooser.showSaveDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			// option stays 0, which equals JOptionPane.YES_OPTION, when the file is new, so
			// writing goes ahead. Choosing No or closing the prompt skips the export.
			int option = 0;
			if (file.exists()) {
				Object[] options = { "Yes", "No" }; //$NON-NLS-1$ //$NON-NLS-2$

				option = JOptionPane.showOptionDialog(
						dialog,
						file.toString() + " already exits.\n Do you want to replace it?", "Confirm", //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, options, options[1]);
			}
			if (option == JOptionPane.YES_OPTION) {
				FileOutputStream fos = null;

				// The .mcr suffix is added after the overwrite prompt, which checked the name
				// exactly as chosen.
				if (!file.getName().endsWith(".mcr")) //$NON-NLS-1$
				{
					file = new File(file + ".mcr"); //$NON-NLS-1$
				}
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try {
					// Only userMacros are exported, whichever view is open.
					Vector list = userMacros;
					MacroData mac;
					Vector macroKey;
					Vector hotkey;
					KbMsData t;
					int checksum = 0;
					int version = 1;
					int nnn;
					fos = new FileOutputStream(file);
					writeInt(fos, version);
					writeInt(fos, FILE_MAGIC);
					int size = list.size();
					
					writeInt(fos, size); // a list to export
					byte[] data = new byte[10240];
					int i;
					byte[] bytes;
					for (i = 0; i < size; i++) {

						mac = (MacroData) list.get(i);
						writeInt(fos, mac.state);
						checksum = checksumInt(mac.state, checksum);
						bytes = mac.getName().getBytes("UTF-16"); //$NON-NLS-1$
						nnn = bytes.length;
						writeInt(fos, nnn); // name length bytes
						checksum = checksumInt(nnn, checksum);
						fos.write(bytes); // string bytes
						checksum = checksumBytes(bytes, 0, nnn, checksum);
						hotkey = mac.getHotkey();
						// The buffer is grown to 5 bytes per key before encoding. encodeKeys
						// returns the number of bytes it actually wrote, and that number is what
						// gets stored.
						int length = hotkey.size() * 5;
						if (length > data.length) {
							data = new byte[length + 1];
						}
						length = manager.encodeKeys(hotkey, data, 0);
						writeInt(fos, length);
						checksum = checksumInt(length, checksum);
						fos.write(data, 0, length);
						checksum = checksumBytes(data, 0, length, checksum);
						macroKey = mac.getMacrokey();
						length = macroKey.size() * 5;
						if (length > data.length) {
							data = new byte[length + 1];
						}
						length = manager.encodeKeys(macroKey, data, 0);
						
						writeInt(fos, length);
						checksum = checksumInt(length, checksum);
						fos.write(data, 0, length);
						checksum = checksumBytes(data, 0, length, checksum);

						int j;
						int key_count = macroKey.size();
						writeInt(fos, key_count);
						checksum = checksumInt(key_count, checksum);
						for (j = 0; j < key_count; j++) {
							t = (KbMsData) macroKey.get(j);
							nnn = t.delay;
							writeInt(fos, nnn);
							checksum = checksumInt(nnn, checksum);
						}
					}
					writeInt(fos, checksum);
					fos.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Shows the main button set with everything disabled except Set Hotkey, and hides the editing
	 * buttons.
	 */
	public void layoutPlayView() {

		if (messageCount > 0)
		{
			statusLabel.setText("");
		}
		messageCount = 0;
		playButton.setVisible(true);
		playOptButton.setVisible(true);
		recordButton.setVisible(true);
		addButton.setVisible(true);
		deleteButton.setVisible(true);
		editButton.setVisible(true);
		setHotkeyButton.setVisible(true);
		importButton.setVisible(true);
		exportButton.setVisible(true);

		playButton.setEnabled(false);
		playOptButton.setEnabled(false);
		recordButton.setEnabled(false);
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
		editButton.setEnabled(false);
		setHotkeyButton.setEnabled(true);
		importButton.setEnabled(false);
		exportButton.setEnabled(false);

		stopButton.setVisible(false);
		pauseButton.setVisible(false);
		hideWindowButton.setVisible(false);
		cancelButton.setVisible(false);
		saveButton.setVisible(false);

		moveUpButton.setVisible(false);
		moveDownButton.setVisible(false);
		removeButton.setVisible(false);
		continueButton.setVisible(false);
		clearButton.setVisible(false);
		resetButton.setVisible(false);

	}

	/**
	 * Hides Set Hotkey, Import and Export and puts Save, Cancel and Clear in their slots at y =
	 * 205, 237 and 269 for hotkey capture.
	 */
	public void layoutHotkeySet() {
		messageCount = 0;
		playButton.setVisible(true);
		playOptButton.setVisible(true);
		recordButton.setVisible(true);
		addButton.setVisible(true);
		deleteButton.setVisible(true);
		editButton.setVisible(true);
		setHotkeyButton.setVisible(false);
		importButton.setVisible(false);
		exportButton.setVisible(false);

		playButton.setEnabled(false);
		playOptButton.setEnabled(false);
		recordButton.setEnabled(false);
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
		editButton.setEnabled(false);

		resetButton.setVisible(false);

		saveButton.setLocation(370, 205);
		cancelButton.setLocation(370, 237);
		clearButton.setLocation(370, 269);

		cancelButton.setVisible(true);
		saveButton.setVisible(true);
		clearButton.setVisible(true);

		statusLabel.setText("Set HotKey....");

	}

	public void layoutIdle() {
		// The command resets below are needed because layoutEdit rebinds Save, Cancel and Record
		// to their Edit_ commands. In the preset view only Set Hotkey is enabled and the search
		// controls are disabled.
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		messageCount = 0;
		saveButton.setActionCommand("Save"); //$NON-NLS-1$
		cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
		recordButton.setActionCommand("Record"); //$NON-NLS-1$
		
		playButton.setVisible(true);
		playOptButton.setVisible(true);
		recordButton.setVisible(true);
		addButton.setVisible(true);
		deleteButton.setVisible(true);
		editButton.setVisible(true);
		setHotkeyButton.setVisible(true);
		importButton.setVisible(true);
		exportButton.setVisible(true);

		playButton.setEnabled(false);
		playOptButton.setEnabled(false);
		recordButton.setEnabled(false);
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
		editButton.setEnabled(false);
		setHotkeyButton.setEnabled(true);
		importButton.setEnabled(false);
		exportButton.setEnabled(false);

		stopButton.setVisible(false);
		pauseButton.setVisible(false);
		hideWindowButton.setVisible(false);
		cancelButton.setVisible(false);
		saveButton.setVisible(false);

		moveUpButton.setVisible(false);
		moveDownButton.setVisible(false);
		insertButton.setVisible(false);
		removeButton.setVisible(false);
		continueButton.setVisible(false);

		resetButton.setVisible(true);

		searchButton.setEnabled(false);
		byNameRadio.setEnabled(false);
		byKeyRadio.setEnabled(false);
		searchLabel.setEnabled(false);
		searchField.setEnabled(false);
		statusLabel.setText("");

	}

	public void layoutConfigMacro() {
		// Multiple selection is turned on here so deleteSelectedRows can remove several macros at
		// once. Every main button and search control is enabled.
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);;
		if (messageCount > 0) {

		}
		messageCount = 0;
		saveButton.setActionCommand("Save"); //$NON-NLS-1$
		cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
		recordButton.setActionCommand("Record"); //$NON-NLS-1$
		cancelButton.setLocation(370, 150);

		statusLabel.setText("");
		playButton.setVisible(true);
		playOptButton.setVisible(true);
		recordButton.setVisible(true);
		addButton.setVisible(true);
		deleteButton.setVisible(true);
		editButton.setVisible(true);
		setHotkeyButton.setVisible(true);
		importButton.setVisible(true);
		exportButton.setVisible(true);

		playButton.setEnabled(true);
		playOptButton.setEnabled(true);
		recordButton.setEnabled(true);
		addButton.setEnabled(true);
		deleteButton.setEnabled(true);
		editButton.setEnabled(true);
		setHotkeyButton.setEnabled(true);
		importButton.setEnabled(true);
		exportButton.setEnabled(true);

		stopButton.setVisible(false);
		pauseButton.setVisible(false);
		hideWindowButton.setVisible(false);
		cancelButton.setVisible(false);
		saveButton.setVisible(false);

		moveUpButton.setVisible(false);
		moveDownButton.setVisible(false);
		removeButton.setVisible(false);
		continueButton.setVisible(false);
		clearButton.setVisible(false);
		resetButton.setVisible(false);

		searchButton.setEnabled(true);
		byNameRadio.setEnabled(true);
		byKeyRadio.setEnabled(true);
		searchLabel.setEnabled(true);
		searchField.setEnabled(true);

	}

	public void layoutConfigServer() {
		// Starts from the user layout, then hides Play, Set Hotkey, Import and Export, which do
		// not apply to server macros.
		layoutConfigMacro();

		playButton.setVisible(false);
		playOptButton.setVisible(false);
		recordButton.setVisible(true);
		addButton.setVisible(true);
		deleteButton.setVisible(true);
		editButton.setVisible(true);
		setHotkeyButton.setVisible(false);
		importButton.setVisible(false);
		exportButton.setVisible(false);

		recordButton.setEnabled(true);
		addButton.setEnabled(true);
		deleteButton.setEnabled(true);
		editButton.setEnabled(true);

		stopButton.setVisible(false);
		pauseButton.setVisible(false);
		hideWindowButton.setVisible(false);
		cancelButton.setVisible(false);
		saveButton.setVisible(false);

		moveUpButton.setVisible(false);
		moveDownButton.setVisible(false);
		removeButton.setVisible(false);
		continueButton.setVisible(false);
		clearButton.setVisible(false);
		resetButton.setVisible(false);

		searchButton.setEnabled(true);
		byNameRadio.setEnabled(true);
		byKeyRadio.setEnabled(true);
		searchLabel.setEnabled(true);
		searchField.setEnabled(true);

	}

	/**
	 * Stop and Pause take the Record and Add slots, and Cancel moves to (370, 141) while keys are
	 * captured.
	 */
	public void layoutRecording() {
		messageCount = 0;

		cancelButton.setLocation(370, 141);
		playButton.setEnabled(false);
		playOptButton.setEnabled(false);
		recordButton.setVisible(false);
		addButton.setVisible(false);
		deleteButton.setVisible(false);
		editButton.setVisible(false);
		setHotkeyButton.setEnabled(false);
		importButton.setEnabled(false);
		exportButton.setEnabled(false);

		stopButton.setVisible(true);
		pauseButton.setVisible(true);

		hideWindowButton.setVisible(false);
		cancelButton.setVisible(true);
		saveButton.setVisible(false);

		moveUpButton.setVisible(false);
		moveDownButton.setVisible(false);
		insertButton.setVisible(false);
		removeButton.setVisible(false);
		continueButton.setVisible(false);
		clearButton.setVisible(false);

		statusLabel.setText("Recording ......");

	}

	/**
	 * Rebinding Save, Cancel and Record sends them to the Edit_Save, Edit_Cancel and Edit_Record
	 * branches while the key editor is open.
	 */
	void layoutEdit() {
		saveButton.setActionCommand("Edit_Save"); //$NON-NLS-1$
		cancelButton.setActionCommand("Edit_Cancel"); //$NON-NLS-1$
		recordButton.setActionCommand("Edit_Record"); //$NON-NLS-1$

		playButton.setEnabled(false);
		playOptButton.setEnabled(false);
		recordButton.setVisible(true);
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
		saveButton.setLocation(370, 173);
		cancelButton.setLocation(370, 205);

		editButton.setVisible(false);
		setHotkeyButton.setVisible(false);
		importButton.setVisible(false);
		exportButton.setVisible(false);
		resetButton.setVisible(false);

		stopButton.setVisible(true);
		pauseButton.setVisible(true);

		hideWindowButton.setVisible(false);
		cancelButton.setVisible(true);
		saveButton.setVisible(true);

		moveUpButton.setVisible(true);
		moveDownButton.setVisible(true);
		removeButton.setVisible(true);
		insertButton.setVisible(true);
		continueButton.setVisible(false);
		clearButton.setVisible(false);
		saveButton.setVisible(true);

	}

	/**
	 * Also sets editState to 0 itself, so capture stops even when called directly. Continue takes
	 * Pause's slot.
	 */
	public void layoutPaused() {
		messageCount = 0;
		statusLabel.setText("Recording Paused......");
		editState = 0;

		cancelButton.setLocation(370, 173);

		playButton.setEnabled(true);
		playOptButton.setEnabled(true);
		playButton.setEnabled(false);
		playOptButton.setEnabled(false);
		recordButton.setVisible(false);
		addButton.setVisible(false);
		deleteButton.setVisible(false);
		editButton.setVisible(false);
		setHotkeyButton.setEnabled(false);
		importButton.setEnabled(false);
		exportButton.setEnabled(false);

		stopButton.setVisible(true);
		pauseButton.setVisible(false);

		hideWindowButton.setVisible(false);
		cancelButton.setVisible(true);
		saveButton.setVisible(false);

		moveUpButton.setVisible(false);
		moveDownButton.setVisible(false);
		removeButton.setVisible(false);
		continueButton.setVisible(true);
		clearButton.setVisible(false);

	}

	// Moves the selected key event by delta rows; the move is undone
	// when a key up would no longer follow its key down.
	public void moveRow(int delta) {
		// The swap is checked by walking the keys. Each entry whose state is not the key-down
		// 0x8001 must match an earlier unmatched down with the same keycode and location. For
		// example, [A down, A up, B down] with row 1 moved up gives [A up, A down, B down]. A up
		// has no earlier down, so the swap is reversed.
		int index = table.getSelectedRow();
		if (index >= 0) {
			int target = index + delta;
			if (target >= 0 && target < table.getRowCount()) {
				int i;
				KbMsData data1 = (KbMsData) selectedKeys.get(target);
				KbMsData data = (KbMsData) selectedKeys.get(index);
				selectedKeys.set(target, data);
				selectedKeys.set(index, data1);

				// now verify if macro is ok

				Vector vec = new Vector();
				boolean validFlag = true;
				for (i = 0; i < table.getRowCount(); i++) {
					KbMsData kmd = (KbMsData) selectedKeys.get(i);
					if (kmd.state != 0x8001) {
						// its a up
						int j;
						boolean foundFlag = false;
						for (j = 0; j < vec.size(); j++) {
							KbMsData nextKMD = (KbMsData) vec.get(j);
							if (nextKMD.state == 0x8001) {
								// its a down match. check for keycode and
								// location
								if (kmd.keycode == nextKMD.keycode
										&& kmd.keylocation == nextKMD.keylocation) {
									// got a match in down list
									foundFlag = true;
									vec.remove(nextKMD);
									break;
								}

							}
						}
						if (!foundFlag) {
							// not a match
							validFlag = false;
						}

					} else {
						vec.add(kmd);
					}
				}

				if (!validFlag) {
					selectedKeys.set(target, data1);
					selectedKeys.set(index, data);
					return;
				}

				selectedKeys.set(target, data);
				selectedKeys.set(index, data1);
				mainModel.fireTableDataChanged();
				table.setRowSelectionInterval(target, target);
			}

		}

	}

	public void searchList() {
		String s = searchField.getText();
		int nSearch = 0;
		if (byKeyRadio.isSelected())
			nSearch = 1;
		mainModel.setFilter(nSearch, s);
	}

	void captureKey(KeyEvent ke) {
		if (selectedKeys != null) {
			// Capture stops at 256 entries, and this check also applies to the app mode 2 path
			// below.
			if (selectedKeys.size() >= 256)
				return; // key list is full
		}
		MacroModFrame.getInstance().recordKeyEvent(ke);
		// recordKeyEvent handles app mode 2 itself. Any nonzero mode returns here, so the entry
		// below is built only in mode 0.
		if(MacroModFrame.getInstance().getAppMode()!=0)
			return;
		if (selectedKeys != null) // must have a record of what is going on
		{
			int initKeyCount = (selectedMacro.getHotkey() == selectedKeys) ? selectedMacro.hotkey_max_keys
					: selectedMacro.macro_max_keys;
			KbMsData data = new KbMsData();
			if (ke.getID() == KeyEvent.KEY_PRESSED) {
				data.state = 0x8001;
			} else {
				data.state = 0x8002;
			}
			data.keycode = ke.getKeyCode();
			data.keylocation = ke.getKeyLocation();
			// The delay is the time in milliseconds since the previous captured key or since
			// capture started.
			data.delay = (int) (System.currentTimeMillis() - lastKeyTime);
			lastKeyTime = System.currentTimeMillis();
			KbMsData lastData = null;
			if (selectedKeys.size() > 0) {
				lastData = (KbMsData) selectedKeys.get(selectedKeys.size() - 1);
			}
			// Events that isRepeatKey reports as repeating the last entry are skipped. Stored
			// events are consumed so they go no further.
			if (data.isRepeatKey(lastData))
				return; // ignore this key event
			selectedKeys.add(data);
			editModel.fireTableDataChanged();
			ke.consume();
		}

	}

	void playWithMode(int option) {

		// editState is 2 only while playMacro runs. When no row resolves, nothing is played.
		editState = 2;
		int viewRow = table.getSelectedRow(); // what is selected line for the
												// view
		int modelRow = mainModel.toModelRow(viewRow);
		if (modelRow >= 0) {

			manager.playMacro(dialog, option, modelRow); // let macro manager do
															// the work
		}
		editState = 0;

	}

	/**
	 * The server view shows only model columns 2 and 4.
	 */
	public static void setupColumns(JTable table) {
		int i;
		for (i = 0; i < columnVisible.length; i++) {
			columnVisible[i] = false;
		}
		columnVisible[2] = true;
		columnVisible[4] = true;
		applyColumns(table, columnVisible);
	}

	/**
	 * Removes all columns, then adds one for each visible flag. In the user and server views
	 * column 2 uses MacroTableCellRenderer. Column 1 gets a checkbox renderer, editor and header,
	 * column 5 a combo of PLAYBACK_MODES, and every other column a text field limited to 32
	 * characters. Before the instance exists, it uses the hotkey view's choices.
	 */
	public static void applyColumns(JTable table, boolean[] visible) {
		TableCellRenderer renderer;
		DefaultCellEditor editor;

		if (table.getColumnModel().getColumnCount() > 0) {
			for (int i = table.getColumnModel().getColumnCount(); i > 0; i--) {
				table.removeColumn(table.getColumnModel().getColumn(i - 1));
			}
		}
		int tableMode = LIST_HOTKEY;
		if (instance != null)
			tableMode = getInstance().listMode;
		for (int i = 0; i < visible.length; i++) {
			if (visible[i] == true) {

				if (i == 2
						&& (tableMode == LIST_USER || tableMode == LIST_SERVER)) {
					renderer = new MacroTableCellRenderer(table);
				} else if (i == 1) {
					renderer = new CheckBoxCellRenderer();
				} else {
					DefaultTableCellRenderer newRenderer = new DefaultTableCellRenderer();

					newRenderer
							.setHorizontalAlignment(MacroListTableModel.COLUMNS[i].alignment);
					renderer = newRenderer;
				}

				if (i == 5) {
					JComboBox comboBox = new JComboBox(
							MacroListTableModel.PLAYBACK_MODES);
					comboBox.addItemListener(new ComboBoxItemListener(comboBox));
					editor = new DefaultCellEditor(comboBox);
				} else if (i == 1) {
					editor = new DefaultCellEditor(new JCheckBox());
				} else {
					JTextField field = new JTextField();
					field.setDocument(new LengthLimitedDocument(32));
					
					editor = new DefaultCellEditor(field);
					
				}

				TableColumn col;
				if (i == 1) {
					CheckBoxCellRenderer ccr = new CheckBoxCellRenderer();
					col = new TableColumn(1, MacroListTableModel.COLUMNS[1].width,
							ccr, editor);
					CheckBoxHeaderRenderer chr = new CheckBoxHeaderRenderer();
					col.setHeaderRenderer(chr);
				} else
					col = new TableColumn(i, MacroListTableModel.COLUMNS[i].width,
							renderer, editor);
				table.addColumn(col); // end of col settings
			}
		}
	}

	/**
	 * The range is half-open and clamped to the flag count. (2, 6) shows columns 2 to 5 and (1, 4)
	 * shows columns 1 to 3.
	 */
	public static void showColumnRange(JTable table, int min, int max) {
		if (max > columnVisible.length)
			max = columnVisible.length;
		// unchck everything first
		int i;
		for (i = 0; i < columnVisible.length; i++) {
			columnVisible[i] = false;
		}
		for (i = min; i < max; i++) {
			columnVisible[i] = true;
		}
		applyColumns(table, columnVisible);
	}

	static void handleHeaderClick(JTable table, MouseEvent me) {
		
		int colId = 1;
		int col = table.getColumnModel().getColumnIndexAtX(me.getX());
		// Only view column 0 reacts. In the hotkey view that is model column 1 with the checkbox
		// header, and the toggled value is written into column 1 of every row.
		if (col == 0) {
			CheckBoxHeaderRenderer headerRenderer = (CheckBoxHeaderRenderer) (table
					.getColumnModel().getColumn(col).getHeaderRenderer());
			if (headerRenderer == null)
				return;
			Boolean newValue = new Boolean(headerRenderer.toggleSelected());
			MacroListTableModel antiModel = (MacroListTableModel) table.getModel();
			int row;
			for (row = 0; row < antiModel.getRowCount(); row++) {
				antiModel.setValueAt(newValue, row, colId);
			}
			antiModel.fireTableDataChanged();
		}
		table.getTableHeader().resizeAndRepaint();
	}

	static void showHotkeyConflict(JDialog dialog, MacroData macroData) {
		JOptionPane
				.showMessageDialog(
						dialog,
						"Macro "
								+ macroData.name
								+ "'s hotkey "
								+ macroData.getHotkeyString()
								+ " conflict with others",
						"Error", JOptionPane.ERROR_MESSAGE);
	}

	void showMessage(String message) {
		JOptionPane.showMessageDialog(dialog, message, "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	public void refreshTable() {
		mainModel.fireTableDataChanged();
	}

	/**
	 * Applies a macro list from the server. bUserMacro 0 targets otherMacros and anything else
	 * targets userMacros. Option 3 replaces the list, option 0 appends to it, and other options
	 * add nothing. Macros of a different macroType go to excludedNames. It is synchronized with
	 * addNewMacro so a name search does not run on a list being rebuilt.
	 */
	public synchronized void applyMacroData(EncMacroData macroData)
	{
		if (macroData == null)
			return;
		MacroData md;

		Vector theList;
		excludedNames.clear();
		if (macroData.bUserMacro == 0) {
			theList = MacroManager.getInstance().getOtherMacros();
			int i;
			if (macroData.option == 3) {
				theList.clear(); // remove all other

				for (i = 0; i < macroData.SysUserMacroList.size(); i++) {

					SysMacro sysMac = (SysMacro) macroData.SysUserMacroList
							.get(i); // get from server

					md = sysMac.getMacroData();
					if (md.macroType == getAppMode()) {
						
						theList.add(md);
					} else {
						excludedNames.add(md.name);
					}

				}

			} else if (macroData.option == 0) {
				for (i = 0; i < macroData.SysUserMacroList.size(); i++) {

					SysMacro sysMac = (SysMacro) macroData.SysUserMacroList
							.get(i);
					md = sysMac.getMacroData();
					if (md.macroType == getAppMode()) {
						theList.add(md);
					} else {
						excludedNames.add(md.name);
					}

				}

			}
			// When a server started this client, the port menu is told to sync the system macro
			// list that was just changed.
			if (PortMenuBuilder.instance != null) {
				PortMenuBuilder.instance.syncSysMacros();
			}

		} else {
			theList = MacroManager.getInstance().getUserMacros();
			int i;
			if (macroData.option == 3) {
				theList.clear(); // remove all other
				for (i = 0; i < macroData.SysUserMacroList.size(); i++) {

					UserMacro userMac = (UserMacro) macroData.SysUserMacroList
							.get(i);
					md = userMac.getMacroData();
					if (md.macroType == getAppMode()) {
						theList.add(md);
					} else {
						CC2000ClientHandler.getInstance().showText(0,"add extra "+md.name);
						excludedNames.add(md.name);
					}

				}

			} else if (macroData.option == 0) {
				for (i = 0; i < macroData.SysUserMacroList.size(); i++) {
					UserMacro userMac = (UserMacro) macroData.SysUserMacroList
							.get(i);

					md = userMac.getMacroData();
					if (md.macroType == getAppMode()) {
						theList.add(md);
					} else {
						excludedNames.add(md.name);
						CC2000ClientHandler.getInstance().showText(0,"add extra "+md.name);
					}

				}

			}
		}

		// The list is sorted by name, committed, redrawn, and the current search filter is applied
		// again.
		Collections.sort(theList, new MacroNameComparator());
		MacroManager.getInstance().commit();
		refreshTable();
		searchList();

	}

	/**
	 * Sends command 23 with a 17-byte packet whose byte 16 is the flag: 1 for the user view, 0 for
	 * the server view. A standalone client sends a zeroed packet through deviceTransport.
	 * Otherwise the first frame's port fills the packet first.
	 */
	public void sendFlag(byte flag) {
		if (PortMenuBuilder.instance == null) {
			byte[] packet = new byte[17];
			packet[16] = flag;
			deviceTransport.accept(23, packet);
			return;
		}
		ClientPort port = (ClientPort) (PortMenuBuilder.instance.transport
				.getFrames().elementAt(0));
		byte[] dummyData = new byte[8];
		byte[] packet = new byte[17];
		port.readPort(packet, dummyData);
		packet[16] = flag;
		try {
			PortMenuBuilder.instance.transport.listener.sendCommand(port.getMode(),
					23, packet);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the macro in the given view row to the server, as a user macro or, in the server view,
	 * as a system macro.
	 */
	public void updateRow(int viewRow) {

		int i = mainModel.toModelRow(viewRow);
		if (i >= 0) {
			MacroData data = (MacroData) currentList.get(i);
			if (data == null)
				return;
			int target = 1;
			if (listMode == LIST_SERVER)
				target = 0;
			sendMacroData(data, (byte) target);
		}

	}

	/**
	 * Both saveMode branches send the same packet, to the user target (1) or the system target (0)
	 * depending on the view.
	 */
	private void sendPendingRecord() {
		int target = 1; // 1: user macro, 0: system macro
		if (listMode == LIST_SERVER)
			target = 0;
		if(saveMode==2)
		{
			sendMacroData(selectedMacro,(byte)target);
		}
		else if (saveMode==0)
		{
			sendMacroData(selectedMacro, (byte) target);
		}
	}

	public void sendMacro(MacroData data, byte option) {
		sendMacroData(data, option);
	}

	public void clearRowState() {
		this.setRowState(-1);
	}

	/**
	 * Stores only states 0 and 1. clearRowState passes -1, which leaves the state unchanged but
	 * still sends the selected macro again. Hotkey view and an empty selection do nothing.
	 */
	public final void setRowState(int state) {
		if (listMode != LIST_USER && listMode != LIST_SERVER)
			return;
		int viewRow = table.getSelectedRow(); // what is selected line for the
												// view
		if (viewRow < 0)
			return;
		int modelRow = mainModel.toModelRow(viewRow);
		if (modelRow >= 0) {
			selectedMacro = (MacroData) this.currentList.get(modelRow);
		}
		if (selectedMacro == null)
			return;
		if (state == 0 || state == 1)
			selectedMacro.state = state;
		if (listMode == LIST_USER) {
			sendMacroData(selectedMacro, (byte)1);
		} else if (listMode == LIST_SERVER) {
			sendMacroData(selectedMacro, (byte) 0);
		}
	}

	private void sendMacroData(MacroData data, byte option) {

		int opt = 0;
		// A macro with a nonzero macroId is sent with macroOption 2, otherwise 0. Together with
		// the delete path's 1, these are the macroOption values this class sends.
		if (data.macroId!=0) opt=2;
		sendMacroPacket(data, option, (byte) opt);
	}

	/**
	 * Wraps one macro in an EncMacroData list: a SysMacro with bUserMacro 0 when option is 0,
	 * otherwise a UserMacro with bUserMacro 1. The list is serialized with DataConversion and sent
	 * as command 24. Send errors are only printed.
	 */
	private void sendMacroPacket(MacroData data, byte option, byte macroOption) {
		EncMacroData var = new EncMacroData();
		if (option == 0) // system macro
		{
			var.option = macroOption;
			var.bUserMacro = 0;
			var.SysUserMacroList = new Vector();
			SysMacro sysMac = new SysMacro(data.macroId);
			sysMac.setMacroData(data);
			var.SysUserMacroList.add(sysMac);
		} else {
			var.option = macroOption;
			var.bUserMacro = 1; // User Macro
			var.SysUserMacroList = new Vector();
			UserMacro usermac = new UserMacro(data.macroId);
			usermac.setMacroData(data);
			var.SysUserMacroList.add(usermac);
		}

		try {
			if (PortMenuBuilder.instance == null) {
				deviceTransport.accept(24, DataConversion.getBytes(var));
				return;
			}
			ClientPort port = (ClientPort) (PortMenuBuilder.instance.transport
					.getFrames().elementAt(0));
			PortMenuBuilder.instance.transport.listener.sendCommand(port.getMode(),
					24, DataConversion
							.getBytes(var));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		MacroManager manager = MacroManager.getInstance();
		manager.resetPresets();
		JFrame inputFrame = new JFrame("Input Frame");
		inputFrame.setSize(200, 100);
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new java.awt.BorderLayout());
		contentPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		JTextField inputField = new JTextField();
		contentPane.add(inputField, "Center");
		inputFrame.getContentPane().setLayout(new java.awt.BorderLayout());
		inputFrame.getContentPane().add(contentPane, "Center");
		inputFrame.setLocationRelativeTo( null );
		inputFrame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		inputFrame.setVisible(true);
		AppState.mainComponent = inputField;
		MacroModFrame macroModFrame = getInstance();
		macroModFrame.dialogLocation = new Point(200, 200);
		macroModFrame.toolBar = new MacroToolBar(macroModFrame.actionListener);
		macroModFrame.toolBar.location = new Point(100, 100);
		macroModFrame.toolBar.ownerFrame = inputFrame;
		// A test harness. A small frame's text field becomes the main component, and its key
		// events reach the macro key listener, so typing there is captured while recording.
		inputField.addKeyListener(macroModFrame.keyListener);
		macroModFrame.showWindow(true);
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		int first = e.getFirstRow();
		int end = e.getLastRow();
		int col = e.getColumn();
		switch (e.getType()) {
		case TableModelEvent.UPDATE:
			if (first == -1) {
			} else {
				if (end >= 2000)
					return;

				for (int i = first; i <= end; i++) {

				}
			}
			break;
		}

	}

	/**
	 * Drops the captured bytes and leaves raw capture mode.
	 */
	private void resetRecordBuffer() {
		this.recordingState = 0; // entering idle

		this.recordLength = 0;
	}

	private void flushRecordBuffer() {
		if (getAppMode()!=2)
			return;
		// Acts only in app mode 2 after startRecording. The captured bytes, or null if none came
		// in, are appended as one element to the macro's key list.
		if (recordingState == 0)
			return; // nothing to do

		byte[] packet = null; // stays null when nothing was captured
		if (recordLength > 0) {
			packet = new byte[recordLength];
			System.arraycopy(recordBuffer, 0, packet, 0, recordLength);
		}
		this.selectedMacro.macrokey.add(packet);
		resetRecordBuffer();
	}

	/**
	 * The app mode 2 version of Record. It sets up the selected or new macro the same way but sets
	 * recordingState to 1 instead of editState, so record() collects raw packets.
	 */
	private void startRecording() {
		if (toolBar == null) {
			toolBar = new MacroToolBar(actionListener);
		}
		int viewRow = table.getSelectedRow();
		if (viewRow < 0) {
			addNewMacro(false);
			viewRow = table.getSelectedRow();
			saveMode=0;
		}
		else
		{
			saveMode=2;
		}

		int row = mainModel.toModelRow(viewRow);
		if (row >= 0) {
			selectedMacro = (MacroData) currentList.get(row);
			selectedKeys = selectedMacro.getMacrokey();
			backupKeys = new Vector(selectedKeys);
			selectedKeys.clear();
			
			// The dialog is hidden behind the toolbar so the user can type into the target while
			// bytes are captured.
			toolBar.setShown(true);
			toolBar.setTitle("MacroKey"); //$NON-NLS-1$
			toolBar.recordButton.setText("Pause"); //$NON-NLS-1$
			toolBar.showButton.setText("Show"); //$NON-NLS-1$
			showWindow(false);
			// start capturing raw bytes
			recordingState = 1;
			recordLength = 0; //reset the packet length
			lastKeyTime = System.currentTimeMillis();
		}
		if (listMode == LIST_SERVER
		) {
			serverModified = true; // have modification on the otherMacros
									// ,
									// dirty
									// flag
		}
		manager.setEnabled(false); //disable macro function but listen key event
		VirtualKeyboard.refresh();
	}

	/**
	 * In app mode 2 the system macro and hotkey radios are disabled. Other modes re-enable only
	 * the system macro radio.
	 */
	public void updateRecordButtons()
	{
		if (getAppMode()==2)
		{
			systemMacrosRadio.setEnabled(false);
			hotkeysRadio.setEnabled(false);
		}
		else
		{
			systemMacrosRadio.setEnabled(true);
		}
	}
	/**
	 * Returns 2 when AppState.model is 100 or 101 and 0 otherwise. The value is compared with each
	 * macro's macroType when lists are filtered.
	 */
	public int getAppMode()
	{
		if(AppState.model==101||AppState.model==100)
		{
			return 2;
		}
		
		return 0; 
	}
	public void record(byte[] packet) {
		if (recordingState == 0) //not recording
			return;
		// A packet is stored whole or not at all. With 250 bytes used, a 10-byte packet is
		// dropped, and a 6-byte one fills the buffer to 256.
		if (recordLength + packet.length > recordBuffer.length) {
			return;
		} // drop it 
		System.arraycopy(packet, 0, recordBuffer, recordLength, packet.length);
		recordLength += packet.length;

	}

	public void recordKeyEvent(KeyEvent ke) {
		// Key capture for app mode 2 only. It builds the same press/release entry as captureKey,
		// skips a repeat of the last entry, and consumes the event so it goes no further.
		if (getAppMode() != 2)
			return;
		if (selectedKeys != null) // must have a record of what is going on
		{
			int initKeyCount = (selectedMacro.getHotkey() == selectedKeys) ? selectedMacro.hotkey_max_keys
					: selectedMacro.macro_max_keys;
			KbMsData data = new KbMsData();
			if (ke.getID() == KeyEvent.KEY_PRESSED) {
				data.state = 0x8001;
			} else {
				data.state = 0x8002;
			}
			data.keycode = ke.getKeyCode();
			data.keylocation = ke.getKeyLocation();
			data.delay = (int) (System.currentTimeMillis() - lastKeyTime);
			lastKeyTime = System.currentTimeMillis();
			KbMsData lastData = null;
			if (selectedKeys.size() > 0) {
				lastData = (KbMsData) selectedKeys.get(selectedKeys.size() - 1);
			}
			if (data.isRepeatKey(lastData))
				return;

			selectedKeys.add(data);
			editModel.fireTableDataChanged();
			ke.consume();
		}

	}

}
