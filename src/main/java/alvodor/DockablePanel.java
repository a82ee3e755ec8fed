/*
 * A floating toolbar panel inside a parent container that can be dragged with the mouse, snaps to
 * the top or bottom centre of the parent when dropped over those spots, and is hidden or shrunk to
 * a logo when a two-second Swing timer fires. initialize must run first, since it creates the
 * timer, the button listener and the layout that later calls use. fitToButtons then sizes the bar
 * once buttons are added and a parent exists. The mouse handlers, setPinned and the dock button
 * all share the timer and the autoHide, pinned and collapsed flags.
 */
package alvodor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.Border;

import aten.Setting.gui;

public class DockablePanel extends JPanel implements MouseListener, MouseMotionListener {

    public static final int MAX_WIDTH = 2000;
    public static final int BAR_HEIGHT  = 73;
    ImageIcon dockIcon;
    ImageIcon undockIcon;
    JButton dockButton = new JButton();
    boolean autoHide = false;
    boolean pinned = false;
    /**
     * 0 means docked top, 2 docked bottom and 4 floating after a drag; setDockState moves the
     * panel only for 0 and 2.
     */
    int dockState;
    boolean dragging = false;
    /**
     * Snap rectangles that updateBounds recomputes from the parent size. They stay null until
     * updateBounds runs with a parent, and setDockState(0 or 2) reads them.
     */
    Rectangle topBounds;
    Rectangle bottomBounds;
    /**
     * Pointer position inside the panel at the last press; mouseDragged subtracts it so the panel
     * keeps its grip point instead of jumping to the pointer.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;
    Timer hideTimer;

    JToolBar toolBar = new JToolBar();
    JPanel toolBarPanel = new JPanel();

    JPanel modeUserPanel = new JPanel();
    JPanel ipPanel = new JPanel();

    JLabel modeLabel = new JLabel("Mode");
    JLabel ipLabel = new JLabel("IP");
    JLabel userCountLabel = new JLabel("UserCount");

    JPanel mainPanel = new JPanel();

    JPanel iconPanel = new JPanel();

    Border whiteBorder = BorderFactory.createLineBorder(Color.white, 1);
    /**
     * Full-bar size, saved by fitToButtons and restored by setCollapsed(true) when the logo view
     * is swapped out.
     */
    int savedWidth;
    int savedHeight;
    /**
     * True while only the logo panel is shown. setCollapsed(false) sets it and setCollapsed(true)
     * clears it.
     */
    boolean collapsed;
    MouseAdapter buttonClickListener;
    LayoutManager mainLayout;

    // position: 0 = top centre, 1 = left middle, 2 = bottom centre, 3 = right middle
    static Point dockLocation(Dimension pDims, Dimension sDims, int position) {
        // Centres the panel along one edge of the parent. For example, a parent of 800x600 and a
        // panel of 200x73 give (300, 0) for 0 and (300, 527) for 2. Any other position returns
        // null.
        Point retVal = null;
        switch (position) {
            case 0:
                retVal = new Point((pDims.width - sDims.width) / 2, 0);
                break;
            case 1:
                retVal = new Point(0, (pDims.height - sDims.height) / 2);
                break;
            case 2:
                retVal = new Point((pDims.width - sDims.width) / 2, pDims.height - sDims.height);
                break;
            case 3:
                retVal = new Point(pDims.width - sDims.width, (pDims.height - sDims.height) / 2);
                break;
        }
        return retVal;
    }

