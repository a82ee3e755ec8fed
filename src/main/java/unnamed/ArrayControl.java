package unnamed;

import com.obterel.javaclient.PortInfo;

/**
 * Interface for ArrayController
 */

public interface ArrayControl
{
	
	/**
	 * Sets size of window grid (number of ports)
	 */
	public void setSize(int cols, int rows);
	
	/**
	 * Pauses or resumes the controller.
	 */
	public void setPaused(boolean paused);
	
	/**
	 * Skip ahead a few ports. Use a negative number to move backwards. To pause, use setPaused
	 */
	public void skip(int amount);

	/**
	 * Changes the grid size by one step in the given direction
	 */
	public void changeSize(int delta, boolean resize);
	
	/**
	 * Changes keep aspect ratio.
	 */
	public void setKeepAspect(boolean keep);

	/**
	 * Prepares the worker thread and sends the start command.
	 */
	public void start();
	
	/**
	 * Resets the port list and starts the worker thread if needed
	 */
	public void restart();
	
	/**
	 * Stops the controller. Call returns before thread actually stops.
	 */
	public void stop();
	
	/**
	 * Waits briefly for the worker thread to end, then stops it
	 */
	public void shutdown();
		
	/**
	 * Sends status message to the server. 
	 */
	public void sendStatus(int mode, int width, int height, int bpp);
	
	/**
	 * Aborts current frame
	 */
	public void abortFrame(PortInfo packet);

	/**
	 * Shows the specified PortInfo
	 */
	public void showPacket(PortInfo packet);

	/**
	 * Handles the reply for the given port
	 */
	public void handleReply(int lastPort);

	/**
	 * Resets the window area
	 */
	public void resetWindow(int x, int y, int w, int h);

	/**
	 * Changes ratio and array modes
	 */
	public void setModes(boolean arrayMode, boolean ratioLock);
	
	public boolean isArrayMode();
	
	public boolean isKeepRatio();
	
}
