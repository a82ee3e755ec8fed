package aten.OSDToolBar;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;

// Toggles the flag of the selected JList entry when the
// list is clicked near its check box or the space key
// is pressed. Register it as mouse and key listener
// on the JList.
class CheckToggleListener implements KeyListener, MouseListener {

    public CheckToggleListener(JList list, boolean[] selection) {
        this.list = list;
        this.selection = selection;
    }
    protected JList list;
    boolean[] selection;

    public void mouseClicked(MouseEvent e) {
        // Only clicks within the left 20 pixels, where the check box sits, toggle.
        if (e.getX() < 20) {
            toggleSelected();
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyPressed(KeyEvent ke) {
        char keyChar = ke.getKeyChar();
        if (keyChar == ' ') {
            toggleSelected();
        }
    }

    public void keyTyped(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
    }

    protected void toggleSelected() {
        // Acts on the selected row, so the click must first select it; -1 means none selected.
        int index = list.getSelectedIndex();

        if (index < 0) {
            return;
        }

        // Changes the shared array in place; settings are written only when the dialog is
        // confirmed.
        selection[index] = !selection[index];
        list.repaint();
    }
}
