/*
 * Renders ChatUser entries in a JList as a text label with a strip of status icons. The icons are
 * loaded once from the classpath. Each call repaints one shared BufferedImage, which is wrapped by
 * one ImageIcon. The call clears the strip to the selection or list background, draws icons chosen
 * from the user's flags, and then sets text, colors, font and tooltip on this single reused label.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Class for rendering cells in the user list
 */
class UserCellRenderer extends JLabel implements ListCellRenderer
{
    static final ImageIcon shareModeIcon = loadIcon("/resources/images/sharemode.gif");
    static final ImageIcon occupiedIcon = loadIcon("/resources/images/occupied.gif");
    static final ImageIcon beenOccupiedIcon = loadIcon("/resources/images/beenoccupied.gif");
    static final ImageIcon singleOperateIcon = loadIcon("/resources/images/singleoperate.gif");
    static final ImageIcon viewOnlyIcon = loadIcon("/resources/images/viewonly.gif");
    static final ImageIcon noRightIcon = loadIcon("/resources/images/noright.gif");
    static final ImageIcon groupUserIcon = loadIcon("/resources/images/groupuser.gif");
    static final ImageIcon emptyIcon = loadIcon("/resources/images/empty.gif");
    static final ImageIcon busyIcon = loadIcon("/resources/images/busy.gif");
    static final ImageIcon topmostIcon = loadIcon("/resources/images/topmost.gif");
    static final ImageIcon listeningIcon = loadIcon("/resources/images/listening.jpg");
    static final ImageIcon muteListeningIcon = loadIcon("/resources/images/mutelistening.jpg");
    static final ImageIcon talkingIcon = loadIcon("/resources/images/talking.jpg");
    static final ImageIcon muteTalkingIcon = loadIcon("/resources/images/mutetalking.jpg");
    static final ImageIcon waitingIcon = loadIcon("/resources/images/waiting.jpg");

    static final int iconWidth = 16;
    static final int iconHeight = 16;
    /**
     * With verbose logging there are three 16-pixel columns: speaker, then occupancy or no access,
     * then busy. Without it there are two: occupancy or no access, then busy.
     */
    int iconColumns = 3;
    Image buffer = null;
    Graphics2D bufferGraphics;
    ImageIcon bufferIcon;

    UserCellRenderer() {
        if (AppConfig.verboseLogging) iconColumns = 3;
        else iconColumns = 2;
        // The strip is 48 or 32 pixels wide, matching the column count.
        buffer = new BufferedImage(iconWidth * iconColumns, iconHeight,
                                   BufferedImage.TYPE_INT_RGB);
        bufferGraphics = (Graphics2D)buffer.getGraphics();
        // The icon wraps the buffer itself, so each repaint of the buffer changes what this icon
        // shows for the cell being rendered.
        bufferIcon = new ImageIcon(buffer);
    }

    protected static ImageIcon loadIcon(String imgfile)
    {
        URL res = UserCellRenderer.class.getResource(imgfile);
        // A missing resource is reported on stderr and yields null.
        if (res != null) return new ImageIcon(res);
        else System.err.println("Couldn't find file: " + imgfile);
        return null;
    }

    public Component getListCellRendererComponent(JList list,
                                                 Object value, int index,
                                                 boolean isSelected,
                                                 boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            // The buffer's color is set here for the background fill that follows.
            bufferGraphics.setColor(list.getSelectionBackground());
        }
        else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            bufferGraphics.setColor(list.getBackground());
        }

        // fill the buffered image with the appropiate color depending on
        // the selection state.
        bufferGraphics.fillRect(0, 0, iconColumns * iconWidth, iconHeight);
        // Every value must be a ChatUser. Any other type fails the cast.
        ChatUser currentUser = (ChatUser)value;
        setText(value.toString()); // use the toString() value of the user

        // A group entry gets only the group icon in column 0 and no status icons.
        if (currentUser.isGroup())
            bufferGraphics.drawImage(groupUserIcon.getImage(), 0, 0, iconWidth, iconHeight, null);
        else {
            // Shifts the status columns right by one when the speaker column is present. Busy then
            // lands at x = 32 instead of 16.
            int columnOffset = AppConfig.verboseLogging ? 1 : 0;

            if (AppConfig.verboseLogging) {
                ImageIcon speakerIcon = null;

                // Only the low 7 bits are tested. A value of 1 gives talking for yourself and
                // listening for others, 2 gives waiting, and any other value leaves the speaker
                // column blank.
                switch (currentUser.getSessionFlags() & 0x7F) {
                    case 1: {
                        speakerIcon = currentUser.isSelf() ? talkingIcon : listeningIcon;
                        break;
                    }

                    case 2: {
                        speakerIcon = waitingIcon;
                        break;
                    }

                    default:
                        break;
                }

                if (speakerIcon != null) {
                    bufferGraphics.drawImage(speakerIcon.getImage(), 0, 0, iconWidth, iconHeight, null);
                }
            }

            if (currentUser.isBusy())
                bufferGraphics.drawImage(busyIcon.getImage(), iconWidth * (columnOffset + 1), 0, iconWidth, iconHeight, null);

            if (currentUser.isOccupyingKvm())
                bufferGraphics.drawImage(occupiedIcon.getImage(), iconWidth * columnOffset, 0, iconWidth, iconHeight, null);

            // The occupancy icons share one column, so a later icon covers an earlier one.
            // Single-operate covers occupied, and no access, drawn last, covers both.
            if (currentUser.isOccupyingKm())
                bufferGraphics.drawImage(singleOperateIcon.getImage(), iconWidth * columnOffset, 0, iconWidth, iconHeight, null);

            // Drawn in the first status column, after the speaker column when it is present.
            if (currentUser.isNoAccess())
                bufferGraphics.drawImage(noRightIcon.getImage(), iconWidth * columnOffset, 0, iconWidth, iconHeight, null);
        }

        setIcon(bufferIcon);
        // The blue self highlight is set after the selection colors, so it wins even on a selected
        // row.
        if (currentUser.isSelf()) {
            setForeground(Color.blue); // highlight yourself
        }
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        setOpaque(true);
        // the tooltip shows the user's label
        setToolTipText(currentUser.getLabel());
        return this;
    }

}
