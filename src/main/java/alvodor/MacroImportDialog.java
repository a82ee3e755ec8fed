/*
 * Shows a modal dialog that lists macros in a table whose column 1 is titled Select; OK runs
 * importMacros and Cancel only disposes. setMacros must be called before OK, because importMacros
 * reads the vector it stores. importMacros merges each macro whose mode is nonzero into the
 * HotkeyManager's extra groups, asks before replacing one with the same name, and sends key
 * conflicts to MacroDialog.handleMacroConflict. It then disposes the dialog and refreshes the
 * store.
 */
package alvodor;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class MacroImportDialog extends JDialog
{
   public Vector macros;
   JButton okButton = new JButton("OK");
   JButton cancelButton = new JButton("Cancel");
   JScrollPane scrollPane = new JScrollPane();
   JTable table = new JTable();
   HotkeyManager store;
   protected MacroTableModel tableModel;
   static final int ROW_HEIGHT = 30;
   static final int COLUMN_HEIGHT = 30;

   public MacroImportDialog(JDialog dialog)
   {
      super(dialog, true);
      store = HotkeyManager.getInstance();
      tableModel = new MacroTableModel(null);
      tableModel.setColumnName(1, "Select");
      okButton.setBounds(270, 332, 90, 25);
      cancelButton.setBounds(370, 332, 90, 25);
      okButton.addActionListener(new OkActionListener(this));
      cancelButton.addActionListener(new CancelActionListener(this));
      table.getTableHeader().setReorderingAllowed(false);
      table.setAutoCreateColumnsFromModel(false);
      table.setModel(tableModel);
      scrollPane.setSize(550, 150);
      scrollPane.getViewport().add(table);
      scrollPane.setBounds(15, 15, 445, 310);
      MacroDialog.configureTable(table, 1, 5);
      getContentPane().setLayout(null);
      getContentPane().add(scrollPane);
      getContentPane().add(okButton);
      getContentPane().add(cancelButton);
      table.getTableHeader().addMouseListener(new TableHeaderMouseListener(this));
   }

   final void importMacros()
   {
      int i = macros.size();

      for(int j = 0; j < i; j++)
      {
         Macro macro = (Macro)macros.get(j);
         if(macro.getMode() == 0) {
            continue;
         }

         // flag is computed once per macro, before the name lookup, and decides both branches
         // below.
         boolean flag = store.conflictsWithAny(macro);
         int k = findMacroIndex(macro);
         // On a name match, Yes (option 0) replaces the stored macro in place at index k. If the
         // macro conflicts and its steps differ from the stored macro's steps, the conflict
         // handler runs instead; No or closing the prompt keeps the stored macro.
         if(k >= 0)
         {
            Object aobj[] = { "Yes", "No" };
            int i1 = JOptionPane.showOptionDialog(this, "Macro " + macro.name + " already exits.\n Do you want to replace it?", "Confirm", 0, 3, null, aobj, aobj[1]);
            if(i1 == 0)
            {
               if(flag)
               {
                  Macro macro1 = (Macro)store.getExtraGroups().get(k);
                  if(!store.sameKeys(macro1.getSteps(), macro.getSteps()))
                  {
                     MacroDialog.handleMacroConflict(this, macro);
                  } else
                  {
                     store.getExtraGroups().setElementAt(macro, k);
                  }
               } else
               {
                  store.getExtraGroups().setElementAt(macro, k);
               }
            }
         } else
         if(flag)
         {
            // A new name whose keys conflict goes to the conflict handler instead of being
            // appended.
            MacroDialog.handleMacroConflict(this, macro);
         } else
         {
            store.getExtraGroups().add(macro);
         }
      }

      // The store is refreshed once, after every macro has been merged.
      dispose();
      store.refresh();
   }

   /**
    * Linear search by exact, case-sensitive name; returns the first matching index, or -1.
    */
   private int findMacroIndex(Macro macro)
   {
      Vector vector = store.getExtraGroups();
      int i = vector.size();
      for(int j = 0; j < i; j++)
      {
         Macro macro1 = (Macro)vector.get(j);
         if(macro1.getName().equals(macro.getName()))
         {
            return j;
         }
      }

      return -1;
   }

   final void cancel()
   {
      dispose();
   }

   /**
    * Stores the vector itself and gives it to the table model, so the table and importMacros work
    * on the same list.
    */
   void setMacros(Vector vector)
   {
      macros = vector;
      tableModel.setItems(macros);
   }
}
