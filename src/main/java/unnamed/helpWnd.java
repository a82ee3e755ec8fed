/*
 * Builds a help dialog whose BorderLayout content pane holds a HelpCanvas in the centre and a
 * vertical scroll bar on the east that reports adjustments to the canvas. The constructor builds
 * and shows the dialog at once, and closing only hides it. HelpWindowListener returns focus to the
 * main application's canvas when the dialog closes or loses activation. The show override hides
 * and re-shows the dialog and repaints both parts.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class helpWnd extends javax.swing.JDialog {

    private JPanel panel;                      // Content panel of the dialog

    private JScrollBar scrollBar;
    boolean ready;

    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private int maxHeight;

    JCs9k mainApp;

    HelpCanvas helpPanel;

    public helpWnd(JCs9k mainApp) {
        this.mainApp = mainApp;
        initComponents();
    }

    public void initComponents() {
        // Setup the main window
        setSize(620, 500);
        setTitle("Java client help");
        // Setup a panel to hold all the GUI components
        panel = new JPanel();
        setContentPane(panel);
        panel.setLayout(new BorderLayout());
        helpPanel = new HelpCanvas();
        helpPanel.setSize(600, HelpCanvas.IMAGE_HEIGHT);

        scrollBar = new JScrollBar();
        scrollBar.setOrientation(JScrollBar.VERTICAL);
        // Value 1, extent 0, minimum 1, maximum 80, so the bar starts at its top.
        scrollBar.setValues(1, 0, 1, 80);
        scrollBar.addAdjustmentListener(helpPanel);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        panel.add("Center", helpPanel);
        panel.add("East", scrollBar);
        setSize(620, 500);
        helpPanel.setSize(600, HelpCanvas.IMAGE_HEIGHT);
        super.show();
        // The listener is added only after the dialog is first shown.
        addWindowListener(new HelpWindowListener(this));
    }

    @Override
    public void show() {
        // Hide and re-show the dialog, then repaint its contents
        super.hide();
        super.show();
        scrollBar.repaint();
        helpPanel.repaint();
        super.show();
        helpPanel.show();
        helpPanel.repaint();
    }

    public void onWindowClosing(WindowEvent event) {
        System.out.println("Closing");
    }

    public void closeWindow(WindowEvent event) {
        System.out.println("Closing");
        setVisible(false);
        dispose();
    }

    public static void main(String args[]) {
        helpWnd dialog = new helpWnd(null);
        dialog.initComponents();
        dialog.show();
    }
}
