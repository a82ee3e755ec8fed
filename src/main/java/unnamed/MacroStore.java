/*
 * Keeps nine macro banks of 200 entries each, addressed by a 1-based bank index. Bank files are
 * written into the working directory. Each save opens a Macro<index>.mac file, writes one
 * serialized String object made from a fixed prefix and the index, and closes the stream. Errors
 * at any step are printed, not thrown.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class MacroStore {
    public MacroEntry[] bank1 = new MacroEntry[200];
    public MacroEntry[] bank2 = new MacroEntry[200];
    public MacroEntry[] bank3 = new MacroEntry[200];
    public MacroEntry[] bank4 = new MacroEntry[200];
    public MacroEntry[] bank5 = new MacroEntry[200];
    public MacroEntry[] bank6 = new MacroEntry[200];
    public MacroEntry[] bank7 = new MacroEntry[200];
    public MacroEntry[] bank8 = new MacroEntry[200];
    public MacroEntry[] bank9 = new MacroEntry[200];
    public int selectedBank;

    /**
     * Indexes 1 to 8 pick their bank. Any other value, such as 0, 9 or a negative number, falls
     * through to bank9.
     */
    public MacroEntry[] getBank(int index) {
        if (index == 1)
            return bank1;
        if (index == 2)
            return bank2;
        if (index == 3)
            return bank3;
        if (index == 4)
            return bank4;
        if (index == 5)
            return bank5;
        if (index == 6)
            return bank6;
        if (index == 7)
            return bank7;
        if (index == 8)
            return bank8;
        return bank9;
    }

    /**
     * Only indexes 1 to 8 replace a bank. Any other index leaves every bank unchanged. The array
     * is stored as given, so later changes to it show through getBank.
     */
    public void setBank(int index, MacroEntry[] entries) {
        if (index == 1)
            bank1 = entries;
        if (index == 2)
            bank2 = entries;
        if (index == 3)
            bank3 = entries;
        if (index == 4)
            bank4 = entries;
        if (index == 5)
            bank5 = entries;
        if (index == 6)
            bank6 = entries;
        if (index == 7)
            bank7 = entries;
        if (index == 8)
            bank8 = entries;
    }

    /**
     * Saves banks 1 through 8, one file each.
     */
    public void saveAllBanks() {
        for (int i = 1; i < 9; i++)
            saveBank(i);
    }

    /**
     * For example, index 3 writes Macro3.mac, replacing any file already there.
     */
    public void saveBank(int index) {
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream("Macro" + index + ".mac"));
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // If the stream could not be opened, nothing more is done.
        if (objectOutputStream == null)
            return;
        try {
            objectOutputStream.writeObject("Buffered_Macro1" + index);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // Close runs even after a failed write, so the file handle is released.
        try {
            objectOutputStream.close();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }
}
