package com.obterel.javaclient;

public class ResourceHeader {
	public int id;
	/** the device type: 0 image file, 1 folder, 2 device */
	public int offset;
	public String label;
	public int sectorSize;
	public int sectorCount;
	public boolean active;

	// constructor
	public ResourceHeader() {
		super();
		active = false;
	}
}
