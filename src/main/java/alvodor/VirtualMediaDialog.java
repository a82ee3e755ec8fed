package alvodor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog window for managing virtual media devices (Virtual Media).
 *
 * <p>Provides a table listing attached media devices (ISO files, folders, or host devices)
 * with controls to add, remove, reorder, and mount media images. Communicates with the
 * {@link VirtualMedia} backend to start virtual media sessions.</p>
 */
public class VirtualMediaDialog extends JDialog implements ActionListener {
    /** List of configured media slots. */
    Vector mediaList;
    /** Table model backing the device list. */
    AbstractTableModel tableModel;

    /** Column names: Write Mode, Device Type, Device Name/Path. */
    final String[] columnNames = {"Write Mode", "Device Type", "Device Name/Path"};
    /** Available device type categories. */
    final String[] deviceTypes = {"ISO File", "Folder"};
    /** Localized device type labels (populated at runtime). */
    String[] deviceTypeLabels = {"ISO File", "Folder"};
    /** Write mode options. */
    final String[] writeModes = {"Read Only", "Read/Write"};
    /** Maximum number of virtual media devices allowed. */
    private static final int MAX_DEVICES = 3;

    private JButton addButton;
    private JButton downButton;
    private JButton exitButton;
    private JButton mountButton;
    private JButton removeButton;
    private JButton upButton;
    private JScrollPane tableScroll;
    private JTable table;

    /**
     * Constructs the dialog and centers it relative to the parent frame.
     *
     * @param frame parent frame
     * @param modal whether the dialog is modal
     */
    public VirtualMediaDialog(Frame frame, boolean modal) {
        // buildLayout must run before setupTable, because setupTable configures the table and
        // columns that buildLayout creates.
        super(frame, modal);
        buildLayout();
        setupTable();
        // The list is created after setupTable, so nothing may ask the model for rows before the
        // constructor returns; getRowCount would dereference a null list.
        mediaList = new Vector<>();
        setLocationRelativeTo(frame);
    }

    /** Configures the media device table with column widths and cell editors. */
    private void setupTable() {
        // The model reads mediaList and deviceTypeLabels through this dialog, so both must stay
        // indexed the same way as the rows shown.
        tableModel = new MediaTableModel(this);

        table.setModel(tableModel);
        // Columns 0 and 1 get narrow widths, which leaves the remaining width to the path column.
        table.getColumnModel().getColumn(0).setMinWidth(47);
        table.getColumnModel().getColumn(0).setPreferredWidth(47);
        table.getColumnModel().getColumn(1).setMinWidth(40);
        table.getColumnModel().getColumn(1).setPreferredWidth(40);

        DefaultCellEditor config = new DefaultCellEditor(new JCheckBox());
        // The write-mode column is edited with a plain checkbox editor but drawn by
        // CheckBoxCellRenderer, which gets the translated "Enable Write" label.
        CheckBoxCellRenderer secondRenderer = new CheckBoxCellRenderer(Localizer.getInstance().translate("Enable Write"));

        table.getColumn(columnNames[0]).setCellEditor(config);
        table.getColumn(columnNames[0]).setCellRenderer(secondRenderer);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The dialog is registered here, so every construction adds one entry to the shared window
        // registry.
        ClientFrame.windowRegistry.register(this);
    }

