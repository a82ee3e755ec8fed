package alvodor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/*
 * Model of a FAT volume held in memory: boot sector, FAT tables and root
 * directory are kept in byte arrays, data sectors are read and written
 * through a FrameSource.
 */
public class FatVolume {
	// offsets represent Volume Boot Record values
	// index maintained in linked lists spanning across arrays and disk - cluster values

	// Volume Boot Record objects
	FatBootSector boot = new FatBootSector();
	
	// file cursor cache
	FatCursor[] cursors = new FatCursor[16];
	
	// fat tables stored in byte arrays and accessed as needed by encoded size
	byte[] fat;
	/**
	 * fatCopy is not a second FAT. For each cluster that allocateCluster's first pass hands out,
	 * it holds the previous cluster of the chain. createFile and makeDirectory set a chain's first
	 * cluster to the parent directory's cluster. getNextClusterCopy therefore walks backward
	 * toward the directory. Every FAT copy on disk is read into and written from the single fat
	 * array.
	 */
	byte[] fatCopy;
	// root directory entries stored in a byte array organized by sectors
	byte[] dataArea;

	// First sector data, including BPB
	byte[] firstSector = null;
	
	// block access to the underlying disk image
	FrameSource disk;

	// Volume Boot Record data
	int rootSectors, dataSectors, clusterCount;
	
	// Volume Boot Record calculations
	int fatStart;  // in sectors
	/**
	 * dataStart is the first root-directory sector, and dataEnd the first sector after the root.
	 */
	int dataStart;
	int dataEnd;
	int clusterSize;
	
	// size of the volume image in bytes
	long position = 0;
	
	// disk layout
	int fatEndSector, dataStartSector, dataEndSector;
	
	// find free cluster 
	int freeHint = 0;
	
	// support method findPath
	String lastPath;
	/**
	 * This holds the parent's first data sector as returned by findPath, not a cluster number.
	 */
	int lastPathCluster;
	
	// support method to find Path from cluster
	String currentDirPath = null;
	/**
	 * -100 matches no cluster, so the first resolvePath always builds the full path.
	 */
	int currentDirCluster = -100;

	
	public static final int ATTR_DIRECTORY = DirFileEntry.ATTR_DIRECTORY;
	public static final int ATTR_FILE = DirFileEntry.ATTR_FILE;
	public static final int ATTR_LABEL = DirFileEntry.ATTR_LABEL;
	
	// region types
	public static final int REGION_BOOT = 1;
	public static final int REGION_FAT = 2;
	public static final int REGION_DATA = 3;
	public static final int REGION_NONE = 4;

	// error codes
	public static final int ERR_NOT_FOUND = -2;

	// constructor
	FatVolume() {
		// create file pointers for concurrent access
		for (int x = 0; x < cursors.length; x++) {
			// Every slot holds a cursor object, so openHandle tests inUse without a null check.
			cursors[x] = new FatCursor();
		}
	}

	
	/*
	 * 
	 *    Volume level functions 
	 * 
	 */


	/*
	 * Indicate a boot sector to use from pre-read data.
	 */
	public void setBootSector(FatBootSector bootSector) {
		boot = bootSector;
		computeLayout();
	}

	
	/*
	 * Indicate the disk access object.
	 */
	public void setDisk(FrameSource disk) {
		this.disk = disk;
	}

	
	public void setPosition(long position) {
		this.position = position;
	}


	public long getPosition() {
		return position;
	}


	/*
	 * Return the boot sector values
	 */
	public FatBootSector getBootSector() {
		return boot;
	}


	/*
	 * Write initialized values for Boot Record, FAT, and Root Directory.
	 */
	public FatBootSector format(int fatType, long size) {
		// computeLayout resets the type from the cluster count, so FAT16 stands only for 4085 to
		// 65524 clusters.
		boot.setFatType(2);         // default FAT16
		boot.initDefaults();
		boot.setVolumeLabel("NO NAME");
	
		boot.bytesPerSector = 512;
	
		// sectors per cluster determined by volumeSize
		boot.sectorsPerCluster = boot.lookupClusterCode( size, boot.bytesPerSector );
		
		boot.setSize(size);

		// set layout based on boot sector information
		computeLayout();
		
		this.position = size;
	
		return boot;
	
	}

	/*
	 * Loads the boot sector from the disk, then transfers the FAT and root
	 * directory areas between the disk and the in-memory arrays.
	 * Optionally loads the FAT copy from the disk.
	 */
	public FatBootSector initialize(boolean write) {
		int block = 0;
		
		boot.bytesPerSector = 1024;
		
		byte[] bytes = new byte[boot.bytesPerSector]; 

		// transfer the first block and parse the Boot Sector from it
		disk.writeBlockAt( block++, bytes, 0 );
		boot.readBootSector(bytes, 0);
		
		// prepare first sector based on boot sector contents
		firstSector = readFirstSector();

		// set image total bytes based on boot record values
		position = boot.totalSectors * boot.bytesPerSector;

		// set layout based on boot sector information
		computeLayout();

		// create new FAT arrays and transfer the disk area of the FAT
		createFatArrays();
		int sectors;
		// The FAT is taken from block 1, right after the single boot block. block then steps over
		// the other fatCount - 1 copies, which share this array.
		for (sectors = 0; sectors < boot.sectorsPerFat; sectors++) {
			disk.writeBlockAt(block++, fat, sectors * boot.bytesPerSector);
		}

		// position past the remaining FAT copies
		block += boot.sectorsPerFat * (boot.fatCount - 1);

		// create new root array and transfer the disk area of Root
		createDataArea();
		for (sectors = 0; sectors < rootSectors; sectors++) {
			disk.writeBlockAt(block, dataArea, sectors * boot.bytesPerSector);
			block++;
		}
		
		// fatCopy is loaded only on request. Otherwise it keeps what createFatArrays and
		// createDataArea put there.
		if(write)
			disk.loadBytes(fatCopy);
		
		// save block layout info
		fatEndSector = firstSector.length/boot.bytesPerSector;
		dataStartSector = fatEndSector + (fat.length/boot.bytesPerSector * boot.fatCount);
		dataEndSector = dataStartSector + dataArea.length/boot.bytesPerSector;
		
		return boot;
	}
	

	

	/*
	 * Write the BootSector values into firstSector[].
	 */
	public byte[] readFirstSector() {
	
		// create first sector to write BootRecord to if not yet created
		if (firstSector == null) {
			firstSector = new byte[512];
		}
		
		// store boot record data into byte array
		boot.writeBootSector(firstSector, 0);
		
		return firstSector;
	}


