/*
 * Process-wide settings kept in public static fields. The static initializer gives every non-final
 * field its starting value when the class is first used. After that, any code can reassign the
 * fields, because none of them is final or guarded. The final constants are compile-time
 * constants, so classes that read them get the value copied in at compile time. A private map
 * records per-depth overrides, written by putDepthOverride and read by isDepthEnabled; neither
 * method is synchronized.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppConfig {
    public static int colorDepth;
    public static boolean soundEnabled;
    public static boolean colorDepthEnabled;
    public static boolean debugMode;
    public static String colorDepthLabel;
    public static boolean secureMode;
    public static boolean logEnabled;
    public static boolean resizeEnabled;
    public static boolean reconnectEnabled;
    public static boolean scrollbarEnabled;
    public static boolean clipboardEnabled;
    public static boolean verboseLogging;
    public static boolean autoScroll;
    public static boolean sshOnly;
    public static String version;
    public static byte[] protocolHeader;
    public static String extraArgs;
    public static int windowWidth;
    public static int windowMinHeight;
    public static int windowHeight;
    public static int panelWidth;
    public static boolean menuEnabled;
    public static boolean toolbarEnabled;
    public static boolean statusBarEnabled;
    public static boolean titleEnabled;
    public static String defaultHost;
    public static boolean proxyEnabled;
    public static boolean localEcho;
    public static boolean keepAlive;
    public static final String productKey = "YOUR_PRODUCT_KEY";
    public static final boolean FEATURE_ONE = true;
    public static final boolean FEATURE_TWO = true;
    public static final boolean FEATURE_THREE = false;
    public static final boolean FEATURE_FOUR = false;
    /**
     * Maps a boxed depth to a boxed value. It is a LinkedHashMap, so it keeps insertion order. It
     * is created last in the static initializer.
     */
    private static Map depthOverrides;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;
    public static final int STATUS_SIX = 6;

    public AppConfig() {
    }

    /**
     * Putting the same depth again replaces the earlier value, so only the latest call counts.
     */
    static void putDepthOverride(int depth, int value) {
        depthOverrides.put(new Integer(depth), new Integer(value));
    }

    /**
     * Returns true for a depth with no entry. For a depth with an entry, it returns false when the
     * stored value is 0 and true for any other value. For example, after putDepthOverride(16, 0)
     * and putDepthOverride(24, 3), depth 16 gives false, 24 gives true, and 32, having no entry,
     * gives true.
     */
    static boolean isDepthEnabled(int depth) {
        Integer override = (Integer) depthOverrides.get(new Integer(depth));
        if (override == null) {
            return true;
        } else {
            // The comparison auto-unboxes the Integer, so it compares numbers, not references.
            return override == 0 ? false : true;
        }
    }

    static {
        colorDepth = 5;
        soundEnabled = true;
        colorDepthEnabled = true;
        debugMode = false;
        colorDepthLabel = "Color depth control:";
        secureMode = false;
        logEnabled = true;
        resizeEnabled = true;
        reconnectEnabled = true;
        scrollbarEnabled = true;
        clipboardEnabled = true;
        verboseLogging = false;
        autoScroll = true;
        sshOnly = false;
        version = "1.1.103";
        protocolHeader = new byte[]{1, 0, 0, 60};
        extraArgs = "";
        windowWidth = 385;
        windowMinHeight = 60;
        windowHeight = 430;
        panelWidth = 285;
        menuEnabled = true;
        toolbarEnabled = true;
        statusBarEnabled = true;
        titleEnabled = true;
        defaultHost = "";
        proxyEnabled = true;
        localEcho = false;
        keepAlive = true;
        // Class initialization runs this before any static method can run, so the two depth
        // methods always find the map present.
        depthOverrides = new LinkedHashMap();
    }
}
