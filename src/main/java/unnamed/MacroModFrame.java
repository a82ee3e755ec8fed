/*
 * Runs the Swing window for listing, recording, editing, playing, importing and exporting key
 * macros kept in three MacroManager lists: hotkeys, user macros and server macros. One JTable
 * switches between MacroTableModel for the list views and KeyEventTableModel for editing one
 * macro's key events, and its columns are rebuilt by hand because automatic column creation is
 * turned off. handleCommand dispatches the string action commands of the buttons, radio buttons
 * and popup items, and handleRecordCommand handles the recording commands that work with the
 * RecordDialog. Both drive shared state: viewMode (which list is shown), editMode (idle,
 * recording, playing or hotkey capture), currentMacro, currentKeys, and the savedKeys snapshot
 * that the cancel paths put back. Each show...View method arranges the overlapping, absolutely
 * placed buttons for one state, and import and export use a big-endian binary format checked by a
 * version, a magic number and a byte-sum checksum.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The JDialog is kept in the inherited dialog, owner and location fields. The constructor builds
 * every widget up front, but the window itself appears only on the first setDialogVisible(true).
 */
public class MacroModFrame extends BaseDialog {

    /**
     * exportMacros writes this value second and importMacros checks it second, right after the
     * version int 1. Neither it, the version nor the macro count is added to the checksum.
     */
    static final int FILE_MAGIC = 1296122703; // Macro file magic
    MacroManager macroManager;
    public LinkedList pendingList;
    Vector macroList;
    Vector hotkeyList;
    Vector serverList;
    public JPopupMenu popupMenu;
    public int hotkeyMode;
    int hotkeyFlag;
    int ownerFlag;
    int activeFlag;
    /**
     * Record, Delete and Edit act on this list. ConfigMacro points it at macroList and
     * ConfigServer at serverList. It starts as macroList while the table first shows hotkeyList.
     */
    Vector currentList;
    protected MacroTableModel macroTableModel;
    protected KeyEventTableModel editTableModel;
    Macro currentMacro;
    /**
     * Holds the Vector of KeyDescriptor being filled or edited: currentMacro's events while
     * recording or editing, and its hotkeys during SetHK. recordKey, Clear and moveSelectedRow all
     * work on it.
     */
    Vector currentKeys;
    /**
     * Copy of currentKeys taken before recording, editing or hotkey capture starts; the Cancel,
     * Edit_Cancel and recorder Cancel paths put it back into currentMacro. The Vector copy
     * constructor copies references, so the descriptors themselves are shared with the live list.
     */
    Vector savedKeys;
    /**
     * Values as the code uses them: 0 is idle or paused, 1 is recording events, 2 is set only
     * while playMacro runs, and 3 is capturing a hotkey. Cancel restores the events when it finds
     * 1 and the hotkeys for any other value.
     */
    int editMode;
    /**
     * The shown code compares these constants with editMode (in Record and Show); viewMode is
     * compared with the bare numbers 0, 1 and 2.
     */
    public static final int MODE_MACRO = 0;
    public static final int MODE_HOTKEY = 1;
    public static final int MODE_SERVER = 2;
    /**
     * Selects which list the table shows: 0 is user macros (macroList), 1 is hotkeys (hotkeyList,
     * the starting view) and 2 is server macros (serverList). Most branches that behave
     * differently per view switch on this field.
     */
    int viewMode;
    int statusCount;
    /**
     * Time of the last recorded key, or of the moment recording started or resumed. recordKey
     * stores the gap since this time in each new key's kind and then resets it.
     */
    long recordStartTime;
    /**
     * -1 means not yet seeded. addNewMacro seeds it from the list size on first use and after that
     * only increments it; serverMacroCounter works the same way for the server list.
     */
    int macroCounter;
    int serverMacroCounter;
    JTable table;
    /**
     * Static, so every instance shares it. setupColumns adds model column i only where entry i is
     * true. Both setup helpers rewrite all six entries before using the array.
     */
    static boolean[] hiddenColumns = {true, true, true, true, true, true};
    public static final int NO_SELECTION = -1;
    public static final int UNIT_STEP = 1;
    JScrollPane tableScroll;
    JFrame mainFrame;
    JFrame parentFrame;
    JButton playButton;
    JButton playOptionsButton;
    JButton insertButton;
    JButton removeButton;
    JButton recordButton;
    JButton addButton;
    JButton deleteButton;
    JButton resetButton;
    JButton editButton;
    JButton setHotkeyButton;
    JButton importButton;
    JButton exportButton;
    JButton searchButton;
    JButton saveButton;
    JButton cancelButton;
    JButton moveUpButton;
    JButton moveDownButton;
    JButton hideWindowButton;
    JButton continueButton;
    JButton exitButton;
    JButton pauseButton;
    JButton clearButton;
    JButton stopButton;
    JLabel statusLabel;
    JLabel searchLabel;
    JRadioButton byNameRadio;
    JRadioButton byKeyRadio;
    JRadioButton userMacrosRadio;
    JRadioButton hotkeysRadio;
    JRadioButton systemMacrosRadio;
    JTextField searchField;
    JScrollPane dialogScroll;
    ActionListener actionListener;
    ActionListener commandListener;
    KeyListener keyListener;
    KeyListener tableKeyListener;
    RecordDialog recorder;
    boolean initialized;
    /**
     * Set whenever the server list is changed, or a server macro is recorded or edited. While it
     * is set, ConfigServer keeps the list instead of clearing it, and closeMacros sends the
     * pending groups and then clears the flag.
     */
    boolean serverDirty;

    /**
     * Builds all widgets, table models and listeners but opens no window. hotkeyList, macroList
     * and serverList are taken from the manager's getLocalGroups, getRemoteGroups and
     * getPendingGroups.
     */
    public MacroModFrame() {
        currentList = null;
        editMode = 0;
        viewMode = 1;
        statusCount = 0;
        macroCounter = -1;
        serverMacroCounter = -1;
        pendingList = new LinkedList();
        popupMenu = new JPopupMenu();
        hotkeyMode = 0;
        hotkeyFlag = 0;
        ownerFlag = 0;
        activeFlag = 0;
        recorder = null;
        table = new JTable();
        tableScroll = new JScrollPane( table );
        parentFrame = new JFrame();
        playButton = new JButton( "Play" );
        playOptionsButton = new JButton( ">" );
        insertButton = new JButton( "Insert" );
        removeButton = new JButton( "Remove" );
        recordButton = new JButton( "Record" );
        addButton = new JButton( "Add" );
        deleteButton = new JButton( "Delete" );
        resetButton = new JButton( "Reset" );
        editButton = new JButton( "Edit" );
        setHotkeyButton = new JButton( "Set Hotkey" );
        importButton = new JButton( "Import" );
        exportButton = new JButton( "Export" );
        searchButton = new JButton( "Search" );
        saveButton = new JButton( "Save" );
        cancelButton = new JButton( "Cancel" );
        moveUpButton = new JButton( "Move Up" );
        moveDownButton = new JButton( "Move Down" );
        hideWindowButton = new JButton( "Hide Window" );
        continueButton = new JButton( "Continue" );
        exitButton = new JButton( "Exit" );
        pauseButton = new JButton( "Pause" );
        clearButton = new JButton( "Clear" );
        stopButton = new JButton( "Stop" );
        statusLabel = new JLabel( "" );
        searchLabel = new JLabel( "Search: " );
        byNameRadio = new JRadioButton( "By Name ", true );
        byKeyRadio = new JRadioButton( "By Key ", false );
        userMacrosRadio = new JRadioButton( "User Macros", false );
        hotkeysRadio = new JRadioButton( "Hotkeys", true );
        systemMacrosRadio = new JRadioButton( "System Macros", false );
        searchField = new JTextField();
        dialogScroll = new JScrollPane();
        initialized = true;
        serverDirty = false;
        macroManager = MacroManager.getInstance();
        hotkeyList = macroManager.getLocalGroups();
        macroList = macroManager.getRemoteGroups();
        serverList = macroManager.getPendingGroups();
        currentList = macroList;
        macroTableModel = new MacroTableModel( this );
        editTableModel = new KeyEventTableModel();
        // The table opens on the hotkey list, which matches the viewMode of 1 set above.
        macroTableModel.setMacros( hotkeyList );
        actionListener = new FrameActionListener( this );
        commandListener = new FrameCommandListener( this );
        keyListener = new FrameKeyListener( this );
        tableKeyListener = new RecordKeyListener( this );
        // Key events in the main screen view reach keyListener, and key events in the table reach
        // tableKeyListener. Both listeners are constructed with this frame.
        ScreenPanel.getInstance().screenView.addKeyListener( keyListener );
        table.addKeyListener( tableKeyListener );


        // initComponents has to run last, because it uses the table models, listeners and widgets
        // created above.
        initComponents();
    }

