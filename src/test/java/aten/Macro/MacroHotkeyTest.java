package aten.Macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.AppState;
import aten.OSDToolBar.SoftKeyboardManager;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;

class MacroHotkeyTest {

	static KbMsData key(int code, int state) {
		KbMsData k = new KbMsData();
		k.keycode = code;
		k.state = state;
		return k;
	}

	@Test
	void aHotkeyPressedInTheViewIsHeldBackAndPlaysItsMacro() throws Exception {
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();
		List<String> keys = Collections.synchronizedList(new ArrayList<String>());
		SettingsRegistry.keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keys.add("press " + e.getKeyCode());
			}

			public void keyReleased(KeyEvent e) {
				keys.add("release " + e.getKeyCode());
			}
		};
		SwingUtilities.invokeAndWait(() -> SoftKeyboardManager.getInstance().start());
		MacroManager manager = MacroManager.getInstance();
		manager.getUserMacros().clear();
		MacroData macro = new MacroData("Hello");
		macro.getHotkey().add(key(KeyEvent.VK_F8, 0x8001));
		macro.getHotkey().add(key(KeyEvent.VK_F8, 0x8002));
		macro.getMacrokey().add(key(KeyEvent.VK_H, 0x8001));
		macro.getMacrokey().add(key(KeyEvent.VK_H, 0x8002));
		manager.getUserMacros().add(macro);
		manager.buildAllPackets();

		JPanel view = new JPanel();
		KeyMacroMatcher matcher = KeyMacroMatcher.getInstance();
		assertEquals(1, matcher.toKeyCode(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(1, matcher.toKeyCode(new KeyEvent(view, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED)));
		for (int i = 0; i < 50 && keys.size() < 2; i++)
			Thread.sleep(100);
		assertEquals("[press 72, release 72]", keys.toString());
		assertEquals(0, matcher.toKeyCode(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_J, 'j')));
	}

	@Test
	void aHotkeyInsideAnotherMacrosHotkeyConflictsButF1IsNotInF11() {
		AppState.mainComponent = new JPanel();
		MacroManager manager = MacroManager.getInstance();
		manager.resetPresets();
		manager.getUserMacros().clear();
		MacroData mine = new MacroData("Mine");
		manager.getUserMacros().add(mine);
		for (int code : new int[] { KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F1 }) {
			mine.getHotkey().clear();
			mine.getHotkey().add(key(code, 0x8001));
			mine.getHotkey().add(key(code, 0x8002));
			// the presets hold F8,F7,F6 (adjust mouse), F11 and F12; a macro is not checked against itself
			if (code == KeyEvent.VK_F8)
				assertTrue(manager.hasHotkeyConflict(mine), "F8");
			else
				assertFalse(manager.hasHotkeyConflict(mine), KeyEvent.getKeyText(code));
		}
	}
}
