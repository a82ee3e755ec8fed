/*
 * Runs the viewer without a real login. It fills AppState with fixed values: a host, a port, a
 * user, a 16-byte id, 256-byte key arrays and a one-entry port table. It then registers itself as
 * the settings listener and starts a ViewerSession through connect. As a listener it only prints
 * showText messages to standard output; the other callbacks do nothing.
 */
package com.main;

import aten.AppState;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingListener;
import aten.Setting.SettingsRegistry;
import aten.Setting.VideoViewController;
import aten.utils.ModeStore;

public class CC2KViewerSimulator implements SettingListener
{

    public CC2KViewerSimulator()
    {
    }


    /**
     * @param args the command line arguments
     */
    @SuppressWarnings("empty-statement")
    public static void main(String[] args) 
	{
		// Fixed connection values so the viewer can be driven without a real login; the setting
		// "simulator.host" points it at another device.
		AppState.port = 9000;
		AppState.host = System.getProperty("simulator.host", "10.0.0.46");
		AppState.username = "administrator";
		AppState.connectionId = new byte[16];
		// The connection id becomes the bytes 1 through 16.
		for(int i=0;i<16;i++)
		{
			AppState.connectionId[i] = (byte)(i+0x01);
		}
		AppState.publicKey = new byte[256];
		AppState.privateKey = new byte[256];
		// The loop stops at 254, so bytes 0 to 254 hold 1 to 255 as signed bytes and byte 255
		// stays zero. Both arrays are already 256 long, so connect does not pad them.
		for(int i=0;i<255;i++)
		{
			AppState.publicKey[i] = (byte)(i+0x01);
			AppState.privateKey[i] = (byte)(i+0x01);
		}
		
		// The same loaded settings object is shared by the registry and the toolbar.
		SettingsRegistry.videoSettings = OSDToolBar.videoSettings = ModeStore.load(false);
		ViewerSession session = new ViewerSession();
		// This must be set before connect runs, because connect calls showText on this listener.
		SettingsRegistry.settingListener = new CC2KViewerSimulator();
		
		// One device is defined. Row 0 is its 8-byte port id (29 followed by -1s), which
		// session.port copies. Row 1 holds the flag byte 3, which buildVideoInfo turns into state
		// 1 and power flag 1.
		AppState.portTable = new byte[1][][];
		AppState.portTable[0] = new byte[2][];
		AppState.portTable[0][0] = new byte[8];
		AppState.portTable[0][1] = new byte[8];
		session.port = new byte[8];
		AppState.portTable[0][0][0] = 29;
		session.port[0] = 29;
		AppState.portTable[0][1][0] = 3;
		for(int i=1;i<8;i++)
		{
			AppState.portTable[0][0][i] = -1;
			session.port[i] = -1;
			AppState.portTable[0][1][i] = 0;
		}
		
		
		session.connect();
    }

	public void setValueWithText(int type, int value, String str) 
	{
		
	}

	public void setText(int type, String str) 
	{
		
	}

	public void showText(int type, String str) 
	{
		// showText is the only callback with visible output; messages go to standard output.
		System.out.println(str);
	}

	public void setNumber(int type, int num) 
	{
		
	}
	
	public void setVideoView(int type,VideoViewController vw)
	{
		
	}
	public void setTextPair(int type,String text1,String text2)
	{
		
	}
	public void showTextPair(int type,String text1,String text2)
	{
		
	}
	public void setIntValue(int type,int value)
	{
		
	}
	public void showIntValue(int type,int value)
	{
		
	}
	public void sendIntCommand(int type,int command)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