    /**
     * Appends a macro named NewMacro<n> to the current view's list and opens its name cell for
     * typing. The counter is seeded from the list size on first use and is never rewound. With 3
     * macros, the first new one is NewMacro3 and the next is NewMacro4, even if macros are deleted
     * in between. In the hotkey view (viewMode 1) no macro is appended.
     */
    public void addNewMacro() {
        table.getSelectedRow();
        // Taken before the add, this count is the view index the appended row is expected to
        // occupy.
        int rowCount = macroTableModel.getRowCount();
        Macro newMacro = new Macro();
        if (viewMode == 0) {
            if (macroCounter == -1) {
                macroCounter = macroList.size();
            }
            newMacro.name = "NewMacro" + macroCounter;
            ++macroCounter;
            macroList.add(newMacro);
        } else if (viewMode == 2) {
            if (serverMacroCounter == -1) {
                serverMacroCounter = serverList.size();
            }
            newMacro.name = "NewMacro" + serverMacroCounter;
            ++serverMacroCounter;
            serverList.add(newMacro);
            serverDirty = true;
        }
        macroTableModel.fireTableDataChanged();
        // Selects and edits view row rowCount, on the assumption that the new macro appears as the
        // last visible row. In both macro views, view column 0 is model column 2, whose editor is
        // a JTextField, so the cast below holds there.
        table.setRowSelectionInterval(rowCount, rowCount);
        table.editCellAt(rowCount, 0);
        JTextField editBox = (JTextField) table.getEditorComponent();
        // Selecting all the text lets the first keystroke replace the generated name.
        editBox.selectAll();
        editBox.requestFocus();
    }

    /**
     * Deletes every selected macro from currentList and then reselects a row. Rows are sorted and
     * removed from the highest down, so each removal leaves the indices still to be removed
     * unchanged. maxRow ends as the lowest selected row. With rows {2,5} of 8, row 2 is selected
     * among the 6 left; with {6,7} of 8, the selection is clamped to row 5. An empty table ends
     * with no selection.
     */
    public void removeSelectedRows() {
        int[] rows = table.getSelectedRows();
        int i = rows.length - 1;
        int maxRow = 0;
        Arrays.sort( rows );
        Vector dragList = currentList;
        if (viewMode == 2) {
            serverDirty = true;
        }

        while (i >= 0) {
            // toModelRow converts the view row into an index in the list before removal.
            dragList.removeElementAt(macroTableModel.toModelRow(rows[i]));
            maxRow = rows[i];
            --i;
        }

        macroTableModel.fireTableDataChanged();
        if (maxRow > macroTableModel.getRowCount() - 1) {
            maxRow = macroTableModel.getRowCount() - 1;
        }

        if (maxRow >= 0) {
            table.setRowSelectionInterval(maxRow, maxRow);
        }

    }

    /**
     * Opens the key-event editor for the macro at view row row. The events are copied into
     * savedKeys for Edit_Cancel, and the table is switched to editTableModel. refreshColumns is
     * needed because automatic column creation is off, so the macro columns would otherwise stay.
     * In the server view the list is marked dirty at once, whether or not the edit is kept later.
     */
    public void editMacro(int row) {
        currentMacro = (Macro)currentList.get(macroTableModel.toModelRow(row));
        currentKeys = currentMacro.getEvents();
        savedKeys = new Vector(currentKeys);
        editTableModel.setRows(currentKeys);
        table.setModel(editTableModel);
        refreshColumns();
        showEditView();
        statusLabel.setText("Edit Mode...");
        if (viewMode == 2) {
            serverDirty = true;
        }

    }

    /**
     * Dispatches on the action command, ignoring case. Every branch returns, so at most one branch
     * runs per call. The method also calls itself with built ActionEvents (Cancel, EditList,
     * Edit_Record, Edit_Pause) to reuse branches, so changes to a branch affect those callers too.
     */
    private void handleCommand(ActionEvent actionEvent) {


        // Starts recording into the selected macro's events, adding a macro first when no row is
        // selected. The events are copied to savedKeys and then cleared. The main dialog is hidden
        // and the recorder window shown. Macro handling in the manager is switched off until Done,
        // the recorder's Cancel or closeMacros switches it back on.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Record")) {
            if (recorder == null) {
                recorder = new RecordDialog(actionListener);
            }

            int row = table.getSelectedRow();
            if (row < 0) {
                addNewMacro();
                row = table.getSelectedRow();
            }
            int modelRow = macroTableModel.toModelRow(row);
            if (modelRow >= 0) {
                currentMacro = (Macro)currentList.get(modelRow);
                currentKeys = currentMacro.getEvents();
                savedKeys = new Vector(currentKeys);
                currentKeys.clear();
                recorder.setShown(true);
                recorder.setDialogTitle("MacroKey");
                // The recorder's buttons get the labels for a recording already in progress, Pause
                // and Show, because recording begins immediately.
                recorder.recordButton.setText("Pause");
                recorder.showButton.setText("Show");
                setDialogVisible(false);
                editMode = MODE_HOTKEY;
                // The first recorded key's delay is measured from this moment.
                recordStartTime = System.currentTimeMillis();
            }
            if (viewMode == 2) {
                serverDirty = true;
            }
            macroManager.setEnabled(false);
            // Focus moves to the main window's input panel and main view, so the keystrokes being
            // recorded are typed there rather than into the hidden dialog.
            MainApp.getInstance().mainWindow.getInputPanel().requestFocus();
            ScreenPanel.focusMainView();
            return;
        }


        if (actionEvent.getActionCommand().equalsIgnoreCase("PlayOpt")) {
            // The popup is placed at the > button's location, used as coordinates within the
            // dialog.
            popupMenu.show(dialog, (int) playOptionsButton.getLocation().getX(), (int) playOptionsButton.getLocation().getY());
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("Play")) {
            // Each play command passes its own mode number to playMacro, which forwards it to
            // sendGroup: 100 for the Play button and 0, 1 and 2 for the PLAY_* commands below.
            playMacro(100);
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("Addlist")) {
            addNewMacro();
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("DeleteList")) {
            removeSelectedRows();
            return;
        }

        if (actionEvent.getActionCommand().equalsIgnoreCase("EditList")) {

            int selectedRow = table.getSelectedRow();


            if (selectedRow >= 0) {
                editMacro(selectedRow);
            }
            return;
        }
        // Starts hotkey capture for the selected macro in whichever list the view shows. Its
        // hotkeys are copied to savedKeys and cleared, editMode becomes 3, and the table takes
        // focus so that its key listener receives the keys. Save, Cancel and Clear then act on
        // currentKeys.
        if (actionEvent.getActionCommand().equalsIgnoreCase("SetHK")) {
            int selectedRow = table.getSelectedRow();
            int modelRow = macroTableModel.toModelRow(selectedRow);
            if (modelRow >= 0) {
                Vector vMacros;
                if (viewMode == 0) {
                    vMacros = macroList;
                } else if (viewMode == 2) {
                    vMacros = serverList;
                } else {
                    vMacros = hotkeyList;
                }
                currentMacro = (Macro)vMacros.get(modelRow);
                currentKeys = currentMacro.getHotkeys();
                savedKeys = new Vector(currentKeys);
                currentKeys.clear();
                editMode = 3;
                showSetHotkeyView();
                table.requestFocus();
            }
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("ImportList")) {
            importMacros();
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("ExportList")) {
            exportMacros();
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("SearchList")) {
            searchMacros();
            return;
        }
        // Switches to the user macro list with editable names and model columns 2 to 5. A hotkey
        // capture (3) or recording (1) is cancelled first, so its snapshot is restored while
        // currentMacro still refers to the macro from the previous view. The recursive Cancel
        // leaves editMode at 0.
        if (actionEvent.getActionCommand().equalsIgnoreCase("ConfigMacro")) {
            currentList = macroList;
            if (viewMode != 0) {
                if (editMode == 3 || editMode == 1) {
                    handleCommand(new ActionEvent(this, 0, "Cancel"));
                }

                table.setModel(macroTableModel);
                viewMode = 0;
                macroTableModel.setNameEditable(true);
                setupColumnRange(table, 2, 6);
                macroTableModel.setMacros(macroList);
                table.setModel(macroTableModel);
                showUserMacroView();
            }
            return;
        }


