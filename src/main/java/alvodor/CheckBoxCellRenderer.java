/*
 * Renders a table cell as a check box, reusing this one component for every cell it paints. A
 * Boolean value sets the tick, an Integer picks the enabled and ticked state, and each call copies
 * in the table's colours, font and focus border before returning the component.
 */
package alvodor;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends JCheckBox
        implements TableCellRenderer
{

    String text;

    public CheckBoxCellRenderer()
    {
        // border is static, so each construction replaces the one border shared by all instances;
        // both constructors build an equal 1, 2, 1, 2 inset.
        border = new EmptyBorder(1, 2, 1, 2);

        setOpaque(true);
        setBorder(border);
    }

    public CheckBoxCellRenderer(String text)
    {
        border = new EmptyBorder(1, 2, 1, 2);

        setOpaque(true);
        setBorder(border);

        setText(text);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (value instanceof Boolean)
        {
            boolean state = (Boolean) value;
            setSelected(state);
        }

        // Integer codes: -1 is disabled and unticked, 0 is enabled and unticked, 1 is enabled and
        // ticked; any other number, or a value of another type, keeps whatever state the previous
        // cell left on this shared component.
        if (value instanceof Integer)
        {
            int state = (Integer) value;
            if (state == -1)
            {
                setEnabled(false);
                setSelected(false);
            } else if (state == 0)
            {
                setEnabled(true);
                setSelected(false);
            } else if (state == 1)
            {
                setEnabled(true);
                setSelected(true);
            }
        }
        // Selection colours are used only when the cell is selected but not focused; a focused
        // cell gets the normal colours plus the look-and-feel focus border.
        setBackground(isSelected && !hasFocus ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected && !hasFocus ? table.getSelectionForeground() : table.getForeground());
        setFont(table.getFont());
        setBorder(hasFocus
                ? UIManager.getBorder("Table.focusCellHighlightBorder")
                : border);

        return this;
    }
    protected static Border border;
}
