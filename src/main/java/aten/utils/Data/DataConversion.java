/*
 * Converts between objects and Java serialization bytes, and between byte arrays and lowercase hex
 * text at two characters per byte; main round-trips a sample string through the hex pair.
 */
package aten.utils.Data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataConversion {

	public static byte[] getBytes(Object obj) throws java.io.IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.writeObject(obj);
		out.flush();
		out.close();
		bout.close();
		// Reading bout after close still yields every byte, because the ObjectOutputStream was
		// flushed into it and closing a ByteArrayOutputStream does not discard its buffer.
		return bout.toByteArray();
	}

	public static Object getObject(byte[] bytes) throws java.io.IOException,
			ClassNotFoundException {
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		ObjectInputStream in = new ObjectInputStream(bin);
		Object obj = in.readObject();
		in.close();
		bin.close();
		return obj;
	}

	/**
	 * Reads only the nLen bytes starting at nOffset, so a serialized object can be taken from
	 * inside a larger buffer.
	 */
	public static Object getObject(byte[] bytes, int nOffset, int nLen)
			throws java.io.IOException, ClassNotFoundException {
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes, nOffset,
				nLen);
		ObjectInputStream in = new ObjectInputStream(bin);
		Object obj = in.readObject();
		in.close();
		bin.close();
		return obj;
	}

	public static String convertBytes2HexString(byte[] barray) {
		String retHex = "";
		for (int i = 0; i < barray.length; i++) {
			// The 0xff mask maps negative bytes to 0..255, and the leading "0" plus the
			// last-two-characters cut pads single digits: byte 10 gives "a", then "0a", and keeps
			// "0a"; byte -1 gives "ff", then "0ff", and keeps "ff".
			String hexNumber = "0" + Integer.toString(0xff & barray[i], 16);

			retHex += hexNumber.substring(hexNumber.length() - 2);
		}
		return retHex;
	}

	public static byte[] convertHexString2Bytes(String hexString) {
		if (hexString.length() < 2)
			return null;
		// Input shorter than two characters yields null, and an odd length drops the last
		// character because length/2 rounds down: "abc" gives one byte, 0xab.
		byte bData[] = new byte[hexString.length() / 2];
		for (int i = 0; i < bData.length; i++) {
			// Each pair parses to 0..255 and byteValue narrows it, so "ff" becomes -1; a non-hex
			// pair throws NumberFormatException.
			bData[i] = (Integer.valueOf(hexString.substring(i * 2, i * 2 + 2),
					16)).byteValue();
		}
		return bData;
	}

	public static void main(String[] args) {
		String strNotesCh = "Sample test";
		String strHex = convertBytes2HexString(strNotesCh.getBytes());
		byte[] barray = convertHexString2Bytes(strHex);
		String ret = new String(barray);
		System.out.println(ret);
	}
}