        // Switches to the hotkey list with read-only names and model columns 1 to 3, cancelling
        // any capture or recording first in the same way. This branch leaves currentList
        // unchanged.
        if (actionEvent.getActionCommand().equalsIgnoreCase("ConfigHotkey")) {
            if (viewMode != 1) {
                if (editMode == 3 || editMode == 1) {
                    handleCommand(new ActionEvent(this, 0, "Cancel"));
                }

                table.setModel(macroTableModel);

                macroTableModel.setNameEditable(false);
                setupColumnRange(table, 1, 4);
                viewMode = 1;
                macroTableModel.setMacros(hotkeyList);
                table.setModel(macroTableModel);

                showHotkeyView();
            }
            return;
        }


        // Switches to the server macro list with editable names and only model columns 2 and 4
        // included, after cancelling any capture or recording.
        if (actionEvent.getActionCommand().equalsIgnoreCase("ConfigServer")) {
            currentList = serverList;
            if (viewMode != 2) {
                if (editMode == 3 || editMode == 1) {
                    handleCommand(new ActionEvent(this, 0, "Cancel"));
                }

                viewMode = 2;
                macroTableModel.setNameEditable(true);
                table.setModel(macroTableModel);
                setupDefaultColumns(table);
                // The server list is emptied when the view is entered without unsent edits and the
                // comm mode set to 2, so its content is expected to come back from the server.
                if (!serverDirty) {
                    serverList.clear();
                }
                macroTableModel.setMacros(serverList);
                table.setModel(macroTableModel);
                showServerView();
                if (!serverDirty) {
                    MainApp.getInstance().protocolDispatcher.comm.setMode(2);
                }
            }

            return;
        }
        // Move Up and Move Down are shown only by showEditView, where moveSelectedRow reorders the
        // key events in currentKeys.
        if (actionEvent.getActionCommand().equalsIgnoreCase("MoveUp")) {
            moveSelectedRow(-1);
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("MoveDown")) {
            moveSelectedRow(1);
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("PLAY_DIRECT")) {
            playMacro(0);
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("PLAY_WITH_TIME")) {
            playMacro(1);
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("PLAY_WITH_KBMS_TIME")) {
            playMacro(2);
            return;
        }
        if (actionEvent.getActionCommand().equalsIgnoreCase("Exit")) {
            closeMacros();
            return;
        }
        // Replaces the main dialog with the recorder window and labels its record button for the
        // current state: Record when editMode is 0, Pause otherwise.
        if (actionEvent.getActionCommand().equalsIgnoreCase("HideWin")) {
            if (recorder == null) {
                recorder = new RecordDialog(actionListener);
            }
            if (editMode == 0) {
                recorder.recordButton.setText("Record");
            } else {
                recorder.recordButton.setText("Pause");
            }
            recorder.setShown(true);
            setDialogVisible(false);
            return;
        }
        // Restores the keys saved when hotkey capture or recording began; currentMacro must not be
        // null here.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Cancel")) {
            if (viewMode == 1) {
                showHotkeyView();
            } else if (viewMode == 0) {
                showUserMacroView();
            } else if (viewMode == 2) {
                showServerView();
            }
            // currentKeys is pointed back at the hotkeys. savedKeys then replaces the events when
            // a recording (editMode 1) is cancelled, and replaces the hotkeys in every other mode.
            currentKeys = currentMacro.getHotkeys();
            if (editMode == 1) {
                currentMacro.setEvents(savedKeys);
            } else {
                currentMacro.setHotkeys(savedKeys);
            }
            editMode = 0;
            int selectedRow = table.getSelectedRow();
            if (selectedRow >= 0) {
                // Only the selected row is refreshed, so that it shows the restored hotkey text.
                macroTableModel.fireTableRowsUpdated(selectedRow, selectedRow);
            }
            return;
        }
        // When macroManager.conflicts reports a clash, the error is shown, the captured keys are
        // cleared, and capture continues with editMode unchanged, so the user can press another
        // hotkey. Otherwise the view's buttons come back, editMode returns to 0, and
        // rebuildAndMarkDirty is called with the new hotkey kept.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Save")) {
            if (macroManager.conflicts(currentMacro)) {
                showConflictError(dialog, currentMacro);
                currentKeys.clear();
                table.requestFocus();
                return;
            }
            if (viewMode == 1) {
                showHotkeyView();
            } else if (viewMode == 0) {
                showUserMacroView();
            } else if (viewMode == 2) {
                showServerView();
            }
            editMode = 0;
            macroManager.rebuildAndMarkDirty();

            return;
        }
        // Empties the keys being captured without leaving capture mode. The selected row is
        // refreshed and focus returns to the table for the next keys.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Clear")) {
            currentKeys.clear();
            int selectedRow = table.getSelectedRow();
            if (selectedRow >= 0) {
                macroTableModel.fireTableRowsUpdated(selectedRow, selectedRow);
            }
            table.requestFocus();
            return;
        }
        // showHotkeyView shows the Reset button and the other list views hide it. The table is
        // refreshed between loadDefaults and rebuildAndMarkDirty.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Reset")) {
            macroManager.loadDefaults();
            macroTableModel.fireTableDataChanged();
            macroManager.rebuildAndMarkDirty();

            return;
        }
        // Leaves the event editor: savedKeys goes back in as the events, and the list model
        // returns with the current view's columns. The hotkey view needs no case here because its
        // Edit button is disabled.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Edit_Cancel")) {
            currentKeys = currentMacro.getHotkeys();
            currentMacro.setEvents(savedKeys);
            editMode = 0;
            table.setModel(macroTableModel);
            if (viewMode == 0) {
                showUserMacroView();
                setupColumnRange(table, 2, 6);
            } else if (viewMode == 2) {
                showServerView();
                setupDefaultColumns(table);
            }
            return;
        }
        // Leaves the event editor like Edit_Cancel, but does not put savedKeys back, so the events
        // keep their edited state.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Edit_Save")) {

            editMode = 0;
            table.setModel(macroTableModel);
            if (viewMode == 0) {
                showUserMacroView();
                setupColumnRange(table, 2, 6);
            } else if (viewMode == 2) {
                showServerView();
                setupDefaultColumns(table);
            }


            return;
        }

        // Resumes recording inside the edit view. The timer restarts, so the paused time is not
        // counted in the next key's delay, and focus moves to the main view for the keystrokes.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Edit_Record")) {
            editMode = 1;
            showRecordingView();
            recordStartTime = System.currentTimeMillis();
            MainApp.getInstance().mainWindow.getInputPanel().requestFocus();
            ScreenPanel.focusMainView();
            return;
        }

        if (actionEvent.getActionCommand().equalsIgnoreCase("Edit_Pause")) {
            editMode = 0;
            pauseRecording();
        }
    }

    /**
     * Ends any work and hides the dialog. Macro handling is switched back on. Unsent server
     * changes are sent as the manager's pending groups and the dirty flag is cleared. Focus
     * returns to the main canvas. If the server view was selected, the selected radio button
     * becomes Hotkeys and ConfigMacro is run.
     */
    final void closeMacros() {
        editMode = 0;
        macroManager.setEnabled(true);
        if (serverDirty) {
            MainApp.getInstance().protocolDispatcher.comm.sendPendingGroups(macroManager.getPendingGroups());
            serverDirty = false;
        }

        dialog.setVisible(false);
        if (systemMacrosRadio.isSelected()) {
            hotkeysRadio.setSelected(true);
            handleCommand(new ActionEvent(this, 0, "ConfigMacro"));
        }
        MainApp.getInstance().mainWindow.canvasPanel.contentPane.focusComponent.requestFocusInWindow();
    }

    /**
     * Handles the recording commands RecordControl, Done, Cancel and Show. RecordControl reads the
     * source button's own text to decide whether to start or pause, then swaps that text, so the
     * button's label carries the recording state.
     */
    private void handleRecordCommand(ActionEvent actionEvent) {

        if (actionEvent.getActionCommand().equalsIgnoreCase("RecordControl")) {
            JButton recordButton = (JButton) actionEvent.getSource();
            if (recordButton.getText()
                    .equalsIgnoreCase("Record")) {
                recordButton.setText("Pause");
                showRecordingView();
                editMode = 1;
                recordStartTime = System.currentTimeMillis();
            } else {
                recordButton.setText("Record");
                pauseRecording();
                editMode = 0;
            }
            return;
        }
        // Ends recording and brings the main dialog back with the list model and the current
        // view's columns. rebuildAndMarkDirty is called only in the user macro view; the server
        // view was already marked dirty when recording began.
        if (actionEvent.getActionCommand().equalsIgnoreCase("Done")) {

            editMode = 0;
            recorder.setShown(false);
            table.setModel(macroTableModel);
            if (viewMode == 0) {
                setupColumnRange(table, 2, 6);
                macroManager.rebuildAndMarkDirty();
                showUserMacroView();
            } else if (viewMode == 2) {
                setupDefaultColumns(table);
                showServerView();
            }

            setDialogVisible(true);
            macroManager.setEnabled(true);

        } else if (actionEvent.getActionCommand().equalsIgnoreCase("Cancel")) {

            // Cancelling from the recorder restores the events by assigning savedKeys straight to
            // the macro's events field. It then hides the recorder and switches macro handling
            // back on.
            editMode = 0;
            table.setModel(macroTableModel);
            if (viewMode == 0) {
                setupColumnRange(table, 2, 6);
            } else if (viewMode == 2) {
                setupDefaultColumns(table);
            }

            currentMacro.events = savedKeys;
            recorder.setShown(false);
            setDialogVisible(true);
            macroManager.setEnabled(true);
            return;
        }


        if (actionEvent.getActionCommand().equalsIgnoreCase("Show")) {

            // "Show" moves the recording into the main dialog's edit view and keeps recording only
            // if editMode was not MODE_MACRO before "Edit_Record".
            boolean paused = editMode == MODE_MACRO;
            // EditList opens the editor on the selected row and copies its current events into
            // savedKeys again. A later Edit_Cancel therefore returns to what was recorded so far,
            // not to the events from before recording.
            handleCommand(new ActionEvent(this, 0, "EditList"));
            handleCommand(new ActionEvent(this, 0, "Edit_Record"));
            if (paused) {
                handleCommand(new ActionEvent(this, 0, "Edit_Pause"));
            }

            recorder.setShown(false);
            setDialogVisible(true);
        }
    }

    /**
     * Shows or hides the macro window, creating a non-modal JDialog on the first show. With
     * DO_NOTHING_ON_CLOSE, a title-bar close does not hide the window by itself; the request goes
     * only to the FrameCloseListener. Hiding stores the window position in location.
     */
    @Override
    void setDialogVisible(boolean b) {
        if (b) {
            if (dialog != null) {
                dialog.setVisible(true);
            } else {
                dialog = new JDialog(getOwner(), "Macros", false);
                dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                dialog.getContentPane().add(dialogScroll);
                dialog.setResizable(false);
                dialog.setSize(480, 390);
                // With no saved location, the position is derived from the main canvas bounds. For
                // bounds (0, 0, 1024, 768): x = 1024 - 460 - 0 - 20 = 544 and y = 768 - 420 - 0 -
                // 80 = 268. Each value is clamped at 0 for small canvases.
                if (location == null) {
                    Rectangle bounds = MainApp.getInstance().mainWindow.canvasPanel.getBounds();
                    int x = bounds.width - 460 - bounds.x - 20;
                    int y = bounds.height - 420 - bounds.y - 80;
                    if (x < 0) {
                        x = 0;
                    }

                    if (y < 0) {
                        y = 0;
                    }

                    location = new Point(x, y);
                }
                dialog.setLocation(location);
                dialog.addWindowListener(new FrameCloseListener(this));
                // buildDialog runs before addButtonsToDialog, which switches the content pane to a
                // null layout so the bounds set in initComponents take effect.
                buildDialog();
                addButtonsToDialog();
                dialog.setVisible(true);
            }
        } else if (dialog != null) {
            location = dialog.getLocation();
            dialog.setVisible(false);
        }

    }

    /**
     * Replaces every table column with one column per KeyEventTableModel.COLUMNS entry, using
     * model index i and that entry's width. Columns are removed from the last one down. This is
     * needed because automatic column creation is off, so setModel alone would keep the old
     * columns.
     */
    public void refreshColumns() {
        for (int i = table.getColumnModel().getColumnCount(); i > 0; --i) {
            table.removeColumn(table.getColumnModel().getColumn(i - 1));
        }

        for (int i = 0; i < KeyEventTableModel.COLUMNS.length; ++i) {
            TableColumn col = new TableColumn(i, KeyEventTableModel.COLUMNS[i].width);
            table.addColumn(col);
        }

    }

    /**
     * Sets up the table, sizes and places every control, and binds each control's action command
     * to commandListener. Turning off automatic column creation before setModel means the table's
     * columns are only those built by setupColumnRange, setupDefaultColumns and refreshColumns.
     */
    void initComponents() {
        table.getTableHeader().setReorderingAllowed(false);
        table.setAutoCreateColumnsFromModel(false);
        table.setModel(macroTableModel);
        setupColumnRange(table, 1, 4);
        table.getTableHeader().setUpdateTableInRealTime(false);
        dialogScroll.setSize(550, 150);
        dialogScroll.getViewport().add(table);
        dialogScroll.setBounds(10, 45, 350, 260);

        // The popup offers two play modes; handleCommand maps PLAY_DIRECT to mode 0 and
        // PLAY_WITH_TIME to mode 1.
        JMenuItem playWithoutWait = new JMenuItem("Play Without wait");
        playWithoutWait.addActionListener(commandListener);
        playWithoutWait.setActionCommand("PLAY_DIRECT");
        popupMenu.add(playWithoutWait);
        JMenuItem playWithTime = new JMenuItem("Play With Time Control");
        playWithTime.addActionListener(commandListener);
        playWithTime.setActionCommand("PLAY_WITH_TIME");
        popupMenu.add(playWithTime);

        DefaultListSelectionModel listSelectionModel = new DefaultListSelectionModel();
        listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listSelectionModel.setLeadAnchorNotificationEnabled(false);
        // Policy values 22 and 32 are the Swing constants for always showing the vertical and the
        // horizontal scroll bar.
        tableScroll.setVerticalScrollBarPolicy(22);
        tableScroll.setHorizontalScrollBarPolicy(32);
        tableScroll.setVisible(true);
        tableScroll.setVisible(true);

        exportButton.setToolTipText("Export a Macro");
        statusLabel.setText("");
        // Each button group makes its radio buttons mutually exclusive: one group for the search
        // mode and one for the list view.
        ButtonGroup searchModeGroup = new ButtonGroup();
        searchModeGroup.add(byNameRadio);
        searchModeGroup.add(byKeyRadio);
        ButtonGroup groupType = new ButtonGroup();
        groupType.add(hotkeysRadio);
        groupType.add(userMacrosRadio);
        groupType.add(systemMacrosRadio);
        moveUpButton.setMargin(new Insets(0, 0, 0, 0));
        recordButton.setMargin(new Insets(0, 0, 0, 0));
        playOptionsButton.setMargin(new Insets(0, 0, 0, 0));
        playButton.setMargin(new Insets(0, 0, 0, 0));
        removeButton.setMargin(new Insets(0, 0, 0, 0));
        insertButton.setMargin(new Insets(0, 0, 0, 0));
        continueButton.setMargin(new Insets(0, 0, 0, 0));
        hideWindowButton.setMargin(new Insets(0, 0, 0, 0));
        pauseButton.setMargin(new Insets(0, 0, 0, 0));
        stopButton.setMargin(new Insets(0, 0, 0, 0));
        setHotkeyButton.setMargin(new Insets(0, 0, 0, 0));
        clearButton.setBounds(370, 237, 90, 25);
        clearButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setMargin(new Insets(0, 0, 0, 0));
        moveDownButton.setMargin(new Insets(0, 0, 0, 0));

        hotkeysRadio.setBounds(20, 20, 90, 25);
        userMacrosRadio.setBounds(120, 20, 120, 25);
        systemMacrosRadio.setBounds(240, 20, 120, 25);
        statusLabel.setBounds(380, 20, 200, 25);
        searchLabel.setBounds(10, 305, 100, 25);
        byNameRadio.setBounds(110, 305, 100, 25);
        byKeyRadio.setBounds(210, 305, 100, 25);
        searchField.setBounds(10, 332, 256, 25);
        searchButton.setBounds(270, 332, 90, 25);
        searchButton.setMargin(new Insets(0, 0, 0, 0));
        exitButton.setMargin(new Insets(0, 0, 0, 0));
        // Several buttons share one spot, such as Record and Stop at (370, 77), and Add, Pause and
        // Continue at (370, 109). Each show...View method therefore has to leave only one button
        // of each set visible.
        playButton.setBounds(370, 45, 70, 25);
        playOptionsButton.setBounds(440, 45, 20, 25);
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
        // Sets the button states for the starting view, which matches viewMode 1.
        showHotkeyView();
        table.getTableHeader().addMouseListener(new TableClickListener(this));
        userMacrosRadio.addActionListener(commandListener);
        userMacrosRadio.setActionCommand("ConfigMacro");
        hotkeysRadio.addActionListener(commandListener);
        hotkeysRadio.setActionCommand("ConfigHotkey");
        systemMacrosRadio.addActionListener(commandListener);
        systemMacrosRadio.setActionCommand("ConfigServer");
        moveUpButton.addActionListener(commandListener);
        moveUpButton.setActionCommand("MoveUp");
        moveDownButton.addActionListener(commandListener);
        moveDownButton.setActionCommand("MoveDown");
        playOptionsButton.addActionListener(commandListener);
        playOptionsButton.setActionCommand("PlayOpt");
        playButton.addActionListener(commandListener);
        playButton.setActionCommand("Play");
        addButton.addActionListener(commandListener);
        addButton.setActionCommand("Addlist");
        deleteButton.addActionListener(commandListener);
        deleteButton.setActionCommand("DeleteList");
        recordButton.addActionListener(commandListener);
        recordButton.setActionCommand("Record");
        editButton.addActionListener(commandListener);
        editButton.setActionCommand("EditList");
        setHotkeyButton.addActionListener(commandListener);
        setHotkeyButton.setActionCommand("SetHK");
        importButton.addActionListener(commandListener);
        importButton.setActionCommand("ImportList");
        exportButton.addActionListener(commandListener);
        exportButton.setActionCommand("ExportList");
        searchButton.addActionListener(commandListener);
        searchButton.setActionCommand("SearchList");
        exitButton.addActionListener(commandListener);
        exitButton.setActionCommand("Exit");
        cancelButton.addActionListener(commandListener);
        cancelButton.setActionCommand("Cancel");
        saveButton.addActionListener(commandListener);
        saveButton.setActionCommand("Save");
        clearButton.addActionListener(commandListener);
        clearButton.setActionCommand("Clear");
        resetButton.addActionListener(commandListener);
        resetButton.setActionCommand("Reset");
        hideWindowButton.addActionListener(commandListener);
        hideWindowButton.setActionCommand("HideWin");
        // Pause, Continue and Stop send the Edit_* commands, because these buttons are shown only
        // while recording or editing inside the dialog.
        pauseButton.addActionListener(commandListener);
        pauseButton.setActionCommand("Edit_Pause");
        continueButton.addActionListener(commandListener);
        continueButton.setActionCommand("Edit_Record");
        stopButton.addActionListener(commandListener);
        stopButton.setActionCommand("Edit_Save");
    }

    /**
     * Adds every control to the dialog's content pane under a null layout, so each control keeps
     * the bounds set in initComponents.
     */
    public void addButtonsToDialog() {
        dialog.setFocusable(true);
        dialog.getContentPane().setLayout(null);
        dialog.getContentPane().add(playButton);
        dialog.getContentPane().add(playOptionsButton);
        dialog.getContentPane().add(saveButton);
        dialog.getContentPane().add(cancelButton);
        dialog.getContentPane().add(moveUpButton);
        dialog.getContentPane().add(moveDownButton);
        dialog.getContentPane().add(continueButton);
        dialog.getContentPane().add(insertButton);
        dialog.getContentPane().add(removeButton);
        dialog.getContentPane().add(recordButton);
        dialog.getContentPane().add(addButton);
        dialog.getContentPane().add(deleteButton);
        dialog.getContentPane().add(resetButton);

        dialog.getContentPane().add(editButton);
        dialog.getContentPane().add(setHotkeyButton);
        dialog.getContentPane().add(importButton);
        dialog.getContentPane().add(exportButton);
        dialog.getContentPane().add(stopButton);
        dialog.getContentPane().add(pauseButton);
        dialog.getContentPane().add(hideWindowButton);
        dialog.getContentPane().add(clearButton);
        dialog.getContentPane().add(statusLabel);
        dialog.getContentPane().add(searchLabel);
        dialog.getContentPane().add(hotkeysRadio);
        dialog.getContentPane().add(userMacrosRadio);
        dialog.getContentPane().add(systemMacrosRadio);
        dialog.getContentPane().add(byNameRadio);
        dialog.getContentPane().add(byKeyRadio);
        dialog.getContentPane().add(searchField);
        dialog.getContentPane().add(searchButton);
        dialog.getContentPane().add(exitButton);
    }

    /**
     * Reads a user-chosen macro file and passes its macros to a MacroImportDialog instead of
     * adding them to a list here. All ints are big-endian. The layout is: version 1, FILE_MAGIC,
     * macro count, then per macro its play mode, the name's byte length and UTF-16 bytes, the
     * hotkey byte length and bytes, the event byte length and bytes, the event count and one kind
     * int per event. A checksum covering everything after the count comes last. Exceptions are
     * only printed.
     */
    public void importMacros() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Importing Macros");
        fileChooser.addChoosableFileFilter(new MacroFileFilter(this));
        // 0 is JFileChooser.APPROVE_OPTION, so cancelling the chooser does nothing.
        if (fileChooser.showOpenDialog(getOwner()) == 0) {
            File parent = fileChooser.getSelectedFile();
            try {
                FileInputStream inputStream = new FileInputStream(parent);
                int j = readInt(inputStream);
                if (j == 1) {
                    j = readInt(inputStream);
                    if (j != FILE_MAGIC) {
                        // Message type 0 is JOptionPane.ERROR_MESSAGE. A wrong version, magic
                        // number or checksum each shows this same message.
                        JOptionPane.showMessageDialog(getOwner(), "File format error", "error", 0);
                        inputStream.close();
                        return;
                    }

                    Vector macros = new Vector();
                    int macroCount = readInt(inputStream);
                    // One buffer is reused for the name, hotkey and event bytes, and is replaced
                    // by a larger one whenever a length exceeds it. A 20000-byte name, for
                    // example, allocates 20001 bytes.
                    byte[] ba = new byte[10240];
                    int sum = 0;

                    for(int macroDex = 0; macroDex < macroCount; ++macroDex) {
                        int playMode = readInt(inputStream);
                        // The running sum follows exportMacros step by step: each int adds its
                        // four byte values, and each byte block adds its unsigned bytes, in the
                        // order they were written.
                        sum = this.addByteSum(playMode, sum);
                        int nameLength = readInt(inputStream);
                        sum = this.addByteSum(nameLength, sum);
                        if (nameLength > ba.length) {
                            ba = new byte[nameLength + 1];
                        }

                        inputStream.read(ba, 0, nameLength);
                        sum = this.checksumBytes(ba, 0, nameLength, sum);
                        // Decoding as UTF-16 matches the export, whose UTF-16 bytes begin with the
                        // byte-order mark Java writes for that charset.
                        String name = new String(ba, 0, nameLength, "UTF-16");
                        Macro macro = new Macro(name);
                        int hotKeyLength = readInt(inputStream);
                        sum = this.addByteSum(hotKeyLength, sum);
                        if (hotKeyLength > ba.length) {
                            ba = new byte[hotKeyLength + 1];
                        }

                        inputStream.read(ba, 0, hotKeyLength);
                        sum = this.checksumBytes(ba, 0, hotKeyLength, sum);
                        Vector hotKeys = macro.getHotkeys();
                        // decodeKeys fills the macro's hotkey vector from the raw bytes; the same
                        // helper decodes the events below.
                        MacroManager.decodeKeys(hotKeys, ba, 0, hotKeyLength);
                        macro.playMode = playMode;
                        int keyLength = readInt(inputStream);
                        sum = this.addByteSum(keyLength, sum);
                        if (keyLength > ba.length) {
                            ba = new byte[keyLength + 1];
                        }

                        inputStream.read(ba, 0, keyLength);
                        sum = this.checksumBytes(ba, 0, keyLength, sum);
                        Vector keyEvents = macro.getEvents();
                        MacroManager.decodeKeys(keyEvents, ba, 0, keyLength);
                        int eventCount = readInt(inputStream);
                        sum = this.addByteSum(eventCount, sum);

                        // The n-th kind int is stored on the n-th decoded event, so decodeKeys
                        // must have produced at least eventCount events.
                        for(int eventDex = 0; eventDex < eventCount; ++eventDex) {
                            KeyDescriptor key = (KeyDescriptor)keyEvents.get(eventDex);
                            j = readInt(inputStream);
                            key.kind = j;
                            sum = this.addByteSum(j, sum);
                        }

                        macros.add(macro);
                    }

                    // The stored checksum is compared with sum without being added to it.
                    j = readInt(inputStream);
                    if (j != sum) {
                        JOptionPane.showMessageDialog(getOwner(), "File format error", "error", 0);
                        inputStream.close();
                        return;
                    }
                    inputStream.close();

                    // The parsed macros go only to the import dialog, which is sized like the main
                    // dialog. Afterwards column 1 is titled Enable and the table is refreshed.
                    MacroImportDialog dlg = new MacroImportDialog(dialog);
                    dlg.setTitle("Import Macro");
                    dlg.setMacros(macros);
                    dlg.setSize(dialog.getSize());
                    dlg.setLocationRelativeTo(getOwner());
                    dlg.setVisible(true);
                    macroTableModel.setColumnName(1, "Enable");
                    macroTableModel.fireTableDataChanged();
                } else {
                    JOptionPane.showMessageDialog(getOwner(), "File format error", "error", 0);
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Adds the four byte values of the first argument to the running total passed second, and
     * returns the new total. For 258 (bytes 0, 0, 1, 2) and a total of 10, it returns 13. Negative
     * values work too, because each shifted value is masked to 0..255.
     */
    int addByteSum(int sum, int withSum) {
        return withSum
                + (sum & 255) + (sum >> 8 & 255) + (sum >> 16 & 255) + (sum >> 24 & 255);
    }

    /**
     * Adds length bytes from buffer, starting at offset, each read as 0..255, to sum. For example,
     * bytes {-1, 2} add 255 + 2 = 257.
     */
    int checksumBytes(byte[] buffer, int offset, int length, int sum) {
        for(int dex = 0; dex < length; ++dex) {
            sum += buffer[offset + dex] & 255 & 255;
        }

        return sum;
    }

    /**
     * Writes value as four bytes, most significant first: 1 becomes 00 00 00 01, and -1 becomes FF
     * FF FF FF.
     */
    void writeInt(FileOutputStream outputStream, int value) throws IOException {
        outputStream.write(value >> 24 & 255);
        outputStream.write(value >> 16 & 255);
        outputStream.write(value >> 8 & 255);
        outputStream.write(value & 255);
    }

    /**
     * The inverse of writeInt: assembles four single-byte reads, most significant first. At end of
     * stream read returns -1, whose low byte is 255, so running out of data raises no exception
     * here.
     */
    int readInt(FileInputStream file) throws IOException {
        return (file.read() & 255) << 24
                | (file.read() & 255) << 16
                | (file.read() & 255) << 8
                | file.read() & 255;
    }

    /**
     * Writes macroList, the user macros, to a chosen file in the format importMacros reads,
     * whichever view is shown. An existing file is replaced only if Yes is chosen, and .mcr is
     * appended to names that lack it. The checksum is built in the same order importMacros
     * rebuilds it. I/O errors are printed and the method returns.
     */
    public void exportMacros() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Saving Macro");
        fileChooser.addChoosableFileFilter(new MacroFileFilter(this));
        if (fileChooser.showSaveDialog(getOwner()) == 0) {
            int result = 0;
            File parentFile = fileChooser.getSelectedFile();
            if (parentFile.exists()) {
                String[] options = new String[]{"Yes", "No"};
                // showOptionDialog returns the index of the chosen option, so Yes is 0 and No is
                // 1; closing the dialog returns -1, which also skips the write. No is the default
                // button.
                result = JOptionPane.showOptionDialog(dialog,
                        parentFile.toString() + " already exits.\n"
                                + " Do you want to replace it?",
                        "Confirm",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, options, options[1]);
            }
            if (result == 0) {
                Object exportFile = null;
                if (!parentFile.getName().endsWith(".mcr")) {
                    parentFile = new File(parentFile + ".mcr");
                }
                if (!parentFile.exists()) {
                    try {
                        parentFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    FileOutputStream outputStream;
                    outputStream = new FileOutputStream(parentFile);
                    writeInt(outputStream, 1);
                    writeInt(outputStream, FILE_MAGIC);
                    int macroCount = macroList.size();
                    writeInt(outputStream, macroCount);
                    int checksum = 0;
                    byte[] ba = new byte[10240];

                    for(int macroDex = 0; macroDex < macroCount; ++macroDex) {
                        Macro macro = (Macro)macroList.get(macroDex);
                        writeInt(outputStream, macro.playMode);
                        checksum = this.addByteSum(macro.playMode, checksum);
                        // The name is written with its UTF-16 byte length, not its character
                        // count. "A" encodes to 4 bytes: two for the byte-order mark and two for
                        // the letter.
                        byte[] bytes = macro.getName()
                                .getBytes("UTF-16");
                        int bytesLength = bytes.length;
                        writeInt(outputStream, bytesLength);
                        checksum = this.addByteSum(bytesLength, checksum);
                        outputStream.write(bytes);
                        checksum = this.checksumBytes(bytes, 0, bytesLength, checksum);
                        Vector hotkeys = macro.getHotkeys();
                        int size = hotkeys.size();
                        // The buffer is grown to five bytes per key before encodeKeys fills it.
                        // The int encodeKeys returns is then used as the number of bytes to write
                        // and to add to the checksum.
                        int bytesCount = size * 5;
                        if (bytesCount > ba.length) {
                            ba = new byte[bytesCount + 1];
                        }
                        int keyCount = this.macroManager.encodeKeys(hotkeys, ba, 0);
                        writeInt(outputStream, keyCount);
                        checksum = this.addByteSum(keyCount, checksum);
                        outputStream.write(ba, 0, keyCount);
                        checksum = this.checksumBytes(ba, 0, keyCount, checksum);
                        Vector events = macro.getEvents();
                        size = events.size();
                        bytesCount = size * 5;
                        if (bytesCount > ba.length) {
                            ba = new byte[bytesCount + 1];
                        }
                        keyCount = this.macroManager.encodeKeys(events, ba, 0);
                        writeInt(outputStream, keyCount);
                        checksum = this.addByteSum(keyCount, checksum);
                        outputStream.write(ba, 0, keyCount);
                        checksum = this.checksumBytes(ba, 0, keyCount, checksum);
                        // Besides the encoded bytes, each event's kind is written as a separate
                        // int; for keys taken by recordKey, kind holds the recorded delay.
                        size = events.size();
                        writeInt(outputStream, size);
                        checksum = this.addByteSum(size, checksum);

                        for(int keyDex = 0; keyDex < size; ++keyDex) {
                            KeyDescriptor key = (KeyDescriptor)events.get(keyDex);
                            int eventType = key.kind;
                            writeInt(outputStream, eventType);
                            checksum = this.addByteSum(eventType, checksum);
                        }
                    }

                    // The checksum is written last and is not added to itself.
                    writeInt(outputStream, checksum);
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Arranges the buttons like the hotkey list view: the list buttons are shown, but only Set
     * Hotkey is enabled, and all edit and recording buttons are hidden. Unlike showHotkeyView, it
     * leaves the action commands, the selection mode and the Insert button untouched, and keeps
     * Reset hidden.
     */
    public void showMacroListView() {

        if ( statusCount > 0 ){
            statusLabel.setText( "" );
        }
        statusCount = 0;
        playButton.setVisible(true);
        playOptionsButton.setVisible(true);
        recordButton.setVisible(true);
        addButton.setVisible(true);
        deleteButton.setVisible(true);
        editButton.setVisible(true);
        setHotkeyButton.setVisible(true);
        importButton.setVisible(true);
        exportButton.setVisible(true);
        playButton.setEnabled(false);
        playOptionsButton.setEnabled(false);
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
     * Button layout for hotkey capture: the list buttons are shown but disabled. Save, Cancel and
     * Clear are stacked at x 370, y 205, 237 and 269, the spots that Set Hotkey, Import and
     * Export, hidden here, would otherwise use.
     */
    public void showSetHotkeyView() {
        statusCount = 0;
        playButton.setVisible(true);
        playOptionsButton.setVisible(true);
        recordButton.setVisible(true);
        addButton.setVisible(true);
        deleteButton.setVisible(true);
        editButton.setVisible(true);

        setHotkeyButton.setVisible(false);
        importButton.setVisible(false);
        exportButton.setVisible(false);
        playButton.setEnabled(false);
        playOptionsButton.setEnabled(false);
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

    /**
     * Button layout for the hotkey list, the starting view. It restores the Save, Cancel and
     * Record commands that showEditView changes to Edit_*, and allows only single-row selection.
     * Set Hotkey and Reset are the usable buttons; the other list buttons are shown disabled.
     */
    public void showHotkeyView() {

        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        statusCount = 0;
        saveButton.setActionCommand("Save");
        cancelButton.setActionCommand("Cancel");
        recordButton.setActionCommand("Record");
        playButton.setVisible(true);
        playOptionsButton.setVisible(true);
        recordButton.setVisible(true);
        addButton.setVisible(true);
        deleteButton.setVisible(true);
        editButton.setVisible(true);
        setHotkeyButton.setVisible(true);
        importButton.setVisible(true);
        exportButton.setVisible(true);
        playButton.setEnabled(false);
        playOptionsButton.setEnabled(false);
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
        statusLabel.setText( "" );
    }

    /**
     * Button layout for the user macro list, with every list button enabled. Multi-row selection
     * lets Delete remove several macros at once. It also restores the plain Save, Cancel and
     * Record commands.
     */
    public void showUserMacroView() {
        table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        if ( statusCount > 0 ){
        }
        statusCount = 0;
        saveButton.setActionCommand("Save");
        cancelButton.setActionCommand("Cancel");
        recordButton.setActionCommand("Record");
        cancelButton.setLocation(370, 150);
        statusLabel.setText( "" );
        playButton.setVisible(true);
        playOptionsButton.setVisible(true);
        recordButton.setVisible(true);
        addButton.setVisible(true);
        deleteButton.setVisible(true);
        editButton.setVisible(true);
        setHotkeyButton.setVisible(true);
        importButton.setVisible(true);
        exportButton.setVisible(true);
        playButton.setEnabled(true);
        playOptionsButton.setEnabled(true);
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
    }

    /**
     * Starts from the user macro layout, then hides Play, the play options, Set Hotkey, Import and
     * Export, leaving Record, Add, Delete and Edit usable.
     */
    public void showServerView() {
        showUserMacroView();
        playButton.setVisible( false );
        playOptionsButton.setVisible( false );
        recordButton.setVisible( true );
        addButton.setVisible( true );
        deleteButton.setVisible( true );
        editButton.setVisible( true );
        setHotkeyButton.setVisible( false );
        importButton.setVisible( false );
        exportButton.setVisible( false );
        recordButton.setEnabled( true );
        addButton.setEnabled( true );
        deleteButton.setEnabled( true );
        editButton.setEnabled( true );
        stopButton.setVisible( false );
        pauseButton.setVisible( false );
        hideWindowButton.setVisible( false );
        cancelButton.setVisible( false );
        saveButton.setVisible( false );
        moveUpButton.setVisible( false );
        moveDownButton.setVisible( false );
        removeButton.setVisible( false );
        continueButton.setVisible( false );
        clearButton.setVisible( false );
        resetButton.setVisible( false );
    }

    /**
     * Button layout while recording: the list buttons are hidden or disabled, and Stop, Pause and
     * Cancel are shown in one column, with Cancel moved to (370, 141). It changes only widgets;
     * the caller sets editMode.
     */
    public void showRecordingView() {
        statusCount = 0;
        cancelButton.setLocation( 370, 141 );
        playButton.setEnabled(false);
        playOptionsButton.setEnabled(false);
        recordButton.setVisible( false );
        addButton.setVisible( false );
        deleteButton.setVisible( false );
        editButton.setVisible( false );
        setHotkeyButton.setEnabled(false);
        importButton.setEnabled(false);
        exportButton.setEnabled(false);
        stopButton.setVisible( true );
        pauseButton.setVisible( true );
        hideWindowButton.setVisible( false );
        cancelButton.setVisible( true );
        saveButton.setVisible(false);
        moveUpButton.setVisible(false);
        moveDownButton.setVisible(false);
        insertButton.setVisible(false);
        removeButton.setVisible(false);
        continueButton.setVisible(false);
        clearButton.setVisible(false);
        statusLabel.setText( "Recording ......" );
    }

    /**
     * Layout of the event editor. It changes the commands of the Save, Cancel and Record buttons
     * to Edit_Save, Edit_Cancel and Edit_Record, so the same buttons drive the editor, and the
     * list views change them back. Save and Cancel move to y 173 and 205, next to Move Up and Move
     * Down.
     */
    void showEditView() {
        saveButton.setActionCommand("Edit_Save");
        cancelButton.setActionCommand("Edit_Cancel");
        recordButton.setActionCommand("Edit_Record");
        playButton.setEnabled(false);
        playOptionsButton.setEnabled(false);
        recordButton.setVisible(true);
        addButton.setEnabled(false);
        deleteButton.setEnabled(false);
        saveButton .setLocation(370, 173);
        cancelButton .setLocation(370, 205);
        editButton.setVisible(false);
        setHotkeyButton.setVisible(false);
        importButton.setVisible(false);
        exportButton.setVisible(false);
        resetButton .setVisible(false);
        stopButton.setVisible(true);
        pauseButton.setVisible( true);
        hideWindowButton.setVisible( false );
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
     * Paused layout: Continue replaces Pause at the same spot, while Stop stays and Cancel sits at
     * (370, 173). Play and the play options end up disabled.
     */
    public void pauseRecording() {
        statusCount = 0;
        statusLabel.setText("Recording Paused......");
        editMode = 0;
        cancelButton.setLocation(370, 173);
        playButton.setEnabled(true);
        playOptionsButton.setEnabled(true);
        playButton.setEnabled(false);
        playOptionsButton.setEnabled(false);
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

    /**
     * Moves the selected key event by offset (-1 up, 1 down) by swapping it with its neighbour in
     * currentKeys. The swap is kept only if every non-press event is preceded by an unmatched
     * press with the same key code and location; a press is an event with flags 32769, the flags
     * recordKey gives key presses. For [press A, release A], moving the release up gives [release
     * A, press A]. The release then has no earlier press, so the swap is undone. Presses left
     * unmatched at the end are allowed.
     */
    public void moveSelectedRow(int offset) {
        int selectedRow = table.getSelectedRow();
        int targetRow = selectedRow + offset;
        // Table rows are used directly as indices into currentKeys, which matches the edit table
        // that editMacro sets up over that vector.
        if (selectedRow >= 0 && targetRow >= 0 && targetRow < table.getRowCount()) {
            KeyDescriptor p2Key = (KeyDescriptor)currentKeys.get(targetRow);
            KeyDescriptor p1Key = (KeyDescriptor)currentKeys.get(selectedRow);

            currentKeys.set(targetRow, p1Key);
            currentKeys.set(selectedRow, p2Key);

            // every release must follow a matching press, otherwise the swap is undone
            Vector p1List = new Vector();
            boolean balanced = true;

            for(int tableRow = 0; tableRow < table.getRowCount(); ++tableRow) {
                KeyDescriptor key = (KeyDescriptor)currentKeys.get(tableRow);
                if (key.flags != 32769) {
                    boolean matched = false;

                    for(int listDex = 0; listDex < p1List.size(); ++listDex) {
                        KeyDescriptor p1ListKey = (KeyDescriptor)p1List.get(listDex);
                        if (p1ListKey.flags == 32769 && key.row == p1ListKey.row
                                && key.column == p1ListKey.column) {
                            matched = true;
                            // A matched press is removed from the open list, so each press can
                            // pair with only one later event.
                            p1List.remove(p1ListKey);
                            break;
                        }
                    }

                    if (!matched) {
                        balanced = false;
                    }
                } else {
                    p1List.add(key);
                }
            }

            if (!balanced) {
                currentKeys.set(targetRow, p2Key);
                currentKeys.set(selectedRow, p1Key);
            } else {
                // When the swap is kept, the table is refreshed and the selection follows the
                // moved event to targetRow.
                currentKeys.set(targetRow, p1Key);
                currentKeys.set(selectedRow, p2Key);
                macroTableModel.fireTableDataChanged();
                table.setRowSelectionInterval(targetRow, targetRow);
            }

        }
    }

    /**
     * Filters the macro table by the search field text, in mode 0 (by name) or mode 1 when the By
     * Key radio button is selected.
     */
    public void searchMacros() {
        String searchKey = searchField.getText();
        int searchMode = 0;
        if (byKeyRadio.isSelected()) {
            searchMode = 1;
        }
        macroTableModel.setFilter(searchMode, searchKey);
    }

    /**
     * Appends one KeyDescriptor for a key event to currentKeys, if currentKeys is set. Presses
     * (event ID 401, KeyEvent.KEY_PRESSED) get flags 32769, and any other event gets 32770. row
     * holds the key code, column holds the key location, and kind holds the milliseconds since the
     * previous recorded key or since recording started or resumed. With recording started at t =
     * 1000 and keys at 1250 and 1300, the kinds are 250 and 50.
     */
    void recordKey(KeyEvent event) {
        if (currentKeys != null) {
            int limit;
            if (currentMacro.getHotkeys() == currentKeys) {
                limit = currentMacro.delay;
            } else {
                limit = currentMacro.repeat;
            }

            KeyDescriptor key = new KeyDescriptor();
            if (event.getID() == 401) {
                key.flags = 32769;
            } else {
                key.flags = 32770;
            }

            key.row = event.getKeyCode();
            key.column = event.getKeyLocation();
            key.kind = (int)(System.currentTimeMillis() - recordStartTime);
            recordStartTime = System.currentTimeMillis();
            KeyDescriptor previous = null;
            if (currentKeys.size() > 0) {
                previous = (KeyDescriptor)currentKeys.get(currentKeys.size() - 1);
            }

            // The new key is dropped when matchesCell reports a match with the last stored key.
            // recordStartTime has already been reset, so the next key's delay counts from the
            // dropped one. previous is null for the first key.
            if (key.matchesCell(previous)) {
                return;
            }

            currentKeys.add(key);
            // Only the edit table is refreshed, because recorded keys are displayed there.
            editTableModel.fireTableDataChanged();
        }
    }

    /**
     * Sends the macro at the selected row to MacroManager.sendGroup with the given mode, after
     * converting the view row to a list index; with no selection nothing is sent. editMode is 2
     * only for the duration of this call.
     */
    void playMacro(int playMode) {
        editMode = 2;
        int selectedRow = table.getSelectedRow();
        int modelRow = macroTableModel.toModelRow(selectedRow);
        if (modelRow >= 0) {
            macroManager.sendGroup(dialog, playMode, modelRow);
        }

        editMode = 0;
    }

    /**
     * Column set for the server view, where only model columns 2 and 4 are included. Because
     * hiddenColumns is static and shared, this also changes the array every other instance would
     * pass to setupColumns.
     */
    public static void setupDefaultColumns(JTable table) {
        for(int i = 0; i < hiddenColumns.length; ++i) {
            hiddenColumns[i] = false;
        }

        hiddenColumns[2] = true;
        hiddenColumns[4] = true;
        setupColumns(table, hiddenColumns);
    }

    /**
     * Rebuilds all table columns from the array, adding model column i wherever columns[i] is
     * true; existing columns are first removed from the last one down. Column 1 gets checkbox
     * rendering and editing with a CheckBoxRenderer header. Column 5 gets a combo box of
     * MacroTableModel.PLAYBACK_MODES. Every other column gets a text field editor and a renderer
     * aligned as set in MacroTableModel.COLUMNS.
     */
    public static void setupColumns(JTable table, boolean[] columns) {
        TableCellRenderer renderer;
        if (table.getColumnModel().getColumnCount() > 0) {
            for(int col = table.getColumnModel().getColumnCount(); col > 0; --col) {
                table.removeColumn(table.getColumnModel().getColumn(col - 1));
            }
        }

        for(int i = 0; i < columns.length; ++i) {
            if (!columns[i]) {
                continue;
            }
            if (i == 1) {
                renderer = new CheckBoxHeaderRenderer();
            } else {
                DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
                cellRenderer.setHorizontalAlignment(MacroTableModel.COLUMNS[i].alignment);
                renderer = cellRenderer;
            }

            DefaultCellEditor editor;
            if (i == 5) {
                editor = new DefaultCellEditor(new JComboBox(MacroTableModel.PLAYBACK_MODES));
            } else if (i == 1) {
                editor = new DefaultCellEditor(new JCheckBox());
            } else {
                editor = new DefaultCellEditor(new JTextField());
            }
            TableColumn column = null;
            if (i == 1) {
                CheckBoxHeaderRenderer checkRenderer = new CheckBoxHeaderRenderer();
                column = new TableColumn(1, MacroTableModel.COLUMNS[1].width, checkRenderer, editor);
                // Column 1 is the only column given a header renderer. handleHeaderClick depends
                // on this and returns when the first column has none.
                column.setHeaderRenderer(new CheckBoxRenderer());
            } else {
                column = new TableColumn(i, MacroTableModel.COLUMNS[i].width, renderer, editor);
            }

            table.addColumn(column);
        }

    }

    /**
     * Includes model columns from from (inclusive) to to (exclusive), with to clamped to the
     * array's six entries. (2, 6) gives columns 2 to 5 for user macros, and (1, 4) gives columns 1
     * to 3 for hotkeys.
     */
    public static void setupColumnRange(JTable table, int from, int to) {
        if (to > hiddenColumns.length) {
            to = hiddenColumns.length;
        }

        for(int i = 0; i < hiddenColumns.length; ++i) {
            hiddenColumns[i] = false;
        }

        for(int i = from; i < to; ++i) {
            hiddenColumns[i] = true;
        }

        setupColumns(table, hiddenColumns);
    }

    /**
     * On a click over the first view column, flips that column's header checkbox and writes the
     * result to model column 1 of every row. In the hotkey view, that first column is model column
     * 1 with a CheckBoxRenderer header. In the other views, including the editor built by
     * refreshColumns, the first column has no header renderer, so the null check returns before
     * the cast to MacroTableModel. Clicks on any other column only repaint the header.
     */
    static void handleHeaderClick(JTable table, MouseEvent mouseEvent) {

        int columnIndex = table.getColumnModel().getColumnIndexAtX(mouseEvent.getX());
        if (columnIndex == 0) {
            CheckBoxRenderer headerRenderer = (CheckBoxRenderer)table.getColumnModel().getColumn(columnIndex).getHeaderRenderer();
            if (headerRenderer == null) {
                return;
            }

            // The value toggleChecked returns is written to every row, so all rows end up equal
            // whatever their previous values were.
            Boolean checked = new Boolean(headerRenderer.toggleChecked());
            MacroTableModel model = (MacroTableModel)table.getModel();

            for(int row = 0; row < model.getRowCount(); ++row) {
                model.setValueAt(checked, row, 1);
            }

            model.fireTableDataChanged();
        }

        table.getTableHeader().resizeAndRepaint();

    }

    /**
     * Save calls this when the captured hotkey clashes; the message names the macro and its hotkey
     * text.
     */
    static void showConflictError(JDialog dlg, Macro macro) {
        JOptionPane.showMessageDialog(dlg,
                "Macro " + macro.name
                   + "'s hotkey " + macro.getHotkeyText()
                   + " conflict with others",
                "Error", JOptionPane.ERROR_MESSAGE);
    }

    void showError( String errorText ) {
        JOptionPane.showMessageDialog( dialog, errorText, "Error", JOptionPane.ERROR_MESSAGE );
    }

    public void refreshTable() {
        macroTableModel.fireTableDataChanged();
    }

    /**
     * Opens the macro dialog over a small frame whose text field sends its key events to
     * keyListener. Setting location before setDialogVisible skips the placement step that reads
     * the main application's canvas bounds. The recorder is created here with its own location and
     * owner.
     */
    public static void main(String[] args) {
        MacroManager manager = MacroManager.getInstance();
        manager.loadDefaults();
        JFrame inputFrame = new JFrame("Input Frame");
        inputFrame.setSize(200, 100);
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEtchedBorder());
        JTextField inputField = new JTextField();
        contentPane.add(inputField, "Center");
        inputFrame.getContentPane().setLayout(new BorderLayout());
        inputFrame.getContentPane().add(contentPane, "Center");
        inputFrame.setLocationRelativeTo( null );
        inputFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        inputFrame.setVisible(true);
        MacroModFrame macroModFrame = new MacroModFrame();
        macroModFrame.owner = inputFrame;
        macroModFrame.location = new Point(200, 200);
        macroModFrame.recorder = new RecordDialog(macroModFrame.actionListener);
        macroModFrame.recorder.location = new Point(100, 100);
        macroModFrame.recorder.owner = inputFrame;
        inputField.addKeyListener(macroModFrame.keyListener);
        macroModFrame.setDialogVisible(true);
    }

}
