/*
 * Wraps a byte array so it can serve as a map or set key. Equality, hashing and ordering all
 * follow the array's contents, and null counts as a value that equals only another null.
 */
package aten.utils;

public class ByteArrayKey implements Comparable {
	private byte[] data = null;
	
	public ByteArrayKey(byte[] data) {
		super();
		this.data = data;
	}
	
	
	public static boolean arraysEqual(byte[] b1,byte[] b2) {
		if (b2 == null) {
			if (b1 == null) {
				return true;
			}
			return false;
		}
		
		if (b1 == null) {
			return false;
		}
		
		if (b2.length != b1.length) {
			return false;
		}
		
		for (int i = 0 ; i< b2. length;i++) {
			if(b2[i] != b1[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Adds each byte shifted into the top byte plus folded bits of the running hash. For example,
	 * {1} gives 1 << 24 = 16777216. Null hashes to 0, as an empty array does.
	 */
	public int hashCode() {
		if (data == null) {
			return 0;
		}
		
		int hash = 0;
		for (int i = 0 ; i< data.length;i++) {
			hash += ((data[i]&0xff) << 24) +(hash&0xff)+(hash>>8);
		}
		return hash;
	}
	
	
	/**
	 * Casts without a type check, so comparing with any other type throws ClassCastException.
	 */
	public boolean equals(Object obj) {
		byte[] otherData = ((ByteArrayKey)obj).getData();
		return arraysEqual(this.data,otherData);		
	}
	
	/**
	 * Arrays of different length are ordered by length, shorter first.
	 * Bytes are compared signed.
	 */
	public int compareBytes(ByteArrayKey k1) {
		byte[] otherData = k1.getData();
		if (otherData == null) {
			if (data == null) {
				return 0;
			} else {
				return 1;
			}
		}
		
		if (data == null) {
			return -1;
		}
		
		if (otherData.length != data.length) {
			return data.length < otherData.length ? -1 : 1;
		}
		
		for (int i = 0 ; i< otherData.length;i++) {
			if (otherData[i] > data[i]) {
				return -1;
			}
			
			if (otherData[i] < data[i]) {
				return 1;
			}
		}
		
		return 0;
	}

	public byte[] getData() {
		return data;
	}

	public int compareTo(Object o) {
		return compareBytes((ByteArrayKey)o);
	}
	
}
