/*
 * Listens to a combo box and passes its newly selected index to the MacroModFrame singleton's
 * setRowState. Only SELECTED events are handled, so the DESELECTED event that a change also fires
 * is ignored.
 */
package aten.Macro;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

final class ComboBoxItemListener implements ItemListener {
        final JComboBox combo;
        ComboBoxItemListener(JComboBox combo) {
            this.combo = combo;
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                MacroModFrame.getInstance().setRowState(combo.getSelectedIndex());
            }
        }
    } // End of class ComboBoxItemListener
