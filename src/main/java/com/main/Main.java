/*
 * Starts the client. It initializes the platform and ClientContext, reads the arguments into the
 * latest LoginInfo, and registers the opened product sender as the store's handler. Login status 1
 * shows a login dialog chosen by the connection kind: kind 1 or 2 picks a dialog, and any other
 * kind shows a message and exits. Status 2 logs in directly through a VideoSession and throws the
 * login error on a negative result. ViewerSession.connect calls this with generated key=value
 * arguments.
 */
package com.main;

import aten.Setting.SettingsRegistry;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.BaseDialog;
import com.obterel.javaclient.ProductInterface;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.ServerLoginFrame;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.VideoSession;
import com.obterel.javaclient.ViewerWindowV2;

import lombok.SneakyThrows;

public class Main
{
	/**
	 * This lets the checked Exception thrown on a failed login leave main without a throws clause.
	 */
	@SneakyThrows
	public static void main(String[] args) 
	{
		SystemUtils.initPlatform();
		ClientContext.initialize();
		// ClientContext.initialize must come first; the listener is used right after it.
		SettingsRegistry.settingListener.showText(0,"in main function.");
		
		ClientContext app = ClientContext.getInstance();

		LoginInfo info = app.getLatest();
		// The arguments are key=value strings, such as the ConnID, ServPt, Username and Host
		// entries built by ViewerSession.connect.
		info.parseArgs(args);

		ProductInterface sender = app.getCurrent().openProduct();
		app.getStore().setHandler(sender);

		if (info.getStatus() == 1)
		{
			int version = app.getCurrent().getKind();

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
				// Any kind other than 1 or 2 ends the process with exit code 0 after the message.
				SystemUtils.showMessage(null, "Unsupported Server Dialog Version", "Message", -1);
				System.exit(0);
			}
		}
		else if (info.getStatus() == 2)
		{
			VideoSession session = new VideoSession(sender, null);
			info.setConnection(app.getCurrent());
			if (session.login(info) < 0)
			{
				throw new Exception(session.getLoginError());
			}
		}
	}
}
