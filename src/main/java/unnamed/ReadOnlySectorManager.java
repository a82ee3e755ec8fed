package unnamed;

/**
 * A read-only sector manager.
 */
public class ReadOnlySectorManager extends NoImageReadOnlySectorDataManager {

	/**
	 * Same behaviour as the parent; only the write-protect flag differs.
	 */
	public int writeRaw(int sector, byte[] buffer, int bytes) {
		return super.writeRaw(sector, buffer, bytes);
	}

	public boolean isWriteProtected() {
		// Read only manager
		return true;
	}

}
