/*
 * Runnable that passes its target, mode and key list to the owning manager's playKeys, so a macro
 * plays off the caller's thread.
 */
package aten.Macro;

import java.awt.Component;
import java.util.Vector;

class MacroPlayThread
    implements Runnable
{
    final Component component;
    final int mode;
    final Vector keys;
    final MacroManager owner;

    MacroPlayThread(MacroManager owner, Component component, int mode, Vector keys) {
        this.owner = owner;
        this.component = component;
        this.mode = mode;
        this.keys = keys;
    }

    public void run() {
        owner.playKeys(component, mode, keys);
    }
}
