/*
 * Draws each list row as a checkbox, an icon and a text label. The checkbox state comes from a
 * boolean array indexed by row. The icon and the tooltip text come from the row's ButtonSpec
 * button.
 */
package alvodor;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CheckListRenderer extends JPanel implements ListCellRenderer {
	JCheckBox checkBox = new JCheckBox("");
	JLabel iconLabel = new JLabel("");
	JLabel textLabel = new JLabel("");
	boolean[] selected;
	protected static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

	/**
	 * The array is kept by reference and read by row index, so it needs an entry for every row.
	 * This constructor lays the three children out left to right at 100x23, but sets neither
	 * opacity nor the empty border.
	 */
	CheckListRenderer(boolean[] selected) {
		Dimension x = new Dimension(100, 23);
		this.selected = selected;
		add(this.checkBox);
		add(this.iconLabel);
		add(this.textLabel);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setPreferredSize(x);
	}

	/**
	 * Sets only opacity and the 1-pixel empty border; it adds no children and keeps no selection
	 * array.
	 */
	public CheckListRenderer() {
		setOpaque(true);
		setBorder(emptyBorder);
	}

	/**
	 * The same panel is reconfigured and returned for every row. A null value keeps the icon and
	 * text of the previous row drawn.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		this.checkBox.setOpaque(false);
		ButtonSpec button = (ButtonSpec) value;

		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		this.checkBox.setSelected(this.selected[index]);
		if (button != null) {
			this.textLabel.setText(button.button.getToolTipText());
			this.iconLabel.setIcon(button.button.getIcon());
		}
		setFont(list.getFont());

		setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder);

		return this;
	}
}