    /**
     * Builds two alternative contents: mainPanel with three rows (toolbar, mode plus user count,
     * IP), and iconPanel holding only the logo. setCollapsed swaps between them.
     */
    void buildLayout() {
        toolBar.setFloatable(false);
        toolBar.setBackground(Color.white);
        toolBar.setBorder(whiteBorder);

        ImageIcon arrowIcon = new ImageIcon(getClass().getResource("/res/tb_dock.gif"));
        toolBarPanel.add(toolBar);
        toolBarPanel.setLayout(new GridLayout(1, 1));

        modeUserPanel.setBackground(Color.black);
        modeUserPanel.setBorder(whiteBorder);

        ipPanel.setBackground(Color.black);
        ipPanel.setBorder(whiteBorder);

        modeLabel.setForeground(Color.yellow);
        ipLabel.setForeground(Color.yellow);
        ipLabel.setText("");
        modeLabel.setText("");

        ImageIcon userIcon = new ImageIcon(getClass().getResource("/res/alluser.PNG"));
        userCountLabel.setIcon(userIcon);      
        userCountLabel.setText("");
        userCountLabel.setForeground(Color.yellow);
        userCountLabel.setForeground(Color.yellow);

        modeUserPanel.setLayout(new GridLayout(1, 2));
        modeUserPanel.add(modeLabel);
        modeUserPanel.add(userCountLabel);

        ipPanel.setLayout(new GridLayout(1, 1));
        ipPanel.add(ipLabel);

        // Kept in mainLayout because setCollapsed(false) installs a null layout and
        // setCollapsed(true) must reinstall this one.
        mainLayout = new GridLayout(1, 1);
        setLayout(mainLayout);
        mainPanel.setLayout(new GridLayout(3, 1));
        mainPanel.add(toolBarPanel);
        mainPanel.add(modeUserPanel);
        mainPanel.add(ipPanel);
        add(mainPanel);

        // Absolute positioning, sized to the logo, so setCollapsed(false) can size the whole panel
        // to iconPanel.getSize().
        iconPanel.setLayout(null);
        ImageIcon logoIcon = new ImageIcon(getClass().getResource(ProductConfig.logoPath));
        int w = logoIcon.getIconWidth();
        int h = logoIcon.getIconHeight();
        JLabel logoLabel = new JLabel(logoIcon);
        iconPanel.add(logoLabel);
        logoLabel.setBounds(0, 0, w, h);
        iconPanel.setSize(w, h);
    }

