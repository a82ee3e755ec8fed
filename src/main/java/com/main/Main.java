package com.main;

import aten.Setting.SettingsRegistry;

import com.obterel.javaclient.App;
import com.obterel.javaclient.BaseDialog;
import com.obterel.javaclient.KeySender;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.ServerLoginFrame;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.VideoSession;
import com.obterel.javaclient.ViewerWindowV2;

import lombok.SneakyThrows;

public class Main
{
	@SneakyThrows
	public static void main(String[] args) 
	{
		SystemUtils.initPlatform();
		App.initialize();
		// App.initialize must come first; the listener is used right after it.
		SettingsRegistry.settingListener.showText(0,"in main function.");
		
		App app = App.getInstance();

		LoginInfo info = app.getLatest();
		info.parseArgs(args);

		KeySender sender = app.getCurrent().getKeySender();
		app.getStore().setKeySender(sender);

		// Viewer type 1 opens a login dialog chosen by dialog version; type 2 logs in directly.
		// Any other type does nothing.
		if (info.getViewerType() == 1)
		{
			int version = app.getCurrent().getDialogVersion();

			BaseDialog dialog = null;
			if (version == 1)
			{
				dialog = new ServerLoginFrame();
				((ServerLoginFrame)dialog).initialize();
			}
			else if (version == 2)
			{
				dialog = new ViewerWindowV2();
				((ViewerWindowV2)dialog).initialize();
			}
			if (dialog != null)
			{
				dialog.setVisible(true);
			}
			else
			{
				app.getSession().showMessage("Unsupported Server Dialog Version");
				System.exit(0);
			}
		}
		else if (info.getViewerType() == 2)
		{
			VideoSession session = new VideoSession(sender, null);
			info.applyConfig(app.getCurrent());
			if (session.login(info) < 0)
			{
				// A negative login result is thrown as an exception, which SneakyThrows lets
				// through without a throws clause.
				throw new Exception(session.getLoginError());
			}
		}
	}
}
