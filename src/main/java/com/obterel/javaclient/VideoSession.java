/*
 * Ties a ProductInterface connection to the viewer window. It builds the scaler and scaled screen
 * and may load a native key hook. At login it creates the ViewerFrame and registers itself as the
 * connection's ProductListener, so server callbacks update the window, toolbar, OSD and audio.
 * login must come before startVideo and the callbacks, since it creates viewer and several
 * callbacks use viewer unchecked. Closing the window goes through hideRemoteView.
 */
package com.obterel.javaclient;

import com.obterel.javaclient.jni.JniInterfaceClass;

import aten.Setting.SettingsRegistry;

import java.awt.image.BufferedImage;

import javax.swing.JDialog;

public class VideoSession implements ProductListener
{
    
    ProductInterface serverConnection;
    ViewerFrame      viewer;
    /**
     * The dialog shown in the viewer's place when the remote view is hidden; when it is null,
     * hideRemoteView disconnects and closes instead.
     */
    BaseDialog      hostCallback = null;
    ViewportScaler   scaler;
    ScaledScreen     renderer;
    /**
     * Null when the native library failed to load or its check result had bit 0x0080 set.
     */
    JniInterfaceClass        keyHook = null;
    /**
     * The last nonzero video size, used when a mode change reports zero width or height.
     */
    VideoMode lastVideoMode = new VideoMode();
    
    /**
     * Feature flags cached from onFeatureChanged so login can set the viewer's LEDs from them.
     */
    boolean cursorHidden;
    boolean audioMuted;
    boolean keyboardLocked;
    boolean mouseLocked;
    boolean videoLocked;
    
    /**
     * The scaler and the screen share the client's file store. Before keeping the key hook it
     * waits 500 ms and calls setKeyHook(false); a result with bit 0x0080 set drops the hook and
     * closes the native library.
     */
    public VideoSession(ProductInterface connection, BaseDialog host) {
        boolean libLoaded = JniInterfaceClass.initLibrary(SystemUtils.getJarPathOfClass(getClass()));
        serverConnection = connection;
        hostCallback = host;
        
        scaler = new ViewportScaler();
        scaler.initialize(ClientContext.getInstance().getFileStore());

        renderer = new ScaledScreen();
        renderer.init(scaler, ClientContext.getInstance().getFileStore());

       
        if (libLoaded == true) {
            
            keyHook = new JniInterfaceClass();
            SystemUtils.sleepMillis(500);
            int selfTestResult = keyHook.setKeyHook(false);
            if ((selfTestResult & 0x0080) != 0x0000) {
            	keyHook = null;
            	JniInterfaceClass.closeLibrary();
                selfTestResult = 0;
                ClientContext.getInstance().getSession().logDebug("KeyHook Disabled");
            }
            else {
                ClientContext.getInstance().getSession().logDebug("KeyHook Enabled");
            }
        }
        else {
            keyHook = null;
            ClientContext.getInstance().getSession().logDebug("KeyHook Disabled");
        }
    }
    
    /**
     * Needs a registered settings listener. Logs out, flips the renderer, stops and releases
     * audio, then saves the file store.
     */
    public void disconnect() {
        SettingsRegistry.settingListener.showText(0, "disconnectcmd.");
        serverConnection.logoutServer();
        renderer.flip();
       
        if ((viewer != null) && (viewer.audioPlayer != null)) {
            viewer.audioPlayer.stopPlayback();
            viewer.audioPlayer = null;
        }
        ClientContext.getInstance().getFileStore().save();
        System.gc();
        System.runFinalization();
    }
    
    /**
     * Logs out through disconnect before closing the connection.
     */
    public void close() {
        SettingsRegistry.settingListener.showText(0, "close.");
        disconnect();
        if (serverConnection != null) {
            serverConnection.close();
        }   
    }
    
    public void startVideo() {
        serverConnection.startVideo(null);
        // The remote view takes the login window's place (hideRemoteView swaps them back). It is
        // shown first, so the scroll pane is laid out before the video setting sizes the view.
        viewer.setVisible(true);
        if (hostCallback != null) hostCallback.setVisible(false);
        viewer.applyVideoSetting();
    }

    /**
     * createUI can return null, and then no dialog is shown; the about and main variants work the
     * same way with other codes.
     */
    public void openSetupDialog() {
        JDialog setupDialog = serverConnection.createUI(2, hostCallback);
        if (setupDialog != null) setupDialog.setVisible(true);
    }

    public void openAboutDialog() {
        JDialog aboutDialog = serverConnection.createUI(3, hostCallback);
        if (aboutDialog != null) aboutDialog.setVisible(true);
    }

    public void openMainDialog() {
        JDialog mainDialog = serverConnection.createUI(1, hostCallback);
        if (mainDialog != null) mainDialog.setVisible(true);
    }

