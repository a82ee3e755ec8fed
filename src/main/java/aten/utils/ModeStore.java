/*
 * Persists video settings and macros to CCMode.dat in the application directory, and moves the
 * toolbar's session log onto a cumulative log file. save first appends the log, then writes only
 * when the settings differ from the copy last written or read, or the macros changed; load reads
 * the same layout back. lastSaved is shared by both, so a save before any successful load always
 * writes.
 */
package aten.utils;

import aten.CC2000Client.CC2000ClientHandler;
import aten.CC2000Client.CC2000ClientShell;
import aten.Macro.MacroManager;
import aten.OSDToolBar.OSDToolBar;
import aten.OSDToolBar.SoftKeyboardManager;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

public class ModeStore
    implements Serializable, Cloneable {

  /**
   * Clone of the settings last written or read; null forces the next save to write.
   */
  public static VSData lastSaved = null;

  /**
   * Change test relies on VSData.equals; a macro change on its own is also enough.
   */
  static boolean needsSave(VSData data) {
    if (lastSaved == null) {
      return true;
    }
    if (!lastSaved.equals(data)) {
      return true;
    }

    if (MacroManager.getInstance().isModified()) {
      return true;
    }
    return false;
  }

  /**
   * Copies the file named by OSDToolBar.logFile onto the end of the destination log, then deletes
   * the source. Returns false when no source is set or any step throws; the exception goes to the
   * handler's logger.
   */
  public static boolean appendLogFile() {
    try {
      String strSrcLog = aten.OSDToolBar.OSDToolBar.logFile;

      if (strSrcLog == null) {
        return false;
      }
      Properties prop = new Properties();
      // Viewer logging is switched off, with an empty file name, before the source log is read and
      // deleted.
      prop.put("Logfile.enable", "off");
      prop.put("Logfile.filename", "");
      prop.put("Logfile.conflict", "append");

      CC2000ClientHandler.viewer.changeParameters(prop);
      String strDestLog = SettingsRegistry.videoSettings.teminalProps.
          getProperty(
              "CC2KSN.logfilename");
      // Without a CC2KSN.logfilename terminal property, the log goes to CC2KSN.txt in the
      // application directory.
      if (strDestLog == null) {
        strDestLog = CC2000ClientShell.getAppDir() +
            System.getProperty("file.separator") + "CC2KSN.txt";
      }

      // Append mode keeps text from earlier sessions.
      FileOutputStream fos = new FileOutputStream(strDestLog, true);

      byte[] buf = new byte[1024];
      FileInputStream fis = new FileInputStream(strSrcLog);
      boolean bFirstLog = true;
      int n = 0;
      while ( (n = fis.read(buf)) != -1) {
        // One newline separates this session's text from what the file already holds; an empty
        // source writes nothing, not even the newline.
        if (bFirstLog) {
          bFirstLog = false;
          fos.write("\n".getBytes(), 0, 1);
        }

        fos.write(buf, 0, n);
      }
      fos.close();
      fis.close();
      new File(strSrcLog).delete();
    }
    catch (Exception ex) {
      CC2000ClientHandler.getInstance().logException(0, ex);
      return false;
    }
    return true;
  }

  /**
   * The log is appended whether or not the settings then need writing, and its result is ignored.
   */
  public static boolean save(VSData data) {
    appendLogFile();

    // Soft keyboard indices are copied into data before the change test, so they take part in it.
    if (SoftKeyboardManager.getInstance().isStarted()) {
      data.softkeyboardindex = SoftKeyboardManager.getInstance().panel.getSoftKeyboardIndex();
      data.softkeyboardOSIdx = SoftKeyboardManager.getInstance().panel.getSoftKeyboardOSIndex();
    }

    // Unchanged settings count as success without touching the file.
    if (!needsSave(data)) {
      return true;
    }
    try {
      // scalemode is always stored as 0, and the caller's object is changed too; load resets it to
      // 0 as well.
      data.scalemode = 0;
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new
          File(
              CC2000ClientShell.getAppDir(), "CCMode.dat")));
      // File layout is an int version, the VSData object, then whatever MacroManager writes; load
      // expects this order and version 30.
      int iVersion = 30;
      oos.writeInt(iVersion);
      oos.writeObject(data);

      MacroManager.getInstance().saveMacros(oos);
      oos.close();
      // A clone, so later edits to data show up as changes; if cloning fails lastSaved becomes
      // null and the next save writes again.
      try {
        lastSaved = (VSData) data.clone();
      }
      catch (Exception ce) {
        lastSaved = null;
      }
      return true;

    }
    catch (IOException e) {
      // An IOException returns false and leaves lastSaved as it was.
      e.printStackTrace();
      return false;
    }

  }

  /**
   * Returns the stored settings, or a new default VSData when the file cannot be read or has
   * another version.
   */
  public static VSData load(boolean save) {
    VSData ms = null;
    String logPath = null;

    ObjectInputStream ois;
    try {
      ois = new ObjectInputStream(new FileInputStream(new File(
          CC2000ClientShell.
          getAppDir(), "CCMode.dat")));
      // A version other than 30 skips the rest of the file: presets are reset, defaults returned,
      // and lastSaved is left as it was.
      int iVersion = ois.readInt();

      //check for input file version
      if (iVersion != 30) {
        MacroManager.getInstance().resetPresets(); //init presets table
        return new VSData();
      }

      ms = (VSData) ois.readObject();
      ms.scalemode = 0;
      // The loaded cursor mode is also pushed into the toolbar's static field.
      OSDToolBar.cursorMode = ms.cursorMode;

      // Macros follow the VSData object in the stream, matching the write order in save.
      MacroManager.getInstance().loadMacros(ois);

      ois.close();
      lastSaved = (VSData) ms.clone();

    }
    catch (Exception e) {
      // Any failure, including a missing file, resets the presets; if VSData was already read when
      // macro loading failed, it is still returned but lastSaved is not updated.
      e.printStackTrace();
      MacroManager.getInstance().resetPresets(); //init presets table
    }

    // ms is still null when the file could not be opened or the object could not be read.
    if (ms == null) {
      ms = new VSData();

    }
    return ms;

  }
}
