/*
 * Bridges a ClientConnection listener and the singleton ViewerFrame's device client as a
 * ClientPort. connect registers this session with ViewerFrame, turns AppState into login arguments
 * for Main.main, then sends video info, a port packet and server settings; with a listener set, it
 * also shows the port and sets the window title. openPort and capturePort copy a 16-byte id and an
 * 8-byte port into connId and port; capturePort then hands the work to a FrameCaptureTask thread.
 * Device messages go as VmMessage objects through dealCustomizeCommand, using code 10 for video
 * info, 11 for port packets, 13 for mode and 14 for status.
 */
package com.main;

import aten.AppState;
import aten.BinaryCodec;
import aten.ClientConnection;
import aten.ClientPort;
import aten.CC2000Client.CC2000ClientHandler;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingsRegistry;
import aten.utils.Data.DataConversion;
import aten.utils.ModeStore;
import aten.utils.Slot;

import com.obterel.javaclient.BladeServer;
import com.obterel.javaclient.Base64;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.ViewerFrame;
import com.obterel.javaclient.VmMessage;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ViewerSession implements ClientPort
{
	ClientConnection listener;
	/**
	 * The mode stays -1 until setMode runs, and it is passed to every listener command.
	 */
	private int mode = -1;
	public byte[] connId = null;
	public byte[] port = null;
    /**
     * One capture thread is tracked at a time; a new capture interrupts an older one that is still
     * running.
     */
    private Thread worker = null;
	/**
	 * This holds the last mode sent to the device, so sendPacket sends a mode message only when
	 * the flag changes.
	 */
	private boolean secure = false;


	public ViewerSession()
	{
	}

	@Override
	public int update(Object object)
	{
		return 0;
	}

	@Override
	public int start()
	{
		return 0;
	}

	@Override
	public int stop()
	{
		return 0;
	}

	@Override
	public int setMode(int mode)
	{
		this.mode = mode;
		return 0;
	}

	@Override
	public int getMode()
	{
		return mode;
	}

	@Override
	public int setServerName(String server)
	{
		return 0;
	}

	@Override
	public int setServerPort(String port)
	{
		return 0;
	}

	@Override
	public int openPort(byte[] aid, byte[] aport, byte[] info, String server, String serverPort)
	{
		// The buffers are allocated once and then reused, so later calls overwrite them in place.
		if (connId == null)
		{
			connId = new byte[16];
		}
		if (port == null)
		{
			port = new byte[8];
		}
		
		// aid needs at least 16 bytes and aport at least 8, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(aid, 0, connId, 0, 16);
		System.arraycopy(aport, 0, port, 0, 8);

		CC2000ClientHandler.getInstance().showText(0, "change port" + port);
		OSDToolBar.getInstance().detectModel(port);
		sendPacket(port, false);
		setServer(server, serverPort);
		notifyOpen(true,info);
		try {
			// Command 8 carries the id followed by the 4-byte window location. A failure is only
			// printed, and 0 is still returned.
			listener.sendCommand(mode, 8, BinaryCodec.concat(aid, getLocationBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	@Override
	public int readPort(byte[] aid, byte[] aport)
	{
		// This returns -1 until both buffers exist. The caller's arrays must hold 16 and 8 bytes.
		if ((port == null) || (connId == null))
		{
			return -1;
		}

		System.arraycopy(connId, 0, aid, 0, 16);
		System.arraycopy(port, 0, aport, 0, 8);
		return 0;
	}

	@Override
	public int refresh()
	{
		return 0;
	}

	@Override
	public int notifyOpen(boolean open,byte[] info)
	{
		return listener.applyState(ViewerFrame.instance, 3, open,info);
	}

	@Override
	public int release()
	{
		return 0;
	}

	@Override
	public int reset()
	{
		// ViewerFrame.viewerSession is null while shutdown runs and points back to this session
		// afterwards.
		ViewerFrame.viewerSession = null;
		ViewerFrame.instance.shutdown();
		ViewerFrame.viewerSession = this;
		return 0;
	}

	@Override
	public int setListener(ClientConnection listener)
	{
		this.listener = listener;
		return 0;
	}

	@Override
	public int capturePort(byte[] aid, byte[] aport, int frw, int frh)
	{
		if (connId == null)
		{
			connId = new byte[16];
		}
		if (port == null)
		{
			port = new byte[8];
		}

		System.arraycopy(aid, 0, connId, 0, 16);
		System.arraycopy(aport, 0, port, 0, 8);

		ViewerFrame.instance.setVisible(false);

		final int frameWidth = frw;
		final int frameHeight = frh;
		final Slot slot = new Slot();

		// The 16-byte id travels in the slot along with the image the task fills in.
		System.arraycopy(aid, 0, slot.bytes, 0, 16);
		// The old thread is only interrupted, not joined, so both threads can run briefly at the
		// same time.
		if (worker != null && worker.isAlive()) {
			worker.interrupt();
		}
		worker = new Thread(new FrameCaptureTask(this, slot, frameWidth,
				frameHeight));

		worker.start();
		return 0;
	}

	@Override
	public byte[] getLocationBytes()
	{
		// x is written at offset 0 and y at offset 2 of a 4-byte array.
		Point point = ViewerFrame.getWindowLocation();
		byte[] location = new byte[4];
		SystemUtils.writeBigEndianShort(location, 0, point.x);
		SystemUtils.writeBigEndianShort(location, 2, point.y);
		return location;
	}

	public int connect()
    {
		OSDToolBar.getInstance().detectModel(port);
        ViewerFrame.sessionActive = true;
		ViewerFrame.viewerSession = this;
		ViewerFrame.autoReconnect = false;
        if (AppState.clientType == 9)
            ViewerFrame.autoReconnect = true;

		// Four arguments are built, or six when both key arrays exist.
		int params = 4;
		if (AppState.privateKey != null && AppState.publicKey != null)
		{
			params = 6;
		}
		String[] args = new String[params];
		// The raw id bytes become a String in the platform default charset.
		args[0] = "ConnID=" + new String(AppState.connectionId);
		args[1] = "ServPt=" + AppState.port;
		args[2] = "Username=" + AppState.username;
		args[3] = "Host=" + AppState.host;
		//len=256
		if(AppState.privateKey!=null && AppState.privateKey.length<256)
		{
			byte[] secondKeyPair = new byte[256];
			System.arraycopy(AppState.privateKey, 0, secondKeyPair, 0, AppState.privateKey.length);
			for(int i=AppState.privateKey.length;i<256;i++)
			{
				secondKeyPair[i] = 0x00;
			}
			AppState.privateKey = secondKeyPair;
		}
		if(AppState.publicKey!=null && AppState.publicKey.length<256)
		{
			byte[] secondKeyPair = new byte[256];
			System.arraycopy(AppState.publicKey, 0, secondKeyPair, 0, AppState.publicKey.length);
			for(int i=AppState.publicKey.length;i<256;i++)
			{
				secondKeyPair[i] = 0x00;
			}
			AppState.publicKey = secondKeyPair;
		}
		
		if(AppState.privateKey!=null && AppState.publicKey!=null)
		{
			args[4] = "PublicKey=" + Base64.encodeToString(AppState.publicKey);
			args[5] = "PrivateKey=" + Base64.encodeToString(AppState.privateKey);
		}
		SettingsRegistry.settingListener.showText(0,"Before main");
		// Main.main runs synchronously, so the messages below go out only after it returns.
		Main.main(args);
        sendVideoInfo();
		// If port is still null, sendPacket sends a packet with no data bytes.
		sendPacket(port, false);
		setServer(AppState.bladeServers, AppState.bladePort);
		if (listener != null)
		{
            SettingsRegistry.settingListener.setVideoView(0, ViewerFrame.instance);
			listener.showPort(connId);
			listener.initialize(mode);
			if(ViewerFrame.instance.getJniInterface()!=null)
			{
				ViewerFrame.instance.getJniInterface().setCatchSystemKey(false);
			}
			// The session hex string supplies the id whose label becomes the window title.
			byte[] sessionId = DataConversion.convertHexString2Bytes(AppState.sessionHex);
			String title = listener.getPortLabel(sessionId);
			ViewerFrame.instance.setTitle(title);
		}
		return 1;
    }

	public void disconnect() {
		try {
			// The video settings are saved first, and then the listener receives command 3.
			ModeStore.save(SettingsRegistry.videoSettings);
			if (listener != null) {
				listener.sendCommand(mode, 3, null);
			}
		}
		catch (Exception ex) {
			Logger.getLogger(ViewerSession.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	@Override
	public int handleAction(Object object)
	{
		ActionEvent event = null;
		// Objects other than ActionEvent are ignored, and 0 is returned.
		if (object instanceof ActionEvent)
		{
			event = (ActionEvent)object;
		}
		if (event != null)
		{
			ViewerFrame.instance.getToolbar().handleAction(event);
		}
		return 0;
	}

	public int sendPacket(byte[] data, boolean bsecure)
	{
		// A mode message goes out only when the flag changes. The first secure call sends mode 1,
		// and a second secure call sends none.
		if (bsecure != secure) {
			int mode = 0;
			if (bsecure)
				mode = 1;
			secure = bsecure;
			sendMode(mode);
		}
		int dataLength = 0;
		int commandRequest = 0x000d;
		if (data != null)
		{
			dataLength = data.length;
		}
		// The buffer leaves 64 spare bytes, but the secure trailer uses only 7 of them.
		int length = 4 + dataLength + 64;
		byte[] SecPacket = new byte[length];

		// The header holds the length (data + 2) as a low byte, then a high byte masked to 3 bits,
		// then command 0x000d big-endian. An 8-byte port gives 0A 00 00 0D.
		SecPacket[0] = (byte)((dataLength + 2) & 0xff);
		SecPacket[1] = (byte)(((dataLength + 2) >> 8) & 0x07);
		SecPacket[2] = (byte)((commandRequest >> 8) & 0xff);
		SecPacket[3] = (byte)(commandRequest & 0xff);

		if (dataLength > 0)
		{
			System.arraycopy(data, 0, SecPacket, 4, dataLength);
		}

		int i = 4 + dataLength;

		// The secure trailer adds 7 bytes and the length is recomputed as i - 2. With 8 data
		// bytes, i is 19 and the length is 17.
		if (bsecure)
		{
			SecPacket[i++] = 'E';
			SecPacket[i++] = 'T';
			SecPacket[i++] = 0x01;
			SecPacket[i++] = 0x0b;
			SecPacket[i++] = 0x02;
			SecPacket[i++] = 0x00;
			SecPacket[i++] = 0x00;

			SecPacket[0] = (byte)((i - 2) & 0xff);
			SecPacket[1] = (byte)(((i - 2) >> 8) & 0x07);
		}

		VmMessage msg = new VmMessage();
		msg.data = SecPacket;
		// Only the first i bytes count, not the whole buffer.
		msg.length = i;
		msg.offset = 0;

		ViewerFrame.instance.getDeviceClient().dealCustomizeCommand(11, msg);

		// The title defaults to the first prefix, or to an empty string. In non-secure mode with a
		// listener set, the listener's label for connId is used instead.
		String title = "";
		if (AppState.titlePrefixes != null)
		{
			title = AppState.titlePrefixes[0];
		}
		if (!bsecure && listener != null)
		{
			// When not secure and a listener is set, the title comes from the listener.
			title = listener.getPortLabel(connId);
		}
		ViewerFrame.instance.setTitle(title);

		return 0;
	}

	void setServer(final String servers,final String serverport)
	{
        // With both values set, the sequence and a decimal port are applied; a non-numeric port
        // throws NumberFormatException. Otherwise the sequence is cleared.
        if(servers!=null && serverport!=null)
        {
			BladeServer.getInstance().setSequence(servers);
			BladeServer.getInstance().changePort(Integer.parseInt(serverport, 10));

        }
        else
        {
			BladeServer.getInstance().setSequence(null);
        }
	}
    
    // one 12-byte record per port after the count byte
    private byte[] buildVideoInfo() 
    {
        // Each record holds the 8-byte port id, then state 1 if bit 0 is set or 2 if not. Next
        // comes a power flag: 0 if bit 1 is clear, 1 if bit 1 is set, and 2 if bits 1 and 2 are
        // both set. Two zero bytes end the record. Flag 3 gives 01 01.
        int devices = AppState.portTable.length;
        byte[] data = new byte[1+12*devices];
        data[0] = (byte)devices;
        for(int i=0;i<devices;i++)
        {
            System.arraycopy(AppState.portTable[i][0], 0,data,1+i*12,8);
            data[1+i*12+8] = (byte)(AppState.portTable[i][1][0]&0x01);
            if(data[1+i*12+8]==0) data[1+i*12+8]=0x02;
            
            int powerFlag = ((AppState.portTable[i][1][0]>>1)&0x01);
            if(powerFlag!=0)
            {
                if(((AppState.portTable[i][1][0]>>2)&0x01)!=0)
                {
                    powerFlag=2;
                }
            }
            data[1+i*12+9] = (byte)powerFlag;
            data[1+i*12+10] = (byte)0x00;
            data[1+i*12+11] = (byte)0x00;
        }
        return data;
    }

    public void sendVideoInfo() 
    {
        byte[] serverData = buildVideoInfo();
        byte[] clientData = new byte[1024];
        // The header follows sendPacket's layout with command 12. The 1024-byte buffer holds at
        // most 1020 data bytes, which is 84 ports.
        int size = 2 + serverData.length;
        clientData[0] = (byte) (size & 0xff);
        clientData[1] = (byte) ((size >> 8) & 0x07);
        clientData[2] = (byte) ((12 >> 8) & 0xff);
        clientData[3] = (byte) (12 & 0xff);
        
        System.arraycopy(serverData, 0, clientData, 0 + 4, serverData.length);

        VmMessage msg = new VmMessage();
        msg.data = clientData;
        // The message length covers the 4 header bytes and the data.
        msg.length = size + 2;
        msg.offset = 0;         
        ViewerFrame.instance.getDeviceClient().dealCustomizeCommand(10, msg);            
    }
	
	
	private void sendMode(int mode)
	{		

		// The mode travels in the command field under code 13.
		VmMessage msg = new VmMessage();
		msg.command = mode;
		ViewerFrame.instance.getDeviceClient().dealCustomizeCommand(13, msg);
	}	
	
	
    final int fitFontSize(Graphics2D g, String text,
			int maxWidth) {
		int width;
		// Font sizes are tried from 15 down to 1, and the first width below maxWidth is returned
		// with that font left set on g. If none fits, size 1 stays set and its width is returned.
		int fontSize = 15;
		width = 100;
		while (fontSize > 0) {
			g.setFont(new Font("Default", Font.PLAIN, fontSize));
			FontMetrics fm = g.getFontMetrics();
			width = fm.stringWidth(text);
			if (width < maxWidth)
				return width;
			fontSize--;
		}
		return width;
	}

	private int queryStatus()
	{
		VmMessage msg = new VmMessage();
		return ViewerFrame.instance.getDeviceClient().dealCustomizeCommand(14, msg);
	}

	// polls the device status every 10 ms for up to 5 seconds
	int waitForResult(String[] error) throws InterruptedException
	{
		long report_time = 0;

		int ret = queryStatus();
		long stamp = System.currentTimeMillis();
		do
		{
			Thread.sleep(10);
			report_time++;

			ret = queryStatus();
			// Status 1 or 2 ends the wait. Status 4 also ends it and stores the device's last
			// error in error[0]. Any other value keeps polling, and on timeout the last status is
			// returned.
			if (ret == 1 || ret == 2)
			{
				break;
			}

			if (ret == 4)
			{
				error[0] = ViewerFrame.instance.getDeviceClient().getLastError();
				break;
			}

			long current = System.currentTimeMillis();
			long diff = 0;
			// If the clock moves backwards, diff becomes Long.MAX_VALUE - stamp + current, which
			// is far above 5000, so the wait ends at once.
			if (current >= stamp)
			{
				diff = current - stamp;
			}
			else
			{
				diff = Long.MAX_VALUE - stamp;
				diff += current;
			}

			if (diff >= 5000)
			{
				break;
			}
		} while (true);
		return ret;
	}	
}
