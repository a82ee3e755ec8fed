/*
 * Keeps ResourceEntry objects in a Vector, found by linear scan on their resource id. addOrUpdate
 * copies a new entry's fields into the first stored entry with the same id, or appends the passed
 * object itself when there is none. findById returns the stored object rather than a copy, and
 * removeById drops only the first match.
 */
package com.obterel.javaclient;

import java.util.Vector;

public class ResourceList {
	public String name;
	public Vector entries;

	public boolean modified;
	public int position;

	public ResourceList() {
		super();
		name = "";
		entries = new Vector();

		modified = false;
		position = 0;
	}

	public void addOrUpdate(ResourceEntry entry) {
		boolean exists = false;
		int size = entries.size();
		for(int i = 0; i < size; i ++) {
			ResourceEntry buffer = (ResourceEntry)entries.get(i);
			if(buffer.resource == entry.resource) {
				exists = true;
				buffer.copyFrom(entry);
				break;
			}
		}

		if(exists == false) {
			entries.add(entry);
		}	
	}

	public ResourceEntry findById(int id) {
		ResourceEntry entry = null;
		int size = entries.size();
		for(int i = 0; i < size; i ++) {
			ResourceEntry buffer = (ResourceEntry)entries.get(i);
			if(buffer.resource == id) {
				entry = buffer;				
				break;
			}

		}

		return entry;
	}

	public void removeById(int id) {
		boolean exists = false;
		int size = entries.size();
		for(int i = 0; i < size; i ++) {
			ResourceEntry entry = (ResourceEntry)entries.get(i);
			if(entry.resource == id) {				
				exists = true;
				entries.remove(i);
				break;
			}

		}

	}

}
