/*
 * Presents a Vector of MacroData as a six-column Swing table: check, enable, name, hotkey, macro
 * key and playback mode. setMacros must be called before the table asks for rows. Filtering is
 * done in two steps. setFilter marks each macro's userdata2 with 0 to show it or 1 to hide it. The
 * overridden fireTableDataChanged then rebuilds filteredRows, which maps view rows to model rows.
 * getValueAt and setValueAt pass every view row through toModelRow. Name edits that are empty or
 * duplicate are rejected, and a message is shown through the frame when one was given.
 */
package aten.Macro;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

class MacroListTableModel extends AbstractTableModel {
	/**
	 * Entry order must match the COLUMN_ constants below. The array is static, so every instance
	 * of this model shares the same ColumnInfo objects.
	 */
	public static final ColumnInfo[] COLUMNS = { new ColumnInfo(" ", 0,
			SwingConstants.LEFT), new ColumnInfo("Enable", 60,
			SwingConstants.LEFT), new ColumnInfo("Name", 100,
			SwingConstants.LEFT), new ColumnInfo("Hotkey", 80,
			SwingConstants.LEFT), new ColumnInfo("Macro", 80,
			SwingConstants.LEFT), new ColumnInfo("Playback Mode", 160,
			SwingConstants.LEFT) };

	public static final int COLUMN_CHECK = 0;

	public static final int COLUMN_ENABLE = 1;
	public static final int COLUMN_NAME = 2;

	public static final int COLUMN_HOTKEY = 3;
	public static final int COLUMN_MACRO_KEY = 4;
	public static final int COLUMN_PLAYBACK_MODE = 5;

	String filterText = "";
	// 0 filters by name, anything else by macro key string
	int filterMode = 0;
	boolean filtering = false;
	// view row -> model row, used while filtering
	Map<Integer, Integer> filteredRows = new LinkedHashMap<Integer, Integer>();

	/**
	 * A macro's state is used as an index into this array, so getValueAt expects a state of 0 or
	 * 1.
	 */
	public static final String[] PLAYBACK_MODES = {  "NoWait", "TimeCtrl" };

	protected Vector macros;
	boolean nameEditable = true;

	MacroModFrame frame;
	
	public MacroListTableModel(MacroModFrame aFrame) {
		super();
		frame = aFrame;
	}

	public void setMacros(Vector vector) {
		macros = vector;
		fireTableDataChanged();
	}

