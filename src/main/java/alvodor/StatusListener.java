/*
 * Callbacks to report progress and mode, start work and query activity.
 */
package alvodor;

public abstract interface StatusListener {
	public abstract void setProgress(int progress);

	public abstract void setMode(int mode);

	public abstract void begin();

	public abstract boolean isActive();
}
