/*
 * Callback that receives a DataRecord and, separately, a change notification.
 */
package unnamed;

public interface RecordListener{

	public abstract void accept(DataRecord record);
	public abstract void notifyChanged();
}
