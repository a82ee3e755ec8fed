/*
 * Routes keyboard events from the client window to the key sender, the on-screen keyboard and an
 * optional global key handler. dispatch runs each event through an optional filter and listener,
 * then hands it to forwardKey in legacy mode or to handleKey otherwise; both report presses and
 * releases through keyHistory.sendKey. handleKey also remaps keys by locale and carries the
 * character of a code-less press over to its release through pendingChar. A second path,
 * processSequence, matches scan codes against hotkey command sequences and holds partly matched
 * events in pendingEvents until a command completes or the events are replayed through handleKey.
 */
package alvodor;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Timer;

public class KeyDispatcher
{

    KeyMapping keyHistory;
    OnScreenKeyboard keyWindow;
    Timer repeatTimer;
    private Timer holdTimer;
    KeyListener keyListener;
    Locale locale;
    /**
     * Source of the last event passed to dispatch; translateModifier rewrites only events from
     * this same source.
     */
    Object source;
    boolean legacyMode;
    /**
     * Copies of key events held while a hotkey sequence is only partly matched; flushPending
     * replays them and processSequence drops them when a command completes.
     */
    Vector pendingEvents = new Vector();
    /**
     * Command sequences as last fetched from HotkeyManager by matchSequence; null until the first
     * match attempt.
     */
    Vector sequences = null;
    /**
     * Time in ms when the current partial sequence began, or 0 when none is in progress; partial
     * matches older than 2000 ms are reset.
     */
    long deadline = 0;
    /**
     * Static, so it counts completed sequence matches across all dispatchers.
     */
    static int matchCount = 0;
    /**
     * -1 means nothing is pending, -2 means a press with an undefined character is waiting for its
     * KEY_TYPED event, and any other value is the character to restore on release.
     */
    int pendingChar = -1;

    public KeyDispatcher(Frame owner, boolean legacy)
    {
        legacyMode = legacy;
        keyWindow = new OnScreenKeyboard(owner, this);
        keyHistory = new KeyMapping();
        BladeServer.getInstance().setListener(keyHistory);

        // Delays are 1000 ms for repeatTimer and 2000 ms for holdTimer; holdTimer is started when
        // a sequence is partly matched and stopped when one completes or the held events are
        // flushed.
        repeatTimer = new Timer(1000, new TimeoutActionListener(this));
        holdTimer = new Timer(2000, new ActionForwarder(this));
    }

    public void stopTimer()
    {
        repeatTimer.stop();
    }

    public void startTimer()
    {
        repeatTimer.start();
    }

    public OnScreenKeyboard getKeyWindow()
    {
        return keyWindow;
    }

    public synchronized boolean isKeyDown(int keyCode)
    {
        return keyHistory.isKeyDown(keyCode);
    }

    public synchronized void markKey(int keyCode, int sequence)
    {
        keyHistory.setKeyState(keyCode, sequence, 0);
    }

    public void setKeyListener(KeyListener keyListener)
    {
        this.keyListener = keyListener;
    }

    public synchronized void dispatch(KeyEvent e, Locale locale, boolean escape)
    {
        source = e.getSource();
        this.locale = locale;
        // KEY_TYPED events skip the filter, the listener and the intercept check, and go straight
        // to the handler below.
        if (e.getID() != KeyEvent.KEY_TYPED)
        {
            if (escape)
            {
                // With escape set, the global filter may replace the event before the listener
                // sees it. Afterwards a nonzero intercept result drops the event before it reaches
                // forwardKey or handleKey.
                if (aten.Setting.SettingsRegistry.keyEventFilter != null)
                {
                    e = aten.Setting.SettingsRegistry.keyEventFilter.filter(e);
                }
            }
            if (keyListener != null)
            {
                if (e.getID() == KeyEvent.KEY_PRESSED)
                {
                    keyListener.keyPressed(e);
                } else if (e.getID() == KeyEvent.KEY_RELEASED)
                {
                    keyListener.keyReleased(e);
                }
            }
            if (escape)
            {
                if (aten.Setting.SettingsRegistry.keyEventFilter != null)
                {
                    if (aten.Setting.SettingsRegistry.keyEventFilter.intercept(e) != 0)
                    {
                        return;
                    }
                }
            }
        }
        // Only the non-legacy path consumes the event after handling it.
        if (legacyMode)
        {
            forwardKey(e, locale);
        } else
        {
            handleKey(e, locale);
            e.consume();
        }
    }

