/*
 * Mouse listener that forwards right-button clicks on a JButton to the owning DockablePanel's
 * onButtonClicked; other mouse buttons and other event sources are ignored.
 * DockablePanel.registerButton attaches it to right-clickable buttons.
 */
package alvodor;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ButtonClickAdapter extends MouseAdapter {

    final DockablePanel panel;

    ButtonClickAdapter(DockablePanel owner) {
        panel = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        int modifiers = e.getModifiers();
        if (e.getSource() instanceof JButton) {
            if ((modifiers & InputEvent.BUTTON3_MASK) > 0) {
                panel.onButtonClicked((JButton) e.getSource());
            }
        }
    }
}
