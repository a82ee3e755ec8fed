/*
 * Holds the position, key character, grid row and column, and label of one on-screen key. Bounds
 * are stored as a Rectangle and pushed onto the label only when getLabel is called.
 */
package alvodor;

import java.awt.Rectangle;

import javax.swing.JLabel;

public class KeyButton
{

    public int index;
    Rectangle bounds;
    char keyChar;
    int column;
    int row;
    static final int NO_VALUE = 0x80000000;
    static final int ALIGN_START = 0;
    static final int ALIGN_END = 1;
    JLabel label;
    
    public KeyButton()
    {
        label = new JLabel();
    }
    
    public JLabel getLabel()
    {
        label.setBounds(bounds);
        return label;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }
    
    public void set(int x, int y, int width, int height, int v_index, char v_keyChar, int v_row, int v_column, JLabel v_label)
    {
        bounds = new Rectangle(x, y, width, height);
        index = v_index;
        keyChar = v_keyChar;
        column = v_column;
        row = v_row;
        label = v_label;
    }

    
    public void copyFrom(KeyButton rhs)
    {
        // A new Rectangle is made so that translating this key later does not move rhs; the label,
        // however, is the same object that rhs holds.
        bounds = new Rectangle(rhs.bounds);
        index = rhs.index;
        keyChar = rhs.keyChar;
        column = rhs.column;
        row = rhs.row;
        label = rhs.label;
    }
    
    public void translateX(int x)
    {
        bounds.translate(x, 0);
    }
    
    public int getX()
    {
        // getX returns a double; the cast truncates it, but bounds built from ints hold whole
        // numbers, so nothing is lost.
        return (int) bounds.getX();
    }
}
