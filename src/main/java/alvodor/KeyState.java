/*
 * Snapshot of one key event's code, location, modifiers, state, repeat count and sequence number,
 * which can be serialized and copied. matches compares two snapshots whose state both carry the
 * FLAG_MARK bit.
 */
package alvodor;

import java.io.Serializable;

class KeyState implements Serializable
{
    static final int FLAG_MARK = 32768;
    /**
     * Mark codes are FLAG_MARK plus a small number, e.g. 32769 = 32768 + 1; press codes are
     * FLAG_PRESS plus 3 to 7, e.g. 16387 = 16384 + 3.
     */
    static final int CODE_MARK_ONE = 32769;
    static final int CODE_MARK_TWO = 32770;
    static final int CODE_PRESS_ONE = 16387;
    static final int CODE_PRESS_TWO = 16388;
    static final int CODE_PRESS_THREE = 16389;
    static final int CODE_PRESS_FOUR = 16390;
    static final int CODE_PRESS_FIVE = 16391;
    static final int FLAG_PRESS = 16384;
    int keyCode;
    int keyLocation;
    int modifiers;
    int state;
    int repeat;
    int sequence;
    
    
    public KeyState()
    {
        
    }


    public KeyState(KeyState orig)
    {
        keyCode = orig.keyCode;
        keyLocation = orig.keyLocation;
        modifiers = orig.modifiers;
        state = orig.state;
        repeat = orig.repeat;
        sequence = orig.sequence;
    }

    void set(int v_keyCode, int v_keyLocation, int v_modifiers, int v_state, int v_repeat, int v_sequence)
    {
        keyCode = v_keyCode;
        keyLocation = v_keyLocation;
        modifiers = v_modifiers;
        state = v_state;
        repeat = v_repeat;
        sequence = v_sequence;
    }

    int getKeyCode()
    {
        return keyCode;
    }

    int getKeyLocation()
    {
        return keyLocation;
    }
    int getModifiers()
    {
        return modifiers;
    }
    int getState()
    {
        return state;
    }
    int getRepeat()
    {
        return repeat;
    }
    int getSequence()
    {
        return sequence;
    }

    /**
     * Returns true only when both states have bit 32768 set and location, modifiers and the whole
     * state value agree. keyCode, repeat and sequence are not compared, so two different keys with
     * the same marked state and modifiers match.
     */
    boolean matches(KeyState ks)
    {
        if(ks == null)
        {
            return false;
        } else if(((ks.state & 32768) == 0) || ((state & 32768) == 0))
        {
            return false;
        } else if(ks.keyLocation != keyLocation)
        {
            return false;
        }  else if(ks.modifiers != modifiers)
        {
            return false;
        } else
        {
            if(ks.state != state)
            {
                return false;
            }
        }
        return true;
    }
}
