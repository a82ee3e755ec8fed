/*
 * Dialog that collects up to three media entries (ISO files, folders, items from an extra device
 * list fetched through VmCommandManager, or a "Host" entry), shows them through MediaTableModel
 * and hands them to VmCommandManager.connect on mount. Each row is a ResourceHeader. Its offset
 * holds the kind (0 ISO, 1 folder, 2 extra or host), label holds the path or name, sectorSize
 * holds the write flag and sectorCount holds an index into extraDevices. extraDevices is fetched
 * again each time the Add menu opens. Picking an extra item marks it selected so the next menu
 * disables it, and removing a row or closing the dialog clears those marks.
 */
package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;

public class LoginPanel extends JDialog implements ActionListener {

    /**
     * Vector of ResourceHeader rows; a row's index here is its table row, and MediaTableModel
     * reads it directly.
     */
    Vector entries;
    AbstractTableModel tableModel;
    ViewerFrame parent;
    /**
     * initTable finds the write column by the text columnNames[0], so this header text doubles as
     * the lookup key.
     */
    final String[] columnNames = {"Write Mode", "Device Type", "Device Name/Path"};
    final String[] deviceTypes = {"ISO File", "Folder"};
    /**
     * Overwritten in place with translated text each time createAddMenu runs; the table's type
     * column reads it by offset.
     */
    String[] deviceTypeLabels = {"ISO File", "Folder"};
    final String[] writeModes = {"Read Only", "Read/Write"};
    /**
     * Add is disabled once entries reaches this size and enabled again by removeSelected.
     */
    private static final int MAX_ENTRIES = 3;
    /**
     * Null until the Add menu first fetches it, then replaced on every later fetch.
     */
    ResourceList extraDevices;

    /**
     * Creates the virtual media dialog.
     */
    public LoginPanel(ViewerFrame parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;
        // The host is set before any component is built, so later VmCommandManager calls made by
        // this dialog act on this parent.
        VmCommandManager.getInstance().setHost(parent);
        initComponents();
        initTable();
        entries = new Vector();
        // The high-speed checkbox appears only when the manager reports the capability; its state
        // is still read in mountDevices either way.
        if (VmCommandManager.getInstance().hasCapability()) {
            highSpeedCheckBox.setVisible(true);
        } else {
            highSpeedCheckBox.setVisible(false);
        }
        extraDevices = null;
        setLocationRelativeTo(parent);
    }

    private void initTable() {
        // Replaces the empty placeholder model set in initComponents. Column 0 gets a checkbox
        // editor and a CheckBoxTableCellRenderer, and the dialog registers itself with the
        // settings.
        tableModel = new MediaTableModel(this);
        table.setModel(tableModel);
        table.getColumnModel().getColumn(0).setMinWidth(47);
        table.getColumnModel().getColumn(0).setPreferredWidth(47);
        table.getColumnModel().getColumn(1).setMinWidth(40);
        table.getColumnModel().getColumn(1).setPreferredWidth(40);
        DefaultCellEditor checkBoxEditor = new DefaultCellEditor(new JCheckBox());
        CheckBoxTableCellRenderer writeRenderer = new CheckBoxTableCellRenderer("Enable Write");
        table.getColumn(columnNames[0]).setCellEditor(checkBoxEditor);
        table.getColumn(columnNames[0]).setCellRenderer(writeRenderer);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        ClientContext.getInstance().getSettings().register(this);
    }

