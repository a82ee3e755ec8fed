/*
 * Captures one frame of the remote screen for a ViewerSession on the worker thread that
 * capturePort starts. run sends the session's port in secure mode, applies the blade server
 * settings, then polls status through waitForResult. It reports the outcome through the session
 * listener's sendWallRequest with a shared Slot. That outcome is an empty request, an image of the
 * error text in yellow, or a copy of the viewer's back buffer.
 */
package com.main;

import aten.AppState;
import aten.utils.Slot;

import com.obterel.javaclient.ViewerFrame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

class FrameCaptureTask implements Runnable
{
	/**
	 * The image result goes into value, and the Slot then travels with the request.
	 */
	final Slot frameBuffer;
	final int width;
	final int height;
	final ViewerSession owner;

    FrameCaptureTask(ViewerSession owner,Slot frameBuffer, int frw, int frh) {
		this.owner = owner;
        this.frameBuffer = frameBuffer;
        width = frw;
        height = frh;
    }
    @Override
    public void run()
    {
        // Passing true makes sendPacket switch the device to secure mode if it is not already in
        // it.
        owner.sendPacket(owner.port, true);
        owner.setServer(AppState.bladeServers, AppState.bladePort);
        try
        {
            String[] error = new String[1];
            int ret = owner.waitForResult(error);
            BufferedImage buffer = ViewerFrame.instance.getScreenBuffer().getBackImage();
            int imgWidth = ViewerFrame.instance.getDeviceClient().getVideoMode().width;
            int imgHeight = ViewerFrame.instance.getDeviceClient().getVideoMode().height;
            // A reported width of 80 is replaced by 640x480 before the size check and the copy.
            if(imgWidth==80)
            {
                imgWidth=640;
                imgHeight=480;
            }
            // Status 0 or 2, or a non-positive size, sends a zero-size request, and the Slot gets
            // no image.
            if (ret == 0 || ret == 2 || imgWidth<=0|| imgHeight<=0) 
            {
                owner.listener.sendWallRequest(0, 0, 0, frameBuffer);
            } 
            else if (ret == 4) 
            {
                BufferedImage img = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                owner.fitFontSize(g, error[0], width);
                g.setColor(Color.yellow);
                int offsetx=5;
                // The text baseline is at half the height but no lower than 30. A height of 40
                // gives 20; a height of 200 gives 30.
                int offsety=height/2;
                if(offsety>30) offsety=30;
                g.drawString(error[0], offsetx, offsety);
                frameBuffer.value = img;
                owner.listener.sendWallRequest(0, width, height, frameBuffer);
            }
            else 
            {
                BufferedImage img = new BufferedImage(imgWidth, imgHeight,BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                // The source and destination corners match, so the back buffer is copied pixel for
                // pixel. The request still reports the width and height passed to the constructor.
                g.drawImage(buffer, 0, 0, imgWidth - 1, imgHeight - 1, 0, 0, imgWidth - 1, imgHeight - 1, null);
                frameBuffer.value = img;
                owner.listener.sendWallRequest(0, width, height, frameBuffer);
            }
        }
        catch(Exception ex)
        {
            // An interrupt from a newer capture surfaces here as InterruptedException from the
            // polling sleep, and this ends the task.
            Logger.getLogger(ViewerSession.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
