package com.obterel.javaclient;

import java.awt.image.BufferedImage;

/**
 * Interface to receive feedback from ProductInterface  
 */
public interface ProductListener {

    /**
     * Called when an error occurs or if a connection is lost.
     * 
     * @param errType
     *            Specifies the error code.
     */
    void onDisconnect(int errType);

    /**
     * Called when the video mode is changed.
     * 
     * @param instanceId
     *            The instance id.
     * @param mode
     *            The new video mode.
     */
    void onVideoModeChanged(int instanceId, VideoMode mode);

    /**
     * Called when the video rectangle is changed.
     * 
     * @param instanceId
     *            The instance id.
     */
    void onVideoRectChanged(int instanceId, int x, int y, int w, int h, boolean revertMouse);
	
    /**
     * Called when the product features are changed.
     * 
     * @param instanceId
     *            The instance id.
     */
    void onFeatureChanged(int instanceId,boolean showMsg,boolean fixed,boolean enhanced,
				   boolean customFlag,boolean split);
	
    /**
     * instanceId is the id ProductProfile.openProduct passed to ProductInterface.init for the
     * product raising the event.
     */
    void onMessageBoardEvent(int instanceId,InputEvent e);
    /**
     * Called when the user clicks on a new channel.
     * 
     * @param newChannel
     *            The new channel id.
     */
    void onChannelSelected(int newChannel);

    /**
     * Called with the information of a channel.
     *
     * @param instanceId
     *            The instance id.
     * @param channel
     *            The channel index.
     * @param info
     *            The channel information.
     */
    void onChannelInfo(int instanceId,int channel,ChannelInfo info);
	
    /**
     * Retrieves an image corresponding to the specified channel by a channel index.
     *
     * @param channel
     *            The channel index.
     * @return The channel image.
     */
    BufferedImage getChannelImage(int channel);

    /**
     * Handle the DongleMessage fired from ProductInterface
     * 
     * @param instanceId
     *            The instance id.
     * @param head
     *            The command head.
     * @param msg
     *            The message.
     * @return Returns a DongleMessage.
     */
    DongleMessage handleVMCommand(int instanceId,int head,DongleMessage msg);

    /**
     * Same instanceId rule as the other callbacks.
     */
    void onTVWallEvent(int instanceId,TVWallEvent tvWallEvent);
}
