/*
 * Mutable holder of Shift, Ctrl and Alt flags, several counters and an int flags word, with
 * constants for modifier mask combinations.
 */
package alvodor;

public class ModifierState
{

    public boolean shiftDown = false;
    public boolean ctrlDown = false;
    public boolean altDown = false;
    public int repeatCount = 0;
    public int holdCount = 0;
    public int tapCount = 0;
    /**
     * flags starts as NONE (0), meaning no modifier bit is set.
     */
    public int flags = NONE;
    public int holdTime = 0;
    // legacy InputEvent masks and their combinations
    public static final int NONE = 0;
    /**
     * Combinations are bitwise ORs of the single masks, e.g. CTRL_ALT = 2 | 8 = 10 and
     * SHIFT_CTRL_ALT = 1 | 2 | 8 = 11.
     */
    public static final int CTRL = 2;
    public static final int ALT = 8;
    public static final int SHIFT = 1;
    public static final int SHIFT_CTRL = 3;
    public static final int CTRL_ALT = 10;
    public static final int SHIFT_ALT = 9;
    public static final int SHIFT_CTRL_ALT = 11;
    // extended InputEvent down masks and their combinations
    public static final int CTRL_DOWN = 128;
    public static final int ALT_DOWN = 512;
    public static final int SHIFT_DOWN = 64;
    /**
     * Down-mask combinations follow the same rule, e.g. SHIFT_CTRL_DOWN = 64 | 128 = 192 and
     * SHIFT_CTRL_ALT_DOWN = 64 | 128 | 512 = 704.
     */
    public static final int SHIFT_CTRL_DOWN = 192;
    public static final int CTRL_ALT_DOWN = 640;
    public static final int SHIFT_ALT_DOWN = 576;
    public static final int SHIFT_CTRL_ALT_DOWN = 704;

    public ModifierState()
    {
    }

    public void setShiftDown(boolean state)
    {
        shiftDown = state;
    }

    public void setCtrlDown(boolean state)
    {
        ctrlDown = state;
    }

    public void setAltDown(boolean state)
    {
        altDown = state;
    }

    public void setFlags(int v_flags)
    {
        flags = v_flags;
    }

    public int getFlags()
    {
        return flags;
    }
}
