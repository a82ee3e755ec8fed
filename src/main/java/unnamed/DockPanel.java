package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base of the toolbar and the panel-array control bar: the overlay that OverlayManager docks at
 * an edge of the view and hides. Dragged with the mouse, it docks at the top or bottom edge it is
 * dropped on, or floats elsewhere; its pin button keeps it shown ("Always On Top") or lets it hide
 * again ("Auto Hide").
 */
public class DockPanel extends JPanel implements Overlay, MouseListener, MouseMotionListener {
    JButton pinButton = new JButton();
    ImageIcon dockIcon, undockIcon;
    boolean pinned = false;
    Point dragStart, dragOrigin;

    /** Non-zero when the panel may dock at the side (OverlayManager.SIDE_*, SIDE_NONE floats). */
    public int resolveDockState(int side) {
        return 1;
    }

    public void initComponents() {
        dockIcon = new ImageIcon(DockPanel.class.getResource("/resources/images/tb_dock.gif"));
        undockIcon = new ImageIcon(DockPanel.class.getResource("/resources/images/tb_undock.gif"));
        styleButton(pinButton, dockIcon, "Always On Top", "Dock");
        pinButton.addMouseListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    void styleButton(JButton button, ImageIcon icon, String tooltip, String actionCmd) {
        com.obterel.javaclient.ToolbarBase.styleButton(button, icon, tooltip, actionCmd);
    }

    /** Hands the dock to the other panel, at the side this one holds. */
    void moveTo(DockPanel other) {
        OverlayManager manager = OverlayManager.getInstance();
        int side = manager.getPosition();
        other.setLocation(getLocation());
        manager.setOverlay(other);
        manager.show();
        manager.setPosition(side);
    }

    public void onActivate() {
    }

    void handleMouse(MouseEvent e) {
    }

    void showPopup(MouseEvent e) {
    }

    public void setLocked(boolean locked) {
    }

    public void setPosition(int x, int y) {
        setLocation(x, y);
    }

    public Rectangle getOverlayBounds() {
        return getBounds();
    }

    public int getSideSize(int side) {
        return resolveDockState(side);
    }

    public void setShown(boolean value) {
        setVisible(value);
        if (value)
            onActivate();
    }

    public JComponent getComponent() {
        return this;
    }

    public void refresh() {
        repaint();
    }

    public void mousePressed(MouseEvent e) {
        dragStart = e.getLocationOnScreen();
        dragOrigin = getLocation();
    }

    public void mouseDragged(MouseEvent e) {
        if (dragStart == null || e.getSource() == pinButton)
            return;
        int x = dragOrigin.x + e.getXOnScreen() - dragStart.x;
        int y = dragOrigin.y + e.getYOnScreen() - dragStart.y;
        x = Math.max(0, Math.min(x, getParent().getWidth() - getWidth()));
        y = Math.max(0, Math.min(y, getParent().getHeight() - getHeight()));
        setLocation(x, y);
    }

    /** A panel dropped within the handle's depth of the top or bottom edge docks there. */
    public void mouseReleased(MouseEvent e) {
        if (dragStart == null || getLocation().equals(dragOrigin)) {
            dragStart = null;
            return;
        }
        dragStart = null;
        OverlayManager manager = OverlayManager.getInstance();
        if (getY() <= manager.THICKNESS)
            manager.setPosition(OverlayManager.SIDE_TOP);
        else if (getY() + getHeight() >= getParent().getHeight() - manager.THICKNESS)
            manager.setPosition(OverlayManager.SIDE_BOTTOM);
        else
            manager.setPosition(OverlayManager.SIDE_NONE);
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == pinButton) {
            pinned = !pinned;
            pinButton.setIcon(pinned ? undockIcon : dockIcon);
            pinButton.setToolTipText(pinned ? "Auto Hide" : "Always On Top");
            OverlayManager.getInstance().setLocked(pinned);
        } else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            showPopup(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
