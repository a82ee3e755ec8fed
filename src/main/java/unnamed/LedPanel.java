package unnamed;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The remote computer's keyboard lock lights on the toolbar (Num, Caps and Scroll Lock, as the
 * device reports them). A click on the Num or Scroll Lock light presses and releases that key on
 * the remote computer, which answers with its new lights.
 */
public class LedPanel extends JPanel {
    JCs9k app;
    public boolean numLock, capsLock, scrollLock;
    JLabel numLabel = new JLabel();
    JLabel capsLabel = new JLabel();
    JLabel scrollLabel = new JLabel();

    public LedPanel(JCs9k app) {
        this.app = app;
        setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
        numLabel.setToolTipText("Num Lock");
        capsLabel.setToolTipText("Caps Lock");
        scrollLabel.setToolTipText("Scroll Lock");
        numLabel.addMouseListener(new MouseClickAdapter(this));
        scrollLabel.addMouseListener(new ScrollLockClickListener(this));
        add(numLabel);
        add(capsLabel);
        add(scrollLabel);
        update();
    }

    static ImageIcon light(String name, boolean on) {
        return new ImageIcon(LedPanel.class.getResource("/resources/images/tb_led_" + name + (on ? "_on.gif" : "_off.gif")));
    }

    /** Shows the lock states last set. */
    public void update() {
        numLabel.setIcon(light("num", numLock));
        capsLabel.setIcon(light("cap", capsLock));
        scrollLabel.setIcon(light("scrl", scrollLock));
        repaint();
    }

    void toggleNumLock(MouseEvent e) {
        pressKey(KeyEvent.VK_NUM_LOCK);
    }

    void toggleScrollLock(MouseEvent e) {
        pressKey(KeyEvent.VK_SCROLL_LOCK);
    }

    void pressKey(int keyCode) {
        KeyEvent event = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);
        app.networkThread.handleKeyEvent(KeyEventSender.TYPE_PRESS, keyCode, event, null);
        app.networkThread.handleKeyEvent(KeyEventSender.TYPE_RELEASE, keyCode, event, null);
    }
}
