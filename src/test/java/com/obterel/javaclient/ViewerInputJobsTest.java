package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alvodor.VideoSettingsDialog;

/** The viewer as VideoSession opens it, on a product that keeps each key it is asked to send. */
class ViewerInputJobsTest {

	static final List<String> keys = new CopyOnWriteArrayList<>();
	static final List<String> calls = new CopyOnWriteArrayList<>();
	static ViewerFrame viewer;
	@TempDir
	static File prefs;
	static VideoSession session;

	@BeforeAll
	static void openViewer() throws Exception {
		// the viewer keeps its settings in the user's preferences: this run keeps its own
		System.setProperty("java.util.prefs.userRoot", prefs.getPath());
		ClientContext.initialize();
		logoFromManifest();
		ProductInterface product = (ProductInterface) Proxy.newProxyInstance(
				ViewerInputJobsTest.class.getClassLoader(), new Class<?>[] { ProductInterface.class },
				(proxy, method, args) -> {
					if (method.getName().equals("dealKeyEvent"))
						keys.add(args[0] + ":" + args[1]);
					if (method.getName().endsWith("Video"))
						calls.add(method.getName());
					Class<?> r = method.getReturnType();
					return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0)
							: r == String.class ? "" : null;
				});
		LoginInfo info = ClientContext.getInstance().getLatest();
		info.setConnection(ClientContext.getInstance().getCurrent());
		SwingUtilities.invokeAndWait(() -> {
			session = new VideoSession(product, null);
			session.login(info);
		});
		viewer = ViewerFrame.instance;
	}

	/** The toolbar's logo, given the way a viewer jar gives it: ProductLogoPath in its manifest. */
	static void logoFromManifest() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ProductLogoPath", "/res/logo.gif");
		File jar = File.createTempFile("viewer", ".jar");
		jar.deleteOnExit();
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		ClientContext.getInstance().getCurrent().loadFromConfig(jar.getPath());
	}

	@BeforeEach
	void clear() {
		keys.clear();
	}

	static void waitForKeys(int count) throws InterruptedException {
		for (int i = 0; i < 100 && keys.size() < count; i++)
			Thread.sleep(50);
	}

	@Test
	void keyTypedInTheViewReachesTheDevice() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			viewer.keyPressed(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
			viewer.keyReleased(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
		assertEquals(2, keys.size(), keys.toString());
		assertTrue(keys.get(0).startsWith("401:") && keys.get(1).startsWith("402:"), keys.toString());
	}

	@Test
	void substituteCtrlKeyHeldWhileATypedGivesCtrlA() throws Exception {
		int[][] events = { { KeyEvent.KEY_PRESSED, KeyEvent.VK_F11 }, { KeyEvent.KEY_PRESSED, KeyEvent.VK_A },
				{ KeyEvent.KEY_RELEASED, KeyEvent.VK_A }, { KeyEvent.KEY_RELEASED, KeyEvent.VK_F11 } };
		SwingUtilities.invokeAndWait(() -> {
			for (int[] e : events) {
				KeyEvent event = new KeyEvent(viewer, e[0], 0, 0, e[1], KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_STANDARD);
				if (e[0] == KeyEvent.KEY_PRESSED)
					viewer.keyPressed(event);
				else
					viewer.keyReleased(event);
			}
		});
		waitForKeys(4);
		assertEquals(List.of("401:17", "401:65", "402:65", "402:17"), keys);
	}

	@Test
	void macroPlaysItsKeys() throws Exception {
		Macro macro = new Macro("test");
		MacroKey down = new MacroKey();
		down.keyCode = KeyEvent.VK_B;
		down.keyChar = KeyEvent.KEY_LOCATION_STANDARD;
		down.flags = 32769;
		MacroKey up = new MacroKey(down);
		up.flags = 32770;
		macro.extraKeys.add(down);
		macro.extraKeys.add(up);
		Vector macros = MacroManager.getInstance().getRemoteHotkeys();
		macros.add(macro);
		try {
			assertEquals(1, MacroManager.getInstance().dispatchHotkey(viewer, MacroManager.DEFAULT_SOURCE, macros.size() - 1));
			waitForKeys(2);
		} finally {
			macros.remove(macro);
		}
		assertEquals(2, keys.size(), keys.toString());
	}

	/** Keys typed into the Macro dialog's field, where Record and Set Hotkey take them. */
	static void typeInto(MacroDialog dialog, int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener l : dialog.recordField.getKeyListeners()) {
				l.keyPressed(new KeyEvent(dialog.recordField, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
				l.keyReleased(new KeyEvent(dialog.recordField, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	@Test
	void hotkeySetInTheMacroDialogPlaysItsMacroInsteadOfGoingOut() throws Exception {
		SwingUtilities.invokeAndWait(() -> viewer.actionPerformed(new ActionEvent(viewer, 0, "Macro")));
		MacroDialog dialog = viewer.getMacroDialog();
		Vector macros = MacroManager.getInstance().getRemoteHotkeys();
		SwingUtilities.invokeAndWait(dialog.recordButton::doClick);
		typeInto(dialog, KeyEvent.VK_B);
		SwingUtilities.invokeLater(dialog.recordButton::doClick);
		java.awt.Component ok = null;
		for (int i = 0; i < 100 && ok == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JOptionPane.class, null) != null)
					ok = find(w, JButton.class, "OK");
		}
		SwingUtilities.invokeAndWait(((JButton) ok)::doClick);
		try {
			SwingUtilities.invokeAndWait(() -> {
				dialog.macroList.setSelectedIndex(macros.size() - 1);
				dialog.hotkeyButton.doClick();
			});
			typeInto(dialog, KeyEvent.VK_F9);
			SwingUtilities.invokeAndWait(() -> {
				dialog.hotkeyButton.doClick();
				viewer.keyPressed(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED));
				viewer.keyReleased(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED));
			});
			waitForKeys(2);
			assertTrue(dialog.listModel.lastElement().toString().endsWith("  B  F9"), dialog.listModel.toString());
		} finally {
			macros.remove(macros.size() - 1);
			MacroManager.getInstance().refresh();
		}
		assertEquals(List.of("401:66", "402:66"), keys);
	}

	@Test
	void statusMessageShowsThenGoesAway() {
		OsdManager osd = OsdManager.getInstance();
		osd.showMessage("Connected");
		assertTrue(osd.banner.isVisible());
		assertEquals("Connected", osd.banner.getText());
		osd.onTimer();
		assertTrue(osd.banner.isVisible());
		osd.messageTime -= OsdManager.MESSAGE_TIME + 1;
		osd.onTimer();
		assertFalse(osd.banner.isVisible());

		osd.showMessage("Press F to leave", true);
		osd.messageTime -= OsdManager.MESSAGE_TIME + 1;
		osd.onTimer();
		assertTrue(osd.banner.isVisible());
		osd.onUserActivity();
		assertFalse(osd.banner.isVisible());
	}

	@Test
	void videoSettingsOkIsSavedAndTheVideoRestartsWithThem() throws Exception {
		ClientSettings settings = ClientContext.getInstance().getFileStore();
		settings.setRedGain(0);
		settings.save();
		calls.clear();
		SwingUtilities.invokeLater(() -> viewer.actionPerformed(new ActionEvent(viewer, 0, "Settings")));
		VideoSettingsDialog dialog = (VideoSettingsDialog) ServerLoginFrameTest.waitForWindow(VideoSettingsDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			((JSlider) ViewerToolbarJobsTest.widget(dialog, "qualitySlider")).setValue(3);
			((JSlider) ViewerToolbarJobsTest.widget(dialog, "redSlider")).setValue(40);
			((JButton) ViewerToolbarJobsTest.widget(dialog, "okButton")).doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(List.of("stopVideo", "startVideo"), calls);
		settings.setRedGain(0);
		settings.reload();
		assertEquals(3, settings.getVideoQuality());
		assertEquals(40, settings.getRedGain());
	}

	static void click(VirtualKeyboard pad, Rectangle key) throws Exception {
		int x = key.x + key.width / 2, y = key.y + key.height / 2;
		SwingUtilities.invokeAndWait(() -> {
			pad.dispatchEvent(new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			pad.dispatchEvent(new MouseEvent(pad, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void onScreenKeyboardClickReachesTheDevice() throws Exception {
		VirtualKeyboard pad = viewer.getInputController().ensureKeyboardPanel().keyboardPanel;
		Rectangle a = null;
		for (LabelPlacement key : pad.keys)
			if (key != null && key.kind == KeyEvent.VK_A)
				a = key.bounds;
		click(pad, a);
		assertEquals(2, keys.size(), keys.toString());
		assertTrue(keys.get(0).startsWith("401:") && keys.get(1).startsWith("402:"), keys.toString());
	}

	@Test
	void onScreenKeyLetGoOffTheKeyboardIsReleased() throws Exception {
		VirtualKeyboard pad = viewer.getInputController().ensureKeyboardPanel().keyboardPanel;
		Rectangle a = null;
		for (LabelPlacement key : pad.keys)
			if (key != null && key.kind == KeyEvent.VK_A)
				a = key.bounds;
		int x = a.x + a.width / 2, y = a.y + a.height / 2;
		SwingUtilities.invokeAndWait(() -> {
			pad.dispatchEvent(new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			pad.dispatchEvent(new MouseEvent(pad, MouseEvent.MOUSE_RELEASED, 0, 0, 2000, 2000, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(2, keys.size(), keys.toString());
		assertEquals("402:" + keys.get(0).substring(4), keys.get(1), keys.toString());
	}

	@Test
	void anotherLayoutChangesWhatAKeySends() throws Exception {
		VirtualKeyboard pad = viewer.getInputController().ensureKeyboardPanel().keyboardPanel;
		SwingUtilities.invokeAndWait(() -> pad.languageSelector.setSelectedIndex(7));
		try {
			click(pad, pad.keys[13].bounds);
		} finally {
			SwingUtilities.invokeAndWait(() -> pad.languageSelector.setSelectedIndex(1));
		}
		assertEquals(List.of("401:18182", "402:18182"), keys);
	}

	@Test
	void lockLightsFromTheDeviceShowOnTheOnScreenKeyboard() {
		VirtualKeyboard pad = viewer.getInputController().ensureKeyboardPanel().keyboardPanel;
		session.onFeatureChanged(0, true, false, true, false, false);
		assertTrue(pad.numLockLabel.isVisible());
		assertFalse(pad.capsLockIndicator.isVisible());
		assertTrue(pad.scrollLockLabel.isVisible());
		session.onFeatureChanged(0, false, true, false, false, false);
		assertFalse(pad.numLockLabel.isVisible());
		assertTrue(pad.capsLockIndicator.isVisible());
	}

	@Test
	void configurationOkIsKeptAcrossASaveAndReload() throws Exception {
		ClientSettings settings = ClientContext.getInstance().getFileStore();
		SwingUtilities.invokeAndWait(() -> {
			ConfigDialog dialog = new ConfigDialog(viewer, false, settings);
			((JSlider) find(dialog.getContentPane(), JSlider.class, null)).setValue(40);
			((JButton) find(dialog.getContentPane(), JButton.class, "OK")).doClick();
		});
		assertEquals(40, settings.getSnapQuality());
		settings.save();
		settings.setSnapQuality(75);
		settings.reload();
		assertEquals(40, settings.getSnapQuality());
	}

	static java.awt.Component find(java.awt.Container c, Class<?> type, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
				return child;
			if (child instanceof java.awt.Container) {
				java.awt.Component found = find((java.awt.Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
