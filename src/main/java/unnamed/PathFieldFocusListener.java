package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PathFieldFocusListener
    extends FocusAdapter
{

    final FileSysUI ui;

    PathFieldFocusListener(FileSysUI fileSysUI)
    {
        super();
        lastText = "";
        ui = fileSysUI;
    }

    @Override
    public void focusLost(FocusEvent event)
    {
        String text = ui.dirField.getText();
        // Unchanged text is not checked again on each focus loss.
        if (lastText.equals(text))
        {
            return;
        }
        lastText = text;
        // A rejected directory keeps focus in the field with its text selected.
        if (!ui.chooseDirectory(text))
        {
            ui.dirField.requestFocusInWindow();
            ui.dirField.setSelectionStart(0);
            ui.dirField.setSelectionEnd(text.length());
        }
    }

    String lastText;
}
