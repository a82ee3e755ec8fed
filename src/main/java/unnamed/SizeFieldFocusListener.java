package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;

class SizeFieldFocusListener
    extends FocusAdapter
{

    final FileSysUI ui;

    SizeFieldFocusListener(FileSysUI fileSysUI)
    {
        super();
        lastText = "";
        ui = fileSysUI;
    }

    @Override
    public void focusLost(FocusEvent event)
    {
        String text;
        text = ui.imageSizeField.getText();
        // Skips checking when the text has not changed, so leaving the field again after an error
        // does not repeat the dialog.
        if (lastText.equals(text))
        {
            return;
        }
        lastText = text;
        try
        {
            int i = Integer.parseInt(text);
            // Only positive whole numbers are accepted; zero, negatives and non-numbers all reach
            // the error dialog.
            if (i > 0)
            {
                ui.config.setProgress(i);
                ui.updateFields();
                return;
            }
        }
        catch (NumberFormatException numberformatexception)
        {
        }
        // Selects the whole text and puts focus back so the entry can be retyped.
        JOptionPane.showMessageDialog(ui.ownerFrame, "Invalid Size", "Error", 0);
        ui.imageSizeField.setSelectionStart(0);
        ui.imageSizeField.setSelectionEnd(text.length());
        ui.imageSizeField.requestFocusInWindow();
    }

    String lastText;
}
