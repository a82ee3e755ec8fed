package unnamed;

import java.util.prefs.Preferences;

import aten.Setting.VSData;

/**
 * The session's video and control-panel settings: the values of the video settings dialog that
 * go to the device in the video start command, the toolbar's buttons, cursor and zoom, and the
 * snapshot folder and format. Kept in the user's preferences beside the toolbar's video settings.
 */
public class VModeData {
    static final String NODE = "com/obterel/javaclient/config/jcs9k";

    // video settings dialog
    public int redFix, greenFix, blueFix;
    public int quality = 75;
    public int bandwidthEnable, bandwidthControl;
    public int tolerance = 4;
    public int curveIndex = 0;
    public int networkIndex = 3;
    public int transparency = 6;
    public boolean grayscale = false;
    public int refreshSeconds = 10;
    public boolean refreshEnabled = false;
    int[][][] points = new VSData().getCurveData();

    // visible area of the remote screen, in units of 8 pixels (0 = the whole screen)
    public int areaTop, areaWidth, areaHeight;

    // control panel: which toolbar buttons show, in the toolbar's order
    public boolean[] toolbarButtons = new boolean[17];
    public boolean showIcon = false;
    public boolean showChannelNumbers = true;
    public int cursorMode = 1;
    public int zoomLevel = 1;

    // snapshot
    public String snapshotPath = ".";
    public String snapshotFormat = "JPG";
    public int jpegQuality = 80;

    public VModeData() {
        java.util.Arrays.fill(toolbarButtons, true);
    }

    public int[][][] getCurveData() {
        return copy(points);
    }

    public void setCurveData(int[][][] data) {
        points = copy(data);
    }

    static int[][][] copy(int[][][] src) {
        int[][][] dest = new int[src.length][][];
        for (int i = 0; i < src.length; i++) {
            dest[i] = new int[src[i].length][];
            for (int j = 0; j < src[i].length; j++)
                dest[i][j] = src[i][j].clone();
        }
        return dest;
    }

    /**
     * The stored settings from the user's (true) or the system's preferences, or null when none
     * are stored there.
     */
    public static VModeData load(boolean user) {
        try {
            Preferences prefs = (user ? Preferences.userRoot() : Preferences.systemRoot()).node(NODE);
            if (prefs.get("SnapshotFormat", null) == null)
                return null;
            VModeData data = new VModeData();
            data.redFix = prefs.getInt("RedFix", data.redFix);
            data.greenFix = prefs.getInt("GreenFix", data.greenFix);
            data.blueFix = prefs.getInt("BlueFix", data.blueFix);
            data.quality = prefs.getInt("Quality", data.quality);
            data.bandwidthEnable = prefs.getInt("BandwidthEnable", data.bandwidthEnable);
            data.bandwidthControl = prefs.getInt("BandwidthControl", data.bandwidthControl);
            data.tolerance = prefs.getInt("Tolerance", data.tolerance);
            data.curveIndex = prefs.getInt("CurveIndex", data.curveIndex);
            data.networkIndex = prefs.getInt("NetworkIndex", data.networkIndex);
            data.transparency = prefs.getInt("Transparency", data.transparency);
            data.grayscale = prefs.getBoolean("GrayScale", data.grayscale);
            data.refreshSeconds = prefs.getInt("RefreshSeconds", data.refreshSeconds);
            data.refreshEnabled = prefs.getBoolean("RefreshEnabled", data.refreshEnabled);
            String buttons = prefs.get("ToolbarButtons", "");
            for (int i = 0; i < buttons.length() && i < data.toolbarButtons.length; i++)
                data.toolbarButtons[i] = buttons.charAt(i) == '1';
            data.showIcon = prefs.getBoolean("ShowIcon", data.showIcon);
            data.showChannelNumbers = prefs.getBoolean("ShowChannelNumbers", data.showChannelNumbers);
            data.cursorMode = prefs.getInt("CursorMode", data.cursorMode);
            data.zoomLevel = prefs.getInt("ZoomLevel", data.zoomLevel);
            data.snapshotPath = prefs.get("SnapshotPath", data.snapshotPath);
            data.snapshotFormat = prefs.get("SnapshotFormat", data.snapshotFormat);
            data.jpegQuality = prefs.getInt("JpegQuality", data.jpegQuality);
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** Stores the settings in the user's preferences, where the next start loads them. */
    public static void restore(VModeData data) {
        try {
            Preferences prefs = Preferences.userRoot().node(NODE);
            prefs.putInt("RedFix", data.redFix);
            prefs.putInt("GreenFix", data.greenFix);
            prefs.putInt("BlueFix", data.blueFix);
            prefs.putInt("Quality", data.quality);
            prefs.putInt("BandwidthEnable", data.bandwidthEnable);
            prefs.putInt("BandwidthControl", data.bandwidthControl);
            prefs.putInt("Tolerance", data.tolerance);
            prefs.putInt("CurveIndex", data.curveIndex);
            prefs.putInt("NetworkIndex", data.networkIndex);
            prefs.putInt("Transparency", data.transparency);
            prefs.putBoolean("GrayScale", data.grayscale);
            prefs.putInt("RefreshSeconds", data.refreshSeconds);
            prefs.putBoolean("RefreshEnabled", data.refreshEnabled);
            String buttons = "";
            for (int i = 0; i < data.toolbarButtons.length; i++)
                buttons += data.toolbarButtons[i] ? '1' : '0';
            prefs.put("ToolbarButtons", buttons);
            prefs.putBoolean("ShowIcon", data.showIcon);
            prefs.putBoolean("ShowChannelNumbers", data.showChannelNumbers);
            prefs.putInt("CursorMode", data.cursorMode);
            prefs.putInt("ZoomLevel", data.zoomLevel);
            prefs.put("SnapshotPath", data.snapshotPath);
            prefs.put("SnapshotFormat", data.snapshotFormat);
            prefs.putInt("JpegQuality", data.jpegQuality);
            prefs.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
