/*
 * Timer callback that, on each action event, asks its KeyMacroMatcher owner to replay and clear
 * the key events it is holding.
 */
package aten.Macro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlushTimerListener implements ActionListener {
	
	final KeyMacroMatcher owner;

    FlushTimerListener(KeyMacroMatcher owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.flushPending();
    }
}
