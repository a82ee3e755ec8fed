package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the keyboard layout chosen in the language selector to the
 * virtual keyboard's keys and background image.
 */
class ViewSelectionListener implements ActionListener {
	
	/** The virtual keyboard. */
	final VirtualKeyboard virtualKeyboard;

	/**
	 * Instantiates a new view selection listener.
	 *
	 * @param vKeyboard the virtual keyboard
	 */
	ViewSelectionListener(VirtualKeyboard vKeyboard) {
		virtualKeyboard = vKeyboard;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Get the language selection index from the language chooser.
		int languageIndex = virtualKeyboard.languageSelector.getSelectedIndex();
		
		// Make sure the delete key label is invisible by default
		virtualKeyboard.deleteKeyLabel.setVisible(false);
		// Clear any latched keys.
		virtualKeyboard.releaseLatchedKeys();
		
		// Start out with the base key definitions and only change the keys that
		//  differ for the selected layout.
		for (int z = 0; z < virtualKeyboard.baseKeys.length; z++) {
			// Each call starts from a fresh copy of the base keys, so changes made for a previous
			// layout never carry over into the next one.
			virtualKeyboard.keys[z].copyFrom(virtualKeyboard.baseKeys[z]);
		}
		
		// Make any necessary layout adjustments
		switch (languageIndex) {
			// Chinese
			case 0:
				// Chinese uses the ISO-style shape: a narrower backspace with a key beside it, and
				// a wide Enter key on the row below.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.chineseKeyboardIcon);
				
				// Adjust the pipe (Backslash) Key
				virtualKeyboard.keys[13].setBounds(351, 54, 27, 27, 92, '?', 1, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the backspace key
				virtualKeyboard.keys[14].setBounds(378, 54, 33, 27, 8, '?', 1, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the Enter key and the left shift key
				virtualKeyboard.keys[40].setBounds(345, 108, 66, 27, 10, '\n', 1, 0, virtualKeyboard.pressedHighlight);
				// This widens left shift to 62 pixels, covering the slot key 42 would use.
				virtualKeyboard.keys[41].setBounds(0, 135, 62, 27);
				
				// Hide keys 39 and 42 by zero sizing their bounds
				virtualKeyboard.keys[39].setBounds(0, 0, 0, 0);
				// Key 39 and key 42 get zero-size bounds so they can't be hit or drawn; the base
				// copy restores them for the other layouts.
				virtualKeyboard.keys[42].setBounds(0, 0, 0, 0);
				
				break;
				
				
			// UK English
			case 1:
				// UK English uses the base key definitions unchanged, so only the background image
				// changes.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.ukEnglishKeyboardIcon);
				break;
				
			// US English
			case 2:
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.usEnglishKeyboardIcon);
				
				// Widen the left shift key and hide key 42 (by zero sizing its bounds)
				virtualKeyboard.keys[41].setBounds(0, 135, 62, 27);
				// US English has no extra key beside left shift, so key 42 is hidden and shift
				// takes its place.
				virtualKeyboard.keys[42].setBounds(0, 0, 0, 0);
				
				break;
				
				
			// French		
			case 3:
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.frenchKeyboardIcon);
				break;
				
				
			// German		
			case 4:
				// Show the delete key label
				virtualKeyboard.deleteKeyLabel.setVisible(true);
				
				// Together with the delete label shown above, this is the only change made for
				// German.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.germanKeyboardIcon);
				break;
				
			// Hungarian	
			case 5:
				// Show the delete key label
				virtualKeyboard.deleteKeyLabel.setVisible(true);
				
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.hungarianKeyboardIcon);
				break;
				
			// Italian		
			case 6:
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.italianKeyboardIcon);
				break;
				
				
			// Japanese
			case 7:
				// Japanese rebuilds the most keys, because its right half and bottom row differ
				// from the base layout.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.japaneseKeyboardIcon);
				