    /** Builds the dialog GUI layout with up/down arrows, table, and action buttons. */
    private void buildLayout() {
        tableScroll = new JScrollPane();
        table = new JTable();
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        removeButton = new JButton();
        mountButton = new JButton();
        exitButton = new JButton();

        setDefaultCloseOperation(2);
        setTitle("Virtual Media Control");
        tableScroll.setBackground(new Color(255, 255, 255));
        // An empty placeholder model holds the table until setupTable installs MediaTableModel.
        table.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        table.getTableHeader().setReorderingAllowed(false);
        tableScroll.setViewportView(table);

        // Selection mode 0 is single selection, so moveUp, moveDown and removeSelected each act on
        // exactly one row.
        table.getColumnModel().getSelectionModel().setSelectionMode(0);

        upButton.setIcon(new ImageIcon(getClass().getResource("/res/UpArrow.jpg")));
        upButton.addActionListener(new MoveUpListener(this));

        downButton.setIcon(new ImageIcon(getClass().getResource("/res/DownArrow.jpg")));
        downButton.addActionListener(new MoveDownListener(this));

        addButton.setText("Add");
        addButton.addActionListener(new AddListener(this));

        removeButton.setText("Remove");
        removeButton.addActionListener(new RemoveListener(this));

        mountButton.setText("Mount");
        mountButton.addActionListener(new MountListener(this));

        exitButton.setText("Exit");
        exitButton.addActionListener(new ExitListener(this));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(tableScroll, -2, 415, -2).addPreferredGap(1).add(layout.createParallelGroup(1, false).add(upButton, 0, 0, 32767).add(downButton, -2, 27, -2)).addContainerGap(15, 32767)).add(layout.createSequentialGroup().add(addButton, -2, 98, -2).addPreferredGap(0).add(removeButton, -2, 101, -2).addPreferredGap(1).add(mountButton, -1, 106, 32767).addPreferredGap(1).add(exitButton, -2, 103, -2).add(33, 33, 33)))));

        layout.linkSize(new Component[]{downButton, upButton}, 1);

        layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(30, 30, 30).add(upButton, -2, 27, -2).addPreferredGap(0).add(downButton)).add(layout.createSequentialGroup().addContainerGap().add(tableScroll, -2, 121, -2))).addPreferredGap(0).add(layout.createParallelGroup(1).add(layout.createParallelGroup(3).add(removeButton).add(mountButton).add(exitButton)).add(addButton)).addContainerGap(22, 32767)));

        layout.linkSize(new Component[]{downButton, upButton}, 2);
        pack();
    }

    /** Shows the "Add" popup menu with device type options. */
    final void showAddMenu(ActionEvent e) {
        JPopupMenu menu = createAddMenu();
        // The menu opens at the right edge of the Add button, in dialog coordinates.
        menu.show(this, addButton.getX() + addButton.getWidth(), addButton.getY());
    }

    /** Removes the currently selected media device from the list. */
    final void removeSelected(ActionEvent e) {
        int index = table.getSelectedRow();

        // With no row selected the index is -1 and nothing is removed, but the table is still
        // refreshed.
        if (index >= 0) {
            mediaList.remove(index);
            // A removal always leaves fewer than three slots, so Add is enabled again.
            addButton.setEnabled(true);
        }

        refreshTable();
    }

    /** Starts the virtual media session with the configured device list. */
    final void mount(ActionEvent e) {
        startDevice();
    }

    /** Closes the dialog. */
    final void exit(ActionEvent e) {
        dispose();
    }

    /** Moves the selected device up one position in the list. */
    final void moveUp(ActionEvent e) {
        int index = table.getSelectedRow();
        // The row above the selection; row 0 has nothing above it and is left in place.
        int next = index - 1;

        if (index > 0) {
            Object t = mediaList.get(index);
            Object o = mediaList.get(next);
            mediaList.set(next, t);
            mediaList.set(index, o);
            refreshTable();
            // After the refresh the selection is moved so it stays on the item that moved, which
            // allows repeated presses.
            table.setRowSelectionInterval(next, next);
        }
    }

    /** Moves the selected device down one position in the list. */
    final void moveDown(ActionEvent e) {
        int index = table.getSelectedRow();
        // The row below the selection; the guard below skips the last row and the no-selection
        // case of -1.
        int prev = index + 1;

        if (index >= 0 && prev < mediaList.size()) {
            Object t = mediaList.get(index);
            Object o = mediaList.get(prev);
            mediaList.set(prev, t);
            mediaList.set(index, o);
            refreshTable();
            table.setRowSelectionInterval(prev, prev);
        }
    }

    /** Creates a popup menu with write mode options for a device row. */
    private JPopupMenu createWriteModeMenu(int row, int col) {
        // The menu is built only while exactly two write modes exist; otherwise null is returned.
        if (writeModes.length == 2) {
            JPopupMenu pp = new JPopupMenu();
            JMenuItem mi = new JMenuItem(writeModes[0]);
            // The row number is appended to the command, for example "READONLY2" for row 2.
            mi.setActionCommand("READONLY" + row);
            mi.addActionListener(this);
            pp.add(mi);
            mi = new JMenuItem(writeModes[1]);
            mi.setActionCommand("READWRITE" + row);
            mi.addActionListener(this);
            pp.add(mi);
            return pp;
        }

        return null;
    }

    /** Triggers a table data model refresh to update the display. */
    private void refreshTable() {
        tableModel.fireTableDataChanged();
    }

    /** Creates the popup menu for adding a new media device with localized labels. */
    private JPopupMenu createAddMenu() {
        // Labels are translated again each time the menu opens, so column 1 shows the latest
        // translation from then on.
        for (int i = 0; i < deviceTypes.length; i++) {
            deviceTypeLabels[i] = Localizer.getInstance().translate(deviceTypes[i]);
        }

        JPopupMenu pp = new JPopupMenu();
        JMenuItem mi = new JMenuItem(deviceTypeLabels[0]);
        mi.setActionCommand("ISO");
        mi.addActionListener(this);
        pp.add(mi);
        mi = new JMenuItem(deviceTypeLabels[1]);
        mi.setActionCommand("Folder");
        mi.addActionListener(this);
        pp.add(mi);

        // deviceTypeLabels has two entries, so this host-device submenu is built only if the array
        // is made longer.
        if (deviceTypeLabels.length > 2) {
            JMenu smi = new JMenu(deviceTypeLabels[2]);
            mi = new JMenuItem("USB1");
            mi.setActionCommand("USB1");
            mi.addActionListener(this);
            smi.add(mi);
            pp.add(smi);
        }

        return pp;
    }

    /** Verifies that all configured file paths exist on disk. */
    boolean checkFilesExist() {
        int size = mediaList.size();
        for (int i = 0; i < size; i++) {
            Slot item = (Slot) mediaList.get(i);
            // Every slot label is tested as a file path, including the "Host" label of host-device
            // slots; the first missing path stops the check with a message.
            if (!(new File(item.label)).exists()) {
                ByteUtil.showMessage(this,"Can't open the image file.","Message",JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /**
     * Checks whether any two slots have overlapping paths (parent/child relationship).
     *
     * @return true if duplicate or overlapping paths are found
     */
    boolean hasDuplicatePath() {
        int size = mediaList.size();
        for (int i = 0; i < size; i++) {
            Slot item = (Slot) mediaList.get(i);
            // Only slots with size 1, the write-enabled ones, are compared, and only with other
            // write-enabled slots.
            if (item.size == 1) {
                for (int n = 0; n < size; n++) {
                    Slot nt = (Slot) mediaList.get(n);
                    if (n == i) 
                    	continue;
                    if (nt.size == 1) {
                        // A prefix match in either direction counts as overlap, so "C:\data" also
                        // matches "C:\data2", not only real subfolders.
                        if (item.label.startsWith(nt.label) || nt.label.startsWith(item.label)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /** Starts the virtual media session with all configured devices. */
    private boolean startDevice() {
        // An empty list never mounts, and this path shows no message.
        if (mediaList.size() <= 0) {
            return false;
        }

        if (!checkFilesExist()) {
            return false;
        }

        if (hasDuplicatePath()) {
            JOptionPane.showMessageDialog(this, "Driver or path duplicate!");
            return false;
        }

        // The backend returns 0 for success; 1 is reported as the device being in use, and any
        // other value as a general failure.
        int result = VirtualMedia.getInstance().start(mediaList);
        if (result == 1) {
            ByteUtil.showMessage(this, "Virtual device is in use.", "Message", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (result != 0) {
            ByteUtil.showMessage(this, "Virtual device start failed.", "Message", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // The dialog closes only after a successful start and stays open on every failure.
        dispose();
        return true;
    }

    /**
     * Handles popup menu item selection to add a media device to the list.
     *
     * @param ae the action event from the popup menu
     */
    public void actionPerformed(ActionEvent ae) {
        Slot tmp = null;

        // The commands come from the add menu's action commands and are compared without case.
        if (ae.getActionCommand().equalsIgnoreCase("ISO")) {
            String str = ClientFrame.chooseFile(this, 2, 1);
            if (str != null) {
                tmp = new Slot();
                // Slot.index selects the device type label: 0 for ISO, 1 for folder, 2 for host.
                tmp.index = 0;
                tmp.label = str;
                tmp.size = 0;
            }
        } else if (ae.getActionCommand().equalsIgnoreCase("Folder")) {
            String str = ClientFrame.chooseFile(this, 2, 2);

            if (str != null) {
                tmp = new Slot();
                tmp.index = 1;
                tmp.label = str;
                tmp.size = 0;
                // Writing is offered for a folder only when it is writable locally and
                // deviceState.accessMode is 2.
                if ((new File(str)).canWrite() && ClientFrame.getInstance().deviceState.accessMode == 2) {
                    tmp.enabled = true;
                }
            }
        } else {
            tmp = new Slot();
            tmp.index = 2;
            tmp.label = "Host";
            tmp.size = 0;
        }

        // A cancelled file chooser leaves tmp null, and nothing is added.
        if (tmp != null) {
            mediaList.add(tmp);
            refreshTable();

            // Three slots is the limit; the check uses == because Add is disabled at three, so the
            // count cannot go higher through this button.
            if (mediaList.size() == 3) {
                addButton.setEnabled(false);
            }
        }
    }
}
