/*
 * A lazily created singleton that receives SettingListener callbacks and turns them into numbered
 * commands on a ClientConnection, or into updates to the OSD toolbar and the port menu. It keeps
 * video view controllers in a map keyed by id. A current id, set by setCurrentDevice, picks which
 * controller error reports and OSD rectangle updates use. setConnection must run before anything
 * that sends; only debugLog returns early when no connection is set. Exceptions raised while
 * sending are passed to logException, which sends the stack trace back over the same connection as
 * command 14.
 */
package aten.CC2000Client;

import aten.AppState;
import aten.BinaryCodec;
import aten.ClientConnection;
import aten.Macro.MacroModFrame;
import aten.OSDToolBar.OSDToolBar;
import aten.OSDToolBar.SoftKeyboardManager;
import aten.Setting.SettingListener;
import aten.Setting.SettingsRegistry;
import aten.Setting.VideoViewController;
import aten.utils.Data.ChangePortUIData;
import aten.utils.Data.DataConversion;
import aten.utils.Data.ErrorMsgData;
import aten.utils.Data.ErrorMsgUIData;
import aten.utils.ModeStore;

import de.welvalor.jta.Viewer;

import java.awt.Rectangle;
import java.io.PipedOutputStream;
import java.util.HashMap;

import javax.swing.JFrame;

public class CC2000ClientHandler implements SettingListener {
	private ClientConnection connection = null;
	/**
	 * Created on the first getInstance call and then reused by every caller, including
	 * TvWallLayoutManager.
	 */
	private static CC2000ClientHandler instance = null;
	
	/**
	 * Filled by setVideoView; a second call with the same id replaces the earlier controller.
	 */
	private HashMap<Integer, VideoViewController> deviceWinHashMap = new HashMap<Integer, VideoViewController>();
	/**
	 * Defaults to 0 and selects which map entry setValueWithText and updateOsdRect read.
	 */
	private int currentId = 0;
	public static Viewer viewer = null;
	/**
	 * name and dipAddress start empty and are cached by setTextPair so refreshOsd can redraw them
	 * at any time.
	 */
	private String name = "";
	private String dipAddress = "";
	
	public static CC2000ClientHandler getInstance() {
		if (instance == null)
			instance = new CC2000ClientHandler();
		return instance;
	}
	
	private CC2000ClientHandler() {
	}
		
	public void setConnection(ClientConnection conn) {
		connection = conn;
	}
	
	public void sendData(int id, int nCommand, byte[] data){
		try {
			connection.sendCommand(id, nCommand, data);
		} catch ( Exception e ) {		
			logException(id, e);
		}
	}	

	@Override
	public void setText(int id, String szText) {
		// szText is not sent: command 3 goes out with no payload, and the video settings are saved
		// only if that send did not throw, because both steps share the try block.
		try {
			connection.sendCommand(id, 3, null);
			ModeStore.save(SettingsRegistry.videoSettings);
		} catch ( Exception e ) {			
			logException(id, e);
		}
	}

	@Override
	public void setValueWithText(int id, int nInt, String szText) {
		// High bit set: show or hide a message instead of reporting an error
		if ( (nInt & 0x8000) != 0 ) {			
			// For example, 0x8001 becomes 1 and shows szText, while 0x8000 becomes 0 and hides the
			// message.
			nInt = nInt & (~0x8000); // Mask it off
			if ( nInt != 0 )
				PortMenuBuilder.showMessage(true, szText);
			else
				PortMenuBuilder.showMessage(false, "");
		}
		else {
			ErrorMsgData msgData = new ErrorMsgData();
			byte[] buf = null;
			String szTitle = "Error " + nInt + ":" + szText;
			
			try  {
				ModeStore.save(SettingsRegistry.videoSettings);
				ErrorMsgUIData uiMsgData = null;
				// If no controller is registered under the current id, or its frame is hidden,
				// uiMsgData stays null and the error is sent without any window state.
				VideoViewController vc = deviceWinHashMap.get(currentId);
				JFrame frame = null;
				if ( vc != null ) {
					frame = vc.getTopFrame();				
					if ( frame != null && frame.isVisible() ) {				
						uiMsgData = new ErrorMsgUIData();
						if ( frame.isUndecorated() ) {
							// An undecorated frame is marked by 0xFFFF in both coordinates, and
							// its size fields are left unset.
							uiMsgData.nFrmX = 0xFFFF;
							uiMsgData.nFrmY = 0xFFFF;		
						}
						else {
							uiMsgData.nFrmX = frame.getX();
							uiMsgData.nFrmY = frame.getY();
							uiMsgData.nFrmW = frame.getWidth();
							uiMsgData.nFrmH = frame.getHeight();
						}
						// The label and OSD windows are optional; while either is null, its fields
						// keep their defaults.
						if ( AppState.labelWindow != null ) {
							uiMsgData.bShowLabel = AppState.labelWindow.isVisible();
							uiMsgData.nLabelX = AppState.labelWindow.getX();
							uiMsgData.nLabelY = AppState.labelWindow.getY();
						}
						if ( AppState.osdWindow != null ) {
							uiMsgData.bShowOSD = AppState.osdWindow.isVisible();
							uiMsgData.nOSDX = AppState.osdWindow.getX();
							uiMsgData.nOSDY = AppState.osdWindow.getY();
						}	
						// Attaches the toolbar, soft keyboard and macro window state to the error
						// so they travel with it.
						ChangePortUIData chgPortUIData = new ChangePortUIData();
						chgPortUIData.toolBar = OSDToolBar.getInstance().getState();
						chgPortUIData.softKbUIData = SoftKeyboardManager.getInstance().getUIData();						
						chgPortUIData.macroUIData = MacroModFrame.getInstance().getUIData();
						uiMsgData.uiData = chgPortUIData;						
					}
				}
				msgData.nCode = nInt;
				msgData.msg = szText;
				msgData.msgUIData = uiMsgData;
				buf = DataConversion.getBytes(msgData);
				// Command 19 carries the serialized ErrorMsgData.
				connection.sendCommand(id, 19, buf);
			} 
			catch ( Exception e ) {		
				logException(id, e);
			}
		}
	}	
	