				// Adjust the key left of backspace
				virtualKeyboard.keys[13].setBounds(351, 54, 27, 27, 18182, '?', 1, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the backspace key
				virtualKeyboard.keys[14].setBounds(378, 54, 33, 27);
				
				// Keys 25 and 26 get new key codes in their base positions, and Return is cut to
				// 46 pixels to fit beside them.
				virtualKeyboard.keys[25].setBounds(311, 81, 27, 27, 512, '?', 1, 0, virtualKeyboard.pressedHighlight);
				
				virtualKeyboard.keys[26].setBounds(338, 81, 27, 27, 93, '?', 1, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust The Return Key
				virtualKeyboard.keys[27].setBounds(365, 81, 46, 27);
				
				// Adjust the keys on the row below Return
				virtualKeyboard.keys[39].setBounds(345, 108, 27, 27, 92, '?', 1, 0, virtualKeyboard.pressedHighlight);
				// Key 40 is narrowed to 39 pixels so that key 39 fits in the 27 pixels to its
				// left.
				virtualKeyboard.keys[40].setBounds(372, 108, 39, 27);
				
				// Adjust the left shift key
				virtualKeyboard.keys[41].setBounds(0, 135, 62, 27);
				
				// Adjust the keys at the right end of the shift row
				virtualKeyboard.keys[53].setBounds(331, 135, 27, 27, 18193, '?', 1, 0, virtualKeyboard.pressedHighlight);
				// Right shift shrinks to 52 pixels to make room for key 53.
				virtualKeyboard.keys[54].setBounds(358, 135, 52, 27);
				
				// Adjust the Spacebar
				virtualKeyboard.keys[55].setBounds(135, 162, 94, 27);
				
				// Adjust the bottom row keys
				virtualKeyboard.keys[56].setBounds(109, 162, 27, 27, 29, '?', 2, 0, virtualKeyboard.pressedHighlight);
				// The spacebar is cut to 94 pixels, so the bottom-row keys from 56 to 62 all move
				// to new positions.
				virtualKeyboard.keys[57].setBounds(229, 162, 27, 27, 28, '?', 3, 0, virtualKeyboard.pressedHighlight);
				virtualKeyboard.keys[58].setBounds(256, 162, 27, 27, 241, '?', 3, 0, virtualKeyboard.pressedHighlight);
				virtualKeyboard.keys[59].setBounds(284, 162, 27, 27, 18, '\u00ff', 3, 1, virtualKeyboard.rightAltLabel);
				virtualKeyboard.keys[60].setBounds(310, 162, 27, 27, 18178, '?', 3, 1, virtualKeyboard.rightFnLabel);
				virtualKeyboard.keys[61].setBounds(337, 162, 27, 27, 525, '?', 3, 0, virtualKeyboard.pressedHighlight);
				virtualKeyboard.keys[62].setBounds(362, 162, 48, 27, 17, '\u00ff', 3, 1, virtualKeyboard.rightCtrlLabel);
				
				// Move the labels onto the adjusted keys
				virtualKeyboard.rightShiftLabel.setBounds(virtualKeyboard.keys[54].bounds);
				// The labels are bound to key bounds that were just redefined, so these calls must
				// come after the define calls above.
				virtualKeyboard.rightAltLabel.setBounds(virtualKeyboard.keys[59].bounds);
				virtualKeyboard.rightFnLabel.setBounds(virtualKeyboard.keys[60].bounds);
				virtualKeyboard.rightCtrlLabel.setBounds(virtualKeyboard.keys[62].bounds);
				
				break;
				
			// Korean
			case 8:
				// Korean hides keys 39 and 42 the same way as Chinese, but it also redefines key
				// 42 with key code 0 and widens the spacebar.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.koreanKeyboardIcon);
				
				// Adjust the Return Key
				virtualKeyboard.keys[27].setBounds(365, 81, 46, 27, 10, '\n', 1, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the Enter key and the left shift key
				virtualKeyboard.keys[40].setBounds(345, 108, 66, 27, 10, '\n', 1, 0, virtualKeyboard.pressedHighlight);
				// Left shift is redefined in full here, including its label, instead of only being
				// resized.
				virtualKeyboard.keys[41].setBounds(0, 135, 62, 27, 16, '?', 2, 1, virtualKeyboard.leftShiftLabel);
				
				// Hide keys 39 and 42 by zero sizing their bounds
				virtualKeyboard.keys[39].setBounds(0, 0, 0, 0);
				// Key 42 gets key code 0 and zero-size bounds, so it can neither be clicked nor
				// send a key.
				virtualKeyboard.keys[42].setBounds(0, 0, 0, 0, 0, '?', 1, 0, virtualKeyboard.pressedHighlight);

				// Adjust the pipe (Backslash) Key
				virtualKeyboard.keys[13].setBounds(351, 54, 27, 27, 92, '\\', 3, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the backspace key
				virtualKeyboard.keys[14].setBounds(378, 54, 33, 27, 8, '?', 3, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the slash key
				virtualKeyboard.keys[52].setBounds(305, 135, 27, 27, 47, '/', 3, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the Spacebar
				virtualKeyboard.keys[55].setBounds(136, 162, 111, 27, 32, ' ', 3, 0, virtualKeyboard.pressedHighlight);
				
				// Adjust the bottom row keys
				virtualKeyboard.keys[56].setBounds(109, 162, 27, 27, 263, '\u00ff', 3, 0, virtualKeyboard.pressedHighlight);
				// Keys 57 and 59 move right to follow the 111-pixel spacebar; key 58 keeps its
				// base definition.
				virtualKeyboard.keys[57].setBounds(247, 162, 27, 27, 18194, '\u00ff', 1, 0, virtualKeyboard.pressedHighlight);
				virtualKeyboard.keys[59].setBounds(274, 162, 41, 27, 18, '\u00ff', 1, 1, virtualKeyboard.rightAltLabel);
				
				break;
				
			// Portuguese
			case 9:
				// Key 39 below Return is the only key that changes in this layout.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.portugueseKeyboardIcon);
				
				// Adjust the key on the row below Return
				virtualKeyboard.keys[39].setBounds(345, 108, 27, 27, 92, '*', 1, 0, virtualKeyboard.pressedHighlight);
				
				break;
				
				
			// Russian
			case 10:
				// Show the delete key label
				virtualKeyboard.deleteKeyLabel.setVisible(true);
				
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.russianKeyboardIcon);
				
				// Adjust the key on the row below Return
				virtualKeyboard.keys[39].setBounds(345, 108, 27, 27, 92, '*', 1, 0, virtualKeyboard.pressedHighlight);
				
				break;
				
				
			// Spanish
			case 11:
				// Key 0 is the first key on the number row; it is redefined with key code 192 and
				// the backtick character.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.spanishKeyboardIcon);
				
				// Adjust the Tilde Key
				virtualKeyboard.keys[0].setBounds(0, 54, 27, 27, 192, '`', 1, 0, virtualKeyboard.pressedHighlight);
				
				break;
				
				
			// Swedish
			case 12: 
				// Show the delete key label
				virtualKeyboard.deleteKeyLabel.setVisible(true);
				
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.swedishKeyboardIcon);
				
				// Adjust the key on the row below Return
				virtualKeyboard.keys[39].setBounds(345, 108, 27, 27, 92, '}', 1, 0, virtualKeyboard.pressedHighlight);
				
				break;
				
				
			// Default
			default:
				// Any index outside 0 to 12 falls through to the US International layout.
				virtualKeyboard.keyboardBackground.setIcon(virtualKeyboard.usInternationalKeyboardIcon);
				
				// Adjust the key on the row below Return
				virtualKeyboard.keys[39].setBounds(345, 108, 27, 27, 92, '}', 1, 0, virtualKeyboard.pressedHighlight);
				
				// Widen the left shift key and hide key 42
				virtualKeyboard.keys[41].setBounds(0, 135, 62, 27);
				// This uses the same shift widening and key 42 hiding as the US English layout.
				virtualKeyboard.keys[42].setBounds(0, 0, 0, 0);
				
				break;
		}
	}
}
