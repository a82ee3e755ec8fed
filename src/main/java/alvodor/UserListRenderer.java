/*
 * Draws each UserEntry in a JList as a label with its text and an icon. One JLabel serves every
 * cell, so each call resets colours, font, text and icon before returning itself. The entry whose
 * id equals the id passed at construction is drawn in blue.
 */
package alvodor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class UserListRenderer extends JLabel implements ListCellRenderer {
    ImageIcon allUserIcon, chatIcon, kvmLockIcon, kmLockIcon, kvmLock2Icon, kmLock2Icon;
    int myId;

    public UserListRenderer(int myId) {
        setOpaque(true);

        allUserIcon = new ImageIcon(getClass().getResource("/res/alluser.PNG"));
        chatIcon = new ImageIcon(getClass().getResource("/res/chaten.PNG"));
        kvmLockIcon = new ImageIcon(getClass().getResource("/res/kvmlock.PNG"));
        kvmLock2Icon = new ImageIcon(getClass().getResource("/res/kvmlock2.PNG"));
        kmLockIcon = new ImageIcon(getClass().getResource("/res/kmlock.PNG"));
        kmLock2Icon = new ImageIcon(getClass().getResource("/res/kmlock2.PNG"));

        this.myId = myId;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The cast expects every list value to be a UserEntry; any other type throws
        // ClassCastException.
        UserEntry userId = (UserEntry)value;

        if(isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Applied after the selection colours, so blue also replaces the selection foreground.
        if(userId.id == myId) setForeground(Color.BLUE);
        
        setFont(list.getFont());
        setText(value.toString());

        // Every branch of the switch below sets the icon, so this assignment is always replaced;
        // an entry with id -1 shows the all-users icon only when its kind is 8.
        if(userId.id == -1) setIcon(allUserIcon);

        switch(userId.kind) {
            case 1:
                setIcon(chatIcon);
                break;

            case 2:
                setIcon(kvmLockIcon);
                break;

            case 3:
                setIcon(kvmLock2Icon);
                break;

            case 4:
                setIcon(kmLockIcon);
                break;

            case 5:
                setIcon(kmLock2Icon);
                break;

            case 8:
                setIcon(allUserIcon);
                break;

            default:
                // Kinds with no icon, including 6 and 7, clear the icon left over from the
                // previous cell.
                setIcon(null);
                break;
        }

        return this;
    }
}
