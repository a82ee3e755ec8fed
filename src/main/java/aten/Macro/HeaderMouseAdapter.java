/*
 * Sends mouse clicks on the selection dialog's table header to MacroModFrame.handleHeaderClick,
 * together with that dialog's table. This lets both tables share one header-click routine.
 */
package aten.Macro;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderMouseAdapter extends MouseAdapter {
        final MacroSelectDialog dialog;
        HeaderMouseAdapter(MacroSelectDialog dialog) {
            this.dialog = dialog;
        }

        public void mouseClicked(MouseEvent e) {
            MacroModFrame.handleHeaderClick(dialog.table, e);
        }
    } // End of class HeaderMouseAdapter
