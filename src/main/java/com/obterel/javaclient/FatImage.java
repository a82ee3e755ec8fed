package com.obterel.javaclient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class FatImage {

	protected FatBootSector bpb;
	protected int	rootDirSectors;
	protected int	dataSectors;
	protected int	clusterCount;
	protected int	reservedSectors;
	protected int	rootStart;						//first cluster sector
	protected int	dataStart;						//second cluster sector
	protected int	clusterSize;					//total bytes in a cluster

	protected long size = 0;

	protected byte[]	bootSector;
	protected byte[]	fat;
	protected byte[]	fatMirror;
	protected byte[]	rootDir;

	BlockDevice	device;

	OpenFileHandle[] openFiles;

	int bootEndSector;
	int fatEndSector;
	int rootEndSector;

	protected int freeHint = 0;

	String cachedPath;
	int cachedCluster;

	String currentDir = null;
	int currentDirCluster = -100;

	public final static int ATTR_DIRECTORY = DirEntry.KIND_DIRECTORY;
	public final static int ATTR_FILE = DirEntry.KIND_FILE;
	public final static int ATTR_DEFAULT= DirEntry.KIND_DEFAULT;
	
	public final static int	FAT12_TYPE = 1;
	public final static int	FAT16_TYPE = 2;
	public final static int	FAT32_TYPE = 3;
	public final static int	TYPE_OTHER = 4;
	
	public final static int ERROR_CODE = -2;
		
	public FatImage(){
		bootSector = null;
		bpb = new FatBootSector();	//create a boot sector
		
		openFiles = new OpenFileHandle[16];
		for(int i = 0; i < openFiles.length; i++)
			openFiles[i] = new OpenFileHandle();
	}

	public void		setBpb(FatBootSector boot){
		bpb = boot;
		computeLayout();
	}
	
	public void		setDevice(BlockDevice dev){
		device = dev;
	}
	
	public void		setSize(long val){
		size = val;
	}
	
	public long		getSize(){
		return size;
	}

	public FatBootSector getBpb(){
		return bpb;
	}

	//
	//format the volume:
	//based on the command, and the partition size, set up the FAT parameters.
	//
	//TODO: force fatType into the structure.
	public	FatBootSector formatVolume(int fatType, long size){
		bpb.setFatType(FAT16_TYPE);			//boot sector will be FAT16 type
		bpb.initBootSector();	//initialize the boot sector
		bpb.setVolumeLabel("NO NAME");
		bpb.bytesPerSector = 512;
		bpb.sectorsPerCluster = bpb.getClusterSizeCode(size, bpb.bytesPerSector);
		bpb.computeSizes(size);

		computeLayout();

		this.size = size;
		return bpb;
	}
	
	
	//
	//initialize the FAT from a device
	//return the boot sector bpb;
	//bpb.bytesPerSector is set on the way.
	//
	public FatBootSector initialize(boolean saveMirror){
		int sector = 0;
		
		bpb.bytesPerSector = 1024;			//start with something before synchronization
		byte[]	sec0 = new byte[bpb.bytesPerSector];

		device.readInto(sector++, sec0, 0);		//read in sector 0
		bpb.readBootSector(sec0, 0);			//initialize the boot sector from the device

		if(!hasValidLayout())
			return null;
		
		bootSector = getBootSector();
		size = (long) bpb.totalSectors * bpb.bytesPerSector;

		computeLayout();
		
		allocateFatTables();		//allocate space for the FAT

		sector = bpb.reservedSectors;		//the FAT follows the reserved sectors
		for(int i = 0; i < bpb.sectorsPerFat; i++){		//read the FAT data
			device.readInto(sector++, fat, i * bpb.bytesPerSector);
		}

		sector += bpb.sectorsPerFat * (bpb.fatCount - 1);

		allocateRootDir();

		for(int i = 0; i < rootDirSectors; i++){
			device.readInto(sector++, rootDir, i * bpb.bytesPerSector);		//read the root_dir entries
		}
		
		if(saveMirror)
			device.loadMirror(fatMirror);
		
		bootEndSector = bootSector.length / bpb.bytesPerSector;
		fatEndSector = bootEndSector + fat.length / bpb.bytesPerSector * bpb.fatCount;
		rootEndSector = fatEndSector + rootDir.length / bpb.bytesPerSector;
	
		return bpb;
	}

	
	//////////////////////////////////////////////////////
	//
	//FORMAT
	//
	//////////////////////////////////////////////////////

	//add the boot sector scratch to the image
	public byte[] getBootSector(){
		if(bootSector == null)
			bootSector = new byte[512];

		bpb.writeBootSector(bootSector, 0);			//write the boot sector

		return bootSector;
	}

	//check the boot sector fields read from a device against the FAT layout rules
	private boolean hasValidLayout(){
		long bps = bpb.bytesPerSector;
		long spc = bpb.sectorsPerCluster;
		if(bps < 512 || bps > 4096 || (bps & (bps - 1)) != 0)
			return false;
		if(spc < 1 || spc > 128 || (spc & (spc - 1)) != 0)
			return false;
		if(bpb.fatCount < 1 || bpb.sectorsPerFat < 1 || bpb.reservedSectors < 1 || bpb.rootEntryCount < 0)
			return false;

		long fatBytes = (long)bpb.sectorsPerFat * bps;
		long rootSectors = ((long)bpb.rootEntryCount * 32 + (bps - 1)) / bps;
		long systemSectors = (long)bpb.reservedSectors + (long)bpb.fatCount * bpb.sectorsPerFat + rootSectors;
		if(fatBytes > Integer.MAX_VALUE || rootSectors * bps > Integer.MAX_VALUE)
			return false;
		if(bpb.totalSectors < 0 || systemSectors > bpb.totalSectors)
			return false;

		return true;
	}

	protected void computeLayout(){
		//
		//this device sectors are based on the 0 offset
		//the simple format device addressing includes the boot sector, and the numbers are
		//computed from that model.
		//
		
		rootDirSectors = (bpb.rootEntryCount * 32 + (bpb.bytesPerSector - 1)) / bpb.bytesPerSector;
		dataSectors = bpb.totalSectors - (bpb.reservedSectors + bpb.fatCount * bpb.sectorsPerFat + rootDirSectors);
		clusterCount = dataSectors / bpb.sectorsPerCluster;

		if(clusterCount < 0xFF5)
			bpb.setFatType(FAT12_TYPE);
		else if(clusterCount < 0xFFF5)
			bpb.setFatType(FAT16_TYPE);
		else
			bpb.setFatType(FAT32_TYPE);
		
		reservedSectors = bpb.reservedSectors;
		rootStart = bpb.reservedSectors + bpb.fatCount * bpb.sectorsPerFat;		//first cluster sector
		dataStart = rootStart + rootDirSectors;									//second cluster sector
		clusterSize = bpb.bytesPerSector * bpb.sectorsPerCluster;				//total bytes in a cluster
	}

	public int clusterOfOffset(long offset){
		if(offset < dataStart)
			return 0;
		int cluster = (int)((offset - dataStart) / bpb.sectorsPerCluster + 2);	//compute the cluster of offset.
		if(cluster < 0)
			cluster = 0;
		return cluster;
	}

	//
	//convert a cluster to a sector address
	//
	public int	clusterToSector(int cluster){
		int sector;
		sector = dataStart + (cluster - 2) * bpb.sectorsPerCluster;
		return sector;
	}

	//
	//the result zero is the first sector in the cluster
	//
	public int	sectorInCluster(int sector){
		return (sector - dataStart) % bpb.sectorsPerCluster;
	}

	byte[] readSector(int sector){
		if(sector == 0)
			return getBootSector();
		
		if(sector < rootStart){
			byte[] sec = new byte[bpb.bytesPerSector];
			int index = (sector - reservedSectors) % bpb.sectorsPerFat;
			index *= bpb.bytesPerSector;
			
			System.arraycopy(fat, index, sec, 0, bpb.bytesPerSector);
			return sec;
		}

		if(sector < dataStart){
			byte[] sec = new byte[bpb.bytesPerSector];
			int index = (sector - rootStart) * bpb.bytesPerSector;				
			System.arraycopy(rootDir, index, sec, 0, bpb.bytesPerSector);
			return sec;
		}

		return device.readBlock(sector);
	}

	int writeSector(int sector, byte[] data){
		return writeSector(sector, data, 0);
	}

	int	writeSector(int sector, byte[] data, int pos){
		if(sector == 0)
			return -1;				//boot sector is fixed.

		if(sector < rootStart){
			int index = (sector - reservedSectors) % bpb.sectorsPerFat;
			index *= bpb.bytesPerSector;
			System.arraycopy(data, 0, fat, index, bpb.bytesPerSector);
			return 0;
		}

		if(sector < dataStart){
			int index = (sector - rootStart) * bpb.bytesPerSector;				
			System.arraycopy(data, 0, rootDir, index, bpb.bytesPerSector);
			return 0;
		}

		device.writeBlock(sector, data, pos);		//write to the disk device
		return 0;
	}

	public int	getFatEntry(int cluster){

		int result = SystemUtils.readLittleEndianShort(fat, cluster * bpb.getFatBits());
		result = result & 0xFFFF;			//convert to an unsigned int

		if( result >= 0xFFF8 && result <= 0xFFFF )	//EOC value
			return -1;

		return result;
	}

	protected int	getMirrorFatEntry(int cluster){
		int result = SystemUtils.readLittleEndianShort(fatMirror, cluster * bpb.getFatBits());
		result = result & 0xFFFF;			//convert to an unsigned int

		if( result >= 0xFFF8 && result <= 0xFFFF )	//EOC value
			return -1;

		return result;
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//Allocate or deallocate sectors.
	//
	//////////////////////////////////////////////////////////////////////////

	//allocate a free sector.  -1 on error;
	//add it to the chain
	protected int	allocateCluster(int precedent){
		int	entry;

		if(freeHint == 0)
			freeHint = precedent;
		
		for(entry = freeHint; entry < bpb.bytesPerSector * bpb.sectorsPerFat / bpb.getFatBits(); entry++){
			if(SystemUtils.readLittleEndianShort(fat, entry * 2) == 0){							//free entry
				SystemUtils.writeLittleEndianShort(fat, entry * bpb.getFatBits(), 0xFFFF);		//write in a NULL value
				freeHint = entry;

				if(precedent != 0)
					SystemUtils.writeLittleEndianShort(fat, precedent * bpb.getFatBits(), freeHint);		//build the cluster chain

				if(precedent != 0)
					SystemUtils.writeLittleEndianShort(fatMirror, entry * bpb.getFatBits(), precedent);		//build the cluster chain
				else
					SystemUtils.writeLittleEndianShort(fatMirror, entry * bpb.getFatBits(), 0xFFFF);

				return freeHint;
			}
		}
		
		for(entry = bpb.getFatBits(); entry < bpb.bytesPerSector * bpb.sectorsPerFat / bpb.getFatBits(); entry++){
			if(SystemUtils.readLittleEndianShort(fat, entry * 2) == 0){							//free entry
				SystemUtils.writeLittleEndianShort(fat, entry * bpb.getFatBits(), 0xFFFF);		//write in a NULL value
				freeHint = entry;

				if(precedent != 0)
					SystemUtils.writeLittleEndianShort(fat, precedent * bpb.getFatBits(), freeHint);		//build the cluster chain

				return freeHint;
			}
		}

		return -1;
	}

	//allocate memory for the FAT tables
	public int	allocateFatTables(){
		if(bpb == null)
			return -1;
		
		fat = new byte[bpb.sectorsPerFat * bpb.bytesPerSector];
		fatMirror = new byte[fat.length];

		for(int i = 0; i < bpb.sectorsPerFat; i++)
			SystemUtils.fillBytes(fat, i * bpb.bytesPerSector, bpb.bytesPerSector, 0);
		
		return 0;
	}

	public int	allocateRootDir(){
		if(bpb == null)
			return -1;

		rootDir = new byte[rootDirSectors * bpb.bytesPerSector];
		SystemUtils.fillBytes(rootDir, 0, rootDir.length, 0);
		
		SystemUtils.writeLittleEndianShort(fat, 0, 0xFFF8);	//FAT type
		SystemUtils.writeLittleEndianShort(fat, 2, 0xFFFF);	//the file system is clean, no error
		
		SystemUtils.writeLittleEndianShort(fatMirror, 0, 0xFFFF);
		SystemUtils.writeLittleEndianShort(fatMirror, 2, 0xFFFF);
		
		return 0;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//Path processing: Base entry
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	//return the starting sector of the matching entry, -1 if not found, -2 at the end of the list.
	//only sets the handle values on a match.
	int	findInCluster(int sector, String arg, OpenFileHandle handle, DirEntry entry){
		byte[] cluster = readSector(sector);
		int pos = 0;
		int res = entry.readEntry(cluster, pos);
		
		if(entry.name[0] == 0)		//the first entry is the end of the list.
			return -2;

		int i = 1;
		while(entry.name[0] != 0 && i < bpb.bytesPerSector/DirEntry.entrySize()){
			if(res == DirEntry.STANDARD_ENTRY){				//standard entry
				if(entry.matches(arg) ){	//search;
					if(handle != null){
						handle.dirSector = sector;
						handle.entryIndex = i-1;
						handle.entry = entry;
					}
					return clusterToSector(entry.startCluster);				//return the starting sector of the entry.
				}
				entry.reset();
			}
			res = entry.readEntry(cluster, i++ * DirEntry.entrySize());		//look at next entry in the cluster
		}

		if(res == DirEntry.STANDARD_ENTRY){				//standard entry
			if(entry.matches(arg) ){	//search;
				if(handle != null){
					handle.dirSector = sector;
					handle.entryIndex = i-1;
					handle.entry = entry;				//local data structure (scratch pad)
				}
				return clusterToSector(entry.startCluster);					//return the starting sector of the entry;  equivalent to the cluster.
			}		
			entry.reset();
		}

		return -1;	//not found in this sector.
	}

	int	findInChain(int sector, String arg, OpenFileHandle handle){
		DirEntry entry = new DirEntry();
		int res;
		
		if(sector == rootStart){
			for(int i = 0; i < bpb.rootEntryCount * DirEntry.entrySize()/bpb.bytesPerSector; i++){
				res = findInCluster(sector++, arg, handle, entry);

				if(res == -2)
					return -1;

				if(res != -1)
					return res;
			}

			return -1;				//not found in root dir.
		}
		
		int cluster = clusterOfOffset(sector);
		while( cluster != -1){					//this is a cluster chain
			for(int i = 0; i < bpb.sectorsPerCluster; i++){
				res = findInCluster(sector++, arg, handle, entry);

				if(res == -2)
					break;

				if(res != -1)
					return res;
			}
			
			cluster = getFatEntry(cluster);
			sector = clusterToSector(cluster);
		}

		return -1;						//not found
	}

	int resolvePath(String path, OpenFileHandle handle){
		int ch, start, sector = rootStart;
		ch = 0;
		
		String parsedPath = path;

		for(start = ch+1; start < parsedPath.length(); ){				//skip the initial backslash
			ch = parsedPath.indexOf('\\', start);
			if(ch > 0){
				sector = findInChain(sector, parsedPath.substring(start, ch), handle);	//a recursive method might be prettier, but not necessary.
				start = ch+1;
			}
			else{
				sector = findInChain(sector, parsedPath.substring(start), handle);
				start = parsedPath.length();
			}
			
			if(sector == -1)
				return -1;
		}

		return sector;
	}
	

	////////////////////////////////////////////////////////////////////////////////
	//
	//New files and directories, and the free entry lookup.
	//
	////////////////////////////////////////////////////////////////////////////////
	int findInDirectory(int sector, OpenFileHandle handle){
		if(sector == rootStart)
			return	findInRootDir(sector, handle);
		
		return	findFreeEntry(sector, handle);
	}
	
	int	findFreeEntry(int sector, OpenFileHandle handle){
		int index;
		int lastCluster = 0;

		DirEntry entry = new DirEntry();
		
		int	cluster = clusterOfOffset(sector);
		
		while(cluster != -1){
			for(int i = 0; i < bpb.sectorsPerCluster; i++){
				byte[] sec = readSector(sector);
				for(index = 0; index < bpb.bytesPerSector; ){
					int res = entry.readEntry(sec, index);
					if(entry.name[0] == 0){
						if(handle != null){
							handle.dirSector = sector;
							handle.entryIndex = index/DirEntry.entrySize();
							handle.entry = entry;
						}
						
						return 0;
					}
					
					if(res == DirEntry.STANDARD_ENTRY)
						entry.reset();
					
					index += DirEntry.entrySize();
				}
				
				sector++;
			}

			lastCluster = cluster;
			cluster = getFatEntry(cluster);
			sector = clusterToSector(cluster);
		}
		
		//
		//allocate a cluster
		//
		cluster = allocateCluster(lastCluster);
		if(cluster == -1){
			return	4;
		}
		
		sector = clusterToSector(cluster);		//compute the starting sector.
		
		if(handle != null){
			handle.dirSector = sector;
			handle.entryIndex = 0;
			handle.entry = entry;
		}
		
		return	0;
	}

	int findInRootDir(int sector, OpenFileHandle handle){
		DirEntry	entry = new DirEntry();

		for(int cluster = 0; cluster < bpb.rootEntryCount * DirEntry.entrySize()/bpb.bytesPerSector; cluster++){
			int cursor = cluster*bpb.bytesPerSector;
			int	index = cursor;
			while( index < cursor+bpb.bytesPerSector){
				int	res = entry.readEntry(rootDir, index);
				if(entry.name[0] == 0){
					if(handle != null){
						handle.dirSector = sector;
						handle.entryIndex = (index - cursor)/DirEntry.entrySize();
						handle.entry = entry;
					}
				
					return	0;
				}

				if(res == DirEntry.STANDARD_ENTRY)				//if standard file consume space (LFN), otherwise ignore
					entry.reset();

				index += DirEntry.entrySize();
			}

			sector++;
		}

		return -3; 	//the root dir is full
	}

	
	
	/*		******* New file or directory **********
	 */
	
	private OpenFileHandle createEntry(String path, byte attr){
		return createEntry(path, attr, ATTR_DEFAULT, 0, 0);
	}
	
	private OpenFileHandle createEntry(String path, byte attr, int dateAccess, int dateMod, long dateCreate){
		OpenFileHandle handle = new OpenFileHandle();
		int parentCluster = 0;
		
		String dirPath = DirEntry.parentPath(path);
		if(cachedPath != null && cachedPath.equals(dirPath)){
			parentCluster = cachedCluster;
		}
		else{
			parentCluster = resolvePath(dirPath, null);		//get the parent cluster, about the file to be created
			if(parentCluster == -1){
				return null;
			}
			
			cachedCluster = parentCluster;
			cachedPath = dirPath;
		}
		
		if(findInDirectory(parentCluster, handle) != 0){							//handle has the index and sector upon success
			return null;
		}

		int fileCluster = allocateCluster(0);
		if(fileCluster == -1)											//allocate the file cluster
			return null;
		
		DirEntry entry;
		if(handle.entry == null)
			entry = (handle.entry = new DirEntry());
		else
			entry = handle.entry;
		
		entry.setName( DirEntry.fileName(path) );

		entry.attributes = attr;
		entry.stamp(ATTR_DEFAULT, dateCreate);
		entry.stamp(dateAccess, dateCreate);
		entry.fileSize = dateMod;
		
		int res = DirEntry.ENTRY_CONTINUES;
		
		int secNum = handle.dirSector;
		int index = handle.entryIndex;
		do{					//splatter across sector boundary behavior.
			byte[] sec = readSector(secNum);
			
			entry.startCluster = fileCluster;								//set the starting cluster
			entry.parentCluster = clusterOfOffset(parentCluster);			//set the parent cluster

			res = entry.writeEntry(sec, index * DirEntry.entrySize());			//write the entry
			writeSector(secNum, sec);

			if( res == DirEntry.ENTRY_CONTINUES){
				int cluster = clusterOfOffset(secNum);
				if( cluster != clusterOfOffset(secNum + 1) ){	//allocate on cluster break
					secNum = clusterToSector(allocateCluster(cluster));
				}
				else
					secNum++;
				
				index = 0;
			}
			
		} while(res == DirEntry.ENTRY_CONTINUES);								//look for cluster splatter
		
		return	handle;
	}
	
	public DirEntry	makeDirectory(String path){
		
		OpenFileHandle handle = createEntry(path, (byte) 16);		//go for the handle
		
		DirEntry entry, totalEntry;
		if(handle == null || handle.entry == null)
			return null;

		entry = handle.entry;		//here is the entry
		
		//
		//build and stamp the structure
		//
		int sector = clusterToSector(entry.startCluster);
		
		byte[] cluster = readSector(sector);
		if(cluster == null)
			return	null;
		
		DirEntry dotEntry = DirEntry.createDotEntry();
		DirEntry dotDotEntry = DirEntry.createDotDotEntry();

		dotEntry.startCluster = entry.startCluster;
		dotDotEntry.startCluster = entry.parentCluster;
		
		dotEntry.writeEntry(cluster, 0);
		dotDotEntry.writeEntry(cluster, DirEntry.entrySize());
		
		writeSector(sector, cluster);

		flush();

		totalEntry = entry;
		
		return	totalEntry;
	}


	public int	createFile(String name, int fileLength, long creationTime){
		int clusters = fileLength / clusterSize;
		if(fileLength % clusterSize > 0)
			clusters++;

		OpenFileHandle handle = createEntry(name, (byte) 32, ATTR_FILE, fileLength, creationTime);

		if(handle == null || handle.entry == null)
			return -2;			//maybe return something else.

		DirEntry handleEntry = handle.entry;
		SystemUtils.writeLittleEndianShort(fatMirror, handleEntry.startCluster * bpb.getFatBits(), handleEntry.parentCluster);

		int cluster = handleEntry.startCluster;
		for(int entry = 1; entry < clusters; entry++){
			int res = allocateCluster(cluster);			//allocate the cluster
			if(res < 0)
				return ERROR_CODE;

			cluster = res;
		}

		flush();			//one flush, one write.

		return 0;
	}

	//a wrapper around opening a file
	public int	createEmptyFile(String name){

		OpenFileHandle handle = createEntry(name, (byte) 32);

		if(handle == null || handle.entry == null)
			return ERROR_CODE;

		DirEntry handleEntry = handle.entry;
		SystemUtils.writeLittleEndianShort(fatMirror, handleEntry.startCluster * bpb.getFatBits(), handleEntry.parentCluster);

		flush();			//one flush, one write.

		return openFile(name, ATTR_FILE);
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//low level data read and write (and seek).
	//there are two possible ways to open a file:
	//	a) by handle;
	//	b) by file table index (internally)
	//
	/////////////////////////////////////////////////////////////////////////////
	int openFile(String name, int access){
		OpenFileHandle handle = null;
		int file;

		for(file = 0; file < 16; file++){						//find the first availble file slot
			if(openFiles[file].state == 0){
				handle = openFiles[file];
				break;
			}
		}

		if(handle == null)
			return -1;										//all handles are taken, 16 is a magic number

		int start = resolvePath(name, handle);
		if(start == -1)
			return -2;
		
		handle.startSector = start;
		handle.currentSector = handle.startSector;
		handle.sectorOffset = 0;
		handle.position = 0;
		handle.state = 1;			//file is now open
		handle.access = access;
		
		return file;
	}

	//
	//register a file handle against the open files table.
	//
	int registerHandle(OpenFileHandle handle, int access){

		int file;
		for(file = 0; file < 16; file++){			//find the first availble file slot
			if(openFiles[file].state == 0){
				openFiles[file] = handle;
				break;
			}
		}

		if(handle == null)
			return -1;								//all handles are taken, 16 is a magic number

		int start = clusterToSector(handle.entry.startCluster);
		if(start == -1)
			return -2;

		handle.entryIndex = handle.entry.getOffset() / DirEntry.entrySize();

		handle.startSector = start;
		handle.currentSector = handle.startSector;
		handle.sectorOffset = 0;
		handle.position = 0;
		handle.state = 1;			//file slot is now open.
		handle.access = access;		//set in the incoming access value.
		
		return file;
	}

	public int closeHandle(int file){
		if(file < 0 || file >= openFiles.length)
			return -1;

		OpenFileHandle handle = openFiles[file];

		handle.entry.stamp(handle.access, 0L);

		byte[] sec = readSector(handle.dirSector);

		if(sec == null)
			return -2;

		handle.entry.updateEntry(sec, handle.entryIndex * DirEntry.entrySize());
		writeSector(handle.dirSector, sec);

		flush();

		openFiles[file].state = 0;
		return 0;
	}


	public int	writeHandle(int file, byte[] buf, int pos, int len){
		if(file < 0 || file >= openFiles.length)
			return 0;

		OpenFileHandle handle = openFiles[file];
		
		byte[] sec;
		int secOrigin = clusterOfOffset(handle.currentSector);
		int secEnd = (handle.currentSector - dataStart) % bpb.sectorsPerCluster;
		int	cluster;
		int written = 0;

		if(secEnd != 0){				//for the first sector in the cluster, assume the positioning work is done.
			for(int index = secEnd; index < bpb.sectorsPerCluster; index++){

				sec = readSector(handle.currentSector);

				if(sec == null)
					return 0;

				int limit = (bpb.bytesPerSector - handle.sectorOffset > len - written ? len - written : bpb.bytesPerSector - handle.sectorOffset);

				System.arraycopy(buf, pos, sec, handle.sectorOffset, limit);
				writeSector(handle.currentSector, sec);		//write back the data.
				flush();		//write back the data.

				written += limit;		//adjust the written
				handle.sectorOffset += limit;		//move so many bytes in
				handle.position += limit;
				pos += limit;
				handle.entry.fileSize += limit;		//set the new size
				
				if(handle.sectorOffset == bpb.bytesPerSector){		//switch logic for one sector, or the last, which allocates!
					if(index == bpb.sectorsPerCluster - 1){
						cluster = secOrigin;
						secOrigin = getFatEntry(secOrigin);
						if(secOrigin != -1)
							handle.currentSector = clusterToSector(secOrigin);
						else{
							secOrigin = allocateCluster(cluster);
							if(secOrigin == -1)
								return 0;
							
							handle.currentSector = clusterToSector(secOrigin);
						}
					}
					else{
						handle.currentSector++;						
					}
					
					handle.sectorOffset = 0;		//set up the sector position					
				}
		
				if(written == len)
					return len;		//done
			}
		}

		for(;;){							//write the whole sector
			for(int index = 0; index < bpb.sectorsPerCluster; index++){
				sec = readSector(handle.currentSector);

				if(sec == null)
					return 0;

				int limit;
				limit = (bpb.bytesPerSector - handle.sectorOffset > len - written ? len - written : bpb.bytesPerSector - handle.sectorOffset);
				System.arraycopy(buf, pos, sec, handle.sectorOffset, limit);
				writeSector(handle.currentSector, sec);		//write back the data.
				flush();		//write back the data.
				
				written += limit;		//adjust the written
				handle.sectorOffset += limit;		//move so many bytes in
				handle.position += limit;
				pos += limit;
				handle.entry.fileSize += limit;		//set the new size
				
				if(handle.sectorOffset == bpb.bytesPerSector){		//switch logic for one sector, or the last, which allocates!
					if(index == bpb.sectorsPerCluster - 1){
						cluster = secOrigin;
						secOrigin = getFatEntry(secOrigin);
						if(secOrigin != -1)
							handle.currentSector = clusterToSector(secOrigin);
						else{
							secOrigin = allocateCluster(cluster);
							if(secOrigin == -1)
								return 0;
							
							handle.currentSector = clusterToSector(secOrigin);
						}
					}
					else{
						handle.currentSector++;
					}
					
					handle.sectorOffset = 0;		//set up the sector position	
				}
				
				if(written == len)
					return len;
			}
		}
	}

	///////////////////////////////////////////////////////////
	//
	//Raw data access.
	//
	///////////////////////////////////////////////////////////

	public int flush(){
		return device.flush();
	}

	public int refreshLayout(){
		if(bpb == null)
			return -1;
		
		allocateFatTables();
		
		if(bpb.getFatType() == FAT12_TYPE || bpb.getFatType() == FAT16_TYPE)
			allocateRootDir();
		
		getBootSector();

		bootEndSector = bootSector.length / bpb.bytesPerSector;
		fatEndSector = bootEndSector + fat.length / bpb.bytesPerSector * bpb.fatCount;
		rootEndSector = fatEndSector + rootDir.length / bpb.bytesPerSector;

		return 0;
	}

	public int saveToFile(String src){
		File file = new File(src);
		try {
			FileOutputStream fw = new FileOutputStream(file);

			fw.write(getBootSector());					//write the boot sector
			for(int i = 0; i < bpb.fatCount; i++)
				fw.write(fat);						//write the FAT tables (main and backup)
			fw.write(rootDir);
			fw.write(fatMirror);

			fw.close();
		} catch (IOException e) {
			return -1;
		}
		
		return 0;
	}

	public int syncToDevice(){
		int sector = 0;
		byte[] data = getBootSector();
		
		for(int i = 0; i < data.length; i += bpb.bytesPerSector, sector++){
			device.writeSystemSector(sector, data, i);
		}
		sector = bpb.reservedSectors;		//the FAT follows the reserved sectors

		for(int i = 0; i < bpb.fatCount; i++){
			for(int index = 0; index < fat.length; index += bpb.bytesPerSector, sector++){
				device.writeSystemSector(sector, fat, index);
			}			
		}

		for(int i = 0; i < rootDir.length; i += bpb.bytesPerSector, sector++){
			device.writeSystemSector(sector, rootDir, i);
		}
		
		flush();
		device.saveMirror(fatMirror, fatMirror.length);
		
		flush();

		return 0;
	}

	//////////////////////////////////////////
	//
	//text layout access
	//
	/////////////////////////////////////////
	public int getTotalLength(){
		int total = 0;
		return bootSector.length + fat.length * bpb.fatCount + rootDir.length;
	}

	public byte[] getRegionBytes(int row){

		int region = getRegionType(row);
		switch(region){
			case 1: return bootSector;
			case 2: return fat;
			case 3: return rootDir;
		}

		return null;
	}

	public int getRegionOffset(int row){
		int reg = getRegionType(row);
		switch(reg){
			case 1: return row * bpb.bytesPerSector;
			case 2:
				long offset = (row - reservedSectors) * bpb.bytesPerSector;
				if(offset >= fat.length)
					offset -= fat.length;
				return (int)offset;
			case 3:
				offset = (row - rootStart) * bpb.bytesPerSector;
				return (int)offset;
		}

		return 0;
	}

	public int getRegionType(int row){
		if(row < bootEndSector)
			return 1;

		if(row < fatEndSector)
			return 2;

		if(row < rootEndSector)
			return 3;

		return 4;
	}

	//save the tables out, just in case
	public void saveTablesToFiles(){
		try {
			RandomAccessFile fat_ = new RandomAccessFile("FAT.img", "rw");
			fat_.write(fat, 0, fat.length);
			fat_.close();

			fat_ = new RandomAccessFile("RFAT.img", "rw");
			fat_.write(fatMirror, 0, fatMirror.length);
			fat_.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////
	//restore the tree from the mirror table:

	public OpenFileHandle openEntry(int cluster){
		int last = 0, prev = 0;

		if(cluster >= clusterCount)
			return null;
		
		OpenFileHandle handle = new OpenFileHandle();

		int size = 0;
		int prec = cluster;
		while(prec != -1){
			prev = last;
			last = prec;
			prec = getMirrorFatEntry(prec);
			size += clusterSize;
		}

		size -= clusterSize * 2;

		if(size < 0)
			return null;

		if(currentDirCluster == last){			//get the file name
			handle.path = buildPath(last, prev, false);

			if(handle.path == null)
				return null;

			if(handle.path.startsWith("\\"))
				handle.path = currentDir + handle.path;
			else
				handle.path = currentDir + "\\" + handle.path;
		}
		else{
			handle.path = buildPath(last, prev, true);

			if(handle.path == null)
				return null;

			currentDirCluster = last;

			int ind = handle.path.lastIndexOf("\\");
			currentDir = handle.path.substring(0,ind);
		}

		handle.position = size;

		return handle;
	}

	protected String buildPath(int cluster, int parentCluster, boolean recurse){
		int prec = cluster;
		int inner = -1;

		DirEntry entry = new DirEntry();

		while(true){				//collect the name inside the directory.

			entry = findEntryByCluster(prec, parentCluster, entry);

			if(entry.startCluster > 0){
				if(inner != -1)
					entry.parentCluster = inner;
				
				break;
			}

			else if(entry.parentCluster != -1){
				inner = entry.parentCluster;
			}

			prec = getFatEntry(prec);
			if(prec == -1)
				break;
		}

		if(entry.startCluster < 0)
			return null;				//this is bad

		String path = entry.getName();

		if(entry.parentCluster == -1)
			return "\\" + path;

		if(!recurse)
			return path;
		
		path = buildPath(entry.parentCluster, cluster, true) + "\\" + path;

		return path;
	}

	protected DirEntry findEntryByCluster(int clus, int parentCluster, DirEntry entry){
		int sector = 0, length;
		int inner = -1;

		if(clus == 0){			//root directory
			sector = rootStart;
			length = rootDirSectors;
		}
		else{
			sector = clusterToSector(clus);
			length = bpb.sectorsPerCluster;
		}

		for(int cluster = 0; cluster < length; cluster++){			//check all the sectors
			byte[] cl = readSector(sector);
			int res = entry.readEntry(cl, 0);

			if(entry.name[0] == 0)
				break;

			for(int secs = bpb.bytesPerSector/DirEntry.entrySize(), i = 1; entry.name[0] != 0 && i <= secs; i++){

				if(res == DirEntry.STANDARD_ENTRY){
					if(entry.startCluster == parentCluster){
						entry.parentCluster = inner;
						return entry;
					}
					else if(entry.matches("..") ){	//check the .. case
						inner = entry.startCluster;
					}
					else
						entry.reset();
				}

				if(i == secs)
					break;

				res = entry.readEntry(cl, i * DirEntry.entrySize());		//look at next entry in the cluster
			}

			sector++;
		}

		entry.startCluster = -1;				//mark as error
		entry.parentCluster = inner;				//init anyway

		return entry;
	}


	public void	testUnicodeEncoding(){
		String file = "\\abc sdfasefasdfas def";
		String test;

		try {
			byte[] val = file.getBytes("UTF-16");
			byte[] frag = new byte[val.length - 2];

			System.arraycopy(val, 2, frag, 0, frag.length);

			byte[] ball = file.getBytes("UTF-8");
			test = new String(val,"UTF-16");
			String test1 = new String(frag,"UTF-16");
			String test2 = new String(ball,"UTF-8");

			System.out.println(test2 + test1 + test);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}


	public static void populateTestTree(FatImage fatImage){
		fatImage.makeDirectory("\\test");
		fatImage.makeDirectory("\\testing1234567");

		fatImage.makeDirectory("\\test\\1.1111");
		fatImage.makeDirectory("\\test\\2.1111");
		fatImage.makeDirectory("\\test\\3.1111");
		fatImage.makeDirectory("\\test\\4.1111");
		fatImage.makeDirectory("\\test\\5.1111");
		fatImage.makeDirectory("\\test\\6.1111");
		fatImage.makeDirectory("\\test\\62");

		fatImage.makeDirectory("\\test\\7.1111");
		fatImage.makeDirectory("\\test\\8.1111");
		fatImage.makeDirectory("\\test\\9.1111");
		fatImage.makeDirectory("\\test\\a.1111");
		fatImage.makeDirectory("\\test\\b.1111");
		fatImage.makeDirectory("\\test\\c.1111");
		fatImage.makeDirectory("\\test\\d.1111");
		fatImage.makeDirectory("\\test\\e.1111");
		fatImage.makeDirectory("\\test\\f.1111");
		fatImage.makeDirectory("\\test\\g.1111");
		fatImage.makeDirectory("\\test\\h.1111");
		fatImage.makeDirectory("\\test\\i.1111");
		fatImage.makeDirectory("\\test\\j.1111");
		fatImage.makeDirectory("\\test\\k.1111");
		fatImage.makeDirectory("\\test\\l.1111");
		fatImage.makeDirectory("\\test\\m.1111");
		fatImage.makeDirectory("\\test\\n.1111");
		fatImage.makeDirectory("\\test\\o.1111");
		fatImage.makeDirectory("\\test\\p.1111");
		fatImage.makeDirectory("\\test\\q.1111");
		fatImage.makeDirectory("\\test\\r.1111");
		fatImage.makeDirectory("\\test\\s.1111");
		fatImage.makeDirectory("\\test\\t.1111");
		fatImage.makeDirectory("\\test\\u.1111");
		fatImage.makeDirectory("\\test\\v.1111");
		fatImage.makeDirectory("\\test\\w.1111");
		fatImage.makeDirectory("\\test\\x.1111");
		fatImage.makeDirectory("\\test\\y.1111");
		fatImage.makeDirectory("\\test\\z.1111");

		fatImage.makeDirectory("\\test\\g1.1111");
		fatImage.makeDirectory("\\test\\h1.1111");
		fatImage.makeDirectory("\\test\\i1.1111");
		fatImage.makeDirectory("\\test\\j1.1111");

		fatImage.makeDirectory("\\test2");
		fatImage.makeDirectory("\\test2\\k1.1111");
		fatImage.makeDirectory("\\test2\\l1.1111");
		fatImage.makeDirectory("\\test2\\m1.1111");
		fatImage.makeDirectory("\\test2\\n1.1111");
	}


	public static FatImage createImage(String path){
		long size = 10 * 512 * 1024;
		
		FatImage fatImage = new FatImage();
		fatImage.formatVolume(2, size);
		fatImage.refreshLayout();
		
		ImageOpener device = new ImageOpener();
		fatImage.setDevice(device);
		device.open(fatImage, path, 2);
		
		populateTestTree(fatImage);
		
		fatImage.syncToDevice();
		
		return fatImage;
	}
	
	public static FatImage loadImage(String path){
		FatImage fatImage = new FatImage();
		ImageOpener device = new ImageOpener();
		
		fatImage.setDevice(device);
		device.open(fatImage, path, 1);
		fatImage.initialize(false);
		
		return fatImage;
	}
}
