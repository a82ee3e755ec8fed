/*
 * Forwards key presses and releases to the macro dialog's handleKeyEvent, but only while the
 * dialog's mode field equals 1; typed-key events are ignored.
 */
package alvodor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class EditKeyListener
        implements KeyListener
{

    final MacroDialog dialog;

    @Override
	public void keyPressed(KeyEvent keyevent)
    {
        // Press and release share this guard, so while mode is 1 both halves of a keystroke reach
        // handleKeyEvent.
        if(keyevent.getSource() != this && dialog.mode == 1)
            dialog.handleKeyEvent(keyevent);
    }

    @Override
	public void keyReleased(KeyEvent keyevent)
    {
        if(keyevent.getSource() != this && dialog.mode == 1)
            dialog.handleKeyEvent(keyevent);
    }

    @Override
	public void keyTyped(KeyEvent keyevent)
    {
    }

    EditKeyListener(MacroDialog macrodialog)
    {
        dialog = macrodialog;
    }
}