	@Override
	public void showText(int id, String szText) {		
	}

	@Override
	public void setVideoView(int id, VideoViewController videoView) {
		deviceWinHashMap.put(id, videoView);
	}

	@Override
	public void setTextPair(int id, String szDeviceName, String szSignalName) {
		dipAddress = CC2000ClientShell.getDipAddress();
		name = szSignalName;		
		refreshOsd();
	}

	@Override
	public void showTextPair(int id, String szDeviceName, String szSignalName) {
		// A device name of DONGLEID_CHANGED makes the signal name go to switchByDid with -1
		// instead of to the toolbar.
		if ( szDeviceName.equals("DONGLEID_CHANGED") ) {
			PortMenuBuilder.instance.switchByDid(-1, szSignalName);
			return;
		}
		OSDToolBar.getInstance().setSignalText(szDeviceName, szSignalName);
	}

	@Override
	public void setIntValue(int id, int nInt) {
		OSDToolBar.getInstance().setVirtualMediaState(nInt);
	}

	@Override
	public void showIntValue(int id, int nInt) {
		// Only for model 7, a value of 5 is sent to the toolbar as 0; all other values pass
		// through unchanged.
		if ( AppState.model == 7 ) {
			if ( nInt == 5 )
				nInt = 0;
		}
		OSDToolBar.getInstance().setMouseAdjustState(nInt);
	}
	
	@Override
	public void sendIntCommand(int id, int deviceId){
		PortMenuBuilder.instance.onSwitchRequest(id, deviceId);
	}

	@Override
	public void setNumber(int id, int digit){
		// The digit is ignored; each call only makes the toolbar visible if it is hidden.
		OSDToolBar.getInstance().showIfHidden(true);
	}	
	
//////////////////////////////////////////////////////////////////////////////
//	for update UI status
//////////////////////////////////////////////////////////////////////////////
	public void setCurrentDevice(int id){
		currentId = id;
	}

	public void updateOsdRect(Rectangle rectSafe){
		// Does nothing when no controller is registered under the current id.
		VideoViewController vc = deviceWinHashMap.get(currentId);
		if ( vc != null )
			vc.notifyOSDRect(rectSafe);
	}
	
	public void refreshOsd(){
		String szLeftText = "";
		// The channel name is shown only when osdShowChannel is set; the dip address is passed
		// either way.
		if ( OSDToolBar.getInstance().videoSettings.osdShowChannel )
			szLeftText = name;		
		OSDToolBar.getInstance().setOfflineText(dipAddress, szLeftText);
	}

	
	public VideoViewController getDevice(int nID){
		return deviceWinHashMap.get(nID);
	}

//////////////////////////////////////////////////////////////////////////////
//	for debug 
//////////////////////////////////////////////////////////////////////////////	
	public void debugLog(int id, String szLog){
		if ( connection == null )
			return;
		// The cast requires the connection to be a CC2000ClientShell, or a ClassCastException is
		// thrown here.
		String szLogFinal = "Debug-- ID=" + ((CC2000ClientShell) connection).getId() + 
			                ": " + szLog;
		byte[] buf = new byte[szLogFinal.length() + 2];
		int[] index = new int[1];
		// The write offset starts at 0 and sits in a one-element array, so putString receives it
		// by reference.
		index[0] = 0;		
		BinaryCodec.putString(buf, index, szLogFinal);
		try {			
			// Command 14 carries log text; if this send fails, the trace goes to System.err
			// instead.
			connection.sendCommand(id, 14, buf);
		} catch (Exception e) {			
			e.printStackTrace();
		}						
	}
	
	public void logException(int id, Exception e) {
		int[] nIndex = new int[1];
		StackTraceElement elements[] = e.getStackTrace();
		// The text is the exception, then each stack frame on its own line, and ends with a line
		// of four dashes.
		String szErrLog = "W Trace:\n" + e.toString() + "\n";
		nIndex[0] = 0;	
		if ( elements != null ) {
			for ( int i = 0; i < elements.length; i++ ) {
				szErrLog += elements[i].toString() + "\n";
			}
		}
		szErrLog += "----";
		byte[] buf = new byte[szErrLog.length() + 2];
		BinaryCodec.putString(buf, nIndex, szErrLog);
		try {			
			connection.sendCommand(id, 14, buf);
		} catch (Exception e1) {			
			e1.printStackTrace();
		}						
	}
	
	/**
	 * Replaces System.err with a CommandSender over a new piped stream; any exception is swallowed
	 * and System.err is left as it was.
	 */
	public static void installErrorRedirect() {
		try {
			PipedOutputStream errCommand = new PipedOutputStream();
			CommandSender errSender = new CommandSender(errCommand);
			System.setErr(errSender);
		} catch ( Exception e ) {
			
		}
	}	
}
