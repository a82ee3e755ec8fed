/*
 * Holds one input report: six header bytes that parse fills in order, a 14-byte buffer, and a
 * valid flag that parse sets and invalidate clears.
 */
package com.obterel.javaclient;

public class InputReport {

	public byte status;
	public byte kind;
	public byte index;
	public byte size;
	public byte flags;
	public byte checksum;
	public byte buffer[];

	private boolean valid;
	public InputReport() {
		valid = false;
		buffer = new byte[14];
	}
	public InputReport(InputReport src) {
		buffer = new byte[14];
		status = src.status;
		kind = src.kind;
		index = src.index;
		size = src.size;
		flags = src.flags;
		checksum = src.checksum;
	}
	/**
	 * Reads exactly six bytes starting at data[off], whatever len is, so data needs at least off +
	 * 6 elements.
	 */
	public void parse(byte [] data, int off, int len) {
		status = data[off ++];
		kind = data[off ++];
		index = data[off ++];
		size = data[off ++];
		flags = data[off ++];
		checksum = data[off ++];
		valid = true;
	}

	public void invalidate() {
		valid = false;
	}

	public boolean isValid() {
		return valid;
	}

}
