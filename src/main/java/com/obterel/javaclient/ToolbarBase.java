/*
 * Implements a movable toolbar panel that snaps to the top or bottom centre of its parent or sits
 * anywhere inside it, and hides itself after AUTO_HIDE_DELAY ms without the mouse over it.
 * attachTo must run first: it reads the dock style and position from ClientSettings, creates the
 * icons and the auto-hide timer, and calls buildLayout, which assembles the button, mode and IP
 * rows. Mouse handlers move the panel, keep the snap Palette over the dock area beneath it and
 * pause or resume the timer, whose ticks call autoHide to hide or collapse the panel. dockState,
 * pinned and keepVisible together decide when the timer may run.
 */
package com.obterel.javaclient;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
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
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.Border;

import aten.Setting.SettingsRegistry;

/**
 * Base class for the on-screen toolbar: a row of buttons plus mode, IP and
 * user-count labels.  It can be docked at the top or bottom of its parent or
 * float freely, and hides itself after a delay.
 */
public class ToolbarBase extends JPanel implements MouseListener, MouseMotionListener
{
    /**
     * Also the timer's repeat interval, so autoHide is called every 2 s for as long as the timer
     * runs, not just once.
     */
    public static final int AUTO_HIDE_DELAY = 2000;  // in milliseconds
    /**
     * Fixed height of the expanded toolbar in updateSize; a custom panel uses its own preferred
     * height instead.
     */
    public static final int DOCK_HEIGHT = 58;

    // The icons for the "dock" and "undock" modes.
    ImageIcon dockIcon;
    ImageIcon undockIcon;

    JButton pinButton = new JButton();

    boolean pinned = false; // true = the auto-hide timer is kept stopped
    boolean keepVisible = false;  // true = a floating toolbar auto-hides by collapsing

    /**
     * 0 = snapped top centre, 2 = snapped bottom centre, 4 = free position clamped inside the
     * parent; setDockState moves the panel to match. The starting value comes from the settings in
     * attachTo.
     */
    int dockState;

    /**
     * True only between the first mouseDragged and the next mouseReleased; getSnapBounds returns
     * null at all other times.
     */
    boolean dragging = false;

    /**
     * Snap rectangles the size of the toolbar, recomputed by updateDockBounds; they stay null
     * until that runs with a parent, and setDockState(0 or 2), mouseReleased and getSnapBounds
     * read them.
     */
    Rectangle dockBoundsTop;
    Rectangle dockBoundsBottom;
    Palette snapPanel = null;

    /**
     * Point inside the toolbar where the mouse was pressed, so a drag keeps that point under the
     * cursor.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;

    Timer autoHideTimer;

    JToolBar toolBar = new JToolBar();

    JPanel buttonRow = new JPanel();
    JPanel modeRow = new JPanel();
    JPanel ipRow = new JPanel();
    JLabel modeLabel = new JLabel("Mode");
    JLabel ipLabel = new JLabel("IP");
    JLabel userCountLabel = new JLabel("UserCount");

    JPanel expandedPanel = new JPanel();
    JPanel collapsedPanel = new JPanel();

    Border labelBorder = BorderFactory.createLineBorder(Color.white, 1);

    /**
     * Expanded size recorded by updateSize and restored when setCollapsed(true) swaps the expanded
     * panel back in.
     */
    int expandedWidth;
    int expandedHeight;

    /**
     * True while collapsedPanel, holding only the logo, replaces expandedPanel.
     */
    boolean collapsed;

    MouseAdapter buttonMouseListener;

    /**
     * The one-cell GridLayout installed by buildLayout; it is reapplied when expanding because
     * collapsing switches to a null layout.
     */
    LayoutManager savedLayout;

    /**
     * Untranslated mode string; mouseEntered passes it back to setMode.
     */
    String modeText;

    final String ALWAYS_ON_TOP_TEXT = "Always On Top";
    final String AUTO_HIDE_TEXT = "Auto Hide";

    String dockTooltip;
    String undockTooltip;

    /**
     * Alias of this, used by ToolbarButtonMouseAdapter to reach the toolbar's own mouse handlers.
     */
    ToolbarBase self;

    /**
     * While true, autoHide and setCollapsed do nothing and updateSize measures customPanel instead
     * of the buttons.
     */
    boolean showingCustomPanel;
    JPanel customPanel;

