package unnamed;

/**
  Maintains a FAT32 formatted file system in main memory. 
*/
public class FatFileSys extends FileSys16
{
	// End of cluster chain marker.
	public static final int END_OF_CHAIN = 0x0FFFFFFF;
	// Bad cluster.
	public static final int BAD_CLUSTER = 0x0FFFFFF8;

	// Byte offset of the FSInfo sector in the boot data.
	int fatBase = params.bytesPerSector * params.fsInfoSector;
	
	FatFileSys ()
	{			
		// This value is replaced by formatVolume.
		size = 90;
	}
	
	public FatBootSector openSector(int newImage, long size)
	{
		System.out.println("x" + this.size);
	
		System.out.println("x" + this.size);
		super.formatVolume (newImage, size);
		return params; 
	}

	@Override
	public FatBootSector formatVolume(int formatHint, long sizeHint)
	{
		// Force the Fat type before computing.
		params.setFatType(3);

		// Size hints below 256 MiB (268435456 bytes) are raised to that minimum.
		long min = 268435456L;
		
		if (sizeHint < min) 
			sizeHint = min;
			
		// Fixes the configuration for Fat32 size ranges.
		params.formatFat32(sizeHint);
		
		computeLayout();
		size = sizeHint;
		return params;
	}
	
	// Computes the volume layout from the boot sector parameters.
	protected void computeLayout()
	{
		// The root directory size uses sectorsPerFat * 32 bytes, rounded up to whole sectors.
		rootDirSectors = ((params.sectorsPerFat * 32) 
			+ (params.bytesPerSector - 1))
			/ params.bytesPerSector;
	
		dataSectors = params.totalSectors  - (params.reservedSectors
			+ (params.numFats * params.fatSizeSectors) + rootDirSectors);
	
		clusterCount = dataSectors / params.sectorsPerCluster;
		
		reservedSectors = params.reservedSectors;

		rootStart = params.reservedSectors 
			+ (params.numFats * params.fatSizeSectors);	
		
		dataStart = rootStart + rootDirSectors;
		
		clusterSize = params.bytesPerSector * params.sectorsPerCluster; 
	}	

	/**
	  Initializes the root directory table and both FAT tables.
	*/
	@Override
	public int initRootDir()
	{
		if (params == null)
			return -1;
	
		rootDir = new byte [rootDirSectors * params.bytesPerSector]; 
		ByteUtil.fillBytes (rootDir, 0, rootDir.length, 0);
	
		// Entries 0 to 2 are reserved in both tables before any allocation starts.
		ByteUtil.writeIntLE (fat, 0, (int) (FatFileSys.BAD_CLUSTER));
		ByteUtil.writeIntLE (fat, 4, -1);
		ByteUtil.writeIntLE (fat, 8, (int) (FatFileSys.END_OF_CHAIN));
	
		ByteUtil.writeIntLE (fatMirror, 0, (int) (FatFileSys.BAD_CLUSTER));
		ByteUtil.writeIntLE (fatMirror, 4, -1);
		ByteUtil.writeIntLE (fatMirror, 8, (int) FatFileSys.END_OF_CHAIN);
		
		return 0;
	}

	/**
	  Initializes dynamic values in the fatBootSector reflecting the current state of
	  the file system.
	*/
	@Override
	public int refreshTables()
	{
		// Set basic params
		if (super.refreshTables() != 0)
			return -1;

		nextFreeHint = 2;

		fatBase = params.bytesPerSector * params.fsInfoSector;
		
		// FSInfo lead signature
		ByteUtil.writeIntLE (bootData, fatBase, 0x41615252);

		// FSInfo structure signature
		ByteUtil.writeIntLE (bootData, fatBase + 484, 0x61417272);
		
		//Number of free clusters
		ByteUtil.writeIntLE (bootData, fatBase + 488, clusterCount + 2 - nextFreeHint);
		
		//Next free cluster
		ByteUtil.writeIntLE (bootData, fatBase + 492, nextFreeHint);
		
		// FSInfo trail signature
		ByteUtil.writeIntLE (bootData, fatBase + 508, 0xAA550000);
		
		//Sig at the end of sector
		ByteUtil.writeIntLE (bootData, params.bytesPerSector*2  + 508, 0xAA550000);

		// The copy length equals the destination offset, so sectors 0 to backupBootSector-1 are
		// duplicated right after themselves.
		System.arraycopy(bootData, 0, bootData, params.backupBootSector
			 * params.bytesPerSector, params.backupBootSector
			 * params.bytesPerSector);
	
		// The backup FSInfo free count is set to -1.
		ByteUtil.writeIntLE (bootData, params.backupBootSector * params.bytesPerSector + fatBase + 488,
				-1);
		ByteUtil.writeIntLE (bootData, params.backupBootSector * params.bytesPerSector + fatBase + 492,
				nextFreeHint);
	
		return 0;
	}