	/*
	 * Compute how sectors in a volume are allocated
	 */
	private void computeLayout() {
		// sectors occupied by the root directory
		rootSectors = (boot.rootEntryCount * 32 + (boot.bytesPerSector - 1))
				/ boot.bytesPerSector;
		// final data sectors
		dataSectors = boot.totalSectors - (boot.reservedSectors +
				boot.fatCount * boot.sectorsPerFat + rootSectors);
		// count of clusters based on sectors per cluster
		clusterCount = dataSectors / boot.sectorsPerCluster;

		/*
		 * divide volume into FAT12 / FAT16 / FAT32 divisions based on the
		 * cluster count.
		 */
		if (clusterCount < 4085)
		{
			boot.setFatType(1);
		}
		else
			if (clusterCount < 65525)
			{
				boot.setFatType(2);
			}
		else
			{ 
				boot.setFatType(3);
			}

		// address starting points in sectors
		fatStart = boot.reservedSectors;
		// Example: 1 reserved sector, 2 FATs of 20 sectors, and 512 root entries of 32 bytes at
		// 512 bytes per sector. That gives rootSectors = (16384 + 511) / 512 = 32, dataStart = 41
		// (first root sector) and dataEnd = 73 (where cluster 2 begins).
		dataStart = boot.reservedSectors + boot.fatCount * boot.sectorsPerFat;
		dataEnd = dataStart + rootSectors;

		// common cluster calculation of bytes per cluster
		clusterSize = boot.bytesPerSector * boot.sectorsPerCluster;

	}


	/*
	 * Find the cluster of a sector from an offset
	 */
	int clusterOfOffset(long offset) {
		/* determine data cluster containing the sector */
		if (offset < dataEnd)
			return 0;
		// Clusters are numbered from 2 starting at dataEnd. Every sector before dataEnd (boot,
		// FAT, root) maps to cluster 0, the root's number. Example with dataEnd 73 and 4 sectors
		// per cluster: sectors 73..76 map to 2, and sector 81 maps to 4.
		int cluster = (int) (2 + (offset - dataEnd) / boot.sectorsPerCluster);
		if (cluster < 0)
			cluster = 0;
		return cluster;
	}
	/*
	 * Find the first sector of a cluster
	 */
	int sectorOfCluster(int offset) {
		// This is the inverse: cluster 2 maps to 73 and cluster 4 to 81. A -1 from getNextCluster
		// yields a sector before dataEnd, so callers test the cluster first.
		return dataEnd + (offset - 2) * boot.sectorsPerCluster;
	}

	/*
	 * Find the least offset of a sector within a cluster
	 */
	int offsetInCluster(int offset) {
		// Example: sector 75 gives 2, the third sector of its cluster.
		return (offset - dataEnd) % boot.sectorsPerCluster;
	}

	/*
	 * Read sector number as a byte[]
	 */
	byte[] readCluster(int clusterNumber) {
		// Despite the name, the argument is a sector number. Sector 0 is rebuilt from boot.
		if (clusterNumber == 0)
			return readFirstSector();

		// The modulo folds every FAT copy onto the one array. With fatStart 1 and 20 sectors per
		// FAT, sectors 5 and 25 both give offset 2048.
		if (clusterNumber < dataStart) {
			// In-memory regions are returned as a fresh copy, so changes take effect only through
			// writeCluster.
			byte[] subArray = new byte[boot.bytesPerSector];
			int offset = ((clusterNumber - fatStart) % boot.sectorsPerFat)
					* boot.bytesPerSector;

			// return the selected sector
			System.arraycopy(fat, offset, subArray, 0, boot.bytesPerSector);
			return subArray;
		}
		if (clusterNumber < dataEnd) {
			byte[] subArray = new byte[boot.bytesPerSector];
			int offset = (clusterNumber - dataStart) * boot.bytesPerSector;

			System.arraycopy(dataArea, offset, subArray, 0, boot.bytesPerSector);
			return subArray;
		}
		return disk.readBlock(clusterNumber);
	}

	/*
	 * Write sector number as a byte[]
	 */
	int writeCluster(int clusterNumber, byte[] array) {
		return writeClusterAt(clusterNumber, array, 0);
	}

	/*
	 * Write sector number as a byte[]
	 */
	int writeClusterAt(int clusterNumber, byte[] array, int frameNumber) { 
		if (clusterNumber == 0)
			// the first sector is not writable here
			return -1;

		// A write to any FAT copy's sector lands in the shared fat array, so it changes every
		// copy.
		if (clusterNumber < dataStart) {
			int offset = ((clusterNumber - fatStart) % boot.sectorsPerFat)
					* boot.bytesPerSector;

			// transfer array into selected subArray
			System.arraycopy(array, 0, fat, offset, boot.bytesPerSector);
			return 0;
		}
		if (clusterNumber < dataEnd) {
			int offset = (clusterNumber - dataStart) * boot.bytesPerSector;

			// transfer array into selected subArray
			System.arraycopy(array, 0, dataArea, offset, boot.bytesPerSector);
			return 0;
		}
		// frameNumber reaches only the disk. In-memory regions always take one whole sector from
		// the start of array.
		disk.writeBlock(clusterNumber, array, frameNumber);
		return 0;
	}

	/*
	 * Follow the FAT chain.  Returns -1 at the end of the chain.
	 */
	int getNextCluster(int index) {
		// Entries are read as 16 bits whatever the FAT type, and the cast and mask give 0..65535.
		// Cluster 5 reads bytes 10 and 11. A free entry returns 0, not -1.
		int value = (short) ByteUtil.readShort(fat, index * boot.getFatEntryBytes()) & 0xffff;
		if (value >= 0xfff8 && value <= 0xffff)
			return -1;
		else
			return value;
	}

	/*
	 * Follow the chain of the FAT copy.  Returns -1 at the end of the chain.
	 */
	int getNextClusterCopy(int index) {
		int value = (short) ByteUtil.readShort(fatCopy, index * boot.getFatEntryBytes()) & 0xffff;

		if (value >= 0xfff8 && value <= 0xffff)
			return -1;
		else
			return value;
	}