    /**
     * Visibility requested through toggleVisibility; while false, mouseEntered is ignored and
     * onDockAreaClicked does nothing.
     */
    boolean visibleFlag;

    ClientSettings dockListener;

    /** The on-screen display's area, set by the viewer (null when the display is off). */
    Rectangle osdRect;

    Font labelFont = new Font("Default", Font.PLAIN, 11);
    /**
     * Measures the IP text in setIpText; it is created in buildLayout, so setIpText needs attachTo
     * to have run.
     */
    FontMetrics fontMetrics;
    /**
     * Width of the IP text plus 4 px; updateSize widens the toolbar to at least this plus
     * labelMargin.
     */
    int ipTextWidth;
    int labelMargin = 60;

    private boolean transparent = false;
    private float alpha = 0.5f;
    private boolean mouseOutside = false;
    /**
     * Built by setTransparency, which is also the only place transparent becomes true, so paint
     * never uses it while null.
     */
    AlphaComposite alphaComposite = null;

    /**
     * Returns the top-left point that places the child against one edge of the parent, centred
     * along that edge: 0 top, 1 left, 2 bottom, 3 right; any other value returns null. Example:
     * parent 800x600, child 146x58, anchor 2 gives (327, 542). A child larger than the parent
     * gives negative coordinates.
     */
    static Point computeAnchorPoint(Dimension parentSize, Dimension childSize, int anchorPos)
    {
        Dimension parent = parentSize;
        Point result = null;

        // Given an anchor position and a parent size, we can compute the top-left
        // point of the proposed child.

        switch (anchorPos) {
            case 0:
                result = new Point((parent.width - childSize.width) / 2, 0);
                break;

            case 1:
                result = new Point(0, (parent.height - childSize.height) / 2);
                break;

            case 2:
                result = new Point((parent.width - childSize.width) / 2,
                    parent.height - childSize.height);
                break;

            case 3:
                result = new Point(parent.width - childSize.width,
                    (parent.height - childSize.height) / 2);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Only sets the alias and the visible flag; the panel has no content, timer or listeners until
     * attachTo runs.
     */
    public ToolbarBase() {
        self = this;
        visibleFlag = true;
    }

    /**
     * Assembles expandedPanel as three stacked rows (toolbar buttons, mode label, IP and
     * user-count labels) in a one-cell grid, and builds collapsedPanel holding only the product
     * logo at its natural size. All labels start empty; attachTo calls this.
     */
    void buildLayout() {
        fontMetrics = new ToolbarFontMetrics(this, labelFont);
        ipTextWidth = 0;

        modeLabel.setFont(labelFont);
        ipLabel.setFont(labelFont);
        userCountLabel.setFont(labelFont);

        toolBar.setFloatable(false);

        toolBar.setBackground(Color.white);
        toolBar.setBorder(labelBorder);

        ImageIcon dockIcon = new ImageIcon(getClass().getResource("/res/tb_dock.gif"));

        buttonRow.add(toolBar);
        buttonRow.setLayout(new GridLayout(1, 1));

        modeRow.setBackground(Color.black);
        modeRow.setBorder(labelBorder);

        ipRow.setBackground(Color.black);
        ipRow.setBorder(labelBorder);

        modeLabel.setForeground(Color.yellow);
        ipLabel.setForeground(Color.yellow);
        
        ipLabel.setText("");
        modeLabel.setText("");
        ImageIcon alluser = new ImageIcon(getClass().getResource("/res/alluser.PNG"));       
        // The all-users icon is shown only when the current product profile has that feature.
        if (ClientContext.getInstance().getCurrent().hasFeature(ProductProfile.FEATURE_ALL_USER_ICON))
        {
            userCountLabel.setIcon(alluser);
        }
        userCountLabel.setText("");
        userCountLabel.setForeground(Color.yellow);

        userCountLabel.setForeground(Color.yellow);
        

        // One left-aligned FlowLayout with a 2 px horizontal gap and no vertical gap is shared by
        // the mode and IP rows.
        FlowLayout flw = new FlowLayout(FlowLayout.LEFT);
        flw.setHgap(2);
        flw.setVgap(0);

        modeRow.add(modeLabel);
        modeRow.setLayout(flw);
        ipRow.setLayout(flw);
        ipRow.add(ipLabel);
        ipRow.add(userCountLabel);

        savedLayout = new GridLayout(1, 1);

        setLayout(savedLayout);

        expandedPanel.setLayout(new GridLayout(3, 1));
        expandedPanel.add(buttonRow);
        expandedPanel.add(modeRow);
        expandedPanel.add(ipRow);

        add(expandedPanel);

        // A null layout lets the logo label sit at 0,0 with explicit bounds; setCollapsed later
        // sizes the toolbar to this panel's size.
        collapsedPanel.setLayout(null);
        ImageIcon collapsedIcon = new ImageIcon(getClass().getResource(ClientContext.getInstance().getCurrent().getLogoPath()));

        int width = collapsedIcon.getIconWidth();
        int height = collapsedIcon.getIconHeight();
        JLabel collapsedLabel = new JLabel(collapsedIcon);
        collapsedPanel.add(collapsedLabel);
        collapsedLabel.setBounds(0, 0, width, height);
        collapsedPanel.setSize(width, height);
        // Not opaque, so the toolbar paints no background of its own around its rows.
        this.setOpaque(false);
    }

    /**
     * Wires the toolbar to its settings and must be called before use: the icons, tooltips and
     * timer are created before buildLayout, and dockState and location come from dockListener. The
     * timer is created but not started here, and the toolbar ends in mode "No Signal".
     */
    void attachTo(ClientSettings dockListener) {
        showingCustomPanel = false;
        this.dockListener = dockListener;
        buttonMouseListener = new ToolbarButtonMouseAdapter(this);
        dockIcon = new ImageIcon(getClass().getResource("/res/tb_dock.gif"));
        dockTooltip = AppState.getInstance().translate(ALWAYS_ON_TOP_TEXT);
        undockTooltip = AppState.getInstance().translate(AUTO_HIDE_TEXT);
        // The pin button starts in the unpinned look: dock icon, with the "Always On Top" text as
        // its tooltip.
        styleButton(pinButton, dockIcon, ALWAYS_ON_TOP_TEXT, "Dock");

        undockIcon = new ImageIcon(getClass().getResource("/res/tb_undock.gif"));

        autoHideTimer = new Timer(AUTO_HIDE_DELAY, new AutoHideTimerListener(this));

        pinButton.addActionListener(new PinToggleListener(this));
        // The state is only stored here; with no dock rectangles yet, states 0 or 2 could not be
        // placed, and updateSize applies it through setDockState.
        dockState = this.dockListener.getOsdDockStyle();
        setLocation(this.dockListener.getOsdDockX(), this.dockListener.getOsdDockY());

        buildLayout();

        addMouseMotionListener(this);
        addMouseListener(this);
        toolBar.addMouseListener(this);
        setMode("No Signal");
    }

    public void setSnapPanel(Palette panel) {
        snapPanel = panel;
    }

    /**
     * Hook for right clicks on the toolbar itself, called by mouseClicked; empty here.
     */
    void onPopupRequested(MouseEvent e) {
    }

    public void handleUnsupportedMouse(MouseEvent e) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Hook for right clicks on buttons, called by ToolbarButtonMouseAdapter; empty here.
     */
    public void onButtonRightClicked(JButton button) {
    }

    public void addButton(JButton button) {
        toolBar.add(button);
    }

    public void clearButtons() {
        toolBar.removeAll();
    }

    /**
     * Takes effect at once only in free state 4: turning it off expands the panel through
     * setCollapsed(true) and stops the timer, so the panel stays up; turning it on lets the timer
     * run unless pinned. In docked states keepVisible is read later by the mouse handlers.
     */
    public void setKeepVisible(boolean v) {
        keepVisible = v;
        if (getDockState() == 4) {
            if (!keepVisible) {
                setCollapsed(true);
                setAutoHideTimerPaused(true);
            } else {
                setAutoHideTimerPaused(pinned);
            }
        }
    }

    /**
     * Width is the sum of the visible buttons' preferred widths, widened if needed so the IP text
     * plus labelMargin fits, plus 2 px for the border; height is DOCK_HEIGHT. Example: five 16 px
     * buttons give 80, ipTextWidth 84 plus 60 gives 144, so the IP label gets width 84 and the
     * toolbar becomes 146x58. The dock rectangles are then refreshed and the dock state
     * re-applied, so a snapped toolbar stays centred.
     */
    public void updateSize() {
        int width = 0;
        int height = DOCK_HEIGHT;

        if (!showingCustomPanel) {
            int count = toolBar.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component component = toolBar.getComponentAtIndex(i);

                // Only JButtons count; any other component in the toolbar adds no width.
                if (component instanceof JButton) {
                    if (!component.isVisible()) {
                        continue;
                    }
                    width += ((JButton)component).getPreferredSize().width;
                }
            }
            Dimension mPref = ipLabel.getPreferredSize();

            // The IP label keeps a height of at least 15 px, even when its text is empty.
            if (mPref.getHeight() < 15.0) {
                mPref.height = 15;
            }

            if (ipTextWidth + labelMargin > width) {
                width = ipTextWidth + labelMargin;
                mPref.width = ipTextWidth;
            } else {
                // Otherwise the label fills the button width less the margin.
                mPref.width = width - labelMargin;
            }

            ipLabel.setPreferredSize(mPref);
        } else {
            // A custom panel's preferred size is used as is, before the 2 px border is added to
            // the width.
            width = customPanel.getPreferredSize().width;
            height = customPanel.getPreferredSize().height;
        }

        width += 2;   // add 1-pixel border to size on each side

        setSize(width, height);

        updateDockBounds();
        setDockState(getDockState());

        expandedWidth = width;
        expandedHeight = DOCK_HEIGHT;
        validate();
    }

    ImageIcon getDockIcon() {
        return dockIcon;
    }

    /**
     * Does nothing without a parent, keeping the previous rectangles, which are null the first
     * time. Example: parent 800x600, toolbar 146x58 gives top (327,0,146,58) and bottom
     * (327,542,146,58).
     */
    void updateDockBounds() {
        if (getParent() == null) {
            return;
        }
        // Given our size, we determine the rectangular areas in the top/bottom
        // that we can dock into.
        Point topBounds = computeAnchorPoint(getParent().getSize(), getSize(), 0);
        Point bottomBounds = ToolbarBase.computeAnchorPoint(getParent().getSize(), getSize(), 2);
        Dimension ourDimension = getSize();
        // x,y coords and width,height stored in the rectangle.
        dockBoundsTop = new Rectangle(topBounds);
        dockBoundsBottom = new Rectangle(bottomBounds);

        // Manually set the width,height of these rectangles to be the width and height of the toolbar.
        dockBoundsTop.setSize(ourDimension);
        dockBoundsBottom.setSize(ourDimension);
    }

    /**
     * Pulls a proposed location back so the whole toolbar lies inside the parent; if the toolbar
     * is wider or taller than the parent, the point is returned unchanged. Example: parent
     * 800x600, toolbar 146x58, x=700 becomes 654 and y=-10 becomes 0. Expects a parent to be set.
     */
    private Point clampToParent(int x, int y)
    {
        Dimension parentSize = getParent().getSize();
        Dimension thisSize = getSize();

        if (parentSize.width < thisSize.width || parentSize.height < thisSize.height) {
            return new Point(x, y);
        }

        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x + thisSize.getWidth() > parentSize.getWidth()) {
            x = (int)(parentSize.getWidth() - thisSize.getWidth());
        }
        if (y + thisSize.getHeight() > parentSize.getHeight()) {
            y = (int)(parentSize.getHeight() - thisSize.getHeight());
        }

        return new Point(x, y);
    }