    /**
     * Creates the dialog's components and lays them out.
     */
    private void initComponents() {
        // Creates every widget and wires each button to its own listener class, which calls back
        // into this dialog.
        tableScroll = new JScrollPane();
        table = new JTable();
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        removeButton = new JButton();
        mountButton = new JButton();
        exitButton = new JButton();
        highSpeedCheckBox = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Virtual Media Control");
        // Closing through the window frame skips the Exit path, so this listener clears extra
        // device marks too.
        addWindowListener(new DialogCloseListener(this));

        tableScroll.setBackground(new Color(255, 255, 255));

        table.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        table.getTableHeader().setReorderingAllowed(false);
        tableScroll.setViewportView(table);
        table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        upButton.setIcon(new ImageIcon(getClass().getResource("/res/UpArrow.jpg")));
        upButton.addActionListener(new UpButtonListener(this));

        downButton.setIcon(new ImageIcon(getClass().getResource("/res/DownArrow.jpg")));
        downButton.addActionListener(new DownButtonListener(this));

        addButton.setText("Add");
        addButton.addActionListener(new AddButtonListener(this));

        removeButton.setText("Remove");
        removeButton.addActionListener(new RemoveButtonListener(this));

        mountButton.setText("Mount");
        mountButton.addActionListener(new MountButtonListener(this));

        exitButton.setText("Exit");
        exitButton.addActionListener(new ExitButtonListener(this));

        highSpeedCheckBox.setText("Disable High Speed USB Operation Mode");

        GroupLayout lb = new GroupLayout(getContentPane());
        getContentPane().setLayout(lb);
        lb.setHorizontalGroup(lb.createParallelGroup(1)
                .add(lb.createSequentialGroup().addContainerGap()
                        .add(lb.createParallelGroup(1).add(lb.createSequentialGroup().add(highSpeedCheckBox, -2, 407, -2).addContainerGap())
                                .add(lb.createParallelGroup(1)
                                        .add(lb.createSequentialGroup().add(tableScroll, -2, 415, -2).addPreferredGap(1).add(lb.createParallelGroup(1, false).add(upButton, 0, 0, 32767).add(downButton, -2, 27, -2)).addContainerGap(15, 32767))
                                        .add(lb.createSequentialGroup().add(addButton, -2, 98, -2).addPreferredGap(0).add(removeButton, -2, 101, -2).addPreferredGap(1).add(mountButton, -1, 106, 32767).addPreferredGap(1).add(exitButton, -2, 103, -2)
                                                .add(33, 33, 33))))));
        // The two linkSize calls give the up and down buttons the same size, first across and then
        // down.
        lb.linkSize(new Component[]{downButton, upButton}, 1);
        lb.setVerticalGroup(lb.createParallelGroup(1)
                .add(lb.createSequentialGroup().add(lb.createParallelGroup(1).add(lb.createSequentialGroup().add(30, 30, 30).add(upButton, -2, 27, -2).addPreferredGap(0).add(downButton)).add(lb.createSequentialGroup().addContainerGap().add(tableScroll, -2, 121, -2)))
                        .addPreferredGap(1).add(highSpeedCheckBox).addPreferredGap(0, -1, 32767).add(lb.createParallelGroup(1).add(lb.createParallelGroup(3).add(removeButton).add(mountButton).add(exitButton)).add(addButton)).addContainerGap()));

        lb.linkSize(new Component[]{downButton, upButton}, 2);

        pack();
    }

    /**
     * Builds a fresh popup on each call and shows it just to the right of the Add button's top
     * edge.
     */
    void showAddMenu(ActionEvent e) {
        JPopupMenu popup = createAddMenu();
        popup.show(this, addButton.getX() + addButton.getWidth(), addButton.getY());
    }

    final void removeSelected(ActionEvent e) {
        // getSelectedRow returns -1 with no selection; the table is then only refreshed.
        int toDelete = table.getSelectedRow();
        if (toDelete >= 0) {
            ResourceHeader rh = (ResourceHeader) entries.get(toDelete);
            // The device is unmarked only if its index is still in range and its name still equals
            // the row's label, since extraDevices may have been fetched again after the row was
            // added.
            if (rh.offset == 2) {
                if (rh.sectorCount >= 0 && extraDevices != null && rh.sectorCount < extraDevices.entries.size()
                        && rh.label.equals(((ResourceEntry) extraDevices.entries.get(rh.sectorCount)).name)) {
                    ResourceEntry extra = (ResourceEntry) extraDevices.entries.get(rh.sectorCount);
                    // Entries whose isEntry is true are marked and unmarked as a group, so
                    // removing one releases all of them.
                    if (extra.isEntry()) {
                        setExtraDevicesActive(false);
                    } else {
                        extra.setSelected(false);
                    }
                }
            }
            entries.remove(toDelete);
            // One row fewer is now below MAX_ENTRIES, so Add is usable again.
            addButton.setEnabled(true);
        }
        refreshTable();
    }

    final void mount(ActionEvent e) {
        mountDevices();
    }

    final void close(ActionEvent e) {
        // releaseExtraDevices does not use its event, so null is passed when closing through this
        // path.
        releaseExtraDevices((WindowEvent) null);
        this.dispose();
    }

    final void moveUp(ActionEvent e) {
        int srcRow = table.getSelectedRow();
        int dstRow = srcRow - 1;
        // Row 0 or no selection (-1) does nothing. With row 2 selected, rows 2 and 1 swap and row
        // 1 becomes selected.
        if (srcRow > 0) {
            Object srcObj = entries.get(srcRow);
            Object dstObj = entries.get(dstRow);
            entries.set(dstRow, srcObj);
            entries.set(srcRow, dstObj);
            refreshTable();
            // A data-changed event clears the JTable selection, so it is set again on the moved
            // row and repeated presses keep moving it.
            table.setRowSelectionInterval(dstRow, dstRow);
        }
    }