	/*
	 * Find a free cluster.  
	 */
	int allocateCluster(int index) {
		// start searching from hint
		if (freeHint == 0) {
			// While freeHint is 0 it takes the caller's index. After that, every search resumes at
			// the last cluster handed out.
			freeHint = index;
		}
		
		// loop until end of volume
		int x;
		// The bound is the entry count of one FAT, e.g. 512 × 20 / 2 = 5120 entries. Entries 0 and
		// 1 are nonzero after createDataArea, so a scan never returns them.
		for (x = freeHint; x < boot.bytesPerSector * boot.sectorsPerFat / boot.getFatEntryBytes(); x++) {
			if (ByteUtil.readShort(fat, x * 2) == 0) {
				// mark end of chain - 0xfff8 .. 0xffff
				ByteUtil.writeShort(fat, x*boot.getFatEntryBytes(), 0xffff);
				// The new cluster is already marked end-of-chain before the old tail is pointed at
				// it.
				freeHint = x;
				// link forward if an index was given
				if (index != 0) {
					ByteUtil.writeShort(fat, index*boot.getFatEntryBytes(), freeHint);
				}

				// link backward in the copy
				if (index != 0) {
					// The copy stores the reverse link. A fresh chain (index 0) gets 0xffff, which
					// ends a backward walk.
					ByteUtil.writeShort(fatCopy, x*boot.getFatEntryBytes(), index);
				}
				else {
					ByteUtil.writeShort(fatCopy, x*boot.getFatEntryBytes(), 0xffff);
				}

				// return matching free cluster
				return freeHint;
			}
		}
		
		// none found from hint, scan earlier free space
		for (x=boot.getFatEntryBytes(); x < boot.bytesPerSector * boot.sectorsPerFat / boot.getFatEntryBytes(); x++) {
			// This second pass writes no back link into fatCopy.
			if (ByteUtil.readShort(fat, x * 2) == 0) {
				// mark end of chain - 0xfff8 .. 0xffff
				ByteUtil.writeShort(fat, x*boot.getFatEntryBytes(), 0xffff);
				freeHint = x;
				// link forward if an index was given
				if (index != 0) {
					ByteUtil.writeShort(fat, index*boot.getFatEntryBytes(), freeHint);
				}
				return freeHint;
			}
		}
		
		// none found
		return -1;
	}


	/*
	 * Create the byte arrays of the FAT and its copy.
	 */
	public int createFatArrays() {
	
		// exit regardless of format type if no BPB available
		if(boot == null)
			return -1;
	
		fat = new byte[boot.sectorsPerFat * boot.bytesPerSector];
		fatCopy = new byte[fat.length];
		for(int x = 0; x < boot.sectorsPerFat; x++) {
			ByteUtil.fill(fat, x*boot.bytesPerSector, boot.bytesPerSector, 0);
		}

		return 0;
	}

	/*
	 * Create the byte array of the root directory.
	 */
	public int createDataArea() {

		// exit regardless of format type if no BPB available
		if(boot == null)
			return -1;
		
		// This must run after computeLayout and createFatArrays, since it sizes from rootSectors
		// and writes into fat and fatCopy.
		dataArea = new byte[rootSectors * boot.bytesPerSector];
		ByteUtil.fill(dataArea, 0, dataArea.length, 0);

		/*
		 * Specific to setting initial values for Root entry.
		 */
	
		ByteUtil.writeShort(fat, 0, 0xfff8);
		// Entries 0 and 1 are reserved in FAT. Nonzero values keep allocateCluster from handing
		// them out, and 0xffff in the copy ends backward walks at cluster 0.
		ByteUtil.writeShort(fat, 2, 0xffff);
		ByteUtil.writeShort(fatCopy, 0, 0xffff);
		ByteUtil.writeShort(fatCopy, 2, 0xffff);

		return 0;
	}

	/*
	 * Test a sector for a matching directory entry.  Fills the cursor with the
	 * location of the entry and returns the first sector of its data,
	 * -1 when not found, ERR_NOT_FOUND when the sector starts with an empty entry.
	 */
	int matchEntry(int ptr, String name, FatCursor cursor, DirFileEntry dir) {
		int cnt = 0;
	
		byte[] table = readCluster(ptr);
		int type = dir.readEntry(table, cnt);
	
		// exit if first entry is empty
		if (dir.rawName[0] == 0)
			return ERR_NOT_FOUND;
	
		int i;
		// With 512-byte sectors there are 16 entries. The loop tests entries 0..14 (type is always
		// one read behind i), and the block after it tests entry 15. A first byte of 0, the FAT
		// end-of-directory mark, stops the loop early.
		for (i = 1; dir.rawName[0] != 0
				&& i < boot.bytesPerSector / DirFileEntry.entrySize(); i++) {
			// A match returns the entry's first data sector, so callers chain sectors rather than
			// clusters.
			if (type == DirFileEntry.ENTRY_NORMAL) {
				if (dir.matchesName(name)) {
					if (cursor != null) {
						cursor.entrySector = ptr;
						cursor.entryIndex = i - 1;
						cursor.entry = dir;
					}
					// report first sector of the data
					return sectorOfCluster(dir.firstCluster);
				} else {
					// skip over the non-matching entry
					dir.skip();
				}
			}
			cnt = i * DirFileEntry.entrySize();
			type = dir.readEntry(table, cnt);
		}
	
		/*
		 * Process last entry
		 */
			
		if (type == DirFileEntry.ENTRY_NORMAL) {
			if (dir.matchesName(name)) {
				if (cursor != null) {
					cursor.entrySector = ptr;
					cursor.entryIndex = i - 1;
					cursor.entry = dir;
				}
				// report first sector of the data
				return sectorOfCluster(dir.firstCluster);
			} else {
				// skip over the non-matching entry
				dir.skip();
			}
		}
		return -1;
	}


	/*
	 * Search a directory starting at a sector for a matching directory entry.   
	 * Attach the cursor and return a match.
	 */
	int findInChain(int ptr, String name, FatCursor cursor) {

		// provide an empty entry pointer to work from
		DirFileEntry dir = new DirFileEntry();

		if (ptr == dataStart) {
			// root has a fixed size 
			int i;
			for (i = 0; i < this.boot.rootEntryCount * DirFileEntry.entrySize()
					/ boot.bytesPerSector; i++, ptr++) {
				int pos = matchEntry(ptr, name, cursor, dir);
				// In the root an empty first entry ends the whole search. In a chain below, it
				// only ends the current cluster and the search moves on.
				if (pos == ERR_NOT_FOUND)
					return -1;
				if (pos != -1)
					return pos;
			}
			return -1;
		}
		
		// any other directory is based on clusters
		int cluster = clusterOfOffset(ptr);
		while (cluster != -1) {
			int i;
			for (i = 0; i < this.boot.sectorsPerCluster; i++, ptr++) {
				int pos = matchEntry(ptr, name, cursor, dir);
				if (pos == ERR_NOT_FOUND)
					break;
				if (pos != -1)
					return pos;
			}
	
			// find sector to continue search
			cluster = getNextCluster(cluster);
			ptr = sectorOfCluster(cluster);
		}
		return -1;
	}


	/*
	 * Search for a path starting from the root.  Attach the cursor to
	 * the matching entry.
	 */
	int findPath(String name, FatCursor cursor) {
		// name must begin with a backslash, which is skipped. "\test\1.1111" is searched as "test"
		// and then "1.1111", each step starting from the previous first data sector. "\" or ""
		// returns dataStart, the root.
		int cluster, pos = 0;
	
		// starting point is beginning of root
		cluster = dataStart;
	
		// skip the leading backslash, then search for path sections separated by backslash
		pos++;
		while (pos < name.length()) {
			int newpos = name.indexOf('\\', pos);
			String part;
			// indexOf gives -1 when no separator remains. 0 cannot occur because pos is at least
			// 1.
			if (newpos > 0) {
				part = name.substring(pos, newpos);
				pos = newpos + 1;
			} else {
				part = name.substring(pos);
				pos = name.length();
			}
			cluster = findInChain(cluster, part, cursor);
			if (cluster == -1)
				return -1;
		}
		return cluster;
	}