    /**
     * Each drag event moves the toolbar so the press point stays under the cursor: location plus
     * event point minus press offset. Example: at (100,0), pressed at (10,5), a drag event at
     * (30,5) gives (120,0). It stops the timer, switches to free state 4 and then updates the snap
     * palette.
     */
    public void mouseDragged(MouseEvent e) {
        // Dragging the toolbar around, kept within the parent's bounds.
        e.consume();

        dragging = true;
        setAutoHideTimerPaused(dragging);

        Dimension parentSize = getParent().getSize();
        Dimension mySize = getSize();

        Point myLocation = getLocation();

        Point p = clampToParent(myLocation.x + e.getX() - dragOffsetX,
                                myLocation.y + e.getY() - dragOffsetY);

        int x = p.x;
        int y = p.y;

        // setDockState(4) clamps the old location; the setLocation that follows applies the new
        // point, which is already clamped.
        setDockState(4);
        setLocation(x, y);
        if (snapPanel != null) {
            snapPanel.updateFromDock(this);
        }
    }

    public void mouseMoved(MouseEvent e) {
        e.consume();
    }

    /**
     * Right clicks go to onPopupRequested.
     */
    public void mouseClicked(MouseEvent e) {
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {
            onPopupRequested(e);
        }
    }

    /**
     * Hovering stops the timer and, if the panel is collapsed, expands it, since
     * setCollapsed(true) expands. setMode re-applies the stored mode, which also resends it to the
     * settings listener. The repaint lets paint drop the translucency.
     */
    public void mouseEntered(MouseEvent e) {
        if (!visibleFlag) {
            return;
        }
        if (collapsed) {
            setCollapsed(true);
        }
        setAutoHideTimerPaused(true);
        setMode(this.modeText);
        
        mouseOutside = false;
        this.repaint();
    }

