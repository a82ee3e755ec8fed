/*
 * Public-field record: a byte buffer slice, command code, name, item list and value.
 */
package com.obterel.javaclient;

import java.util.Vector;

public class VmMessage {

	public byte[] data;
	public int offset;
	public int length;
	public int command;
	public String name;
	public Vector items;
	public int value;
	
}
