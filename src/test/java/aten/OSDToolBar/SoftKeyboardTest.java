package aten.OSDToolBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.AppState;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;

class SoftKeyboardTest {

	@Test
	void aClickedKeyGoesToTheViewAndTheDeviceLedsLightTheKeyboard() throws Exception {
		List<String> keys = new ArrayList<String>();
		SettingsRegistry.keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keys.add("press " + e.getKeyCode());
			}

			public void keyReleased(KeyEvent e) {
				keys.add("release " + e.getKeyCode());
			}
		};
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();
		SwingUtilities.invokeAndWait(() -> {
			JFrame view = new JFrame();
			JPanel screen = new JPanel();
			view.add(screen);
			view.setSize(800, 600);
			view.setVisible(true);
			AppState.mainComponent = screen;

			SoftKeyboardManager keyboard = SoftKeyboardManager.getInstance();
			keyboard.setOpen(true);
			assertTrue(keyboard.isOpen());
			VirtualKeyboard panel = keyboard.panel;
			int a = 0;
			while (panel.items[a].kind != KeyEvent.VK_A)
				a++;
			Rectangle key = panel.items[a].bounds;
			Point p = new Point(key.x + key.width / 2, key.y + key.height / 2);
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));

			keyboard.setModifierState(true, false, false, false, false);
			assertTrue(panel.label50.isVisible(), "num lock LED");
			keyboard.setOpen(false);
			view.dispose();
		});
		assertEquals("[press 65, release 65]", keys.toString());
	}
}
