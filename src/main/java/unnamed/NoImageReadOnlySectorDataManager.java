package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
  Sector data access strategy that does not random access the image
  file. Cluster data is kept in a temporary cache file, and raw sector
  writes go to a separate temporary write file.

  The supporting framework methods are provided for loading/saving 
  block allocation details.
*/
public class NoImageReadOnlySectorDataManager implements SectorStore
{
	/**
	 * Shared across instances so each opened image gets its own numbered temp file names.
	 */
	static int counter = 0;
	int currentSector;
	byte [] cacheBuffer;
	byte [] sectorBuffer;
	
	FatBootSector geometry;
	FileSys16 fileSys;

	Map offsetMap = new HashMap();
	SortedIntMap readMap = new SortedIntMap();
	SortedIntMap writeMap = new SortedIntMap();
	
	RandomAccessFile cacheFile;
	RandomAccessFile writeFile;
	int nextOffset = 0;
	int currentOffset = 0;
	long writePos = 0;
	boolean readOnly = false;

	File cacheTempFile;
	File writeTempFile;
	
	public NoImageReadOnlySectorDataManager ()
	{
		// -1 means no cluster is loaded in cacheBuffer yet.
		currentSector = -1;
	}
	
	@Override
	public long openImage(FileSys16 fileSys, 
		String fname,
		int accessMode)
	{
		this.fileSys = fileSys;
		geometry = fileSys.getParams();
		// One cluster's worth of bytes, refilled whenever readBlock moves to another cluster.
		cacheBuffer = 
			new byte[geometry.bytesPerSector * geometry.sectorsPerCluster];
		sectorBuffer = new byte[geometry.bytesPerSector];
		
		int id = counter;
		counter++;
		
		// The file is removed first so leftover data from an earlier run with the same id is never
		// read back.
		String cd = "Cache.tmp" + id;
		cacheTempFile = new File (cd);
		cacheTempFile.delete();
		try
		{
			cacheFile = new RandomAccessFile(cacheTempFile, "rw");
			nextOffset = 0;
			currentOffset = 0;
			// Only access mode 3 gets a write file; in other modes writeRaw and readRaw would use
			// a null writeFile.
			if (accessMode == 3)
			{
				cd = "CacheWrite.tmp" + id;
				writeTempFile = new File (cd);
				writeTempFile.delete();
				writeFile = new RandomAccessFile(writeTempFile, "rw");
				writePos = 0;
			}
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	@Override
	public boolean isReady()
	{
		// Ready only when the write file exists and at least one raw sector has been written to
		// it.
		if (writeFile != null && readMap.getSize() > 0)
			return true;

		return false;	
	}
	
	@Override
	public boolean isCached(int sector)
	{
		if (readMap.indexOf(sector) < 0) 
			return false;
		return true;
	}
	
	@Override
	public boolean isDirty(int sector)
	{
		if (writeMap.indexOf(sector) < 0)
			return false;
		return true;
	}
	
	@Override
	public void setReadOnly(boolean val)
	{
		readOnly = val;
	}

	@Override
	public void flush()
	{
		// Both temp files are closed and deleted; the maps are then nulled, so this instance
		// cannot be reused without reopening.
		try
		{
			if (cacheFile != null)
			{
				cacheFile.close();
				cacheTempFile.delete();
			}
			if (writeFile != null)
			{
				writeFile.close();
				writeTempFile.delete();
			}
		}
		catch (IOException e)
		{
		}
		
		cacheFile = null;
		readMap = null;
		writeMap = null;
	}
	
	/**
	  Clears application working files used for file systems or cache.
	*/
	public void cleanTempFiles()
	{
		File [] files = new File(".").listFiles();
		if (files == null) 
			return;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory()) 
				continue;
			// This deletes every file in the working directory whose name contains ".tmp", not
			// only this instance's cache files.
			if (files[i].getName().indexOf(".tmp") >= 0)
				files[i].delete();
		}
	}
	