    final void moveDown(ActionEvent e) {
        int srcRow = table.getSelectedRow();
        int dstRow = srcRow + 1;
        if (srcRow >= 0) {
            // The last row cannot move down; with three rows and row 2 selected, dstRow 3 fails
            // this test.
            if (dstRow < entries.size()) {
                Object srcObj = entries.get(srcRow);
                Object dstObj = entries.get(dstRow);
                entries.set(dstRow, srcObj);
                entries.set(srcRow, dstObj);
                refreshTable();
                table.setRowSelectionInterval(dstRow, dstRow);
            }
        }

    }

    /**
     * Sets the selected flag only on entries whose isEntry is true; other entries keep their own
     * flags.
     */
    private void setExtraDevicesActive(boolean state) {
        if (extraDevices == null) {
            return;
        }
        int count = extraDevices.entries.size();
        int i;
        for (i = 0; i < count; i++) {
            ResourceEntry je = (ResourceEntry) extraDevices.entries.get(i);
            if (je.isEntry()) {
                je.setSelected(state);
            }
        }
    }

    /**
     * Unlike setExtraDevicesActive(false), this clears every entry's flag, whatever isEntry
     * returns.
     */
    void releaseExtraDevices(WindowEvent e) {
        if (extraDevices == null) {
            return;
        }
        int count = extraDevices.entries.size();
        int i;
        for (i = 0; i < count; i++) {
            ResourceEntry je = (ResourceEntry) extraDevices.entries.get(i);
            je.setSelected(false);
        }
    }

    /**
     * Returns null unless there are exactly two write mode labels. Each item's command carries the
     * row index as a suffix, so row 1 yields READONLY1 and READWRITE1.
     */
    private JPopupMenu createWriteModeMenu(int hdrIdx, int menuIndex) {
        if (writeModes.length != 2) {
            return null;
        }
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(writeModes[0]);
        menuItem.setActionCommand("READONLY" + hdrIdx);
        menuItem.addActionListener(this);
        popup.add(menuItem);
        JMenuItem menuItem2 = new JMenuItem(writeModes[1]);
        menuItem2.setActionCommand("READWRITE" + hdrIdx);
        menuItem2.addActionListener(this);
        popup.add(menuItem2);

        return popup;
    }

    private void refreshTable() {
        // Makes the table re-read the row count and every cell after entries has changed.
        tableModel.fireTableDataChanged();
    }

    private JPopupMenu createAddMenu() {
        int i;
        // Labels are translated again on every open, so a change of language shows the next time
        // the menu is built.
        for (i = 0; i < deviceTypes.length; i++) {
            deviceTypeLabels[i] = AppState.getInstance().translate(deviceTypes[i]);
        }
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(deviceTypeLabels[0]);  // ISO
        menuItem.setActionCommand("ISO");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        JMenuItem menuItem2 = new JMenuItem(deviceTypeLabels[1]);  // Folder
        menuItem2.setActionCommand("Folder");
        menuItem2.addActionListener(this);
        popup.add(menuItem2);
        // Fetching here refreshes extraDevices, so each EXTRA index set below and parsed in
        // actionPerformed refers to this latest list.
        extraDevices = VmCommandManager.getInstance().fetchInfo();
        if ((extraDevices != null) && (extraDevices.modified)) {
            if (extraDevices.entries.size() > 0) {
                JMenu extraMenu = new JMenu(extraDevices.name);
                int count = extraDevices.entries.size();
                for (i = 0; i < count; i++) {
                    ResourceEntry je = (ResourceEntry) extraDevices.entries.get(i);
                    JMenuItem extraMenuItem = new JMenuItem(je.name);
                    extraMenuItem.addActionListener(this);
                    // The command holds the index in extraDevices.entries, not the position in the
                    // submenu, so skipped items do not shift later indices.
                    extraMenuItem.setActionCommand("EXTRA" + i);
                    // An item already added to the table, or one not enabled, is shown but cannot
                    // be picked.
                    extraMenuItem.setEnabled((je.isEnabled()) && (!je.getSelected()));
                    if (je.isEntry()) {
                        // An entry whose isEntry is true is listed only when the list's position
                        // value is above 1; other entries are always listed.
                        if (extraDevices.position > 1) {
                            extraMenu.add(extraMenuItem);
                        }
                    } else {
                        extraMenu.add(extraMenuItem);
                    }
                }
                popup.add(extraMenu);
            }
        }
        // The USB submenu is built only when the label array has more than two entries.
        if (deviceTypeLabels.length > 2) {
            JMenu usbMenu = new JMenu(deviceTypeLabels[2]);
            JMenuItem usbItem = new JMenuItem("USB1");
            usbItem.setActionCommand("USB1");
            usbItem.addActionListener(this);
            usbMenu.add(usbItem);
            popup.add(usbMenu);
        }
        return popup;
    }

