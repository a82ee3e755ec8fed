package com.obterel.javaclient;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Defines the interface for a product to support.
 */
public interface ProductInterface
{
    /**
     * ProductProfile.openProduct creates implementations through a public no-argument constructor
     * and then calls init with ids counted up from 0, so this negative value is never one of those
     * ids.
     */
    public static final int INVALID_ID = -1000;

    /**
     * Initializes the product interface.
     * 
     * @param instanceId
     *            Specifies the instance id.
     */
    void init(int instanceId);

    /**
     * Closes the product interface.
     */
    void close();

    String getLastError();

    /**
     * Retrieves ServerListInterface object
     * 
     * @return ServerListInterface object
     */
    ServerListInterface getServerListInterface();

    /**
     * Sets the product listener used to interact with the client front end.
     * 
     * @param productListener
     *            Specifies the product listener implementation.
     */
    void setProductListener(ProductListener productListener);

    /**
     * Sets the parent window of the viewer
     * @param parent
     *            Specifies the parent window
     */
    void setParentFrame(JFrame parent);

    /**
     * Login to the server.
     * 
     * @param loginInfo
     *            Specifies the login information.
     * @return True if login succeeds. Otherwise false.
     */
    boolean loginServer(LoginInfo loginInfo);

    /**
     * Log out from the server.
     */
    void logoutServer();

    boolean hasAccess(int channel);

    boolean supportFeature(int feature);

    /**
     * Creates the controller console. After login to a server, invocating
     * this method will create different kind of console. 
	 *
	 * @param type
	 *            Specifies the type of console dialog to create
	 *
     * @param frame
     *            Specifies the parent frame of the Console.
	 *
     * @return Returns the created console.
     */
    JDialog createUI(int type, JFrame frame);
	
    /**
     * Returns VideoMode
     * 
     * @return VideoMode
     */
    VideoMode getVideoMode();

    /**
     * Determines whether the mouse synchronization is done automatically.
     * 
     * @return True if doing auto sync. Otherwise false.
     */
    boolean doAutoSync();

    /**
     * A video command of the video settings: 0 auto-sync, the screen position 1 down, 2 right,
     * 3 left, 4 up, and 6 when the settings are cancelled.
     */
    void sendVideoCommand(int command, int value);

    void sendVideoQuality(int quality, int tolerance);

    void sendColorDepth(boolean enable, int value);

    int dealCustomizeCommand(int head, VmMessage Msg);

    int dealKeyEvent(int mode, int keycode);

    int dealMouseEvent(MouseEvent e, int mouseMode, int flag, int extra);

    int sendMessageBoardEvent(InputEvent e);

    int dealTVWallEvent(TVWallEvent event);

    void startVideo(Point mousePos);

    void stopVideo();

    int dealVMCommand(int head, DongleMessage Msg);

    void onTimer();

    boolean validatePassword(String password);

    boolean acceptsInput(String password);

    void sendCutText(byte[] data, int offset, int length);

    void sendRefresh();

    void showMessage(String message);
}
