/*
 * Hands each mouse click received here to MacroDialog.handleTableClick, together with the macro
 * dialog's table.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableMouseListener extends MouseAdapter
{
   final MacroDialog dialog;

   @Override
	public void mouseClicked(MouseEvent mouseevent)
   {
      MacroDialog.handleTableClick(dialog.table, mouseevent);
   }

   TableMouseListener(MacroDialog macrodialog)
   {
      dialog = macrodialog;
   }
}