    boolean validateEntries() {
        ResourceHeader entry;
        int count = entries.size();
        int i;
        for (i = 0; i < count; i++) {
            entry = (ResourceHeader) entries.elementAt(i);
            // Only ISO and folder rows are checked on disk; the first missing path shows a message
            // and stops the check.
            if (entry.offset != 2) {
                File testFile = new File(entry.label);
                if (testFile.exists() == false) {
                    SystemUtils.showMessage(this, "Can't open the image file.", "Message", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    boolean hasDuplicatePaths() {
        ResourceHeader entry, remote_entry;
        int count = entries.size();
        int i;
        for (i = 0; i < count; i++) {
            entry = (ResourceHeader) entries.elementAt(i);
            // Only rows whose write flag is 1 are compared. A plain string prefix counts as a
            // clash either way, so "/data" clashes with "/data/sub" and also with "/database".
            if (entry.sectorSize == 1) {
                int j;
                for (j = 0; j < count; j++) {
                    remote_entry = (ResourceHeader) entries.elementAt(j);
                    if (j != i) {
                        if (remote_entry.sectorSize == 1) {
                            if ((entry.label.startsWith(remote_entry.label)) || (remote_entry.label.startsWith(entry.label))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean mountDevices() {
        // An empty list returns false without any message.
        if (entries.size() <= 0) {
            return false;
        }
        if (!validateEntries()) {
            return false;
        }
        if (hasDuplicatePaths()) {
            JOptionPane.showMessageDialog(this, "Driver or path duplicate!");
            return false;
        }
        // Status 1 means the device is in use; any other nonzero status is a general start
        // failure, and 0 means success.
        int status = VmCommandManager.getInstance().connect(entries, highSpeedCheckBox.isSelected());
        if (status == 1) {
            SystemUtils.showMessage(this, "Virtual device is in use.", "Message", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        if (status != 0) {
            SystemUtils.showMessage(this, "Virtual device start failed.", "Message", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // On success the grouped extra entries are unmarked before the dialog is disposed; other
        // extra entries keep their flags.
        setExtraDevicesActive(false);
        this.dispose();
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        ResourceHeader newEntry = null;
        String s = null;
        // Commands are compared ignoring case; the ISO and Folder branches add nothing if
        // chooseFile returns null.
        if (e.getActionCommand().equalsIgnoreCase("ISO")) {
            s = SystemUtils.chooseFile(this, 2, 1);
            if (s != null) {
                newEntry = new ResourceHeader();
                newEntry.offset = 0;
                newEntry.label = s;
                newEntry.sectorSize = 0;
            }
        } else if (e.getActionCommand().equalsIgnoreCase("Folder")) {
            s = SystemUtils.chooseFile(this, 2, 2);
            if (s != null) {
                newEntry = new ResourceHeader();
                newEntry.offset = 1;
                newEntry.label = s;
                newEntry.sectorSize = 0;

                File f = new File(s);
                boolean fileWrite = f.canWrite();
                // The write checkbox is enabled only for a folder that the local user can write to
                // and only when the parent's display info index is 2.
                boolean read_only = false;
                if (parent.getDisplayInfo() != null) {
                    read_only = parent.getDisplayInfo().index == 2;
                }
                if (fileWrite && read_only) {
                    newEntry.active = true;
                }
            }
        } else if (e.getActionCommand().startsWith("EXTRA")) {
            // Takes the index after the EXTRA prefix, so "EXTRA1" selects extraDevices.entries
            // element 1.
            s = e.getActionCommand().substring("EXTRA".length());
            newEntry = new ResourceHeader();
            newEntry.offset = 2;
            newEntry.sectorSize = 0;
            newEntry.sectorCount = Integer.parseInt(s);
            ResourceEntry re = (ResourceEntry) extraDevices.entries.get(newEntry.sectorCount);
            if (re.isEntry()) {
                setExtraDevicesActive(true);
            } else {
                re.setSelected(true);
            }
            newEntry.label = re.name;
        } else {
            // Any other command, such as USB1, adds a kind 2 row labelled "Host".
            newEntry = new ResourceHeader();
            newEntry.offset = 2;
            newEntry.label = "Host";
            newEntry.sectorSize = 0;
        }
        if (newEntry != null) {
            entries.add(newEntry);
            refreshTable();
            // Add is disabled after the third row, which keeps entries at no more than
            // MAX_ENTRIES.
            if (entries.size() == MAX_ENTRIES) {
                addButton.setEnabled(false);
            }
        }
    }

    private JButton addButton;
    private JButton downButton;
    private JButton exitButton;
    private JButton mountButton;
    private JButton removeButton;
    private JButton upButton;
    private JCheckBox highSpeedCheckBox;
    private JScrollPane tableScroll;
    private JTable table;
}
