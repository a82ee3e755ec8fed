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
     * removes the last character; only valid text is stored.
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
            // Trimming only the last character assumes the bad key was typed at the end of the
            // text.
            if (content.length() > 0)
                field.setText(content.substring(0, content.length() - 1));
        }
    }
}
