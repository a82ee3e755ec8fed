/*
 * Internal frame title pane with an added "Top most" button that is laid over the iconify button's
 * area.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

/**
 * An internal frame title pane with an extra "Top most" button.
 */
public class TopmostTitlePane extends BasicInternalFrameTitlePane
{
    JButton topmostButton;

    public TopmostTitlePane(JInternalFrame frame) {
        super(frame);
    }

    protected void addSubComponents() {
        topmostButton = new JButton("Top most");
        add(topmostButton);
        // The superclass call creates iconButton, so copying its bounds must come after it.
        super.addSubComponents();
        topmostButton.setBounds(iconButton.getBounds());
    }

    public void doLayout() {
        super.doLayout();
        // Superclass layout repositions the standard buttons, so the overlay is copied again after
        // each pass.
        topmostButton.setBounds(iconButton.getBounds());
    }
}
