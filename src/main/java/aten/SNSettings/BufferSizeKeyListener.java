package aten.SNSettings;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

class BufferSizeKeyListener extends KeyAdapter
{
    final TerminalSettingsDialog owner;

    BufferSizeKeyListener(TerminalSettingsDialog owner)
    {
        super();
        this.owner = owner;
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    /**
     * Validates after every key. A value outside 1 to 1024, or empty text, shows a warning and
     * restores the stored value; only valid text is stored.
     */
    public void keyReleased(KeyEvent e)
    {
        boolean valid = false;
        JTextField field = (JTextField)e.getSource();
        String content = field.getText();

        try {
            int value = Integer.parseInt(content);

            if (value >= 1 && value <= 1024) {
                valid = true;
                owner.settings.setProperty("Terminal.buffer", content);
            }
        } catch (Exception ex) {
        }

        if (valid == false) {
            JOptionPane.showMessageDialog(owner.dialog,
                "Please input the buffer size between 1 and 1024.");
            // Restore the last stored value so the field matches the setting.
            if (content.length() > 0)
                field.setText(owner.settings.getProperty("Terminal.buffer"));
        }
    }
}
