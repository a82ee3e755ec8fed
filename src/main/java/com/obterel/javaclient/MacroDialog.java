package com.obterel.javaclient;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The user's macros (MacroManager's remote hotkeys): list, record, rename, delete and play them.
 * Record takes the keys typed into the field until Stop, Set Hotkey the selected macro's hotkey
 * the same way; changes mark the macros for saving with the settings.
 */
public class MacroDialog extends JDialog implements ActionListener
{
	final ViewerFrame viewer;
	DefaultListModel listModel = new DefaultListModel();
	JList macroList = new JList(listModel);
	JTextField recordField = new JTextField();
	JButton recordButton = new JButton("Record");
	JButton hotkeyButton = new JButton("Set Hotkey");
	Vector recordedKeys;
	Macro hotkeyMacro;
	long lastKeyTime;

	public MacroDialog(ViewerFrame viewer)
	{
		super(viewer, "Macro", false);
		this.viewer = viewer;
		recordField.setEditable(false);
		recordField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				recordKey(e, 32769);
			}

			public void keyReleased(KeyEvent e)
			{
				recordKey(e, 32770);
			}
		});

		JPanel buttons = new JPanel();
		buttons.add(recordButton);
		recordButton.addActionListener(this);
		buttons.add(hotkeyButton);
		hotkeyButton.addActionListener(this);
		String[] commands = { "Edit", "Delete", "Play", "Close" };
		for (int i = 0; i < commands.length; i++) {
			JButton button = new JButton(commands[i]);
			button.addActionListener(this);
			buttons.add(button);
		}
		getContentPane().add(new JScrollPane(macroList), BorderLayout.CENTER);
		getContentPane().add(recordField, BorderLayout.NORTH);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		refresh();
		ClientContext.getInstance().getSettings().translateContainer(this);
		setSize(520, 300);
		setLocationRelativeTo(viewer);
	}

	Vector macros()
	{
		return MacroManager.getInstance().getRemoteHotkeys();
	}

	/** Shows the macros as MacroManager has them now. */
	public void refresh()
	{
		listModel.clear();
		Vector macros = macros();
		for (int i = 0; i < macros.size(); i++) {
			Macro macro = (Macro) macros.get(i);
			listModel.addElement(macro.getName() + "  "
					+ MacroManager.joinKeyNames(macro.getEffectiveKeys(), "+", "") + "  " + macro.getKeyText());
		}
	}

	/** A key while recording: kept with the time since the previous one as its delay. */
	void recordKey(KeyEvent e, int flags)
	{
		if (recordedKeys == null)
			return;
		MacroKey key = new MacroKey();
		key.keyCode = e.getKeyCode();
		key.keyChar = e.getKeyLocation();
		key.flags = flags;
		long now = System.currentTimeMillis();
		key.sourceCode = recordedKeys.isEmpty() ? 0 : (int) (now - lastKeyTime);
		lastKeyTime = now;
		recordedKeys.add(key);
		recordField.setText(MacroManager.joinKeyNames(recordedKeys, "+", ""));
		e.consume();
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		int index = macroList.getSelectedIndex();
		Object source = e.getSource();
		if ((source == recordButton || source == hotkeyButton && index >= 0) && recordedKeys == null) {
			hotkeyMacro = source == hotkeyButton ? (Macro) macros().get(index) : null;
			recordedKeys = new Vector();
			recordField.setText("");
			((JButton) source).setText("Stop");
			recordField.requestFocus();
			return;
		} else if (source == hotkeyButton && hotkeyMacro != null) {
			hotkeyButton.setText("Set Hotkey");
			Vector keys = hotkeyMacro.keys;
			hotkeyMacro.keys = recordedKeys;
			recordedKeys = null;
			if (MacroManager.getInstance().conflicts(hotkeyMacro))
				hotkeyMacro.keys = keys;
			hotkeyMacro = null;
			MacroManager.getInstance().refresh();
		} else if (source == recordButton && hotkeyMacro == null) {
			recordButton.setText("Record");
			Vector keys = recordedKeys;
			recordedKeys = null;
			String name = JOptionPane.showInputDialog(this, "Name", "Macro " + (macros().size() + 1));
			if (name == null || keys.isEmpty())
				return;
			Macro macro = new Macro(name);
			macro.extraKeys = keys;
			macro.source = MacroManager.MODE_FIRST;
			macros().add(macro);
			MacroManager.getInstance().refresh();
		} else if ("Close".equals(command)) {
			setVisible(false);
			return;
		} else if (index < 0) {
			return;
		} else if ("Edit".equals(command)) {
			Macro macro = (Macro) macros().get(index);
			String name = JOptionPane.showInputDialog(this, "Name", macro.getName());
			if (name == null || MacroManager.getInstance().hasDuplicateName(macros(), macro, name))
				return;
			macro.name = name;
			MacroManager.getInstance().refresh();
		} else if ("Delete".equals(command)) {
			macros().remove(index);
			MacroManager.getInstance().refresh();
		} else if ("Play".equals(command)) {
			MacroManager.getInstance().dispatchHotkey(this, MacroManager.DEFAULT_SOURCE, index);
		}
		refresh();
	}
}