    /**
     * Returns 0 on success. It returns -2 when the login error text is longer than 20 characters,
     * also showing it through the settings listener, and -1 otherwise. The viewer is created first
     * because the connection takes it as parent frame. The listener is registered before
     * loginServer so that feature callbacks arriving during login are kept.
     */
    public int login(LoginInfo info) {
        createViewer(info);
        serverConnection.setProductListener(this);
        serverConnection.setParentFrame(viewer);

        if (serverConnection.loginServer(info) == false) {
            if ((serverConnection != null) && (serverConnection.getLastError().length() > 20)) {
                SettingsRegistry.settingListener.setValueWithText(0, 0, serverConnection.getLastError()); //display error here
                return -2;
            }
            return -1;
        }
        else {
            viewer.getToolbar().setIpText(info.getConnection().getProductName());

            VideoMode lastSize = serverConnection.getVideoMode();
            scaler.setModelSize(lastSize.width, lastSize.height);

            scaler.setScreen(renderer);

            showVideoMode(lastSize);
            // Uses flags that onFeatureChanged may have cached before the viewer was initialized.
            viewer.setKeyLeds(cursorHidden, audioMuted, keyboardLocked, mouseLocked, videoLocked);

            // Status 2 starts video at once; otherwise startVideo must be called later.
            if (info.getStatus() == 2) {
                startVideo();
            }
            return 0;
        }
    }
    
    /**
     * Uses the same 20-character threshold as login: a 7-character error such as Timeout gives
     * Login failed.
     */
    public String getLoginError() {
        if (serverConnection.getLastError().length() > 20) {
            return serverConnection.getLastError(); 
        }
        else
            return "Login failed.";
    }


    /**
     * For example, 1280x1024 at depth 32 shows 1280x1024@32, and any zero field shows No Signal.
     */
    void showVideoMode(VideoMode mode) {

        if ((mode.width != 0) && (mode.height != 0) && (mode.depth != 0)) {        
            viewer.getToolbar().setMode(String.format("%dx%d@%d",mode.width, mode.height, mode.depth));
        }
        else {
            viewer.getToolbar().setMode("No Signal");
        }
    }
    
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Closes VM command forwarding, hides the remote view, shuts the viewer down and releases the
     * native library, then ends the process with status 0.
     */
    public void onDisconnect(int channel) {
            if (VmCommandManager.getInstance().isConnected() == true) {
                VmCommandManager.getInstance().close();
            }
        SettingsRegistry.settingListener.showText(0, "onClose.");
        hideRemoteView();
        viewer.shutdown();

        JniInterfaceClass.closeLibrary();
        System.exit(0);
        viewer = null;

        if (hostCallback != null) {
        	hostCallback.release();
        }
    }


    /**
     * Ignored while a TV wall is active. An 80x24 mode is treated as text cells and converted to
     * pixels with the OSD's text metrics. Example: after 1920x1080, a 0x0 event keeps the scaler
     * at 1920x1080, skips the window resize and shows No Signal; with no earlier size it falls
     * back to 800x600.
     */
    public void onVideoModeChanged(int channel, VideoMode mode) {
        if (viewer.isTvWallActive() == true) {
            return;
        }

        int rotWidth = mode.width;
        int rotHeight = mode.height;

        if ((mode.width == 80) && (mode.height == 24)) {

            rotWidth = OsdManager.getInstance().getTextMetrics().toPixelWidth(rotWidth);
            rotHeight = OsdManager.getInstance().getTextMetrics().toPixelHeight(rotHeight);

            OsdManager.getInstance().enterTextMode();
        }
        else {
            OsdManager.getInstance().leaveTextMode();
        }

        if ((rotWidth == 0) || (rotHeight == 0)) {
            rotWidth = lastVideoMode.width;
            rotHeight = lastVideoMode.height;
        }
        else {
            lastVideoMode.width = rotWidth; 
            lastVideoMode.height = rotHeight;
            lastVideoMode.depth = mode.depth;
        }
        
        // Fall back to 800x600 when no size is known yet.
        if (rotWidth == 0)  {
        	rotWidth = 800;
        }
        if (rotHeight == 0) {
        	rotHeight = 600;
        }
        
        scaler.setModelSize(rotWidth, rotHeight);

        if (viewer != null) {
            // Images are reset on every accepted change, even when the size has not changed.
            renderer.resetImages();

            if (mode.width > 0) {
                viewer.resizeWindowToFit();
            }
        }
        showVideoMode(mode);
    }

    
    public void onFeatureChanged(int channel, boolean CursorHidden, boolean AudioMuted, boolean KeyboardLocked, boolean MouseLocked, boolean VideoLocked) {
        cursorHidden = CursorHidden;
        audioMuted = AudioMuted;
        keyboardLocked = KeyboardLocked;	// indicates whether target keyboard is locked
        mouseLocked = MouseLocked;		// indicates whether target mouse is locked
        videoLocked = VideoLocked; 		// indicates whether target video is locked

        // The flags are stored either way, but the viewer shows them only once it is initialized.
        if ((viewer != null)&&(viewer.isInitialized())) {
            viewer.setKeyLeds(CursorHidden, AudioMuted, KeyboardLocked, MouseLocked, VideoLocked);
        }
        
    }
    
