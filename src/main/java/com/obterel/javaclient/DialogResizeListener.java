/*
 * Each time the listened-to component is resized, applies the owner panel's current edit text and
 * code through showEdit and hides its edit dialog.
 */
package com.obterel.javaclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogResizeListener extends ComponentAdapter
{
final ResizeAwareDialog dialog;
final ScreenPanel owner;
   DialogResizeListener(ResizeAwareDialog dialog1, ScreenPanel owner1) {
        dialog = dialog1;
        owner = owner1;
    }
    public void componentResized(ComponentEvent event) {
            owner.showEdit(owner.editField.getText(), owner.editCode);
            owner.editDialog.setVisible(false);
    }
}
