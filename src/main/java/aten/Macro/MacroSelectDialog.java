/*
 * Shows a modal table of candidate macros, with the Enable column relabelled Select. OK merges the
 * ticked macros into MacroManager's user macro list and Cancel just disposes the dialog. setMacros
 * supplies the list and must be called before OK is pressed. When a ticked macro's name already
 * exists, the user is asked whether to replace it. Each macro that is added or replaced is sent
 * through MacroModFrame with flag 1, and the manager commits once at the end.
 */
package aten.Macro;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class MacroSelectDialog extends JDialog {

	public Vector macros;

	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	JScrollPane scrollPane = new JScrollPane();
	JTable table = new JTable();
	MacroManager macroStore = MacroManager.getInstance();

	/**
	 * A null frame means rejected name edits are dropped without a message.
	 */
	protected MacroListTableModel tableModel = new MacroListTableModel(null);

	static final int MARGIN_X = 30;
	static final int MARGIN_Y = 30;

	public MacroSelectDialog(JDialog parentFrame) {
		super(parentFrame, true);

		tableModel.setColumnName(MacroListTableModel.COLUMN_ENABLE, "Select");

		okButton.setBounds(270, 332, 90, 25);
		cancelButton.setBounds(370, 332, 90, 25);

		okButton.addActionListener(new OkButtonListener(this));

		cancelButton.addActionListener(new CancelButtonListener(this));

		table.getTableHeader().setReorderingAllowed(false);
		// Turning off auto-creation before setModel stops the model from generating columns. The
		// Enable to Playback Mode range is passed to showColumnRange instead.
		table.setAutoCreateColumnsFromModel(false);
		table.setModel(tableModel);

		scrollPane.setSize(550, 150);
		scrollPane.getViewport().add(table);
		scrollPane.setBounds(15, 15, 445, 310);

		MacroModFrame.showColumnRange(table, MacroListTableModel.COLUMN_ENABLE,
				MacroListTableModel.COLUMN_PLAYBACK_MODE);

		// With a null layout, the components keep the absolute bounds given above.
		this.getContentPane().setLayout(null);
		this.getContentPane().add(scrollPane);
		this.getContentPane().add(okButton);
		this.getContentPane().add(cancelButton);

		table.getTableHeader().addMouseListener(new HeaderMouseAdapter(this));

	}

	final void confirmAndSave() {
		MacroData macro;
		int i;
		int j;
		boolean ohk;

		int len = macros.size();
		for (i = 0; i < len; i++) {
			macro = (MacroData) macros.get(i);

			// Only macros whose Select box is ticked (userdata1 non-zero) are saved.
			if (macro.getUserdata1() == 0) // not selected
				continue;

			ohk = macroStore.hasHotkeyConflict(macro);

			// This lookup also copies the existing macro's id onto the candidate, even if the user
			// then declines the replacement.
			j = findExistingIndex(macro);
			if (j >= 0) {
				Object[] options = { "Yes", "No" };

				// The default button is "No". Closing the prompt returns -1, which is handled the
				// same as No.
				int ok = JOptionPane.showOptionDialog(this, "Macro "
						+ macro.name + " already exits.\n"
						+ " Do you want to replace it?", "Confirm",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, options, options[1]);
				if (ok == 0) {
					// When a conflict is reported, hotkeysConflict compares the existing and
					// incoming hotkeys. A false result shows the conflict and skips this macro.
					if (ohk) {
						MacroData macro2 = (MacroData) macroStore
								.getUserMacros().get(j);
						if (!macroStore.hotkeysConflict(macro2.getHotkey(),
								macro.getHotkey())) {
							MacroModFrame.showHotkeyConflict(this, macro);
							continue;
						}
					}
					macroStore.getUserMacros().setElementAt(macro, j);
					MacroModFrame.getInstance().sendMacro(macro, (byte) 1);
				}

			} else {
				if (ohk)
					MacroModFrame.showHotkeyConflict(this, macro);
				else {
					macroStore.getUserMacros().add(macro);
					MacroModFrame.getInstance().sendMacro(macro, (byte) 1);
				}
			}
		}

		// The dialog is disposed before the commit, and the commit runs even when no macro was
		// ticked.
		dispose();
		macroStore.commit();
	}

	/**
	 * Matching is case-sensitive and stops at the first same-named macro. Returns its index, or -1
	 * when none exists.
	 */
	private int findExistingIndex(MacroData macro) {
		Vector vec = macroStore.getUserMacros();

		int i;
		int size = vec.size();
		for (i = 0; i < size; i++) {
			MacroData m = (MacroData) vec.get(i);
			if (m.getName().equals(macro.getName())) {
				/* Reuse the id of the existing macro with the same name. */
				macro.macroId = m.macroId;
				return i;
			}
		}
		return -1;
	}

	final void cancel() {
		this.dispose();
	}

	void setMacros(Vector macros) {

		this.macros = macros;
		tableModel.setMacros(this.macros);

	}

}
