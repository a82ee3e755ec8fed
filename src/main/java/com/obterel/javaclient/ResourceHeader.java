package com.obterel.javaclient;

public class ResourceHeader {
	public int id;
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
