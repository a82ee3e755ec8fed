/*
 * Holds one record's payload, context, byte data, signature, naming strings and counters as
 * package-visible fields, with no behaviour of its own.
 */
package unnamed;

public class DataRecord{

	Object payload;
	Object context;
	byte[] data;
	byte[] signature;

	String name;
	String path;
	String title;

	int version;

	int count;

	String label;
	String note;

	int index;

	/**
	 * Reference fields start null; the int fields keep Java's default of zero.
	 */
	public DataRecord(){
		payload=context=null;
		data=signature=null;
		name=title=path=null;
	}	
	
	public  static int MODE_READ=1;
	public  static int MODE_WRITE=2;
}
