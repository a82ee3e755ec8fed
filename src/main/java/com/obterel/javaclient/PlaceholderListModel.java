/*
 * Fixed list model of five generic text entries, installed on the dialog's list by initComponents
 * until loadSettings replaces it with the real toolbar entries.
 */
package com.obterel.javaclient;

import javax.swing.AbstractListModel;

class PlaceholderListModel extends AbstractListModel {
    String [] items = {
        "Item 1", "Item 2", "Item 3", "Item 4", "Item 5"
    };
    final ConfigDialog dialog;
    
    PlaceholderListModel(ConfigDialog configDialog) {
        dialog = configDialog;
    }
    
    public int getSize() {
        return items.length;     }
    
    public Object getElementAt(int index) {
        return items[ index ];
    }
    
}