    /**
     * Leaving the panel lets the timer run again unless pinned, except for a free-floating panel
     * without keepVisible, whose timer is left as it is. The repaint lets paint apply translucency
     * again.
     */
    public void mouseExited(MouseEvent e) {
        if (e.getComponent() == toolBar) {
            // Exits reported by the toolbar itself are ignored.
            return;
        }
        if (getDockState() != 4 || keepVisible) {
            setAutoHideTimerPaused(pinned);
        }
        mouseOutside = true;
        this.repaint();
    }

    /**
     * Recomputes the dock rectangles before any drag, so mouseReleased and getSnapBounds compare
     * against the current parent size, and records the press point.
     */
    public void mousePressed(MouseEvent e) {
        updateDockBounds();

        dragOffsetX = e.getX();
        dragOffsetY = e.getY();
    }

    /**
     * Flips the requested visibility. Showing stops the timer; hiding resumes it unless pinned,
     * except for a free-floating panel without keepVisible.
     */
    public void toggleVisibility() {
        visibleFlag = !visibleFlag;
        setVisible(visibleFlag);

        if (visibleFlag) {
            setAutoHideTimerPaused(true);
        } else if (getDockState() != 4 || keepVisible) {
            setAutoHideTimerPaused(pinned);
        }
    }

    /**
     * After a drag, a toolbar overlapping the top rectangle snaps there, otherwise one overlapping
     * the bottom rectangle snaps there, top first; docking resumes the timer unless pinned.
     * Dropped elsewhere, the timer stays stopped from the drag. A plain click while free-floating
     * resumes the timer only with keepVisible. The palette is updated after dragging is cleared,
     * so it hides.
     */
    public void mouseReleased(MouseEvent e) {
        if (dragging) {
            // On release, we may indicate that we have dropped into one of the docking areas.
            int x = getX(), y = getY();
            Rectangle dockRect = new Rectangle(x, y, getWidth(), getHeight());

            if (dockBoundsTop.intersects(dockRect)) {
                setDockState(0);
                setAutoHideTimerPaused(pinned);
            } else if (dockBoundsBottom.intersects(dockRect)) {
                setDockState(2);
                setAutoHideTimerPaused(pinned);
            } else if (!keepVisible) {
                setAutoHideTimerPaused(true);
            }
        } else if (getDockState() == 4) {
            if (keepVisible) {
                setAutoHideTimerPaused(pinned);
            } else {
                setAutoHideTimerPaused(true);
            }
        }
        dragging = false;
        if (snapPanel != null) {
            snapPanel.updateFromDock(this);
        }
    }

