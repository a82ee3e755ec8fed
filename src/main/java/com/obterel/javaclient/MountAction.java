/*
 * Action that calls DispatchTask2.mount only when the panel's mount button is enabled and both the
 * port combo editor text and the info field text are non-empty.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MountAction extends AbstractAction {

    final DispatchTask2 panel;

    MountAction(DispatchTask2 t) {
        panel = t;
    }

    public void actionPerformed(ActionEvent e) {
        String s = (String) panel.portCombo.getEditor().getItem();

        if (((panel.mountButton.isEnabled()) && (s != null))
                && ((s.length() > 0) && (panel.infoField.getText().length() > 0))) {
            DispatchTask2.mount(panel, e);
        }
    }
}