	/*
	 * Find a free file entry within the directory cluster chain or
	 * root directory.  Add the positioning information to a cursor object.
	 */
	int lookupCluster(int sector, FatCursor cursor) {
		if (sector == dataStart) {
			return findRootEntry(sector, cursor);
			} else {
				return findFileEntry(sector, cursor);
			}
		}

	/*
	 * Search a directory for an unused file or directory entry, allocating a
	 * new cluster at the end of the chain when none is free.  Update the cursor
	 * to show the location of the entry.  Returns 4 when no cluster is free.
	 */
	int findFileEntry(int startSector, FatCursor cursor) {
		int sector = startSector;
		int lastCluster = 0;
		byte[] entries;

		DirFileEntry dir = new DirFileEntry();

		// determine cluster of first sector
		int cluster = clusterOfOffset(sector);

		while(cluster != -1) {
			// search for an empty entry - last entry will be empty in normal situation
			int i;
			for( i = 0; i < boot.sectorsPerCluster; i++, sector++) {
				entries = readCluster(sector);

				// begin with unused entry
				int pos = 0;
				while(pos < 0 + boot.bytesPerSector) {
					int type = dir.readEntry(entries, pos);
					// -27 is 0xE5 as a signed byte, the FAT deleted-entry mark. It and 0 both
					// count as free slots.
					if (dir.rawName[0] != 0 && dir.rawName[0] != -27) {
						if(type == DirFileEntry.ENTRY_NORMAL)
							dir.skip();
					} else {
						if (cursor != null) {
							cursor.entrySector = sector;
							cursor.entryIndex = pos / DirFileEntry.entrySize();
							cursor.entry = dir;
						}
						return 0;
					}
					pos += DirFileEntry.entrySize();
				}
			}

			// find sector to continue search
			lastCluster = cluster;
			cluster = getNextCluster(cluster);
			sector = sectorOfCluster(cluster);
		}

		// allocate a new cluster chained from the last cluster found
		cluster = allocateCluster(lastCluster);
		if (cluster == -1) 
			return 4;
		sector = sectorOfCluster(cluster);
		
		if (cursor != null) {
			cursor.entrySector = sector;
			cursor.entryIndex = 0;
			cursor.entry = dir;
		}
		return 0;
	}


	/*
	 * Search root for an unused file or directory entry.  Update the cursor to
	 * show the location of the entry.  Returns -3 when the root is full.
	 */
	int findRootEntry(int sector, FatCursor cursor) {
		DirFileEntry dir = new DirFileEntry();

		// search for an empty entry - last entry will be empty in normal situation
		byte[] entries;
		int i, pos;
		for( i = 0; i < this.boot.rootEntryCount * DirFileEntry.entrySize() / boot.bytesPerSector; i++, sector++) {
			// pos is an offset into the whole dataArea, while entryIndex is relative to the
			// sector. For sector 2, pos 1088 gives (1088 - 1024) / 32 = 2.
			pos = i * boot.bytesPerSector;
			entries = dataArea;
			
			// begin with unused entry
			while(pos < i * boot.bytesPerSector + boot.bytesPerSector) {
				int type = dir.readEntry(entries, pos);
				if (dir.rawName[0] != 0 && dir.rawName[0] != -27) {
					if(type == DirFileEntry.ENTRY_NORMAL)
						dir.skip();
				} else {
					if (cursor != null) {
						cursor.entrySector = sector;
						cursor.entryIndex = (pos - i * boot.bytesPerSector) / DirFileEntry.entrySize();
						cursor.entry = dir;
					}
					return 0;
				}
				pos += DirFileEntry.entrySize();
			}
		}

		// -3 means every root slot is used. The root never grows.
		return -3;
	}


	/**
	 * Create a new file entry for a pathname and return a cursor.
	 * 
	 * @param pathname
	 * @param attributes
	 * @return cursor of the opened file.
	 */
	private FatCursor openPath(String pathname, byte attributes) {
		return openEntry(pathname, attributes, ATTR_LABEL, 0, 0L);
	}

	/**
	 * Create a new file entry for a pathname and return a cursor.
	 * 
	 * @param path
	 * @param attributes
	 * @param type
	 * @param size
	 * @param datestamp
	 * @return cursor of the new entry, or null
	 */
	private FatCursor openEntry(String path, byte attributes, int type, int size,
			long datestamp) {
	
		FatCursor cursor = new FatCursor();
	
		// get the parent path of the new file path
		String name = path;  
		String pName = DirFileEntry.parentPath(name);
	
		// use cached parent location if possible
		int ptr;
		// The cache is keyed only by the parent path string.
		if (lastPath != null && lastPath.equals(pName)) {
			ptr = lastPathCluster;
		} else {
			// locate in volume image
			ptr = findPath(pName, null);
			if (ptr == -1)
				return null;
			lastPath = pName;
			lastPathCluster = ptr;
		}
	
		// locate a free entry
		if (lookupCluster(ptr, cursor) != 0)
			return null;
	
		// allocate a new cluster for the file
		int cluster = allocateCluster(0);
		if (cluster == -1)
			return null;
	
		DirFileEntry dirEntry;
		if (cursor.entry == null) {
			cursor.entry = new DirFileEntry();
		}
		dirEntry = cursor.entry;

		// populate the new entry
		dirEntry.setName(DirFileEntry.baseName(name));
		dirEntry.attributes = attributes;
		dirEntry.setAttributes(ATTR_LABEL, datestamp);
		dirEntry.setAttributes(type, datestamp);
		dirEntry.size = size;
	
		// write the entry, continuing into following sectors while more is to be written
		int result = DirFileEntry.RESULT_MORE;
		int sector = cursor.entrySector;
		int position = cursor.entryIndex;
		do {
			byte[] cluster0 = readCluster(sector);
			
			// attach the file cluster and the parent cluster number
			dirEntry.firstCluster = cluster;
			// parentCluster is the parent's first cluster, which is 0 for the root.
			dirEntry.parentCluster = clusterOfOffset(ptr); 
	
			result = dirEntry.writeTo(cluster0, position*DirFileEntry.entrySize());
			writeCluster(sector, cluster0);
	
			// advance to the next sector, allocating a cluster at the end of a cluster
			if (result == DirFileEntry.RESULT_MORE) {
				int sectorCluster = clusterOfOffset(sector);
				// All root sectors map to cluster 0, so in the root this always steps to the next
				// sector. In a chain, the last sector of a cluster extends the directory with a
				// new cluster.
				if(sectorCluster != clusterOfOffset(sector + 1))
					sector = sectorOfCluster(allocateCluster( sectorCluster ));
				else
					sector++;
				position = 0;
			}
		} while (result == DirFileEntry.RESULT_MORE);
		
		return cursor;
	}
	
