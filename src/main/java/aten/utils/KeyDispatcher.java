/*
 * Global key hook that watches key presses only. The up arrow shows device 0's top-frame bounds as
 * text. Other keys drive capture mode and the toolbar from the ViewerIniData.uiData flags, sending
 * commands through the first frame of PortMenuBuilder's transport. It always returns false, so
 * every key event still reaches its usual target.
 */
package aten.utils;

import aten.ClientPort;
import aten.CC2000Client.CC2000ClientHandler;
import aten.CC2000Client.PortMenuBuilder;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingsRegistry;
import aten.utils.Data.ChangePortUIData;
import aten.utils.Data.ViewerIniData;

import java.awt.KeyEventDispatcher;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class KeyDispatcher implements KeyEventDispatcher {

	public boolean dispatchKeyEvent(KeyEvent e) {
		if(e.getID() == KeyEvent.KEY_PRESSED){  //键按下时
			int keycode = e.getKeyCode();
			
			//测试代码,显示top frame的X,y,width,height
			if (keycode == KeyEvent.VK_UP && CC2000ClientHandler.getInstance().getDevice(0) != null) {
				Rectangle bounds = CC2000ClientHandler.getInstance().getDevice(0).
					getTopFrame().getBounds();
				SettingsRegistry.settingListener.showText(0, 
						"X="+bounds.x+", y="+bounds.y+",w="+bounds.width+
					", h="+bounds.height);
			}
			
			/**检查模式切换键*/
			if (ViewerIniData.uiData != null) {
				
				// Only when bit 0x01 is set: Esc or Space shows the toolbar. Otherwise P enters
				// capture mode while bit 0x02 is clear, and any other key returns to normal mode
				// while it is set.
				if ((ViewerIniData.uiData.nFlags & 0x01) !=0) {
					if (keycode == KeyEvent.VK_ESCAPE || keycode == KeyEvent.VK_SPACE) {
						showToolbar();
					} else {
						if ((ViewerIniData.uiData.nFlags & 0x02) == 0) {//非抓屏模式
							
							if(keycode == KeyEvent.VK_P){
								setModeFlag(true);
							}
						} else {
							//切换到正常模式
							setModeFlag(false);
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets or clears bit 0x02 and sends command 26 on entering capture mode or 27 on leaving it;
	 * send failures are only printed.
	 */
	private void setModeFlag(boolean isCapture) {
		ChangePortUIData data = ViewerIniData.uiData;
		if (data == null) {
			return;
		}
		
		int protocol = 27;
		
		if (isCapture) {
			protocol = 26;
			data.nFlags |= 0x02;
		} else {
			data.nFlags &= (~0x02);
		}
		
		PortMenuBuilder.instance.refreshTitle();
		ClientPort p = (ClientPort) PortMenuBuilder.instance.transport.getFrames().elementAt(0);
		try {
			PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
					protocol, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void showToolbar() {
		OSDToolBar.getInstance().setAutoScanState(true);
		ClientPort p = (ClientPort) PortMenuBuilder.instance.transport.getFrames().elementAt(0);
		try {
			PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
					10, null);
		} catch (Exception ex) {
			 ex.printStackTrace();
	     }
	}
}