    public synchronized void forwardKey(KeyEvent e, Locale locale)
    {
        String type = "";
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
            type = "Pressed";
        } else if (e.getID() == KeyEvent.KEY_TYPED)
        {
            type = "Typed";
        } else if (e.getID() == KeyEvent.KEY_RELEASED)
        {
            type = "Released";
        }
        // The first argument to sendKey is 0 for a press and 1 for a release. KEY_TYPED events are
        // not sent at all, and events with a key code of 0 or less are skipped.
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
            int pressedOrReleased = 0;
            int rawKeyCode = e.getKeyCode();
            if (rawKeyCode > 0)
            {
                if (keyWindow.isVisible())
                {
                    keyWindow.keyboardPanel.updateKey(e, true);
                }
                if (aten.Setting.SettingsRegistry.keyHandler != null)
                {
                    aten.Setting.SettingsRegistry.keyHandler.updateKey(e, true);
                }
                keyHistory.sendKey(pressedOrReleased, rawKeyCode, e, locale);
            } else
            {
                KeyMapper.logEvent("skiped press", e);
            }
        } else
        {
            if (e.getID() == KeyEvent.KEY_RELEASED)
            {
                KeyMapper.logEvent("Before release", e);
                int rawKeyCode = e.getKeyCode();
                int pressedOrReleased = 1;
                if (rawKeyCode > 0)
                {
                    if (keyWindow.isVisible())
                    {
                        keyWindow.keyboardPanel.updateKey(e, false);
                    }
                    if (aten.Setting.SettingsRegistry.keyHandler != null)
                    {
                        aten.Setting.SettingsRegistry.keyHandler.updateKey(e, false);
                    }
                    keyHistory.sendKey(pressedOrReleased, rawKeyCode, e, locale);
                }
            }
        }
    }

    public synchronized void handleKey(KeyEvent e, Locale locale)
    {
        String type = "";
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
            type = "Pressed";
        } else if (e.getID() == KeyEvent.KEY_TYPED)
        {
            type = "Typed";
        } else if (e.getID() == KeyEvent.KEY_RELEASED)
        {
            type = "Released";
        }
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
            //record unicode keys for later
            if (e.getKeyCode() == 0)
            {
                pendingChar = -1;
                // 0xFFFF is KeyEvent.CHAR_UNDEFINED. Such a press is consumed and, except under a
                // Korean locale, not sent; its character is expected from the KEY_TYPED event that
                // follows.
                if (e.getKeyChar() == 0xFFFF)
                {
                    //save the character to be added back in on release
                    pendingChar = -2;
                    e.consume();
                    // Under Korean the press continues, and remapKey gives it key code 18194, so
                    // it passes the positive-code check below.
                    if (locale.getLanguage().equals("ko") == false)
                    {
                        return;
                    }
                }
            }

            int fromKeyCode = 0;

            // The first sendKey argument is 0 for an unmapped press and becomes 1 when remapKey
            // returns a positive flag; for example, under a Japanese locale key code 0xF3 is
            // rewritten to 192, and that table row's flag 1 is returned.
            if (KeyMapper.remapKey(e, locale) > 0)
            {
                fromKeyCode = 1;
            }
            KeyMapper.logEvent("After press", e);
            int rawKeyCode = e.getKeyCode();
            if (rawKeyCode > 0)
            {
                if (aten.Setting.SettingsRegistry.keyHandler != null)
                {
                    aten.Setting.SettingsRegistry.keyHandler.updateKey(e, true);
                }
                if (keyWindow.isVisible())
                {
                    keyWindow.keyboardPanel.updateKey(e, true);
                }
                keyHistory.sendKey(fromKeyCode, rawKeyCode, e, locale);

                //keys 0xf0 - 0xf2 are released right after being pressed
                if (e.getSource() == source && (rawKeyCode == 0xf0 || rawKeyCode == 0xf2 || rawKeyCode == 0xf1))
                {
                    keyHistory.sendKey(1, rawKeyCode, e, locale);
                } else if (rawKeyCode == KeyEvent.VK_NUM_LOCK && ByteUtil.isNumLockOn())
                {
                    //Num Lock needs no extra handling
                }

            } else
            {
                KeyMapper.logEvent("skiped press", e);
            }
        } else
        {
            if (e.getID() == KeyEvent.KEY_TYPED)
            {
                KeyMapper.logEvent("Typed ", e);
                if (e.getKeyCode() == 0)
                {
                    // The first KEY_TYPED event after an undefined-character press stores its
                    // character in pendingChar and sends it as a press with no locale.
                    if (pendingChar == -2)
                    {
                        pendingChar = e.getKeyChar();
                        KeyMapper.remapKey(e, locale);
                        int rawKeyCode = e.getKeyCode();
                        keyHistory.sendKey(0, rawKeyCode, e, null);
                    }
                }
            } else if (e.getID() == KeyEvent.KEY_RELEASED)
            {
                KeyMapper.logEvent("Before release", e);
                e.getKeyCode();
                if (e.getKeyCode() == 0)
                {
                    // A release with an undefined character takes its character from pendingChar;
                    // if no typed character was recorded, the release is consumed and nothing is
                    // sent.
                    if (e.getKeyChar() == 0xFFFF)
                    {
                        if (pendingChar < 0)
                        {
                            e.consume();
                            return;
                        }
                        e.setKeyChar((char) pendingChar);
                        pendingChar = -1;
                    }
                }
                // On release the first sendKey argument starts at 1 and becomes 0 when remapKey
                // reports a mapping, mirroring the press path.
                int fromKeyCode = 1;

                if (KeyMapper.remapKey(e, locale) > 0)
                {
                    fromKeyCode = 0;
                }
                KeyMapper.logEvent("After release", e);
                int rawKeyCode = e.getKeyCode();
                int pressedOrReleased = 0;
                if (rawKeyCode > 0)
                {
                    //Print Screen released on a panel is sent as a press first
                    if (e.getSource() instanceof JPanel && rawKeyCode == KeyEvent.VK_PRINTSCREEN)
                    {
                        if (aten.Setting.SettingsRegistry.keyHandler != null)
                        {
                            aten.Setting.SettingsRegistry.keyHandler.updateKey(e, true);
                        }

                        keyHistory.sendKey(pressedOrReleased, rawKeyCode, e, locale);
                    }


                    if (keyWindow.isVisible())
                    {
                        keyWindow.keyboardPanel.updateKey(e, false);
                    }
                    if (aten.Setting.SettingsRegistry.keyHandler != null)
                    {
                        aten.Setting.SettingsRegistry.keyHandler.updateKey(e, false);
                    }
                    keyHistory.sendKey(fromKeyCode, rawKeyCode, e, locale);
                } else
                {
                    KeyMapper.logEvent("skiped press", e);
                }
            }
        }
    }

    /* replace the configured hotkey keys with Alt and Ctrl */
    KeyEvent translateModifier(KeyEvent e)
    {
        // Only events from the source of the last dispatch are rewritten. If a key matches both
        // configured hotkeys, the secondary check runs last, so Ctrl wins. The new event always
        // reports the left key location and a space as its character, and the down mask is added
        // only on presses.
        if (e.getSource() == source)
        {
            HotkeyManager hkmgr = HotkeyManager.getInstance();
            int newGuestCode = 0;
            int flag = 0;
            int modifiers = e.getModifiers();
            int keyLocation = KeyEvent.KEY_LOCATION_LEFT;
            if (e.getKeyCode() == hkmgr.getPrimaryCode() && e.getKeyLocation() == hkmgr.getPrimaryLocation())
            {
                flag = 1;
                newGuestCode = KeyEvent.VK_ALT;
                if (e.getID() == KeyEvent.KEY_PRESSED)
                {
                    modifiers |= InputEvent.ALT_DOWN_MASK;
                }
            }
            if (e.getKeyCode() == hkmgr.getSecondaryCode() && e.getKeyLocation() == hkmgr.getSecondaryLocation())
            {
                flag = 1;
                newGuestCode = KeyEvent.VK_CONTROL;
                if (e.getID() == KeyEvent.KEY_PRESSED)
                {
                    modifiers |= InputEvent.CTRL_DOWN_MASK;
                }
            }
            if (flag != 0)
            {
                e = new KeyEvent((Component) e.getSource(), e.getID(), e.getWhen(), modifiers, newGuestCode, ' ', keyLocation);
            }
        }
        return e;
    }

    /**
     * Stops the hold timer and replays every held event through handleKey in arrival order, using
     * the locale of the last dispatch, then empties the queue.
     */
    synchronized void flushPending()
    {
        holdTimer.stop();
        for (int i = 0, n = pendingEvents.size(); i < n; i++)
        {
            KeyEvent e = (KeyEvent) pendingEvents.get(i);
            handleKey(e, locale);
        }
        pendingEvents.clear();
    }

    /**
     * Returns 1 when the sequence matcher uses the event: either a command ran, or a copy of the
     * event was queued while a sequence is still partly matched. Returns 0 after flushing earlier
     * held events; in that case the current event is not queued.
     */
    int processSequence(KeyEvent e)
    {
        int isReleased = 0;
        if (e.getID() == KeyEvent.KEY_RELEASED)
        {
            isReleased = 1;
        }

        int command = checkSequence(isReleased, e);
        if (command >= 0)
        {
            pendingEvents.clear();
            holdTimer.stop();
            HotkeyManager.getInstance().executeCommand(command);
            deadline = 0;
        } else if (command == -2)
        {
            // The queued event is a separate object, so later changes to e's key code or character
            // do not alter what flushPending replays.
            KeyEvent copy = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
            pendingEvents.add(copy);
            holdTimer.start();
            return 1;
        } else
        {
            flushPending();
            return 0;
        }

        return 1;
    }

    /**
     * Folds key code and release state into one value: the scan code from KeyMapping, with 0x8000
     * added for a release. Returns a command index, -2 while a sequence is partly matched, or -1
     * when nothing matches.
     */
    int checkSequence(int isReleased, KeyEvent e)
    {
        byte sequence[] = new byte[2];
        sequence[1] = 0;
        byte buffer[] = new byte[128];
        int isModifier = 0;
        int scanCode = KeyMapping.toScanCode(e.getKeyCode());
        if (isReleased != 0)
        {
            scanCode |= 0x8000;
        }
        // Example: a partial match starting at t=1000 ms and a key at t=3500 ms gives 2500 > 2000,
        // so every sequence restarts from its beginning before this key is tried.
        if (deadline != 0 && System.currentTimeMillis() - deadline > 2000)
        {
            deadline = 0;
            for (int i = 0; i < sequences.size(); i++)
            {
                ((Chunk) sequences.get(i)).reset();
            }
        }

        int result = matchSequence(scanCode);
        switch (result)
        {
            case -2:
                if (deadline == 0)
                {
                    deadline = System.currentTimeMillis();
                }
                break;

            case -1:
                deadline = 0;
                for (int i = 0; sequences != null && i < sequences.size(); i++)
                {
                    ((Chunk) sequences.get(i)).reset();
                }

                break;

            default:
                // A sequence that completes more than 2000 ms after its first key yields -1
                // instead of a command index, and all sequences are reset.
                if (deadline != 0 && System.currentTimeMillis() - deadline > 2000)
                {
                    deadline = 0;
                    result = -1;
                    for (int i = 0; i < sequences.size(); i++)
                    {
                        ((Chunk) sequences.get(i)).reset();
                    }
                } else
                {
                    matchCount++;
                }
                break;
        }

        return result;
    }

    /**
     * Refreshes sequences from HotkeyManager and advances each one by this scan code. A sequence
     * that rejects the code is reset; one that accepts it stores its new position. Once that
     * position equals the length byte data[0], the sequence's index in the list is returned as the
     * command, the sequence is reset, and later sequences are not advanced for this key. Otherwise
     * -2 means at least one sequence advanced, and -1 means none did or there are no sequences.
     */
    int matchSequence(int scanCode)
    {
        int pendingResult = -1;

        sequences = HotkeyManager.getInstance().getCommands();
        if (sequences != null && sequences.size() != 0)
        {
            int completeResult = -1;
            for (int i = 0; i < sequences.size(); i++)
            {
                Chunk chunk = (Chunk) sequences.get(i);
                int matches = advanceSequence(chunk, scanCode, chunk.position);
                if (matches == 0)
                {
                    chunk.reset();
                } else
                {
                    pendingResult = -2;
                    chunk.position = matches;
                    if (chunk.position == chunk.data[0])
                    {
                        //the index of the completed sequence is the command
                        completeResult = sequences.indexOf(chunk);
                        chunk.reset();
                        break;
                    }
                }
            }

            if (completeResult != -1)
            {
                return completeResult;
            }

        } else
        {
            return pendingResult;
        }
        return pendingResult;
    }

    /**
     * Each step of a sequence is a 4-byte int read with ByteUtil.readInt at offset 2 + position,
     * so positions advance 0, 4, 8 and so on. Returns the new position when that int equals
     * scanCode, or 0 when there is no data, the position is past the end, or the value differs;
     * matchSequence treats 0 as a reset.
     */
    int advanceSequence(Chunk chunk, int scanCode, int position)
    {
        byte data[] = chunk.data;
        if (data == null)
        {
            return 0;
        }
        int dataLength = data.length;
        if (chunk.position > dataLength)
        {
            return 0;
        }

        int currentPosition = position;
        int offset = 2;
        if (scanCode != ByteUtil.readInt(data, offset + position))
        {
            return 0;
        }
        currentPosition += 4;
        chunk.length += scanCode;
        return currentPosition;
    }
}