	/**
	 * Create a directory entry for a pathname and write its "." and ".."
	 * entries into the first sector of its data.
	 * 
	 * @param pathname
	 * @return New entry created, or null.
	 */
	public DirFileEntry deleteEntry(String pathname) {
		FatCursor cursor = openPath(pathname, (byte) 16);
		
		DirFileEntry dirEntry;
		if(cursor == null || cursor.entry == null) {
			return null;
		} else {
			dirEntry = cursor.entry;
		}
		
		int ptr = sectorOfCluster(dirEntry.firstCluster);
		// readCluster returns a copy, so the sector is written back below.
		byte[] cluster0 = readCluster(ptr);
		if (cluster0 == null)
			return null;
	
		DirFileEntry dot = DirFileEntry.dotEntry();
		DirFileEntry dotdot = DirFileEntry.dotDotEntry();
	
		dot.firstCluster = dirEntry.firstCluster;
		// A directory directly in the root gets ".." pointing at cluster 0.
		dotdot.firstCluster = dirEntry.parentCluster;
	
		// updates directory table cluster0
		dot.writeTo(cluster0, 0);
		dotdot.writeTo(cluster0, DirFileEntry.entrySize());
		
		writeCluster(ptr, cluster0);
		flushTable();
			
		return dirEntry;
	}


	/**
	 * Create a File with a specific size and date time in an MS-DOS FAT system.
	 * 
	 * @param destPath
	 * @param size
	 * @param datestamp
	 * @return 0, or -2 on error
	 */
	public int createFile(String destPath, int size, long datestamp) {
		// This rounds up: 5000 bytes with 2048-byte clusters is 2 remainder 904, so 3 clusters.
		// The local variable hides the field clusterCount.
		int clusterCount = size / clusterSize;
		if (size % clusterSize > 0)
			clusterCount++;
	
		FatCursor cursor = openEntry(destPath, (byte) 32,
				ATTR_FILE, size, datestamp);
		
		DirFileEntry dirEntry;
		if(cursor == null || cursor.entry == null) {
			return -2;
		} else {
			dirEntry = cursor.entry;
		}
	
		// link the first cluster back to the parent, then allocate clusters counted by bytes size
		ByteUtil.writeShort(fatCopy, dirEntry.firstCluster*boot.getFatEntryBytes(),
				dirEntry.parentCluster);
		// openEntry already allocated the first cluster, so only clusterCount - 1 more are
		// chained. A size of 0 or of one cluster adds none.
		for (int cluser = dirEntry.firstCluster, x = 1; x < clusterCount; x++) {
			cluser = allocateCluster(cluser);
			if (cluser < 0)
				return -2;
		}
		flushTable();

		return 0;
	}


	/**
	 * Create an entry and open a handle to it.
	 * 
	 * @param path
	 * @return handle, or negative on error
	 */
	public int makeDirectory(String path) {
		FatCursor cursor = openPath(path, (byte) 32);
		DirFileEntry dirEntry;
		if(cursor == null || cursor.entry == null) {
			return -2;
		} else {
			dirEntry = cursor.entry;
		}
	
		// link the first cluster back to the parent in the copy
		ByteUtil.writeShort(fatCopy, dirEntry.firstCluster*boot.getFatEntryBytes(),
				dirEntry.parentCluster);
		flushTable();
		
		return openHandle(path, ATTR_FILE);
	}

	
	/**
	 * Set up a file cursor and load the entry status.
	 * 
	 * @param path
	 * @param mode
	 */
	int openHandle(String path, int mode) {
		FatCursor cursor = null;
		int x;
	
		// cursor handle is the array element within the volume's cursors[]
		for (x = 0; x < 16; x++) {
			if (cursors[x].inUse == 0) {
				cursor = cursors[x];
				break;
			}
		}
		
		// no more working file pointers
		if (cursor == null)
			return -1;
	
		// load storage for file cursor with cluster sector information
		int sector = findPath(path, cursor);
		// The slot is marked in use only after the path resolves, so a failed lookup leaves it
		// free.
		if (sector == -1)
			return -2;
		
		// set cursor positions to beginning of input stream
		cursor.firstSector = sector;
		cursor.currentSector = cursor.firstSector;
		cursor.sectorOffset = 0;
		cursor.position = 0;
		
		// mark existing cursor as in use
		cursor.inUse = 1;
		cursor.mode = mode;
	
		return x;
	}

	
	/**
	 * Open Handle from a cursor
	 * @param cursor
	 * @param mode
	 */
	int openHandleFor(FatCursor cursor, int mode) {
		int x;
	
		// cursor handle is the array element within the volume's cursors[]
		for (x = 0; x < 16; x++) {
			if (cursors[x].inUse == 0) {
				cursors[x] = cursor;
				break;
			}
		}
		
		// no more working file pointers
		if (cursor == null)
			return -1;
		
		// load storage for file cursor with cluster sector information
		int sector = sectorOfCluster(cursor.entry.firstCluster);
		if (sector == -1)
			return -2;
		
		cursor.entryIndex = cursor.entry.chainLength() / DirFileEntry.entrySize();
		
		// set cursor positions to beginning of input stream
		cursor.firstSector = sector;
		cursor.currentSector = cursor.firstSector;
		cursor.sectorOffset = 0;
		cursor.position = 0;
		
		// mark existing cursor as in use
		cursor.inUse = 1;
		cursor.mode = mode;
	
		return x;
	}

	
	/**
	 * Clear a file cursor after writing its file entry back.
	 * 
	 * @param handle
	 * @return 0, -1 for a bad handle, -2 when the entry sector is missing
	 */
	int closeHandle(int handle) {
		// verify operation based on a valid handle number
		byte[] cluster0;
		FatCursor c;
		DirFileEntry dirEntry;
	
		if (handle >= 0 && handle < cursors.length) {
			c = cursors[handle];
			dirEntry = c.entry;
		} else {
			return -1;
		}
	
		// stamp the directory entry
		dirEntry.setAttributes(c.mode, 0);
	
		// locate the sector of the entry
		cluster0 = readCluster(c.entrySector);
		// The entry's sector is read as a copy, patched at entryIndex, then written back.
		if (cluster0 == null)
			return -2;
	
		// write file entry
		dirEntry.writeEntry(cluster0, c.entryIndex*DirFileEntry.entrySize());
	
		// copy update to disk
		writeCluster(c.entrySector, cluster0);
		flushTable();
	
		// remove from use
		cursors[handle].inUse = 0;
		
		return 0;
	}


