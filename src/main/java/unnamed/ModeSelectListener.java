/*
 * Reconfigures the on-screen keyboard when an entry is chosen in its language box. Each change
 * first hides the numpad delete label, calls releaseLatchedKeys and resets every key state from
 * keyLayout. The switch then only has to apply the chosen index's differences from that base: the
 * background icon, plus any keys to redefine, move or shrink to zero size.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeSelectListener implements ActionListener {
	final VirtualKeyboard owner;

	ModeSelectListener(VirtualKeyboard keyboard) {
		this.owner = keyboard;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Indexes 0 to 12 each select a layout; anything else falls to the default branch.
		int selectedIndex = this.owner.languageBox.getSelectedIndex();
		// Hidden on every change and shown again only in cases 4, 5, 10 and 12.
		this.owner.numpadDeleteLabel.setVisible(false);
		this.owner.releaseLatchedKeys();

		// The loop is bounded by keyLayout.length, so keyStates must be at least that long. After
		// it runs, every key matches the base layout before any overrides.
		for(int i = 0; i < this.owner.keyLayout.length; ++i) {
			this.owner.keyStates[i].reset(this.owner.keyLayout[i]);
		}

		switch(selectedIndex) {
		// Key 39 gets zero area and key 40 widens to 66 from 345, which covers the span that keys
		// 39 and 40 share in case 7 (345 + 27 = 372, 372 + 39 = 411).
		case 0:
			this.owner.backgroundLabel.setIcon(this.owner.chineseIcon);
			this.owner.keyStates[13].define(351, 54, 27, 27, 92, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[14].define(378, 54, 33, 27, 8, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[39].setArea(0, 0, 0, 0);
			this.owner.keyStates[40].define(345, 108, 66, 27, 10, '\n', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[41].setArea(0, 135, 62, 27);
			this.owner.keyStates[42].setArea(0, 0, 0, 0);
			break;
		// Only the background changes; all keys keep their base definitions.
		case 1:
			this.owner.backgroundLabel.setIcon(this.owner.ukIcon);
			break;
		case 2:
			this.owner.backgroundLabel.setIcon(this.owner.usIcon);
			this.owner.keyStates[41].setArea(0, 135, 62, 27);
			this.owner.keyStates[42].setArea(0, 0, 0, 0);
			break;
		case 3:
			this.owner.backgroundLabel.setIcon(this.owner.frenchIcon);
			break;
		case 4:
			this.owner.numpadDeleteLabel.setVisible(true);
			this.owner.backgroundLabel.setIcon(this.owner.germanIcon);
			break;
		case 5:
			this.owner.numpadDeleteLabel.setVisible(true);
			this.owner.backgroundLabel.setIcon(this.owner.hungarianIcon);
			break;
		case 6:
			this.owner.backgroundLabel.setIcon(this.owner.italianIcon);
			break;
		// This is the largest rework: the bottom row, keys 55 to 62, is redefined, and several
		// right-side keys are moved or given new codes.
		case 7:
			this.owner.backgroundLabel.setIcon(this.owner.japaneseIcon);
			this.owner.keyStates[13].define(351, 54, 27, 27, 18182, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[27].setArea(365, 81, 46, 27);
			this.owner.keyStates[39].define(345, 108, 27, 27, 92, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[40].setArea(372, 108, 39, 27);
			this.owner.keyStates[41].setArea(0, 135, 62, 27);
			this.owner.keyStates[14].setArea(378, 54, 33, 27);
			this.owner.keyStates[25].define(311, 81, 27, 27, 512, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[26].define(338, 81, 27, 27, 93, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[53].define(331, 135, 27, 27, 18193, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[54].setArea(358, 135, 52, 27);
			this.owner.keyStates[55].setArea(135, 162, 94, 27);
			this.owner.keyStates[56].define(109, 162, 27, 27, 29, '?', 2, 0, this.owner.pressLabel);
			this.owner.keyStates[57].define(229, 162, 27, 27, 28, '?', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[58].define(256, 162, 27, 27, 241, '?', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[59].define(284, 162, 27, 27, 18, '\u00ff', 3, 1, this.owner.spaceLabel);
			this.owner.keyStates[60].define(310, 162, 27, 27, 18178, '?', 3, 1, this.owner.rightAltLabel);
			this.owner.keyStates[61].define(337, 162, 27, 27, 525, '?', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[62].define(362, 162, 48, 27, 17, '\u00ff', 3, 1, this.owner.rightCtrlLabel);
			// These four labels are re-placed to match the new areas of keys 54, 59, 60 and 62.
			this.owner.rightShiftLabel.setBounds(this.owner.keyStates[54].bounds);
			this.owner.spaceLabel.setBounds(this.owner.keyStates[59].bounds);
			this.owner.rightAltLabel.setBounds(this.owner.keyStates[60].bounds);
			this.owner.rightCtrlLabel.setBounds(this.owner.keyStates[62].bounds);
			break;
		// Keys 27 and 40 both send code 10 with a newline. The spacebar, key 55, narrows to 111
		// wide, so keys 57 and 59 fit at 247 and 274 (136 + 111 = 247, 247 + 27 = 274).
		case 8:
			this.owner.backgroundLabel.setIcon(this.owner.koreanIcon);
			this.owner.keyStates[27].define(365, 81, 46, 27, 10, '\n', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[39].setArea(0, 0, 0, 0);
			this.owner.keyStates[40].define(345, 108, 66, 27, 10, '\n', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[41].define(0, 135, 62, 27, 16, '?', 2, 1, this.owner.leftShiftLabel);
			this.owner.keyStates[42].define(0, 0, 0, 0, 0, '?', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[13].define(351, 54, 27, 27, 92, '\\', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[14].define(378, 54, 33, 27, 8, '?', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[52].define(305, 135, 27, 27, 47, '/', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[55].define(136, 162, 111, 27, 32, ' ', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[56].define(109, 162, 27, 27, 263, '\u00ff', 3, 0, this.owner.pressLabel);
			this.owner.keyStates[57].define(247, 162, 27, 27, 18194, '\u00ff', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[59].define(274, 162, 41, 27, 18, '\u00ff', 1, 1, this.owner.spaceLabel);
			break;
		// Cases 9 and 10 redefine key 39 identically and differ only in icon and the numpad delete
		// label.
		case 9:
			this.owner.backgroundLabel.setIcon(this.owner.capsIcon);
			this.owner.keyStates[39].define(345, 108, 27, 27, 92, '*', 1, 0, this.owner.pressLabel);
			break;
		case 10:
			this.owner.numpadDeleteLabel.setVisible(true);
			this.owner.backgroundLabel.setIcon(this.owner.russianIcon);
			this.owner.keyStates[39].define(345, 108, 27, 27, 92, '*', 1, 0, this.owner.pressLabel);
			break;
		// Only key 0 is redefined, to code 192 with a backquote.
		case 11:
			this.owner.backgroundLabel.setIcon(this.owner.spanishIcon);
			this.owner.keyStates[0].define(0, 54, 27, 27, 192, '`', 1, 0, this.owner.pressLabel);
			break;
		case 12:
			this.owner.numpadDeleteLabel.setVisible(true);
			this.owner.backgroundLabel.setIcon(this.owner.swedishIcon);
			this.owner.keyStates[39].define(345, 108, 27, 27, 92, '}', 1, 0, this.owner.pressLabel);
			break;
		// Reached for index 13 and above, and for -1, which JComboBox returns when nothing is
		// selected.
		default:
			this.owner.backgroundLabel.setIcon(this.owner.usInternationalIcon);
			this.owner.keyStates[39].define(345, 108, 27, 27, 92, '}', 1, 0, this.owner.pressLabel);
			this.owner.keyStates[41].setArea(0, 135, 62, 27);
			this.owner.keyStates[42].setArea(0, 0, 0, 0);
		}
	}
}
