/*
 * A standalone Swing demo with its own main that builds a frame whose single menu holds ninety
 * items arranged in columns.
 */
package aten.CC2000Client;

import java.awt.GridLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.ViewportLayout;

/**
 * Shows that a popup with a GridLayout can hold 90 items in a 250x200 frame.
 */
class LongMenuDemo extends JFrame {
    public LongMenuDemo() {
        super("Displaying Long Menus");

        JMenuBar bar = new JMenuBar();
        setJMenuBar(bar);

        JMenu menu = new JMenu("bigMenu");
        bar.add(menu);

        menu.getPopupMenu().getLayout();

        // Zero rows lets the grid add rows as needed, so the 90 items fill 30 rows of 3.
        menu.getPopupMenu().setLayout(new GridLayout(0, 3));

        for (int i = 0; i < 90; i++)
            menu.add(new JMenuItem("bigMenu" + i));
    }

    public static void main(String args[]) {
        LongMenuDemo demo = new LongMenuDemo();
        demo.setSize(250, 200);
        demo.setLocationRelativeTo(null);
        demo.setVisible(true);
    }
}
