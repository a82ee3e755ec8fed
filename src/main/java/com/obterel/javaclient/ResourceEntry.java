/*
 * Describes one resource by id, name, sector size and count, and flag bits, together with a
 * selection mark. Flag bit 0x04 marks the entry disabled; disable sets it and no method here
 * clears it. The low byte of sectorSize tells a file (1) from a directory (2).
 */
package com.obterel.javaclient;

public class ResourceEntry {	

	public String name;

	public int resource;
	public int sectorSize; 
	public int sectorCount;
	public int flags;

	// local flag
	boolean selected;

	public ResourceEntry() {
		super();
		name = "";
		resource = -1;		
		sectorSize = 0;
		sectorCount = 0;	
		flags = 0;

		selected = false;
	}

	/**
	 * Copies every field, including selected, so an update through ResourceList.addOrUpdate also
	 * replaces the stored entry's selection.
	 */
	void copyFrom(ResourceEntry entry) {

		name = entry.name;
		resource = entry.resource;
		sectorSize = entry.sectorSize;
		sectorCount = entry.sectorCount;
		flags = entry.flags;

		selected = entry.selected;

	}

	public boolean isEnabled() {	
		if((flags & 0x04) != 0)
			return false;
		else
			return true;
	}

	public void disable() {
		flags |= 0x04;
	}

	public void setSelected(boolean select) {
		this.selected = select;
	}

	public boolean getSelected() {
		return this.selected;
	}

	public boolean isFile() {
		// Only the low 8 bits count, so a sectorSize of 0x201 masks to 1 and is treated as a file.
		int size = sectorSize & 255;
		if(size == 1)
			return true;
		else
			return false;
	}

	public boolean isDirectory() {
		int size = sectorSize & 255;
		if(size == 2)
			return true;
		else
			return false;
	}

	public boolean isEntry() {
		if(isFile() || isDirectory())
			return true;
		else
			return false;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("resource:");buffer.append(resource);
		buffer.append(", name:");buffer.append(name);
		buffer.append(", flag:");buffer.append(flags);
		buffer.append(", sector size:");buffer.append(sectorSize);
		buffer.append(", sector count: ");buffer.append(sectorCount);

		return buffer.toString();

	}


}
