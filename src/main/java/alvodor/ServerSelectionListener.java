/*
 * Copies the selected discovered server's address and port text into MainWindow's IP and port
 * fields once a table selection settles, so choosing a row fills in the login form.
 */
package alvodor;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ServerSelectionListener implements ListSelectionListener 
{
    ServerSelectionListener(MainWindow main)
    {
        this.owner = main;
    }
    
    public void valueChanged(final ListSelectionEvent evt)
    {
        // Intermediate events fired while the selection is still changing are skipped, so the
        // fields are written once per final selection.
        if(evt.getValueIsAdjusting()) return;
        
        ListSelectionModel model = (ListSelectionModel)evt.getSource();
        int selectedIndex = model.getMinSelectionIndex(); 
        
        // An index of -1 means the selection was cleared, and the fields are then left as they
        // are.
        if(selectedIndex < 0) return;
        
        // The selected row index is used directly as an index into owner.servers.
        RowEntry entry = (RowEntry)owner.servers.get(selectedIndex);
        if (entry == null) return;
        
        //set the ip and port data based on what was saved in the entry
        owner.ipField.setText(entry.address);
        owner.portField.setText(entry.comment);
    }
    
    final MainWindow owner;
}
