/*
 * Holds the current horizontal and vertical scale factors that map between viewer pane sizes and
 * the remote view size, plus a second pair that toggle swaps in and out. computeScale derives the
 * factors from the view size and the pane size, while applyScaleSetting sets them from the zoom
 * level. The four conversion methods multiply or divide by whichever factors are current. The
 * class reads shared state from JCs9k.getInstance(). All fields are static and unsynchronized.
 */
package unnamed;

import java.awt.Dimension;

public class DisplayScale {
    /**
     * Used by every conversion method. A factor of 1.0 makes the conversions leave values
     * unchanged, apart from truncation.
     */
    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;
    private static float otherScaleX = 1.0f;
    private static float otherScaleY = 1.0f;

    public static final int SCALE_0 = 0;
    public static final int SCALE_1 = 1;
    public static final int SCALE_2 = 2;
    public static final int SCALE_3 = 3;
    public static final int SCALE_4 = 4;
    public static final int SCALE_5 = 5;

    /**
     * Returns false when the main window is windowed, and also resets both factors to 1.0, so no
     * scaling takes effect there.
     */
    static boolean isScaleAllowed() {
        boolean flag = true;
        if (JCs9k.getInstance().mainWindow.isWindowed()) {
            flag = false;
        }
        if (!flag) {
            scaleY = 1.0f;
            scaleX = 1.0f;
        }
        return flag;
    }

    /**
     * Resets both factors to 1.0 first. Each early return therefore leaves them unscaled, even the
     * one that returns true because the canvas content is active.
     */
    static boolean computeScale() {
        scaleX = 1.0f;
        scaleY = 1.0f;
        ViewerWindow viewerWindow = JCs9k.getInstance().mainWindow;
        if (viewerWindow.canvasPanel.content.isActive()) {
            return true;
        }
        if (!isScaleAllowed()) {
            return false;
        }
        // Zoom level 5 turns fitting off here, which matches applyScaleSetting giving 1.0 for that
        // level.
        if (JCs9k.getInstance().inputHandler.modeData.zoomLevel == 5) {
            return false;
        }
        Dimension dimension = JCs9k.getInstance().viewSize;
        Dimension size = viewerWindow.layeredPane.getSize();
        // When the view fits inside the pane in both directions, the factors stay at 1.0 and the
        // method returns false.
        if (dimension.width <= size.width && dimension.height <= size.height) {
            return false;
        }
        // The factors are view size over pane size. For example, a 1920x1080 view in a 1280x720
        // pane gives 1.5 for both, so toScaledX(100) is 150. Each axis is computed separately, so
        // the two factors can differ.
        scaleX = (float) dimension.width / size.width;
        scaleY = (float) dimension.height / size.height;
        return true;
    }

    /**
     * Swaps the factors with the other pair, 1.0 until then: a second call restores them.
     */
    static void toggle() {
        float x = scaleX, y = scaleY;
        scaleX = otherScaleX;
        scaleY = otherScaleY;
        otherScaleX = x;
        otherScaleY = y;
    }

    /**
     * The cast truncates toward zero. For example, 3 * 1.5 = 4.5 gives 4.
     */
    static int toScaledX(int i) {
        return (int) (i * scaleX);
    }

    static int toScaledY(int i) {
        return (int) (i * scaleY);
    }

    /**
     * Divides by the factor, then truncates. At a factor of 2.0, fromScaledX(401) gives 200.
     */
    static int fromScaledX(int i) {
        return (int) (i / scaleX);
    }

    static int fromScaledY(int i) {
        return (int) (i / scaleY);
    }

    /**
     * Sets equal factors on both axes from the zoom level: 2 gives 4/3, 3 gives 2, and 4 gives 4.
     * Levels 1 and 5 give 1.0, and so does any other value.
     */
    static void applyScaleSetting() {
        Dimension size = JCs9k.getInstance().mainWindow.layeredPane.getSize();
        Dimension dimension = JCs9k.getInstance().viewSize;
        switch (JCs9k.getInstance().inputHandler.modeData.zoomLevel) {
            case 1:
                scaleX = 1.0f;
                scaleY = 1.0f;
                return;
            case 2:
                // For example, toScaledX(300) at this factor gives 400.
                scaleX = 1.3333334f;
                scaleY = 1.3333334f;
                return;
            case 3:
                scaleX = 2.0f;
                scaleY = 2.0f;
                return;
            case 4:
                scaleX = 4.0f;
                scaleY = 4.0f;
                return;
            case 5:
                scaleX = 1.0f;
                scaleY = 1.0f;
                return;
            default:
                scaleX = 1.0f;
                scaleY = 1.0f;
                return;
        }
    }
}
