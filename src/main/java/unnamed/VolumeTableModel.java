/*
 * Backs the mount table with the list in VMMount.mounts: column 0 is an entry's status (0
 * read-only, 1 writable, -1 when disabled), column 1 its device type, column 2 its path and column
 * 3 its volume size in MB. Turning a row writable first calls chooseVolumeSize, which measures the
 * directory's used bytes and the disk's usable space, stores a min and max on the entry and shows
 * them in a dialog. Later size edits in column 3 are checked against those stored bounds, and only
 * enabled writable rows accept them.
 */
package unnamed;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

class VolumeTableModel extends AbstractTableModel {
    final VMMount mount;

    VolumeTableModel(VMMount mount) {
        this.mount = mount;
    }

    /**
     * Recursively sums file lengths under path; a path that is not a readable directory yields 0,
     * since listFiles then returns null.
     */
    private long directorySize(String path) {
        File root = new File(path);
        File files[] = root.listFiles();

        if (files == null)
            return 0;

        alvodor.ByteUtil.sleepMillis(1);
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            path = files[i].getPath();
            if (files[i].isDirectory()) {
                size += directorySize(path);
            } else {
                size += files[i].length();
            }
        }
        return size;
    }

    public int chooseVolumeSize(MountEntry mountEntry) {
        int size = 0;
        try {
            String msg = "";
            String title = "Volume Size Info";
            File disk = new File(mountEntry.path);
            // Used size in MB
            int usedSize = (int) (directorySize(mountEntry.path) >> 20);
            // Usable bytes shifted right by 21 give half the free space in MB; e.g. 4 GiB free and
            // 100 MB used give max 2048 + 100 = 2148, min 110 raised to the 256 floor, and a
            // suggested midpoint of 1202.
            int maxSize = (int) (disk.getAbsoluteFile().getUsableSpace() >> 21 & 0xffffffffL) + usedSize;
            int minSize = usedSize + 10;
            minSize = (minSize < 256) ? 256 : minSize;

            if (maxSize < 256) {
                msg = "The space is not enough to mount as writable.";
                JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
                return 0;
            }

            // When the floor meets or passes the ceiling, the only size offered is the max.
            if (minSize >= maxSize) {
                msg += "The available space is limited, please set the volume size as " + maxSize + "MB";
                size = maxSize;
            } else {
                msg += "Please set the volume size between " + minSize + "MB and " +
                        maxSize + "MB.";
                size = (minSize + maxSize) >> 1;
            }
            // Bounds are stored on the entry so setValueAt and the renderer's tooltip can use them
            // later.
            mountEntry.minSize = minSize;
            mountEntry.maxSize = maxSize;
            JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 when space is short or an exception hit before a size was picked; setValueAt
        // treats 0 as a refusal and leaves the row read-only.
        return size;
    }

    @Override
    public int getColumnCount() {
        return mount.columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return mount.columnNames[columnIndex];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        MountEntry entry = (MountEntry) mount.mounts.get(rowIndex);
        if (entry == null) {
            return;
        }
        if (columnIndex == 0) {
            // Toggle between read-only (0) and writable (1)
            if (entry.status == 1) {
                entry.status = 0;
            } else if (entry.enabled) {
                int newSize = chooseVolumeSize(entry);
                if (newSize > 0) {
                    entry.status = 1;
                    // A previously set size is kept if it still fits the new bounds, otherwise it
                    // is replaced by the suggested size.
                    if (entry.volumeSize > entry.maxSize || entry.volumeSize < entry.minSize) {
                        entry.volumeSize = newSize;
                    }
                }
            }
            // Column 3 is refreshed because both its value and its editability depend on status.
            fireTableCellUpdated(rowIndex, 3);

        } else if (columnIndex == 3 && aValue != null) {
            // Non-numeric text makes Integer.valueOf throw NumberFormatException, which is not
            // caught here.
            int volumeSize = Integer.valueOf(aValue.toString());
            if (volumeSize > entry.maxSize || volumeSize < entry.minSize) {
                String msg = "The volume size should be between " + entry.minSize + "MB and " +
                        entry.maxSize + "MB!";
                JOptionPane.showMessageDialog(null, msg, "Volume Size Error",
                        JOptionPane.INFORMATION_MESSAGE);
                fireTableCellUpdated(rowIndex, 3);
                return;
            }
            entry.volumeSize = volumeSize;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MountEntry entry = (MountEntry) mount.mounts.get(rowIndex);
        if (columnIndex == 1) {
            return mount.deviceTypes[entry.index];
        } else if (columnIndex == 2) {
            return entry.path;
        } else if (columnIndex == 0) {
            int status = entry.status;
            if (!entry.enabled) {
                status = -1;
            }
            return new Integer(status);
        } else if (columnIndex == 3) {
            if (entry.enabled && entry.status == 1) {
                return new Integer(entry.volumeSize);
            } else {
                return "";
            }
        }
        return "test";
    }

    @Override
    public int getRowCount() {
        return mount.mounts.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        MountEntry entry = (MountEntry) mount.mounts.get(rowIndex);
        if (columnIndex == 0) {
            if (entry.enabled) {
                return true;
            }
        } else if (columnIndex == 3) {
            if (entry.enabled && entry.status == 1) {
                return true;
            }
        }
        return false;
    }
}
