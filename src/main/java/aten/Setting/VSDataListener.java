package aten.Setting;

/**
 * Receives video setting data.
 */
public interface VSDataListener
{
	/**
	 * Called with the settings to apply.
	 */
	public void applyVSData(VSData data);
}