    // While dragging, this returns the overlapping "dock" rectangle, so that
    // a transparent "snap panel" can be displayed there.
    public Rectangle getSnapBounds() {
        int x = getX();
        int y = getY();

        // Null when not dragging, which is how the palette is hidden once the drag ends.
        if (!dragging) {
            return null;
        }

        Rectangle destRect = new Rectangle(x, y, getWidth(), getHeight());

        // The top rectangle is checked first, as in mouseReleased, so the palette shows where a
        // drop would snap.
        if (destRect.intersects(dockBoundsTop)) {
            return dockBoundsTop;
        } else if (destRect.intersects(dockBoundsBottom)) {
            return dockBoundsBottom;
        } else {
            return null;
        }
    }

    /**
     * Loads the icon from the classpath and styles the button; it does not add the button to the
     * toolbar, which addButton does.
     */
    public void addToolbarButton(JButton button, String iconPath, String tooltip, String actionCommand) {
        ImageIcon buttonIcon = new ImageIcon(getClass().getResource(iconPath));
        styleButton(button, buttonIcon, tooltip, actionCommand);
    }

    /**
     * Styles the spec's button once: placeholders are skipped and a styled spec is then marked as
     * a placeholder, so repeat calls do nothing. A spec with addListener gets the shared
     * ToolbarButtonMouseAdapter.
     */
    public void addButtonSpec(ListItem spec) {
        if (spec.isPlaceholder()) {
            return;
        }
        ImageIcon buttonIcon = new ImageIcon(getClass().getResource(spec.iconPath));
        styleButton(spec.button, buttonIcon, spec.tooltip, spec.actionCommand);
        spec.setPlaceholder(true);
        if (spec.addListener) {
            spec.button.addMouseListener(buttonMouseListener);
        }
    }

