/*
 * Holds one toolbar button's settings until ToolbarBase.addButtonSpec styles it; the placeholder
 * flag marks entries to skip, either created empty or already applied once.
 */
package com.obterel.javaclient;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Describes a toolbar button: the button, its icon path, tooltip and action command.
 */
public class ListItem
{
    private boolean placeholder;

    int index;

    public JButton button;
    String tooltip;
    public String actionCommand;
    String iconPath;
    ImageIcon icon;
    boolean addListener = false;
    public boolean enabledFlag;
    public boolean sticky;

    /**
     * The button argument is not stored, so button, icon path, tooltip and command all stay null
     * for a placeholder.
     */
    ListItem(int index, boolean enabledFlag, boolean sticky, JButton button) {  // create placeholder entry
        this.index = index;
        this.enabledFlag = enabledFlag;
        this.sticky = sticky;
        this.placeholder = true;
    }

    /**
     * addMouseListener decides whether addButtonSpec attaches the toolbar's shared mouse adapter;
     * the entry starts as a non-placeholder so it is styled once.
     */
    ListItem(int index, boolean enabledFlag, boolean addMouseListener, boolean sticky,
    JButton button, String iconPath, String tooltip, String cmd) {
        this.index = index;
        this.enabledFlag = enabledFlag;
        this.button = button;
        this.tooltip = tooltip;
        this.actionCommand = cmd;
        this.iconPath = iconPath;
        this.addListener = addMouseListener;
        this.sticky = sticky;
        this.placeholder = false;
    }

    boolean isPlaceholder() {
        return placeholder;
    }

    void setPlaceholder(boolean v) {
        placeholder = v;
    }
}
