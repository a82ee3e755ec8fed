/*
 * Selection listener that copies the chosen ServerEntry's name into the port combo's editor and
 * its description into the info field of the DispatchTask2 panel.
 */
package com.obterel.javaclient;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PortSelectionListener implements ListSelectionListener {

    final DispatchTask2 panel;

    PortSelectionListener(DispatchTask2 t) {
        panel = t;
    }

    // Shows the selected entry's name and description in the edit fields
    public void valueChanged(ListSelectionEvent event) {

        // Events fired while a selection gesture is still in progress are skipped, so the fields
        // change once per final selection.
        if (event.getValueIsAdjusting()) {
            return;
        }

        int first;

        ListSelectionModel lsm = (ListSelectionModel) event.getSource();
        {            // Find out which indexes are selected.
            // Uses the lowest selected index; -1 means nothing is selected and leaves the fields
            // as they are.
            first = lsm.getMinSelectionIndex();

            if (first >= 0) {
                Object e = (Object) panel.entries.get(first);

                if (e == null) {
                    return;
                }

                ServerEntry sEntry = (ServerEntry) e;

                panel.portCombo.getEditor().setItem(sEntry.name);
                panel.infoField.setText(sEntry.description);
            }
        }
    }
}