    /**
     * Strips border, margin, focus and rollover, sets a 16x18 preferred size, and applies the
     * given icon, tooltip and action command; a null tooltip disables the button.
     */
    public static void styleButton(JButton button, ImageIcon icon, String tooltip, String actionCmd) {
        int w = 24, h = 24;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.drawImage(icon.getImage(), 3, 3, icon.getIconWidth(), icon.getIconHeight(), null);
        g.setColor(Color.black);
        g.drawRect(0, 1, w - 1, h - 3);

        ImageIcon newIcon = new ImageIcon(image);

        button.setBorder(null);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setRolloverEnabled(false);
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setPreferredSize(new Dimension(16, 18));
        button.setText(null);
        button.setIcon(icon);
        button.setToolTipText(tooltip);
        button.setIconTextGap(0);
        button.setActionCommand(actionCmd);

        if (tooltip == null) {
            button.setEnabled(false);
        }
    }

    /**
     * Only the top third of the top rectangle or the bottom third of the bottom rectangle counts,
     * and only while visibleFlag is true, before the settings listener is called. Example: bottom
     * rectangle y=542, height 58 gives a region at y 580 with height 19. A free toolbar in state 4
     * has no region.
     */
    public void onDockAreaClicked(int xPos, int yPos) {
        Rectangle clickRegion = null;

        if (isVisible()) { // if it's visible, you can already click it, so don't bother here.
            return;
        }
        if (getDockState() == 0) {
            clickRegion = new Rectangle(dockBoundsTop);
            clickRegion.height /= 3;  // only the top 3rd of the rectangle will work
        } else if (getDockState() == 2) {
            clickRegion = new Rectangle(dockBoundsBottom);
            clickRegion.y += clickRegion.height * 2 / 3;
            clickRegion.height /= 3;
        }

        if (clickRegion != null && clickRegion.contains(xPos, yPos)) {
            if (visibleFlag) {
                SettingsRegistry.settingListener.setNumber(0, 0);
            }
        }
    }

    /**
     * Stores the untranslated mode, shows the translated one, and passes the untranslated one to
     * the settings listener when one is registered.
     */
    public void setMode(String mode) {
        modeText = mode;
        modeLabel.setText(AppState.getInstance().translate(mode));
        if (SettingsRegistry.settingListener != null) {
            SettingsRegistry.settingListener.showTextPair(0, mode, "");
        }

    }

    /**
     * Measures the text plus 4 px and sizes the IP label to it, or to the current toolbar width
     * less labelMargin when that is larger. Example: 80 px text gives 84; with a 200 px wide
     * toolbar the label gets 140. Only updateSize resizes the toolbar itself.
     */
    public void setIpText(String ip) {
        ipLabel.setText(ip);
        ipTextWidth = (int)fontMetrics.getStringBounds(ip, null).getWidth() + 4;

        Dimension mPref = ipLabel.getPreferredSize();

        if (ipTextWidth + labelMargin > getWidth()) {
            mPref.width = ipTextWidth;
        } else {
            mPref.width = getWidth() - labelMargin;
        }
        ipLabel.setPreferredSize(mPref);
    }

