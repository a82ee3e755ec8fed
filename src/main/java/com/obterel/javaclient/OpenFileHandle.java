package com.obterel.javaclient;

/**
 * A file opened on a FatImage: where its directory entry sits and where the next byte goes.
 */
public class OpenFileHandle {
	public DirEntry entry;
	public int entryIndex;			//index of the entry's short slot in dirSector
	public int dirSector;			//sector holding the directory entry
	public int startSector;			//first sector of the file data
	public int currentSector;		//sector of the current position
	public int sectorOffset;		//byte offset inside currentSector
	public int position;			//byte offset from the start of the file
	public int access;				//the DirEntry KIND_ value stamped when closed
	public int state;				//0 free, 1 open
	public String path;				//volume path, with backslashes
}