    /**
     * Must run once before buttons are registered or mouse events arrive: registerButton needs
     * buttonClickListener, and every mouse handler touches hideTimer.
     */
    public void initialize() {
        buttonClickListener = new ButtonClickAdapter(this);

        dockIcon = new ImageIcon(getClass().getResource("/res/tb_dock.gif"));
        alwaysOnTopText = Localizer.getInstance().translate(alwaysOnTopLabel);
        autoHideText = Localizer.getInstance().translate(autoHideLabel);

        styleButton(dockButton, dockIcon, alwaysOnTopLabel, "Dock");

        undockIcon = new ImageIcon(getClass().getResource("/res/tb_undock.gif"));
        hideTimer = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                hideOrCollapse();
            }
        });

        dockButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Toggling swaps the icon and the translated tooltip. Afterwards the timer is
                // stopped when autoHide is true and started when it is false, but only while
                // docked or pinned.
                autoHide = (!autoHide);
                if (autoHide) {
                    dockButton.setIcon(undockIcon);
                    dockButton.setToolTipText(autoHideText);
                } else {
                    dockButton.setIcon(dockIcon);
                    dockButton.setToolTipText(alwaysOnTopText);
                }
                if (dockState != 4 || pinned) {
                    setHideTimer(autoHide);
                }
            }
        });

        // Records the top state without calling setDockState, so the panel is not moved until
        // fitToButtons or a drop.
        dockState = 0;
        buildLayout();
        addMouseMotionListener(this);
        addMouseListener(this);

        if(gui.settingListener!=null)
        	gui.settingListener.log(0, "initwnd, nosignal.");
        setMode("No Signal");
    }

    public void onMouseEvent(MouseEvent me) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void onButtonClicked(JButton btn) {
    }

    public void addButton(JButton btn) {
        toolBar.add(btn);
    }

    public void clearButtons() {
        toolBar.removeAll();
    }

    /**
     * Unpinning a floating bar restores the full layout through setCollapsed(true) and stops the
     * timer, so the countdown does not hide it.
     */
    public void setPinned(boolean p) {
        pinned = p;
        if (getDockState() == 4 && !pinned) {
            setCollapsed(true);
            setHideTimer(true);
        }
    }

    /**
     * Width is the sum of the preferred widths of visible JButtons only; separators and hidden
     * buttons add nothing. Three visible buttons styled at 19 px wide give 57 x 73.
     */
    public void fitToButtons() {
        int width = 0;
        int children = toolBar.getComponentCount();
        for (int i = 0; i < children; i++) {
            Component comp = toolBar.getComponentAtIndex(i);
            if (!(comp instanceof JButton)) {
                continue;
            }
            if (comp.isVisible()) {
                width += comp.getPreferredSize().width;
            }
        }
        setSize(width, BAR_HEIGHT);
        // Must follow setSize, because the snap rectangles depend on the new size. Re-applying the
        // dock state then moves a docked bar to its recentred spot.
        updateBounds();
        setDockState(getDockState());
        savedWidth = width;
        savedHeight = BAR_HEIGHT;
        validate();
    }

    ImageIcon getDockIcon() {
        return dockIcon;
    }

    /**
     * With no parent there is nothing to centre against, so the previous rectangles are kept.
     */
    void updateBounds() {
        if (getParent() == null) {
            return;
        }
        Point topLocation = dockLocation(getParent().getSize(), getSize(), 0);
        Point bottomLocation = dockLocation(getParent().getSize(), getSize(), 2);
        Dimension curSize = getSize();
        topBounds = new Rectangle(topLocation);
        bottomBounds = new Rectangle(bottomLocation);
        topBounds.setSize(curSize);
        bottomBounds.setSize(curSize);
    }

    /**
     * The new position is the current location plus pointer movement relative to the press point,
     * clamped to the parent. Location (100, 0), a press at (10, 5) and a drag at (40, 25) give
     * (130, 20). In an 800 px parent, a 200 px bar at x 650 is clamped to 600.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        e.consume();
        dragging = true;
        // dragging is true here, so this stops the timer and the bar cannot hide mid-drag.
        setHideTimer(dragging);
        Dimension parentSize = getParent().getSize();
        Dimension thisSize = getSize();
        Point location = getLocation();
        int newX = location.x + e.getX() - dragOffsetX;
        int newY = location.y + e.getY() - dragOffsetY;
        if (newX < 0) {
            newX = 0;
        }
        if (newY < 0) {
            newY = 0;
        }
        if (newX + thisSize.getWidth() > parentSize.getWidth()) {
            newX = (int) (parentSize.getWidth() - thisSize.getWidth());
        }
        if (newY + thisSize.getHeight() > parentSize.getHeight()) {
            newY = (int) (parentSize.getHeight() - thisSize.getHeight());
        }
        // State 4 does not move the panel, so the setLocation below still places it.
        setDockState(4);
        setLocation(newX, newY);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        e.consume();
    }

    void onRightClick(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {

            onRightClick(e);
        }
    }

    final String alwaysOnTopLabel = "Always On Top";
    final String autoHideLabel = "Auto Hide";
    String alwaysOnTopText;
    String autoHideText;

    /**
     * Restores the full bar if the logo is showing, stops the timer and re-applies the stored mode
     * text, which also replaces any text set by setModeLabel.
     */
    public void mouseEntered(MouseEvent event) {
        if (collapsed) {
            setCollapsed(true);
        }
        setHideTimer(true);
        setMode(modeText);
    }

    /**
     * Starts or stops the timer according to autoHide only while docked or pinned; an unpinned
     * floating bar leaves the timer as it is.
     */
    public void mouseExited(MouseEvent event) {
        if (getDockState() != 4 || pinned) {
            setHideTimer(autoHide);
        }
    }

    /**
     * Recomputes the snap rectangles before a possible drag, so mouseReleased and getDropTarget
     * compare against the current parent size.
     */
    public void mousePressed(MouseEvent e) {
        updateBounds();
        dragOffsetX = e.getX();
        dragOffsetY = e.getY();
    }

    /**
     * After a drag, top is tested before bottom, so if the bar overlaps both rectangles (a parent
     * less than two bars tall) it docks at the top. A drop elsewhere stops the timer unless
     * pinned. A plain click on a floating bar stops the timer if unpinned; if pinned, autoHide
     * decides.
     */
    public void mouseReleased(MouseEvent event) {
        if (dragging) {
            int thisX = getX();
            int thisY = getY();
            Rectangle thisBounds = new Rectangle(thisX, thisY, getWidth(), getHeight());
            //top dock
            if (topBounds.intersects(thisBounds)) {
                setDockState(0);
                setHideTimer(this.autoHide);
            } //bottom dock
            else if (bottomBounds.intersects(thisBounds)) {
                setDockState(2);
                setHideTimer(this.autoHide);
            } else if (!pinned) {
                setHideTimer(true);
            }
        } else if (getDockState() == 4) {
            if (pinned) {
                setHideTimer(this.autoHide);
            } else {
                setHideTimer(true);
            }
        }
        // Cleared last so the checks above can tell whether this release ended a drag.
        dragging = false;
    }

    /**
     * Gives the rectangle the bar would snap to if released now, using the same top-first order as
     * mouseReleased, or null when not dragging.
     */
    public Rectangle getDropTarget() {
        int thisX = getX();
        int thisY = getY();
        if (!dragging) {
            return null;
        }
        Rectangle thisBounds = new Rectangle(thisX, thisY, getWidth(), getHeight());
        if (thisBounds.intersects(topBounds)) {
            return topBounds;
        } else if (thisBounds.intersects(bottomBounds)) {
            return bottomBounds;
        } else {
            return null;
        }
    }

    public void createButton(final JButton btn, final String iconPath, final String toolTip, final String actionText) {
        ImageIcon btnIcon = new ImageIcon(getClass().getResource(iconPath));
        styleButton(btn, btnIcon, toolTip, actionText);
    }

    /**
     * Needs initialize to have run, because right-clickable buttons get buttonClickListener. Since
     * the spec is marked done, a repeat call neither restyles the button nor adds a second
     * listener.
     */
    public void registerButton(ButtonSpec buttonSpec2) {
        if (buttonSpec2.isDone()) {
            return;
        }

        final ImageIcon btnIcon = new ImageIcon(getClass().getResource(buttonSpec2.iconPath));
        styleButton(buttonSpec2.button, btnIcon, buttonSpec2.tooltip, buttonSpec2.actionCommand);
        
        buttonSpec2.setDone(true);
        if (buttonSpec2.rightClickable) {
            buttonSpec2.button.addMouseListener(buttonClickListener);
        }
    }

    /**
     * Gives the button a borderless, non-focusable 19 x 18 form with the given icon, tooltip and
     * action command; fitToButtons sums that preferred width.
     */
    public void styleButton(JButton btn, ImageIcon icon, String toolTip, String actionText) {
        int iconButtonWidth = 24, iconButtonHeight = 24;
        BufferedImage bi = new BufferedImage(iconButtonWidth, iconButtonHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D gbi = bi.createGraphics();
        gbi.setColor(Color.WHITE);
        gbi.fillRect(0, 0, iconButtonWidth, iconButtonHeight);
        gbi.drawImage(icon.getImage(), 3, 3, icon.getIconWidth(), icon.getIconHeight(), null);
        gbi.setColor(Color.BLACK);
        gbi.drawRect(0, 1, iconButtonWidth - 1, iconButtonHeight - 3);
        ImageIcon newIcon = new ImageIcon(bi);
        btn.setBorder(null);
        btn.setMargin(new Insets(1, 1, 1, 1));
        btn.setRolloverEnabled(false);
        btn.setFocusable(false);
        btn.setPreferredSize(new Dimension(19, 18));
        btn.setText(null);
        btn.setOpaque(false);
        btn.setIcon(icon);
        btn.setToolTipText(toolTip);
        btn.setActionCommand(actionText);

    }

    /**
     * Acts only while the bar is hidden: a click inside the rectangle of the current dock position
     * posts event (0, 0) to the settings listener. Floating bars (state 4) never match.
     */
    public void onDockAreaClick(int x, int y) {
        Rectangle bounds = null;

        if (isVisible()) {
            return;
        }

        if (getDockState() == 0) {
            bounds = topBounds;
        } else if (getDockState() == 2) {
            bounds = bottomBounds;
        }
        if (bounds != null && bounds.contains(x, y)) {
            if(gui.settingListener!=null)
            	gui.settingListener.postEvent(0, 0);
        }
    }
    String modeText;
    /**
     * Keeps the untranslated text so mouseEntered can re-apply it. The label shows the
     * translation, while the listener receives the raw text.
     */
    public void setMode(String modeText)
    {
        this.modeText = modeText;
        modeLabel.setText(Localizer.getInstance().translate(modeText));
        if(gui.settingListener!=null){
        	gui.settingListener.log(0, "showTextOnModePane " + modeText);
        	gui.settingListener.showText(0, modeText, "");
        }
    }

    public void setIp(String ip) {
        ipLabel.setText(ip);
    }

    public void setUserCountVisible(boolean show) {
        userCountLabel.setVisible(show);
    }

    public void setUserCount(String s) {
        userCountLabel.setText(s);
    }

    /**
     * Sets the text untranslated and leaves modeText unchanged, so the next mouseEntered replaces
     * it.
     */
    public void setModeLabel(String str) {
        modeLabel.setText(str);
    }

    /**
     * Searches depth first, matching action commands without regard to case, and descends into
     * submenus through their popup menus. Children that are not menu items, such as separators,
     * are skipped.
     */
    public JMenuItem findMenuItem(JComponent menu, String command) {
        // command must be non-null. Items whose action command is null simply don't match.
        int count = menu.getComponentCount();
        for (int i = 0; i < count; ++i) {
            Component comp = menu.getComponent(i);
            if (!(comp instanceof JMenuItem)) {
                continue;
            }
            JMenuItem fullItem = (JMenuItem) comp;
            if (command.equalsIgnoreCase(fullItem.getActionCommand())) {
                return fullItem;
            }
            // A JMenu is itself a JMenuItem, so its own command was already checked above before
            // its submenu is searched.
            if (comp instanceof JMenu) {
                JMenuItem result = findMenuItem(((JMenu) comp).getPopupMenu(), command);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * A pinned floating bar shrinks to the logo once; any other bar is hidden outright.
     */
    private void hideOrCollapse() {
        if (getDockState() == 4 && pinned) {
            if (!collapsed) {
                setCollapsed(false);
            }
        } else {
            setVisible(false);
        }
    }

    /**
     * true puts mainPanel back at savedWidth x savedHeight and clears collapsed; false swaps in
     * the logo panel with a null layout and sets collapsed. Both start with removeAll, so only one
     * content panel is attached at a time.
     */
    private void setCollapsed(boolean c) {
        if (c) {
            removeAll();
            add(mainPanel);
            setLayout(mainLayout);
            setSize(savedWidth, savedHeight);
            collapsed = false;
        } else {
            removeAll();
            setLayout(null);
            add(iconPanel);
            setSize(iconPanel.getSize());
            collapsed = true;
        }
    }

    /**
     * The argument means stop: true stops the timer, and false starts it only if it is idle, so a
     * running countdown is not reset. setDockState uses restart when it needs a reset.
     */
    private void setHideTimer(boolean stop) {
        if (stop) {
            hideTimer.stop();
        } else if (!hideTimer.isRunning()) {
            hideTimer.start();
        }
    }

    private int getDockState() {
        return dockState;
    }

    /**
     * States 0 and 2 move the bar to the matching snap rectangle and, unless autoHide is set,
     * restart the two-second countdown; any other state only records the value.
     */
    public void setDockState(int state) {
        dockState = state;
        if (state == 0) {
            setLocation(topBounds.getLocation());
            if (!this.autoHide) {
                hideTimer.restart();
            }
        } else if (state == 2) {
            setLocation(bottomBounds.getLocation());
            if (!this.autoHide) {
                hideTimer.restart();
            }
        }

    }

}
