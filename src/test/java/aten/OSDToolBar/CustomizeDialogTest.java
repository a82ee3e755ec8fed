package aten.OSDToolBar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.CC2000Client.CC2000ClientShell;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import aten.utils.ModeStore;

class CustomizeDialogTest {

	static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	void theCustomizeChoicesAreKeptAcrossARestart() throws Exception {
		CC2000ClientShell.baseDir = Files.createTempDirectory("shell").toString();
		SettingsRegistry.videoSettings = ModeStore.load(false);
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings;
		new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && "Customize Control Panel".equals(((JDialog) w).getTitle())) {
						SwingUtilities.invokeLater(() -> {
							button(w, "PNG").doClick();
							button(w, "Icon").doClick();
							button(w, "Show Channel/User Numbers").doClick();
							button(w, "OK").doClick();
						});
						return;
					}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
		SwingUtilities.invokeAndWait(() -> new CustomizeDialog().showDialog(null));
		ModeStore.save(SettingsRegistry.videoSettings);

		VSData restarted = ModeStore.load(false);
		assertEquals("PNG", restarted.snapShotFormat);
		assertEquals(!new VSData().osdIconMode, restarted.osdIconMode);
		assertEquals(!new VSData().osdShowChannel, restarted.osdShowChannel);
	}
}
