package unnamed;

import alvodor.ByteUtil;

import com.obterel.javaclient.FatBootSector;
import com.obterel.javaclient.FatImage;

/**
  Maintains a FAT32 formatted file system in main memory. 
*/
public class FatFileSys extends FatImage
{
	// End of cluster chain marker.
	public static final int END_OF_CHAIN = 0x0FFFFFFF;
	// Bad cluster.
	public static final int BAD_CLUSTER = 0x0FFFFFF8;

	// Byte offset of the FSInfo sector in the boot data.
	int fatBase = bpb.bytesPerSector * bpb.fsInfoSector;
	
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
		return bpb; 
	}

	@Override
	public FatBootSector formatVolume(int formatHint, long sizeHint)
	{
		// Force the Fat type before computing.
		bpb.setFatType(3);

		// Size hints below 256 MiB (268435456 bytes) are raised to that minimum.
		long min = 268435456L;
		
		if (sizeHint < min) 
			sizeHint = min;
			
		// Fixes the configuration for Fat32 size ranges.
		bpb.formatFat32(sizeHint);
		
		computeLayout();
		size = sizeHint;
		return bpb;
	}
	
	// Computes the volume layout from the boot sector parameters.
	protected void computeLayout()
	{
		// The root directory size uses sectorsPerFat * 32 bytes, rounded up to whole sectors.
		rootDirSectors = ((bpb.rootEntryCount * 32) 
			+ (bpb.bytesPerSector - 1))
			/ bpb.bytesPerSector;
	
		dataSectors = bpb.totalSectors  - (bpb.reservedSectors
			+ (bpb.fatCount * bpb.sectorsPerFat) + rootDirSectors);
	
		clusterCount = dataSectors / bpb.sectorsPerCluster;
		
		reservedSectors = bpb.reservedSectors;

		rootStart = bpb.reservedSectors 
			+ (bpb.fatCount * bpb.sectorsPerFat);	
		
		dataStart = rootStart + rootDirSectors;
		
		clusterSize = bpb.bytesPerSector * bpb.sectorsPerCluster; 
	}	

	/**
	  Initializes the root directory table and both FAT tables.
	*/
	@Override
	public int allocateRootDir()
	{
		if (bpb == null)
			return -1;
	
		rootDir = new byte [rootDirSectors * bpb.bytesPerSector]; 
		ByteUtil.fillBytes (rootDir, 0, rootDir.length, 0);
	
		// Entries 0 to 2 are reserved in both tables before any allocation starts.
		ByteUtil.writeIntLE (fat, 0, FatFileSys.BAD_CLUSTER);
		ByteUtil.writeIntLE (fat, 4, -1);
		ByteUtil.writeIntLE (fat, 8, FatFileSys.END_OF_CHAIN);
	
		ByteUtil.writeIntLE (fatMirror, 0, FatFileSys.BAD_CLUSTER);
		ByteUtil.writeIntLE (fatMirror, 4, -1);
		ByteUtil.writeIntLE (fatMirror, 8, FatFileSys.END_OF_CHAIN);
		
		return 0;
	}

	/**
	  Initializes dynamic values in the fatBootSector reflecting the current state of
	  the file system.
	*/
	@Override
	public int refreshLayout()
	{
		// Set basic params
		if (super.refreshLayout() != 0)
			return -1;

		freeHint = 2;

		fatBase = bpb.bytesPerSector * bpb.fsInfoSector;
		
		// FSInfo lead signature
		ByteUtil.writeIntLE (bootSector, fatBase, 0x41615252);

		// FSInfo structure signature
		ByteUtil.writeIntLE (bootSector, fatBase + 484, 0x61417272);
		
		//Number of free clusters
		ByteUtil.writeIntLE (bootSector, fatBase + 488, clusterCount + 2 - freeHint);
		
		//Next free cluster
		ByteUtil.writeIntLE (bootSector, fatBase + 492, freeHint);
		
		// FSInfo trail signature
		ByteUtil.writeIntLE (bootSector, fatBase + 508, 0xAA550000);
		
		//Sig at the end of sector
		ByteUtil.writeIntLE (bootSector, bpb.bytesPerSector*2  + 508, 0xAA550000);

		// The copy length equals the destination offset, so sectors 0 to backupBootSector-1 are
		// duplicated right after themselves.
		System.arraycopy(bootSector, 0, bootSector, bpb.backupBootSector
			 * bpb.bytesPerSector, bpb.backupBootSector
			 * bpb.bytesPerSector);
	
		// The backup FSInfo free count is set to -1.
		ByteUtil.writeIntLE (bootSector, bpb.backupBootSector * bpb.bytesPerSector + fatBase + 488,
				-1);
		ByteUtil.writeIntLE (bootSector, bpb.backupBootSector * bpb.bytesPerSector + fatBase + 492,
				freeHint);
	
		return 0;
	}

	@Override
	public int getFatEntry(int cluster)
	{
		int offset = cluster * bpb.getFatBits();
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
	protected int getMirrorFatEntry(int cluster)
	{
		int offset = cluster * bpb.getFatBits();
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
	public int clusterOfOffset(long offset)
	{
		if (offset < dataStart)
			return 0;
		// Cluster numbering starts at 3 for the first data sector, and clusterToSector uses the
		// same offset. For example, with 8 sectors per cluster, dataStart + 16 maps to cluster 5.
		int cluster = (int) ((offset - dataStart) / bpb.sectorsPerCluster + 3);	

		if (cluster < 0)
			cluster = 0;
				
		return cluster;
	}

	@Override
	public int clusterToSector(int cluster)
	{
		return dataStart + (cluster - 3) * bpb.sectorsPerCluster;
	}
		
	@Override
	protected int allocateCluster(int prevClusterNo)
	{
		int end_addr = END_OF_CHAIN;
	
		// A hint of 0 makes the search start from the previous cluster.
		if (freeHint == 0)
			freeHint = prevClusterNo;
		for (int i = freeHint; i < (bpb.bytesPerSector *
				bpb.sectorsPerFat / bpb.getFatBits()); i++)
		{
		   	// Entries are read at i*4 but written at i*getFatEntrySize, so the two agree only when
		   	// entries are 4 bytes.
		   	if (ByteUtil.readIntLE (fat, i * 4) == 0)
		   	{
		   		ByteUtil.writeIntLE (fat, i * bpb.getFatBits(), end_addr);
		      	freeHint = i;
	
		      	// Chain to previous cluster
		      	if (prevClusterNo != 0)
		         	ByteUtil.writeIntLE (fat, prevClusterNo * bpb.getFatBits(),
		            	freeHint);
	
		      	// Mirror table records the previous cluster, or end of chain for a new chain.
		      	if (prevClusterNo != 0)
		            	ByteUtil.writeIntLE (fatMirror, i * bpb.getFatBits(), prevClusterNo);
		         else
		            	ByteUtil.writeIntLE (fatMirror, i * bpb.getFatBits(), end_addr);
	
		      	// Number of free clusters.
		      	ByteUtil.writeIntLE (bootSector, fatBase + 488, clusterCount +
		            	2 - freeHint);
	
		      	// Bookkeeping: next free cluster
		      	ByteUtil.writeIntLE (bootSector, fatBase + 492, freeHint);
		      	return freeHint;
	   		}
		}

		// The second pass is the wrap-around search. It starts at index getFatEntrySize and does
		// not update the mirror table or the FSInfo counts.
		for (int i = bpb.getFatBits(); 
			i < (bpb.bytesPerSector * bpb.sectorsPerFat / bpb.getFatBits()); 
			i++)
		{
	   		if (ByteUtil.readIntLE (fat, i * 4) == 0)
	   		{
		      		ByteUtil.writeIntLE (fat, i * bpb.getFatBits(), end_addr);
		      		freeHint = i;

		      		// Chain to previous cluster
		      		if (prevClusterNo != 0)
		         		ByteUtil.writeIntLE (fat, prevClusterNo * bpb.getFatBits(), freeHint);
		      		return freeHint;
	   		}
		}
	
		// -1 means no free entry was found in either pass.
		return -1;
	}
}
