/*
 * Rebuilds the soft keyboard's key layout when a layout is picked in the language box. Held keys
 * are released and the delete label hidden, then every key state is reset from the base keyLayout.
 * Only after that does the selected index choose a background icon and reconfigure the keys that
 * differ. Because of the reset, each case lists only its differences from the base, and keys
 * changed by an earlier choice return to base when another layout is picked.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeChangeListener implements ActionListener {
    final SoftKeyboard owner;

    ModeChangeListener(SoftKeyboard keyboard) {
        this.owner = keyboard;
    }

    public void actionPerformed(ActionEvent aEvent) {
        // getSelectedIndex returns -1 when nothing is selected, and -1 falls to the default case
        // along with indices 13 and up.
        int iCurrentKbModel = this.owner.languageBox.getSelectedIndex();
        this.owner.deleteLabel.setVisible(false);
        // Keys are released while the old configuration is still in place, because the loop below
        // overwrites it.
        this.owner.releaseActiveKeys();
        // Reset every key to the base layout before applying the selected layout's overrides.
        for (int i = 0; i < this.owner.keyLayout.length; i++) {
            this.owner.keyStates[i].configure(this.owner.keyLayout[i]);
        }
        switch (iCurrentKbModel) {
            // Case 0 fully reconfigures keys 13, 14 and 40, gives 41 new bounds only, and sets 39
            // and 42 to all-zero values.
            case 0:
                this.owner.backgroundLabel.setIcon(this.owner.firstKbIcon);
                this.owner.keyStates[13].configure(351, 54, 27, 27, 92, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[14].configure(378, 54, 33, 27, 8, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[39].configure(0, 0, 0, 0);
                this.owner.keyStates[40].configure(345, 108, 66, 27, 10, '\n', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[41].configure(0, 135, 62, 27);
                this.owner.keyStates[42].configure(0, 0, 0, 0);
                return;
            // Layouts 1, 3 and 6 change only the icon and keep the base keys.
            case 1:
                this.owner.backgroundLabel.setIcon(this.owner.ukKbIcon);
                return;
            // Repeats case 0's changes to keys 41 and 42 without its other overrides.
            case 2:
                this.owner.backgroundLabel.setIcon(this.owner.usKbIcon);
                this.owner.keyStates[41].configure(0, 135, 62, 27);
                this.owner.keyStates[42].configure(0, 0, 0, 0);
                return;
            case 3:
                this.owner.backgroundLabel.setIcon(this.owner.frenchKbIcon);
                return;
            // The delete label is shown only for layouts 4, 5, 10 and 12.
            case 4:
                this.owner.deleteLabel.setVisible(true);
                this.owner.backgroundLabel.setIcon(this.owner.germanKbIcon);
                return;
            case 5:
                this.owner.deleteLabel.setVisible(true);
                this.owner.backgroundLabel.setIcon(this.owner.hungarianKbIcon);
                return;
            case 6:
                this.owner.backgroundLabel.setIcon(this.owner.italianKbIcon);
                return;
            // The Japanese layout reworks the most keys, including the bottom row from 55 to 62,
            // where some keys take the space, fn or enter label instead of pressedLabel.
            case 7:
                this.owner.backgroundLabel.setIcon(this.owner.japaneseKbIcon);
                this.owner.keyStates[13].configure(351, 54, 27, 27, 18182, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[27].configure(365, 81, 46, 27);
                this.owner.keyStates[39].configure(345, 108, 27, 27, 92, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[40].configure(372, 108, 39, 27);
                this.owner.keyStates[41].configure(0, 135, 62, 27);
                this.owner.keyStates[14].configure(378, 54, 33, 27);
                this.owner.keyStates[25].configure(311, 81, 27, 27, 512, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[26].configure(338, 81, 27, 27, 93, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[53].configure(331, 135, 27, 27, 18193, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[54].configure(358, 135, 52, 27);
                this.owner.keyStates[55].configure(135, 162, 94, 27);
                this.owner.keyStates[56].configure(109, 162, 27, 27, 29, '?', 2, 0, this.owner.pressedLabel);
                this.owner.keyStates[57].configure(229, 162, 27, 27, 28, '?', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[58].configure(256, 162, 27, 27, 241, '?', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[59].configure(284, 162, 27, 27, 18, '\u00ff', 3, 1, this.owner.spaceLabel);
                this.owner.keyStates[60].configure(310, 162, 27, 27, 18178, '?', 3, 1, this.owner.fnLabel);
                this.owner.keyStates[61].configure(337, 162, 27, 27, 525, '?', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[62].configure(362, 162, 48, 27, 17, '\u00ff', 3, 1, this.owner.enterLabel);
                // The overlay labels are positioned from bounds set just above, so these calls
                // must come after the configure calls.
                this.owner.rightAltLabel.setBounds(this.owner.keyStates[54].bounds);
                this.owner.spaceLabel.setBounds(this.owner.keyStates[59].bounds);
                this.owner.fnLabel.setBounds(this.owner.keyStates[62].bounds);
                this.owner.enterLabel.setBounds(this.owner.keyStates[61].bounds);
                return;
            // The Korean layout gives key 41 a full configuration with rightShiftLabel, where
            // other layouts set only its bounds, and reworks the bottom row from 55 to 59.
            case 8:
                this.owner.backgroundLabel.setIcon(this.owner.koreanKbIcon);
                this.owner.keyStates[27].configure(365, 81, 46, 27, 10, '\n', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[39].configure(0, 0, 0, 0);
                this.owner.keyStates[40].configure(345, 108, 66, 27, 10, '\n', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[41].configure(0, 135, 62, 27, 16, '?', 2, 1, this.owner.rightShiftLabel);
                this.owner.keyStates[42].configure(0, 0, 0, 0, 0, '?', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[13].configure(351, 54, 27, 27, 92, '\\', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[14].configure(378, 54, 33, 27, 8, '?', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[52].configure(305, 135, 27, 27, 47, '/', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[55].configure(136, 162, 111, 27, 32, ' ', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[56].configure(109, 162, 27, 27, 263, '\u00ff', 3, 0, this.owner.pressedLabel);
                this.owner.keyStates[57].configure(247, 162, 27, 27, 18194, '\u00ff', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[59].configure(274, 162, 41, 27, 18, '\u00ff', 1, 1, this.owner.spaceLabel);
                return;
            // Layouts 9, 10, 12 and the default reconfigure key 39 the same way and differ only in
            // its character.
            case 9:
                this.owner.backgroundLabel.setIcon(this.owner.portugueseKbIcon);
                this.owner.keyStates[39].configure(345, 108, 27, 27, 92, '*', 1, 0, this.owner.pressedLabel);
                return;
            case 10:
                this.owner.deleteLabel.setVisible(true);
                this.owner.backgroundLabel.setIcon(this.owner.russianKbIcon);
                this.owner.keyStates[39].configure(345, 108, 27, 27, 92, '*', 1, 0, this.owner.pressedLabel);
                return;
            // The Spanish layout changes only key 0.
            case 11:
                this.owner.backgroundLabel.setIcon(this.owner.spanishKbIcon);
                this.owner.keyStates[0].configure(0, 54, 27, 27, 192, '`', 1, 0, this.owner.pressedLabel);
                return;
            case 12:
                this.owner.deleteLabel.setVisible(true);
                this.owner.backgroundLabel.setIcon(this.owner.swedishKbIcon);
                this.owner.keyStates[39].configure(345, 108, 27, 27, 92, '}', 1, 0, this.owner.pressedLabel);
                return;
            // Besides key 39, the default also repeats case 2's changes to keys 41 and 42.
            default:
                this.owner.backgroundLabel.setIcon(this.owner.usIntlKbIcon);
                this.owner.keyStates[39].configure(345, 108, 27, 27, 92, '}', 1, 0, this.owner.pressedLabel);
                this.owner.keyStates[41].configure(0, 135, 62, 27);
                this.owner.keyStates[42].configure(0, 0, 0, 0);
                return;
        }
    }
}
