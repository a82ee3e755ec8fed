/*
 * Describes one toolbar button for DockablePanel.registerButton, which styles the button from the
 * icon path, tooltip and action command and then marks the spec done, so a second registration is
 * skipped.
 */
package alvodor;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ButtonSpec {

    private boolean done;
    int side;
    JButton button;
    String tooltip;
    String actionCommand;
    String iconPath;
    ImageIcon icon;
    boolean rightClickable = false;
    boolean enabled;

    /**
     * Creates a spec that is already done, so registerButton returns without touching it.
     */
    ButtonSpec(int side, boolean enabled, JButton button) {
        this.side = side;
        this.enabled = enabled;
        done = true;
    }

    ButtonSpec(int side, boolean enabled, boolean rightClickable, JButton button, String iconPath, String tooltip, String actionCommand) {
        this.side = side;
        this.enabled = enabled;
        this.button = button;
        this.tooltip = tooltip;
        this.actionCommand = actionCommand;
        this.iconPath = iconPath;
        this.rightClickable = rightClickable;
        done = false;
    }

    boolean isDone() {
        return done;
    }

    void setDone(boolean d) {
        done = d;
    }
}
