package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * A transparent panel with a white border, shown over the dock area that the
 * toolbar would snap into while it is being dragged.
 */
public class Palette extends JPanel
{
    public Palette() {
        setOpaque(false);
        setBorder(new LineBorder(Color.white, 2));
    }

    /**
     * Shows the outline over the dock area the toolbar currently overlaps, or hides it when there
     * is none.
     */
    public void updateFromDock(ToolbarBase sourceDock) {
        Rectangle bounds = sourceDock.getSnapBounds();

        if (bounds != null) {
            setBounds(bounds);
            setVisible(true);
        } else {
            setVisible(false);
        }
    }
}
