package unnamed;

/**
 * Byte transport; read and write return counts or negative error codes.
 */
public interface Channel {

	public abstract int read(byte buffer[], int len);

	public abstract int write(byte buffer[], int len);

	public abstract int readShort();

	public abstract int readInt();

}