    public void onMessageBoardEvent(int channel, InputEvent event) {
        viewer.onMessageEvent(event);
    }
    /**
     * infoType selects the action, and types not listed are ignored.
     */
    public void onChannelInfo(int channel, int infoType, ChannelInfo info) {

        switch (infoType) {
            case 1:
                if (viewer != null) {
                    viewer.setDisplayInfo(info.config);
                }
                break;
            case 2:
                if (viewer != null) {
                    viewer.getToolbar().setUserCountText("");
                }
                break;
            // Type 3 loads macro packets first; types 3 and 10 both refresh the macro dialog if
            // one exists.
            case 3:
            case 10:
                if (infoType == 3) {
                    MacroManager.getInstance().loadPackets(info.data, info.offset, info.length);
                }            
                if ((viewer != null)&&(viewer.getMacroDialog()!= null))
                    viewer.getMacroDialog().refresh();
                break;
            case 4:
                if (viewer != null) {
                    viewer.getToolbar().setIpText("" + info.value);
                }
                break;
            case 5:
                if (viewer.audioPlayer != null) {
                    viewer.audioPlayer.writeSamples(info.data, info.offset, info.length);
                }
                break;
            case 6:
                // Example: value 4 with subValue 2 gives C2/4, value 1 with subValue 2 gives C2,
                // and subValue -1 leaves just the value.
                String portText = ""+info.value;
                if (info.subValue != -1) {
                    portText = "C"+info.subValue;
                     if (info.value > 1)
                         portText = portText + "/"+info.value;
                }

                SettingsRegistry.settingListener.setTextPair(0, viewer.getSession().getSessionId(), portText);
                viewer.getToolbar().setUserCountText(portText);
                break;
            case 9:
                viewer.getToolbar().setUserCountText("" + info.value);
                break;
            case 11:
                if (SettingsRegistry.settingListener != null)
                    SettingsRegistry.settingListener.sendIntCommand(-1, info.value);
                break;
            case 13:
                if (viewer != null) {
                    viewer.getToolbar().setMode("" + info.value);
                }
                break;
            default:
                break;
        }
    }
    
    public void onVideoRectChanged(int channel, int x, int y, int width, int height, boolean didChange) {
        viewer.dispatchKeyEvent(x, y, width, height, didChange);
    }
    
    public BufferedImage getChannelImage(int channel) {
        return viewer.getCurrentImage();
    }
    
    public void onChannelSelected(int channel) {
        viewer.closeSyncDialog();
    }

    /**
     * Returns null when no VM command connection is open.
     */
    public DongleMessage handleVMCommand(int channel, int vmCmd, DongleMessage vmCmdData) {
         VmCommandManager vmCmdMngr = VmCommandManager.getInstance();
         if (vmCmdMngr.isConnected()) {
             return vmCmdMngr.dispatch(vmCmd, vmCmdData);
         }

        return null;
    }
    public void onTVWallEvent(int channel, TVWallEvent event) {
        viewer.onTvWallEvent(event);
    }
    
    /**
     * Sends TV wall event type 105 while the OSD is showing, and stops video only outside TV wall
     * mode. Then it either swaps back to the host dialog or, with no dialog, disconnects and
     * closes the session.
     */
    final void hideRemoteView() {
        if ((viewer.isTvWallActive() == true) && (viewer.isOsdVisible() == true)) {
            TVWallEvent event = new TVWallEvent();
            event.type = 105;
            serverConnection.dealTVWallEvent(event);          
        }
        
        if (viewer.isTvWallActive() == false) {
            serverConnection.stopVideo();    
        }
        
        if (hostCallback != null) {	
            viewer.setVisible(false);
            hostCallback.setVisible(true);
        }
        else {
            SettingsRegistry.settingListener.showText(0, "dealHideRemoteView.");
            disconnect();
            close();

        }
	}    

	/**
	 * Builds the viewer only once, so later logins reuse it with its first LoginInfo. The renderer
	 * draws on the video canvas, the OSD draws into the renderer's back image, and window events
	 * go to ViewerWindowListener.
	 */
	private void createViewer(LoginInfo loginInfo) {
        if (viewer == null) {
            viewer = new ViewerFrame();
           
            viewer.initialize(loginInfo, scaler, renderer, serverConnection, keyHook);

            OsdManager.getInstance().attach(viewer, loginInfo.getConnection().getFeatureValue(2006));

            renderer.setComponent(viewer.getVideoCanvas());
            OsdManager.getInstance().setImage(renderer.getBackImage());

            viewer.addWindowListener(new ViewerWindowListener(this));
        }
    }
    
}
