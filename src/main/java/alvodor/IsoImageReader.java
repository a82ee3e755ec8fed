package alvodor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reader for ISO image files.
 */
public class IsoImageReader implements com.obterel.javaclient.BlockDevice
{
	RandomAccessFile file;
	byte buffer[] = new byte[2048];
	long fileLength;
	int lastSector;

	public long open(com.obterel.javaclient.FatImage app, String fileName, int limit)
	{
		try
		{
			file = new RandomAccessFile(fileName, "r");
			fileLength = file.length();
			// Starts far below zero so the first read always seeks, even for sector 0.
			lastSector = -100;
			// For an ISO the total size is the raw file length in bytes.
			return getTotalSize();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return -2;
	}

	public boolean isReady() 
	{
		return false;
	}

	public boolean isSectorValid(int sector) 
	{
		return false;
	}

	public boolean isClusterModified(int sector) 
	{
		return false;
	}

	public void setReadOnly(boolean state) 
	{
		
	}

	public void close() 
	{
		if (file != null) 
		{
			try
			{
				file.close();
			}
			catch (IOException ioe)
			{}
		}
		file = null;
	}

	public long getTotalSize() 
	{
		return fileLength;
	}

	public byte[] readBlock(int sector)  
	{
		try 
		{
			// Sequential reads continue from the current file position
			if( lastSector+1!= sector) file.seek(sector*2048L);
			// Recorded before the read; a failed read resets it so the next read seeks again.
			lastSector = sector;
			// Reads a full 2048-byte sector into the shared buffer, overwriting the previous one.
			file.readFully(buffer);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// On failure the position is unknown, so force a seek and return no data.
			lastSector = -100;
			return null;
		}
		return buffer;
	}

	public int writeBlock(int sector, byte[] buffer, int event) 
	{
		return 0;
	}

	public int writeSystemSector(int blockNum, byte[] buffer, int offset) 
	{
		return 0;
	}

	public void readInto(int blockNum, byte[] buffer, int offset) 
	{

	}

	public void saveMirror(byte[] reference, int ref_offset) 
	{

	}

	public void loadMirror(byte[] input) 
	{

	}
	
	public int flush()
	{
		return 0;
	}
	
	public byte[] readSector(int address)
	{
		// Same shared buffer as readBlock.
		return readBlock(address);
	}
	
	public int writeSector(int address, byte[] data, int event)
	{
		return 0;
	}
	
	public boolean isDirty()
	{
		return false;
	}
	
	
}
