/*
 * Draws each control-panel list row as a check box, an icon and a name, and reuses one panel for
 * every row, as Swing renderers do. The check box shows the shared boolean array at the row index,
 * the same array that the toggle listener flips. The icon is column 2 of OSDToolBar's button data
 * when that entry holds an Image.
 */
package aten.OSDToolBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class ChannelCellRenderer extends JPanel implements ListCellRenderer {

    /**
     * Field initializers run before this body, so the three child components already exist when
     * they are added; each row gets a 30-pixel preferred height.
     */
    ChannelCellRenderer(boolean[] selected) {
        this.selected = selected;
        this.add(selectBox);
        this.add(iconLabel);
        this.add(textLabel);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setPreferredSize(new Dimension(100, 30));
    }

    JCheckBox selectBox = new JCheckBox("");
    JLabel iconLabel = new JLabel("");
    JLabel textLabel = new JLabel("");

    boolean[] selected;

    /**
     * Builds a panel with no child components and no selection array.
     */
    public ChannelCellRenderer() {
        setOpaque(true);
        setBorder(defaultBorder);
    }
    protected static Border defaultBorder = new EmptyBorder(1, 1, 1, 1);

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        if (value != null) {
            textLabel.setText(value.toString());
        }

        selectBox.setOpaque(false);
        // The row index must also be a valid row of the button data; an entry that is not an Image
        // leaves the icon empty.
        Object icon = OSDToolBar.getInstance().getButtonData()[index][2];
        ImageIcon image = null;
        if (icon instanceof Image) {
            image = new ImageIcon((Image) icon);
        }

        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        selectBox.setSelected(selected[index]);
        iconLabel.setIcon(image);
        setFont(list.getFont());
        setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : defaultBorder);
        return this;
    }
}
