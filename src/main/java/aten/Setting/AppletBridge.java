package aten.Setting;

import java.util.Properties;

/**
 * Passes parameters and commands to the hosting applet.
 */
public interface AppletBridge
{
	/**
	 * Replaces the applet parameters with the given properties.
	 */
	public void changeParameters(Properties props);
	public void sendCommand(String cmdType, Object param);
	/**
	 * Returns the parameters the applet started with.
	 */
	public Properties getInitParameters();  	
}
