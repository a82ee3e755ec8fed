/*
 * Reads 2048-byte data blocks out of raw CD images whose sectors are larger than the data they
 * carry. open reads the first 16 bytes, picks the sector layout from the sync bytes and the mode
 * byte, and stores the data offset and sector size that getTotalSize and readBlock use for all
 * later arithmetic. Write, mirror and status methods do no work and return fixed values.
 */
package alvodor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reader for raw CD image files.
 * Supports multiple sector sizes and modes.
 */
public class CdImageReader implements com.obterel.javaclient.BlockDevice
{
	RandomAccessFile file;
	/**
	 * One buffer serves both the 16-byte header in open and every 2048-byte block; readBlock
	 * returns this same array, so each read overwrites the bytes a caller got from the previous
	 * one.
	 */
	byte buffer[] = new byte[3072];
	private final byte sectorSyncPattern[] =  { 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0 };
	int dataOffset;
	int sectorDataSize;
	int sectorSize;

	long fileLength;
	
	public long open(com.obterel.javaclient.FatImage app, String fileName, int limit)
	{
		boolean pattMatch;
		
		try
		{
			file = new RandomAccessFile(fileName, "r");
			fileLength = file.length();
			
			// A file shorter than 16 bytes makes readFully throw an EOFException, which is caught
			// below, so open returns -2.
			file.readFully(buffer, 0,16);
			
			pattMatch =true;
			for(int m=0; m< sectorSyncPattern.length; m++)
			{
				if( sectorSyncPattern[m] != buffer[m] )
				{
					pattMatch=false;
					break;
				}
			}
			
			if( pattMatch==false )// no sync header
			{
				dataOffset=8;
				sectorDataSize = 280;
				sectorSize = 2336;
			}
			else // mode byte follows the sync header
			{
				// Byte 15 holds the mode; any value other than 1 or 2 rejects the image with -2.
				switch(buffer[15])
				{
				
				case 1: // mode 1
					dataOffset =16;
					sectorDataSize = 288;
					sectorSize = 2352;
					break;
					
				case 2: // mode 2
					dataOffset=24;
					sectorDataSize = 280;
					sectorSize = 2352;
						break;
					
					default:
						return -2;
				}				
			}

			return getTotalSize();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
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
		// Counts whole sectors and gives 2048 bytes for each, dropping a partial last sector:
		// 235300 bytes at 2352 per sector gives 100 sectors, so 204800 bytes.
		return ((fileLength/sectorSize)*2048);
	}

	public byte[] readBlock(int sector)  
	{
		// The long cast keeps large images from overflowing int: sector 1000000 at 2352 bytes is
		// 2352000000 before the offset is added, beyond the int range.
		long position = ((long)sector*sectorSize)+dataOffset;
		try 
		{
			file.seek(position);
			file.readFully(buffer, 0, 2048);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// On failure no data is returned.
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
