/*
 * Flips the owning toolbar's pinned flag on each pin-button click and swaps the icon and tooltip:
 * pinned shows the undock icon and the auto-hide tooltip. It then stops the auto-hide timer when
 * pinned and resumes it when unpinned.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PinToggleListener implements ActionListener
{
    final ToolbarBase owner;

    PinToggleListener(ToolbarBase owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.pinned = !owner.pinned;

        if (owner.pinned) {
            owner.pinButton.setIcon(owner.undockIcon);
            owner.pinButton.setToolTipText(owner.undockTooltip);
        } else {
            owner.pinButton.setIcon(owner.dockIcon);
            owner.pinButton.setToolTipText(owner.dockTooltip);
        }

        if (owner.dockState == 4 && !owner.keepVisible) {
            return;   // Floating without auto-hide: leave the timer alone.
        }

        owner.setAutoHideTimerPaused(owner.pinned);
    }
}