	/**
	 * Write data into the sectors containing one file.
	 * 
	 * @param handle
	 * @param data
	 * @param fileoffset
	 * @param datalen
	 * @return number of bytes written
	 */
	int writeHandle(int handle, byte[] data, int fileoffset, int datalen) {
		int cluster;
		byte[] sectorData;
		if (handle >= 0 && handle < cursors.length) {
		} else {
			return 0;
		}
	
		FatCursor c;
		DirFileEntry dirEntry;
		c = cursors[handle];
		cluster = clusterOfOffset(c.currentSector);
		int cluster0 = cluster;
		
		// get an early read of the file entry object
		dirEntry = c.entry;

		int fileAt = fileoffset; // where we are reading from in the data
		int dataPosition = 0; // where we are writing to in the sector
		int writeCount = 0;   // total bytes written to file
		int sectorProgress = (c.currentSector - dataEnd) % boot.sectorsPerCluster;
		// Example: dataEnd 73, 4 sectors per cluster, currentSector 75 gives 2. This first phase
		// finishes sectors 2 and 3, so the second phase starts on a cluster boundary.
		if(sectorProgress != 0) {
			for (; sectorProgress < boot.sectorsPerCluster; sectorProgress++) {
				sectorData = readCluster(c.currentSector); // block of current sector
				if (sectorData == null)
					return 0;
				
				dataPosition = c.sectorOffset;
				// determine which is less: bytes to write or sector remaining
				int writeLength = (boot.bytesPerSector - c.sectorOffset > datalen - writeCount) ? datalen - writeCount : boot.bytesPerSector - c.sectorOffset;
				// Example: a 512-byte sector, sectorOffset 100 and 1000 bytes left give 412 bytes.
				System.arraycopy(data, fileAt, sectorData, dataPosition, writeLength);
				writeCluster(c.currentSector, sectorData);
			    flushTable();
			    
			    // The entry size grows by each byte written through the handle.
			    writeCount += writeLength;
			    c.sectorOffset += writeLength;
			    c.position += writeLength;
			    fileAt += writeLength;
			    // add bytes written to the file length attribute
			    dirEntry.size += writeLength;
				
				// check if at end of block, advance as needed
				if(c.sectorOffset == boot.bytesPerSector) {
					// On a cluster's last sector, the next sector comes from the chain or from a
					// new cluster appended after the old one.
					if(sectorProgress==boot.sectorsPerCluster - 1) {
						// at end of cluster, follow the cluster chain or extend it
						int oldCluster = cluster;
						cluster = getNextCluster(cluster);
						if(cluster != -1) {
							c.currentSector = sectorOfCluster(cluster);
						} else {
							cluster = allocateCluster(oldCluster);
							if(cluster == -1) {
								// A full FAT returns 0 even when part of the data is already
								// written.
								return 0;
							}
							c.currentSector = sectorOfCluster(cluster);
						}
					} else {
						c.currentSector++;
					}
					c.sectorOffset = 0;
				}
				if (writeCount == datalen)
					return datalen;
			}
		}
		
		// Phase two starts at sector 0, which holds because phase one either returned or stepped
		// into a new cluster.
		int sector = 0;    // sector count within the cluster
		dataPosition = 0;

		// continue at cluster boundaries
		while(true) {
			for (; sector < boot.sectorsPerCluster; sector++) {
				sectorData = readCluster(c.currentSector); // block of current sector
				if (sectorData == null)
					return 0;
				
				dataPosition = c.sectorOffset;
				// determine which is less: bytes to write or sector remaining
				int writeLength = (boot.bytesPerSector - c.sectorOffset > datalen - writeCount) ? datalen - writeCount : boot.bytesPerSector - c.sectorOffset;
				System.arraycopy(data, fileAt, sectorData, dataPosition, writeLength);
				writeCluster(c.currentSector, sectorData);
			    flushTable();
			    
			    writeCount += writeLength;
			    c.sectorOffset += writeLength;
			    c.position += writeLength;
			    fileAt += writeLength;
			    // add bytes written to the file length attribute
			    dirEntry.size += writeLength;
			    
				// check if at end of block, advance as needed
				if(c.sectorOffset == boot.bytesPerSector) {
					if(sector==boot.sectorsPerCluster - 1) {
						// at end of cluster, follow the cluster chain or extend it
						int oldCluster = cluster;
						cluster = getNextCluster(cluster);
						if(cluster != -1) {
							c.currentSector = sectorOfCluster(cluster);
						} else {
							cluster = allocateCluster(oldCluster);
							if(cluster == -1) {
								return 0;
							}
							c.currentSector = sectorOfCluster(cluster);
						}
					} else {
						c.currentSector++;
					}
					c.sectorOffset = 0;
				}
				if (writeCount == datalen)
					return datalen;
			}
			sector = 0;    // reset block count for the next cluster
		}
	}
	
	/**
	 * Flush the disk.
	 * 
	 * @return result of the disk flush
	 */
	public int flushTable() {
		return disk.flush();
	}


	/**
	 * Recreate the fat and data areas from the boot sector.
	 * @return status code
	 */
	public int reload() {
		if(boot == null)
			return -1;

		createFatArrays();
		if(boot.getFatType() == 1 || boot.getFatType() == 2)
			createDataArea();
		
		readFirstSector();

		// save block layout info
		fatEndSector = firstSector.length/boot.bytesPerSector;
		dataStartSector = fatEndSector + (fat.length/boot.bytesPerSector * boot.fatCount);
		dataEndSector = dataStartSector + dataArea.length/boot.bytesPerSector;
		
		return 0;
	}