	public int getRowCount() {
		if (filtering) {
			return filteredRows.size();
		} else {
			return macros.size();
		}
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column].name;
	}

	/**
	 * The change reaches every model and table that reads the shared static COLUMNS.
	 */
	void setColumnName(int column, String name) {
		COLUMNS[column].name = name;
	}

	void setNameEditable(boolean editable) {
		nameEditable = editable;
	}

	/**
	 * Hotkey and macro-key cells are always read-only. The name cell follows nameEditable, and
	 * every other column is editable.
	 */
	public boolean isCellEditable(int row, int col) {

		if (col == COLUMN_HOTKEY || col == COLUMN_MACRO_KEY) {
			return false;
		} else if (col == COLUMN_NAME) {
			return nameEditable;
		} else {
			return true;
		}
	}

	/**
	 * Example: with macros A, B, C and B filtered out, the map is {0→0, 1→2}, so view row 1
	 * resolves to model row 2. With no filter, or with an unmapped row, r is returned unchanged.
	 */
	int toModelRow(int r) {
		if (filtering) {
			Integer ri = filteredRows.get(new Integer(r));
			if (ri != null)
				r = ri.intValue();
		}
		return r;
	}

	public Object getValueAt(int row, int col) {
		// Out-of-range rows yield an empty string instead of throwing an exception.
		if (row < 0 || row >= getRowCount())
			return "";
		row = toModelRow(row);

		MacroData macro = (MacroData) macros.elementAt(row);
		switch (col) {
		case COLUMN_CHECK:
			return new Integer(0);
		case COLUMN_ENABLE:
			// Any non-zero userdata1 counts as enabled.
			return (macro.getUserdata1() == 0) ? Boolean.FALSE : Boolean.TRUE;
		case COLUMN_NAME:
			return macro.name;
		case COLUMN_HOTKEY:
			return macro.getHotkeyString();
		case COLUMN_MACRO_KEY:
			return macro.getMacroKeyString();
		case COLUMN_PLAYBACK_MODE:
			return PLAYBACK_MODES[macro.state];
		default:
			return "";
		}
	}

	public void setValueAt(Object aValue, int row, int col) {
		MacroData macro;

		if (row < 0 || row >= getRowCount())
			return;

		row = toModelRow(row);
		macro = (MacroData) macros.elementAt(row);

		// A null name becomes an empty string, which the validity check below then rejects.
		if (aValue == null && COLUMN_NAME == col) {
			aValue = new String("");
		}
		String s = aValue.toString();

		switch (col) {
		case COLUMN_ENABLE:
			if (((Boolean) aValue).booleanValue())
				macro.setUserdata1(1, true);
			else
				macro.setUserdata1(0, true);
			break;
		case COLUMN_NAME:
			String name = null;
			name = s;

			// The edit is dropped and the old name is kept.
			if (name == null || name.equalsIgnoreCase("")) {
				if (frame != null) {
					frame.showMessage("The marco name is not valid");
				}
				return;
			}
			// The manager checks the new name against the other macros in this list, with the
			// edited macro itself passed in.
			if (MacroManager.getInstance().hasDuplicateName(macros, macro, name)) {
				if (frame != null)
					frame.showMessage("Name \"" + s
							+ "\" already exits!");
				return;
			}
			macro.name = name;
			break;
		case COLUMN_PLAYBACK_MODE:
			// An unrecognised string leaves the state unchanged.
			for (int i = 0; i < PLAYBACK_MODES.length; i++) {
				if (s.equals(PLAYBACK_MODES[i])) {
					macro.state = i;
					break;
				}
			}

			break;
		}

	}

	/**
	 * The map is rebuilt before listeners are notified, so getRowCount already returns the new
	 * count when the table queries it. Visible macros are numbered consecutively in list order.
	 */
	public void fireTableDataChanged() {
		filteredRows.clear();
		if (filtering) {
			int r = 0;
			for (int i = 0; i < macros.size(); i++) {
				MacroData macro = (MacroData) macros.get(i);
				if (macro.userdata2 == 0)
					filteredRows.put(new Integer(r++), new Integer(i));
			}
		}

		super.fireTableDataChanged();
	}

	void setFilter(int mode, String text) {

		filterText = text;
		filterMode = mode;

		// Any other text, including whitespace, turns filtering on.
		if (text == "") {
			filtering = false;
		} else {
			filtering = true;
		}

		// Clearing the filter marks every macro as visible again.
		if (filtering == false) {
			for (int i = 0; i < macros.size(); i++)
				((MacroData) macros.get(i)).userdata2 = 0;
		} else {
			for (int i = 0; i < macros.size(); i++) {
				String match = "";
				MacroData macro = (MacroData) macros.get(i);
				if (filterMode == 0)
					match = macro.name;
				else
					match = macro.getMacroKeyString();
				// Both the field and the filter text are lowercased, so matching ignores case.
				match = match.toLowerCase();
				// The text is compiled as a regex; an invalid pattern is matched as literal
				// text instead.
				Pattern p;
				try {
					p = Pattern.compile(filterText.toLowerCase());
				} catch (PatternSyntaxException e) {
					p = Pattern.compile(Pattern.quote(filterText.toLowerCase()));
				}
				Matcher m = null;
				if (match != null)
					m = p.matcher(match);
				// find matches anywhere in the text. Example: filter "ab" against name "TabKey"
				// searches "tabkey", finds "ab" and keeps the row visible.
				if (m != null && m.find())
					macro.userdata2 = 0;
				else
					macro.userdata2 = 1;
			}
		}

		// Rebuilds filteredRows from the userdata2 flags just set.
		fireTableDataChanged();
	}

}