    // Searches the menu and its submenus for an item with the given action command.
    public JMenuItem findMenuItem(JComponent menu, String menuItemName) {
        JMenuItem result = null;

        int count = menu.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component subComponent = menu.getComponent(i);
            if (!(subComponent instanceof JMenuItem)) {
                continue;
            }
            JMenuItem menuItem = (JMenuItem) subComponent;
            // Case-insensitive. A JMenu is also a JMenuItem, so its own command is checked before
            // its popup is searched depth-first; the result is null when nothing matches. The name
            // must not be null.
            if (menuItemName.equalsIgnoreCase(menuItem.getActionCommand())) {
                result = menuItem;
                break;
            }
            if (subComponent instanceof JMenu) {
                JPopupMenu popupMenu = ((JMenu) subComponent).getPopupMenu();
                result = findMenuItem(popupMenu, menuItemName);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    public void setUserCountVisible(boolean visibleFlag)
    {
        userCountLabel.setVisible(visibleFlag);
    }

    public void setUserCountText(String text)
    {
        userCountLabel.setText(text);
    }

    /**
     * Unlike setMode, this sets the label text as given, without translating it, storing modeText
     * or notifying the listener.
     */
    public void setModeText(String text)
    {
        modeLabel.setText(text);
    }

    /**
     * Timer callback that does nothing while a custom panel is shown. A free-floating toolbar with
     * keepVisible collapses to the logo through setCollapsed(false) instead of hiding; any other
     * toolbar is hidden. The timer is not stopped here, so later ticks repeat this.
     */
    void autoHide() {
        if (showingCustomPanel) {
            return;
        }
        if (getDockState() == 4 && keepVisible) {
            if (!collapsed) {
                setCollapsed(false);
            }
        } else {
            setVisible(false);
        }
    }

    /**
     * The parameter means expanded: true swaps expandedPanel back in with the saved grid layout
     * and the recorded expanded size; false shows collapsedPanel in a null layout at the logo's
     * size. It is ignored while a custom panel is shown.
     */
    private void setCollapsed(boolean visible) {
        if (showingCustomPanel) {
            return;
        }
        if (visible) {
            removeAll();
            add(expandedPanel);
            setLayout(savedLayout);
            setSize(expandedWidth, expandedHeight);
            collapsed = false;
        } else {
            removeAll();
            setLayout(null);
            add(collapsedPanel);
            setSize(collapsedPanel.getSize());
            collapsed = true;
        }
    }

    /**
     * True stops the timer; false starts it only if it is not already running, so repeated resumes
     * do not push back a pending hide.
     */
    void setAutoHideTimerPaused(boolean setting) {
        if (setting) {
            autoHideTimer.stop();
        } else if (!autoHideTimer.isRunning()) {
            autoHideTimer.start();
        }
    }

    int getDockState() {
        return dockState;
    }

    /**
     * Stores the state and moves the panel: 0 and 2 jump to the top or bottom rectangle and,
     * unless pinned, restart the countdown from zero; 4 clamps the current location. States 0 and
     * 2 need updateDockBounds to have run with a parent.
     */
    void setDockState(int state) {
        dockState = state;

        if (state == 0) {
            setLocation(dockBoundsTop.getLocation());
            if (!pinned) {
                autoHideTimer.restart();
            }
        } else if (state == 2) {
            setLocation(dockBoundsBottom.getLocation());
            if (!pinned) {
                autoHideTimer.restart();
            }
        } else if (state == 4) {
            setLocation(clampToParent(getX(), getY()));
        }
    }

    /**
     * Stores the flag and alpha and builds the SRC_OVER composite that paint applies;
     * AlphaComposite.getInstance throws if alpha is outside 0 to 1.
     */
    void setTransparency(boolean isTrans, float toA) {
        this.transparent = isTrans;
        this.alpha = toA;
        this.alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        this.repaint();
    }
    
    /**
     * Draws translucently only when transparency is on, no custom panel is shown and the pointer
     * is outside the panel, where getMousePosition returns null; mouseEntered and mouseExited
     * repaint so this is checked again.
     */
    @Override
    public void paint (Graphics g){
        if (transparent && !showingCustomPanel && this.getMousePosition() == null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setComposite(alphaComposite);
        }
        super.paint(g);
    }
    
    /**
     * Replaces the toolbar contents with the given panel at its preferred size and shows it; the
     * flag then blocks auto-hide and collapsing until restoreToolbar.
     */
    void showCustomPanel(JPanel toPanel) {
        customPanel = toPanel;
        this.removeAll();
        add(toPanel);
        setSize(toPanel.getPreferredSize());
        validate();
        showingCustomPanel = true;
        this.setVisible(true);
    }

    /**
     * The flag is cleared before updateSize, so the size is measured from the buttons again.
     */
    void restoreToolbar() {
        showingCustomPanel = false;
        this.removeAll();
        add(expandedPanel);
        updateSize();
    }

}
