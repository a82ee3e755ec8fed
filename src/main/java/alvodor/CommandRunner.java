/*
 * Carries a target component, speed hint and key list to a background thread, where run replays
 * them through HotkeyManager.runCommandsOf; every field is fixed at construction.
 */
package alvodor;

import java.awt.Component;
import java.util.Vector;

class CommandRunner implements Runnable {
    final Component component;
    final int delay;
    final Vector commands;
    final HotkeyManager owner;

    CommandRunner(HotkeyManager manager, Component target, int speedHint, Vector keys) {
        this.owner = manager;
        this.component = target;
        this.delay = speedHint;
        this.commands = keys;
    }

    public void run() {
        HotkeyManager.runCommandsOf(this.owner, this.component, this.delay, this.commands);
    }
}
