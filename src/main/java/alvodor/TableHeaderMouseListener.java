/*
 * Sends every mouse click on the import dialog's table header to MacroDialog.handleTableClick,
 * together with that dialog's table.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableHeaderMouseListener extends MouseAdapter
{

    final MacroImportDialog dialog;

    @Override
	public void mouseClicked(MouseEvent mouseevent)
    {
        MacroDialog.handleTableClick(dialog.table, mouseevent);
    }

    TableHeaderMouseListener(MacroImportDialog macroimportdialog)
    {
        dialog = macroimportdialog;
    }
}
