package aten;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

/**
 * Packing helpers for the frames exchanged with the management server. Numbers are big-endian;
 * a string is a 2-byte length followed by its bytes.
 */
public class BinaryCodec
{
	/** The 8-byte frame prefix: the device id, then four zero bytes. */
	public static void writeHeader(byte[] header, int id)
	{
		putInt(header, 0, id);
		putInt(header, 4, 0);
	}

	public static byte[] intToBytes(int v)
	{
		byte[] b = new byte[4];
		putInt(b, 0, v);
		return b;
	}

	public static int bytesToInt(byte[] b, int off)
	{
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
			| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void putInt(byte[] b, int off, int v)
	{
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	public static void putInts(byte[] b, int off, int[] v)
	{
		for (int i = 0; i < v.length; i++)
			putInt(b, off + i * 4, v[i]);
	}

	public static void putShort(byte[] b, int off, short v)
	{
		b[off] = (byte) (v >> 8);
		b[off + 1] = (byte) v;
	}

	/** The low 16 bits as a signed value. */
	public static int toSigned(int v)
	{
		return (short) v;
	}

	/** Writes the string's length and bytes at idx[0] and moves idx[0] past them. */
	public static void putString(byte[] b, int[] idx, String s)
	{
		putBytes(b, idx, s.getBytes());
	}

	public static void putEncodedString(byte[] b, int[] idx, String s, String cs)
	{
		try {
			putBytes(b, idx, s.getBytes(cs));
		} catch (UnsupportedEncodingException e) {
			putBytes(b, idx, s.getBytes());
		}
	}

	private static void putBytes(byte[] b, int[] idx, byte[] s)
	{
		putShort(b, idx[0], (short) s.length);
		System.arraycopy(s, 0, b, idx[0] + 2, s.length);
		idx[0] += 2 + s.length;
	}

	/** Reads an unsigned 16-bit value at idx[0] and moves idx[0] past it. */
	public static int readShort(byte[] b, int[] idx)
	{
		int v = ((b[idx[0]] & 0xff) << 8) | (b[idx[0] + 1] & 0xff);
		idx[0] += 2;
		return v;
	}

	/** Reads a string written by putEncodedString and moves idx[0] past it. */
	public static String readString(byte[] b, int[] idx, String cs)
	{
		int len = readShort(b, idx);
		String s;
		try {
			s = new String(b, idx[0], len, cs);
		} catch (UnsupportedEncodingException e) {
			s = new String(b, idx[0], len);
		}
		idx[0] += len;
		return s;
	}

	/** A request for the port with the given dongle id: the id, then the data. */
	public static byte[] buildPacket(byte[] did, byte[] data)
	{
		return concat(did, data);
	}

	public static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static String describe(Exception e)
	{
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
