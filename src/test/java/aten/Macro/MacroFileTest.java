package aten.Macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.AppState;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;

class MacroFileTest {

	static KbMsData key(int code, int state, int delay) {
		KbMsData k = new KbMsData();
		k.keycode = code;
		k.state = state;
		k.delay = delay;
		return k;
	}

	static String describe(Vector macros) {
		StringBuilder b = new StringBuilder();
		for (Object o : macros) {
			MacroData m = (MacroData) o;
			b.append(m.getName()).append(" state ").append(m.state).append(" hotkey");
			for (Object k : m.getHotkey())
				b.append(' ').append(((KbMsData) k).keycode).append('/').append(((KbMsData) k).state);
			b.append(" keys");
			for (Object k : m.getMacrokey())
				b.append(' ').append(((KbMsData) k).keycode).append('/').append(((KbMsData) k).state).append('/').append(((KbMsData) k).delay);
			b.append('\n');
		}
		return b.toString();
	}

	static JFileChooser findChooser(Component c) {
		if (c instanceof JFileChooser)
			return (JFileChooser) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JFileChooser found = findChooser(child);
				if (found != null)
					return found;
			}
		return null;
	}

	static JFileChooser lastChooser;

	/** Answers the next file dialog with the given file, as a user would. */
	static void answerFileDialog(File file) {
		new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					JFileChooser chooser = w.isShowing() ? findChooser(w) : null;
					if (chooser != null) {
						lastChooser = chooser;
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						});
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	@Test
	void exportedMacrosImportBackEqual() throws Exception {
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();
		File file = File.createTempFile("macros", ".mcr");
		file.delete();
		file.deleteOnExit();
		Vector users = MacroManager.getInstance().getUserMacros();
		users.clear();
		MacroData copy = new MacroData("Copy all");
		copy.getHotkey().add(key(KeyEvent.VK_F8, 0x8001, 0));
		copy.getHotkey().add(key(KeyEvent.VK_F8, 0x8002, 0));
		copy.getMacrokey().add(key(KeyEvent.VK_CONTROL, 0x8001, 0));
		copy.getMacrokey().add(key(KeyEvent.VK_A, 0x8001, 120));
		copy.getMacrokey().add(key(KeyEvent.VK_A, 0x8002, 80));
		copy.getMacrokey().add(key(KeyEvent.VK_CONTROL, 0x8002, 40));
		users.add(copy);
		String exported = describe(users);

		MacroSelectDialog[] shown = new MacroSelectDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame view = new JFrame();
			JPanel screen = new JPanel();
			view.add(screen);
			view.setSize(800, 600);
			view.setVisible(true);
			AppState.mainComponent = screen;
			MacroModFrame.getInstance().showWindow(true);
		});
		answerFileDialog(file);
		SwingUtilities.invokeAndWait(() -> MacroModFrame.getInstance().exportMacros());
		new Thread(() -> {
			for (int i = 0; i < 100 && shown[0] == null; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof MacroSelectDialog && w.isShowing()) {
						shown[0] = (MacroSelectDialog) w;
						SwingUtilities.invokeLater(() -> w.dispose());
					}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
		answerFileDialog(file);
		SwingUtilities.invokeAndWait(() -> MacroModFrame.getInstance().importMacros());

		assertEquals(exported, describe(shown[0].macros));
		// the chooser's macro filter shows folders, so the user can go into them
		for (javax.swing.filechooser.FileFilter filter : lastChooser.getChoosableFileFilters())
			assertTrue(filter.accept(file.getParentFile()), filter.getDescription());
	}
}