	@Override
	public byte [] readBlock(int sector)
	{
		// currentSector holds a cluster number, not a sector number.
		int cluster = fileSys.clusterForOffset(sector);
		// Sectors in the same cluster are served from the cached buffer.
		if (currentSector == cluster)
		{
			int offset = fileSys.clusterOffset(sector);
			System.arraycopy(cacheBuffer, offset * geometry.bytesPerSector,
				sectorBuffer, 0, sectorBuffer.length);
			return sectorBuffer;
		}
		
		// A sector outside any cluster is served directly from the file system's region data.
		if (cluster == -1)
		{
			writeBlockAsync(sector, sectorBuffer, 0);
			return sectorBuffer; 
		}
		
		currentSector = cluster;
		Integer cachedOffset = (Integer) offsetMap.get(new Integer(cluster));

		// If the data is not cached we zero out the cache and return the
		// sector data
		if (cachedOffset == null)
		{
			// Fill cluster data area with zeroes.
			ByteUtil.fillBytes(cacheBuffer, 0, cacheBuffer.length, 0);
			// Fill sector data area with zeroes.
			ByteUtil.fillBytes(sectorBuffer, 0, sectorBuffer.length, 0);
			// Allocation is append-only: each new cluster gets the next clusterSize slot in the
			// cache file. For example, with 4096-byte clusters the third new cluster starts at
			// offset 8192.
			offsetMap.put(new Integer(cluster), new Integer(nextOffset));
			currentOffset = nextOffset;
			nextOffset += fileSys.clusterSize;
			return sectorBuffer; 
		}

		try
		{
			currentOffset = cachedOffset.intValue();
			// The cached copy replaces cacheBuffer; any changes not yet written to the file are
			// lost at this point.
			cacheFile.seek(currentOffset);
			cacheFile.readFully(cacheBuffer);
			int offset = fileSys.clusterOffset(sector);
			System.arraycopy(cacheBuffer, offset * geometry.bytesPerSector,
				sectorBuffer, 0, sectorBuffer.length);
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
		
		return sectorBuffer;
	}
	
	@Override
	public int writeBlock(int sector, 
		byte [] buffer, int bufferOffset)
	{
		/*
		  No point in writing this data out to the image so simply save
		  it in the cache.
		*/
		int clusterOffset = fileSys.clusterOffset(sector);
		// One sector is copied from bufferOffset.
		System.arraycopy(buffer, bufferOffset, 
			cacheBuffer, clusterOffset * geometry.bytesPerSector,
			geometry.bytesPerSector);
		// Despite its name, getBlockCount writes cacheBuffer back to the cache file at
		// currentOffset.
		return getBlockCount();
	}
	
	int writeSector(int num, byte [] data)
	{			
		return writeBlock(num, data, 0);
	}

	/**
	  Copies the buffer into the sector data held by the file system.
	*/
	@Override
	public int readInto(int sector, 
		byte [] buffer, int bufferOffset)
	{
		// The data flows from the caller's buffer into the file system's region.
		System.arraycopy(buffer, bufferOffset,
			fileSys.getRegionBuffer(sector),
			fileSys.getRegionOffset(sector),
			geometry.bytesPerSector);
		return 0;
	}	

	/**
	  Copies the sector data held by the file system into the buffer.
	*/
	@Override
	public void writeBlockAsync(int sector, byte [] buffer, int offset)
	{
		// The data flows from the file system's region into the caller's buffer.
		System.arraycopy(fileSys.getRegionBuffer(sector), 
			fileSys.getRegionOffset(sector),
			buffer, offset,
			geometry.bytesPerSector);
	}

	@Override
	public void setKeyBytes(byte [] keyBytes, int length)
	{
	}
	
	@Override
	public void setKey(byte [] key)
	{
	}
	
	/**
	  Writes the current cluster buffer to the cache file.
	*/
	@Override
	public int getBlockCount()
	{
		try
		{
			cacheFile.seek(currentOffset);
			cacheFile.write(cacheBuffer);
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}
	
	/**
	  Reads a raw block of data. Unless read only, sector data stored in
	  the write temp file is returned first; otherwise the cache or the
	  file system data is used.
	*/
	@Override
	public byte [] readRaw(int sector)
	{
		// In read-only mode the write file is skipped, so only cache or file system data is
		// returned.
		if (!readOnly)
		{
			int offset = readMap.indexOf(sector);
			// Check if the data is in the write temp file
			// before searching the cache.
			if (offset >= 0)
			{
				try
				{
					int position = readMap.valueAt(offset);
					// writePos tracks the file pointer, so seek is called only when the position
					// differs.
					if (writePos != position)
					{
						writeFile.seek(position);
						writePos = position;
					}
					writeFile.readFully(sectorBuffer);
					writePos += sectorBuffer.length;
					return sectorBuffer;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		int cluster = fileSys.clusterForOffset(sector);
		// If the cluster is cached, readBlock handles the lookup.
		if (offsetMap.get(new Integer(cluster)) != null)
			return readBlock(sector);

		// Region type 4 has no data to return here, so the caller gets null.
		if (fileSys.getRegionType(sector) == 4)
		{
			return null;
		}
		
		writeBlockAsync(sector, sectorBuffer, 0);
		return sectorBuffer;	
	}

	/**
	  Allows writing a sector to the tmp store without impacting the cache.
	*/
	@Override
	public int writeRaw(int sector, byte [] buffer, int offset)
	{
		// Rewriting a sector overwrites its existing slot; a new sector is appended at the end of
		// the write file.
		int index = readMap.indexOf(sector);
		try
		{
			long position;
			// Move to position in write file
			if (index >= 0)
			{
				position = readMap.valueAt(index);
			}
			else
			{
				position = writeFile.length();
			}
		
			if (writePos != position)
			{
				writeFile.seek(position);
				writePos = position;
			}
			writeFile.write(buffer, offset, geometry.bytesPerSector);
			writePos += geometry.bytesPerSector;
			if (index < 0)
			{
				readMap.put(sector, (int) position);
				int cluster = fileSys.clusterForOffset(sector);
				// writeMap is keyed by cluster, so isDirty is true for a cluster once any of its
				// sectors has been raw-written.
				writeMap.insertKey(cluster);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			writePos = -1;
			return -1;
		}
		
		return 0;
	}
	
	@Override
	public boolean isWriteProtected()
	{
		return false;
	}

	private void readRange(int start, int sectors, byte [] buffer)
	{
		try
		{
			// Sectors that have no entry in readMap leave their bytes in the buffer untouched.
			for (int i = start; i < start + sectors; i++)
			{
				int index = readMap.indexOf(i);
				if (index >= 0)
				{
					int pos = readMap.valueAt(index);
					if (writePos != pos)
					{
						writeFile.seek(pos);
						writePos = pos;
					}
					writeFile.seek(pos);
					writeFile.readFully(buffer, (i - start) * geometry.bytesPerSector, geometry.bytesPerSector);
					writePos += geometry.bytesPerSector;
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * The original image is saved first, then boot, FAT and root data are overlaid from the write
	 * file, the result is saved again, and readMap is serialized.
	 */
	private void saveMap()
	{
		try
		{
			fileSys.saveImage("org.img");
			readRange(0, fileSys.bootEnd, fileSys.bootData);
			readRange(fileSys.bootEnd, fileSys.fatEnd / geometry.numFats, fileSys.fat);
			readRange(fileSys.fatEnd, fileSys.rootEnd, fileSys.rootDir);
			
			fileSys.saveImage("new.img");
			FileOutputStream fos = new FileOutputStream("map.tmp");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(readMap);
			oos.close();
			fos.close();
		}
		catch (Exception e)
		{
		}
	}
	
	public static void main( String [] args)
	{
		try
		{
			FileSys16 fs = FileSys16.openImage("new.img");
			FileInputStream fis = new FileInputStream("map.tmp");
			ObjectInputStream ois = new ObjectInputStream(fis);
			SortedIntMap map = (SortedIntMap) ois.readObject();
			ois.close();
			fis.close();
			
			NoImageReadOnlySectorDataManager mgr = new NoImageReadOnlySectorDataManager();
			mgr.fileSys = fs;
			mgr.geometry = fs.getParams();
			mgr.readMap = map;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