	/**
	 * Save image - generate an image file of the memory based FAT volume.
	 */
	public int saveImage(String name) {
		File imageFile = new File(name);

		try {
			FileOutputStream out = new FileOutputStream(imageFile);
	
			// write boot sector
			out.write(readFirstSector());

			// write FAT tables including copies
			for (int x = 0; x < boot.fatCount; x++) {
				// The image holds the boot sector, fatCount copies of fat, the root, then fatCopy,
				// and no data clusters.
				out.write(fat);
			}

			// write root directory
			out.write(dataArea);
			
			// write FAT copy
			out.write(fatCopy);
			
			out.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Copy out image to disk
	 * @return 0
	 */
	public int flushAll() {
		int block = 0;

		// sync first sector
		byte[] firstBlock = readFirstSector();
		int bytes;
		for (bytes = 0; bytes < firstBlock.length; bytes += boot.bytesPerSector) {
			disk.readBlockInto(block, firstBlock, bytes);
			block++;
		}
		block = boot.reservedSectors;	// the FAT follows the reserved sectors

		// copy FAT
		for (int fatnum = 0; fatnum < boot.fatCount; fatnum++) {
			// Every FAT copy comes from the same fat array.
			for (bytes = 0; bytes < fat.length; bytes += boot.bytesPerSector) {
				disk.readBlockInto(block, fat, bytes);
				block++;
			}
		}

		// copy root directory sectors
		for (bytes = 0; bytes < dataArea.length; bytes += boot.bytesPerSector) {
			disk.readBlockInto(block, dataArea, bytes);
			block++;
		}

		flushTable();

		// copy FAT copy to disk
		disk.fillFrom(fatCopy, fatCopy.length);

		flushTable();
		
		return 0;
	}


	/**
	 * Return the size of all arrays of the volume.
	 * 
	 * @return Returns image size based on table arrays.
	 */
	public int totalSize() {
		int size = 0;

		// Only boot, FAT copies and root are counted. fatCopy and data clusters are left out.
		size += firstSector.length;
		size += fat.length * boot.fatCount;
		size += dataArea.length;
		
		return(size);
	}


	/**
	 * Return the byte[] area associated with the disk sector.
	 * 
	 * @param sector
	 * @return byte[] with the data from the boot sector, fat area, or data area,
	 */
	public byte[] sectorBytes(int sector) {
		byte[] arr = null;
		switch (regionOf(sector)) {
			case FatVolume.REGION_BOOT:
				arr = firstSector;
				break;
			case FatVolume.REGION_FAT:
				arr = fat;
				break;
			case FatVolume.REGION_DATA:
				arr = dataArea;
				break;
		}
		return arr;
	}

	/**
	 * Return the offset within the byte[] area associated with the disk sector.
	 * 
	 * @param sector
	 * @return offset in bytes
	 */
	public int sectorOffset(int sector) {
		int offset = 0;
		switch (regionOf(sector)) {
			case FatVolume.REGION_BOOT:
				offset = sector * boot.bytesPerSector;
				break;
			case FatVolume.REGION_FAT:
				offset = (sector - fatStart) * boot.bytesPerSector;
				// The second FAT copy folds back. With fatStart 1 and 20 sectors (10240 bytes),
				// sector 25 gives 12288 - 10240 = 2048. Only one copy length is subtracted.
				if (offset >= fat.length) // Fat
					offset -= fat.length; // Fat
				break;
			case FatVolume.REGION_DATA:
				offset = (sector - dataStart) * boot.bytesPerSector;
				break;
		}
		return offset;
	}

	/**
	 * Return the region type intersecting the sector chosen.
	 */
	public int regionOf(int sector) {
		// With a 512-byte firstSector, fatEndSector is 1. With 2 FATs of 20 sectors and a
		// 32-sector root, sectors 1..40 are FAT, 41..72 are root, and 73 onward is REGION_NONE,
		// for which sectorBytes returns null.
		if (sector < fatEndSector)
			return FatVolume.REGION_BOOT;
		if (sector < dataStartSector)
			return FatVolume.REGION_FAT;
		if (sector < dataEndSector)
			return FatVolume.REGION_DATA;
		return FatVolume.REGION_NONE;
	}
	
	/**
	 * Write out FAT tables as image files.
	 */
	public void writeImageFiles() {
		try {
			RandomAccessFile file = new RandomAccessFile("FAT.img", "rw");
			file.write(fat, 0, fat.length);
			file.close();
			RandomAccessFile fileCopy = new RandomAccessFile("RFAT.img", "rw");
			fileCopy.write(fatCopy, 0, fatCopy.length);
			fileCopy.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Resolve the path and size of the file whose cluster chain contains a
	 * cluster.  The last resolved directory is cached.
	 * 
	 * @param clusterIndex
	 * @return FatCursor with path and size information.
	 */
	public FatCursor resolvePath(int clusterIndex) {
		if (clusterIndex >= clusterCount)
			return null;

		FatCursor cursor = new FatCursor();
		int cluster = clusterIndex;
		int size = 0;
		int last_cluster = 0;
		int second_last_cluster = 0;

		// follow the back links of the copy until the end
		while (cluster != -1) {
			second_last_cluster = last_cluster;
			last_cluster = cluster;
			cluster = getNextClusterCopy(cluster);
			size += clusterSize;
		}
	
		size -= clusterSize * 2;
		// A cluster whose back link is already the end mark gives a negative size and yields null.
		if (size < 0)
			return null;

		// The cache holds the path of the directory at last_cluster, so only the last component
		// has to be looked up.
		if(this.currentDirCluster == last_cluster) {
			// build path using the cached directory
			cursor.path = buildPath(last_cluster, second_last_cluster, false);
			if(cursor.path != null) {
				if(cursor.path.startsWith("\\")) {
					cursor.path = currentDirPath + cursor.path;
				} else {
					cursor.path = currentDirPath + "\\" + cursor.path;
				}
			} else {
				return null;
			}
		}else {
			// build full path
			cursor.path = buildPath(last_cluster, second_last_cluster, true);
			
			if(cursor.path == null) 
				return null;
			
			// cache the directory path
			this.currentDirCluster = last_cluster;
			int div = cursor.path.lastIndexOf("\\");
			// The cached directory path is everything before the last backslash. "\test\1.1111"
			// caches "\test", and a root file "\x" caches "".
			this.currentDirPath = cursor.path.substring(0, div);
		}
		
		cursor.position = size;

		return cursor;
	}


	/**
	 * Helper method building the path String within method resolvePath().
	 * 
	 * @param cluster
	 * @param second
	 * @param isNewRoot
	 * @return Formatted MS-DOS path to file
	 */
	protected String buildPath(int cluster, int second, boolean isNewRoot) {
		DirFileEntry dirEntry = new DirFileEntry();
		int current = cluster;
		int parent = -1;
		
		do {
			dirEntry = findDirEntry(current, second, dirEntry);
			
			// A parent found in an earlier cluster of the same directory is carried over, since
			// ".." sits only in the first cluster.
			if (dirEntry.firstCluster > 0)
				 {
				if (parent != -1)
					dirEntry.parentCluster = parent;
				break;
			}
			
			// get the parent directory pointer
			if (dirEntry.parentCluster != -1)
				parent = dirEntry.parentCluster;

			// advance to next cluster of the directory
			current = getNextCluster(current);
		} while (current != -1);
		
		if (dirEntry.firstCluster < 0)
			return null;

		// convert entry to a path component
		String component = dirEntry.getName();
		
		// A parentCluster of -1 means no ".." was seen, so this entry sits in the root and the
		// path starts with a backslash.
		if (dirEntry.parentCluster == -1) 
			return "\\" + component;
			
		if (!isNewRoot)
			return component;

		// must be a directory buried in the folders
		String pathed = buildPath(dirEntry.parentCluster, cluster, true);
		return pathed + "\\" + component;
	}

	
	/**
	 * Find the entry whose first cluster is a given value within the directory
	 * at a cluster (0 for the root).  On failure the first cluster is -1;
	 * the parent cluster is the one found in the ".." entry, or -1.
	 * 
	 * @param cluster
	 * @param second
	 * @param dirrec
	 * @return dirrec
	 */
	protected DirFileEntry findDirEntry(int cluster, int second, DirFileEntry dirrec) {
		int sector, pos;
		byte[] array;
		int numSectors;
		if (cluster == 0) {
			sector = dataStart;
			numSectors = rootSectors;
		} else {
			sector = sectorOfCluster(cluster);
			numSectors = boot.sectorsPerCluster;
		}

		int parent = -1;
		for( int x = 0 ; x < numSectors; x++, sector++) {
			// fetch a single sector's array and process
			pos = 0;
			array = readCluster(sector);

			int type = dirrec.readEntry(array, pos);
			if (dirrec.rawName[0] == 0)
				// end of directory table
				break;

			int entryCount = boot.bytesPerSector / DirFileEntry.entrySize();
			for (int i = 1; dirrec.rawName[0] != 0 && i <= entryCount;) {
				
				if (type == DirFileEntry.ENTRY_NORMAL) {
					if (dirrec.firstCluster == second) {
						dirrec.parentCluster = parent;
						return dirrec;
					}

					// save parent for finding the name of this entry
					if (dirrec.matchesName("..")) {
						parent = dirrec.firstCluster;
					} else {
						dirrec.skip();
					}
				}
				// last entry of the sector
				if (i == entryCount)
					break;
			
				// read the next entry in the directory table
				pos = i * DirFileEntry.entrySize();
				type = dirrec.readEntry( array, pos );
			
				i++;
				
			}
		}

		dirrec.firstCluster = -1;
		dirrec.parentCluster = parent;
		return dirrec;
	}

	/**
	 * Test UTF-16 encoding.
	 */
	public void testEncoding() {

		String text = "\\abc sdfasefasdfas def";
		byte[] file;
		byte[] out = null;
		try {
			file = text.getBytes("UTF-16");
			// Java's UTF-16 encoder prepends a 2-byte byte-order mark. out drops it, and decoding
			// without a mark assumes big-endian, so both strings decode alike.
			out = new byte[file.length - 2];
			System.arraycopy(file, 2, out, 0, out.length);

			byte[] anum = text.getBytes("UTF-8");

			String reval16 = new String(file, "UTF-16");
			String reval16LE = new String(out, "UTF-16");
			String re8 = new String(anum, "UTF-8");

			System.out.println(re8 + reval16LE + reval16);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Create a fixed set of test entries.
	 * 
	 * @param volume
	 */
	public static void runSelfTest(FatVolume volume) {
		// Parents come first. Each parent must already exist for findPath, or openEntry returns
		// null and the call changes nothing.
		volume.deleteEntry("\\test");
		volume.deleteEntry("\\testing1234567");
		volume.deleteEntry("\\test\\1.1111");
		volume.deleteEntry("\\test\\2.1111");
		volume.deleteEntry("\\test\\3.1111");
		volume.deleteEntry("\\test\\4.1111");
		volume.deleteEntry("\\test\\5.1111");
		volume.deleteEntry("\\test\\6.1111");
		volume.deleteEntry("\\test\\62");
		volume.deleteEntry("\\test\\7.1111");
		volume.deleteEntry("\\test\\8.1111");
		volume.deleteEntry("\\test\\9.1111");
		volume.deleteEntry("\\test\\a.1111");
		volume.deleteEntry("\\test\\b.1111");
		volume.deleteEntry("\\test\\c.1111");
		volume.deleteEntry("\\test\\d.1111");
		volume.deleteEntry("\\test\\e.1111");
		volume.deleteEntry("\\test\\f.1111");
		volume.deleteEntry("\\test\\g.1111");
		volume.deleteEntry("\\test\\h.1111");
		volume.deleteEntry("\\test\\i.1111");
		volume.deleteEntry("\\test\\j.1111");
		volume.deleteEntry("\\test\\k.1111");
		volume.deleteEntry("\\test\\l.1111");
		volume.deleteEntry("\\test\\m.1111");
		volume.deleteEntry("\\test\\n.1111");
		volume.deleteEntry("\\test\\o.1111");
		volume.deleteEntry("\\test\\p.1111");
		volume.deleteEntry("\\test\\q.1111");
		volume.deleteEntry("\\test\\r.1111");
		volume.deleteEntry("\\test\\s.1111");
		volume.deleteEntry("\\test\\t.1111");
		volume.deleteEntry("\\test\\u.1111");
		volume.deleteEntry("\\test\\v.1111");
		volume.deleteEntry("\\test\\w.1111");
		volume.deleteEntry("\\test\\x.1111");
		volume.deleteEntry("\\test\\y.1111");
		volume.deleteEntry("\\test\\z.1111");
		
		volume.deleteEntry("\\test\\g1.1111");
		volume.deleteEntry("\\test\\h1.1111");
		volume.deleteEntry("\\test\\i1.1111");
		volume.deleteEntry("\\test\\j1.1111");
		volume.deleteEntry("\\test2");
		volume.deleteEntry("\\test2" + "\\k1.1111");
		volume.deleteEntry("\\test2" + "\\l1.1111");
		volume.deleteEntry("\\test2" + "\\m1.1111");
		volume.deleteEntry("\\test2" + "\\n1.1111");
	}


	/**
	 * Create a volume, create a disk image and fill it with the test entries.
	 * 
	 * @param filename
	 * @return file volume
	 */
	public static FatVolume createImage(String filename) {
		// 5 MiB is 5,242,880 bytes, or 10240 sectors of 512 bytes.
		long volumeSize = 5 * 1024 * 1024;
		
		// prepare fat handler with FAT16 default
		FatVolume volume = new FatVolume();
		
		volume.format(2, volumeSize);
		
		// create the in-memory areas based on the boot header
		volume.reload();

		// prepare a new disk image		
		DiskBlockStore iTestFile = new DiskBlockStore();
		// disk is set before runSelfTest because each entry created calls flushTable on it.
		volume.setDisk(iTestFile);
		iTestFile.open(volume, filename, 2);

		runSelfTest(volume);
		
		// write data into the disk file
		volume.flushAll();
		
		return(volume);
	}


	/**
	 * Create a volume and open a disk image.
	 * 
	 * @param filename
	 * @return file volume
	 */
	public static FatVolume openImage(String filename) {
		// prepare default fat handling
		FatVolume volume = new FatVolume();
		
		// prepare source image and determine boot and FAT table
		DiskBlockStore iSource = new DiskBlockStore();
		volume.setDisk(iSource);
		iSource.open(volume, filename, 1);

		volume.initialize(false);
		return(volume);
	}


}
