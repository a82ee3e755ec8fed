/*
 * Shows the options card matching the category picked in the list, looking up the card name in the
 * owner's categories array by selected index.
 */
package aten.SNSettings;

import java.awt.CardLayout;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CategorySelectionListener implements ListSelectionListener
{
    final TerminalSettingsDialog owner;

    CategorySelectionListener(TerminalSettingsDialog owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // cardPanel is null during the first build, because the list's initial selection fires
        // before the cards exist.
        if (owner.cardPanel != null) {
            JList list = (JList)e.getSource();
            int idx = list.getSelectedIndex();

            CardLayout card = (CardLayout)(owner.cardPanel.getLayout());
            card.show(owner.cardPanel, owner.categories[idx]);
        }
    }
}