	@Override
	int getFatEntry(int cluster)
	{
		int offset = cluster * params.getFatEntrySize();
		int data = ByteUtil.readIntLE(fat, offset);
		
		// Only the low 28 bits are compared, so values from BAD_CLUSTER up to END_OF_CHAIN all
		// read back as -1.
		long lf = (long)data & 0x0FFFFFFFL;
		if (lf >= FatFileSys.BAD_CLUSTER && lf <= FatFileSys.END_OF_CHAIN)
		{ 
			// Bad cluster and end of chain markers read as -1.
			data = -1;
		}
			
		return data;
	}

	@Override
	int getMirrorFatEntry(int cluster)
	{
		int offset = cluster * params.getFatEntrySize();
		int data = ByteUtil.readIntLE(fatMirror, offset);
		
		long lf = (long)data & 0x0FFFFFFFL;
		if (lf >= FatFileSys.BAD_CLUSTER && lf <= FatFileSys.END_OF_CHAIN)
		{ 
			// Bad cluster and end of chain markers read as -1.
			data = -1;
		}
			
		return data;
	}

	@Override
	int clusterForOffset(long offset)
	{
		if (offset < dataStart)
			return 0;
		// Cluster numbering starts at 3 for the first data sector, and clusterToSector uses the
		// same offset. For example, with 8 sectors per cluster, dataStart + 16 maps to cluster 5.
		int cluster = (int) ((offset - dataStart) / params.sectorsPerCluster + 3);	

		if (cluster < 0)
			cluster = 0;
				
		return cluster;
	}

	@Override
	int clusterToSector(int cluster)
	{
		return dataStart + (cluster - 3) * params.sectorsPerCluster;
	}
		
	@Override
	int allocateCluster(int prevClusterNo)
	{
		int end_addr = END_OF_CHAIN;
	
		// A hint of 0 makes the search start from the previous cluster.
		if (nextFreeHint == 0)
			nextFreeHint = prevClusterNo;
		for (int i = nextFreeHint; i < (params.bytesPerSector *
				params.fatSizeSectors / params.getFatEntrySize()); i++)
		{
		   	// Entries are read at i*4 but written at i*getFatEntrySize, so the two agree only when
		   	// entries are 4 bytes.
		   	if (ByteUtil.readIntLE (fat, i * 4) == 0)
		   	{
		   		ByteUtil.writeIntLE (fat, i * params.getFatEntrySize(), end_addr);
		      	nextFreeHint = i;
	
		      	// Chain to previous cluster
		      	if (prevClusterNo != 0)
		         	ByteUtil.writeIntLE (fat, prevClusterNo * params.getFatEntrySize(),
		            	nextFreeHint);
	
		      	// Mirror table records the previous cluster, or end of chain for a new chain.
		      	if (prevClusterNo != 0)
		            	ByteUtil.writeIntLE (fatMirror, i * params.getFatEntrySize(), prevClusterNo);
		         else
		            	ByteUtil.writeIntLE (fatMirror, i * params.getFatEntrySize(), end_addr);
	
		      	// Number of free clusters.
		      	ByteUtil.writeIntLE (bootData, fatBase + 488, clusterCount +
		            	2 - nextFreeHint);
	
		      	// Bookkeeping: next free cluster
		      	ByteUtil.writeIntLE (bootData, fatBase + 492, nextFreeHint);
		      	return nextFreeHint;
	   		}
		}

		// The second pass is the wrap-around search. It starts at index getFatEntrySize and does
		// not update the mirror table or the FSInfo counts.
		for (int i = params.getFatEntrySize(); 
			i < (params.bytesPerSector * params.fatSizeSectors / params.getFatEntrySize()); 
			i++)
		{
	   		if (ByteUtil.readIntLE (fat, i * 4) == 0)
	   		{
		      		ByteUtil.writeIntLE (fat, i * params.getFatEntrySize(), end_addr);
		      		nextFreeHint = i;

		      		// Chain to previous cluster
		      		if (prevClusterNo != 0)
		         		ByteUtil.writeIntLE (fat, prevClusterNo * params.getFatEntrySize(), nextFreeHint);
		      		return nextFreeHint;
	   		}
		}
	
		// -1 means no free entry was found in either pass.
		return -1;
	}
}
