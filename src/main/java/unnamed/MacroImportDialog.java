/*
 * A modal dialog lists candidate macros with a Select check column. OK merges the ticked ones into
 * MacroManager's remote group list, and Cancel just closes. setMacros must be called before OK,
 * because confirmImport reads that Vector; the table model shares it, so ticking Select sets each
 * macro's state directly.
 */
package unnamed;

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
  MacroManager manager = MacroManager.getInstance();

  /**
   * Built with no frame, so rename errors raised by setValueAt are not shown in this dialog.
   */
  protected MacroTableModel tableModel = new MacroTableModel(null);

  static final int DEFAULT_WIDTH = 30;
  static final int DEFAULT_HEIGHT = 30;

  public MacroImportDialog(JDialog dialog)
  {
    super(dialog, true);

    tableModel.setColumnName(MacroTableModel.COL_ENABLE, "Select");
    okButton.setBounds(270, 332, 90, 25);
    cancelButton.setBounds(370, 332, 90, 25);

    okButton.addActionListener(new ImportOkListener(this));
    cancelButton.addActionListener(new ImportCancelListener(this));


    table.getTableHeader().setReorderingAllowed(false);
    // Columns are not derived from the model. The setupColumnRange call below sets up the columns
    // from COL_ENABLE through COL_MODE.
    table.setAutoCreateColumnsFromModel(false);

    table.setModel(tableModel);

    scrollPane.setSize(550,150);
    scrollPane.getViewport().add(table);
    scrollPane.setBounds(15,15,445,310);

    MacroModFrame.setupColumnRange(table, MacroTableModel.COL_ENABLE, MacroTableModel.COL_MODE);

    // With a null layout, the setBounds calls place the scroll pane and buttons.
    getContentPane().setLayout(null);
    getContentPane().add(scrollPane);
    getContentPane().add(okButton);
    getContentPane().add(cancelButton);

    table.getTableHeader().addMouseListener(new HeaderClickListener(this));
  }

  final void confirmImport()
  {
	  int len = macros.size();
    for(int c=0; c<len; c++)
    {
      Macro import_macro = (Macro)macros.get(c);
      // State 0 means the Select box is unticked, so that macro is skipped.
      if(import_macro.getState() == 0) continue;
      boolean conflicted = manager.conflicts(import_macro);
      int selected = findMacroIndex(import_macro);
      if(selected >= 0)
      {
    	  Object[] options = {"Yes","No"};
        // The dialog returns the chosen option's index, so "Yes" gives 0, which equals YES_OPTION.
        // "No", the default button, or closing the prompt keeps the existing macro.
        int confirm = JOptionPane.showOptionDialog(this,
                                                   "Macro "+import_macro.name+" already exits.\n Do you want to replace it?",
                                                   "Confirm", JOptionPane.YES_NO_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if(confirm == JOptionPane.YES_OPTION)
        {
          if(conflicted)
          {
            Macro exist_macro = (Macro)manager.getRemoteGroups().get(selected);
            // A conflicting import replaces the same-named macro only when overlapsKeys holds for
            // the two hotkey lists. Otherwise an error is shown and nothing changes.
            if(manager.overlapsKeys(exist_macro.getHotkeys(),import_macro.getHotkeys()))
              manager.getRemoteGroups().setElementAt(import_macro,selected);
            else
            {
              MacroModFrame.showConflictError(this,import_macro);
            }
          }
          else
          {
            manager.getRemoteGroups().setElementAt(import_macro,selected);
          }
        }
      }
      else
      {
        if(conflicted)
        {
          MacroModFrame.showConflictError(this,import_macro);
        }
        else
        {
          manager.getRemoteGroups().add(import_macro);
        }
      }
    }
    // The manager is rebuilt once, after every macro has been processed.
    dispose();
    manager.rebuildAndMarkDirty();
  }

  /**
   * Returns the index of the first remote macro whose name equals this one exactly, or -1 when
   * none does.
   */
  private int findMacroIndex(Macro macro)
  {
    Vector groups = manager.getRemoteGroups();
    int len = groups.size();
    for(int ii=0; ii< len; ii++)
    {
      Macro m = (Macro)groups.get(ii);
      if(m.getName().equals(macro.getName())) return ii;
    }
    return -1;
  }

  final void closeDialog()
  {
    dispose();
  }

  void setMacros(Vector macros)
  {
    this.macros = macros;
    tableModel.setMacros(this.macros);
  }
}
