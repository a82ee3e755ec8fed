package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * The interface between the main program and the generic 
 * file system.
 */
public class FileSystemProxy implements TransferListener {
	
	/**
	 * onProgress sets these; onData fills buffer up to bufferLimit and then writes blockCount
	 * sectors starting at startBlock.
	 */
	int bufferLimit = 0;
	int bufferPos = 0;
	byte[] buffer = new byte[1];
	int startBlock, blockCount;
	
	byte[] workingFat;
	byte[] savedFat;
	Vector pendingDeletes = new Vector();
	
	GenFileSys fileSystem;
	SectorStore cacheManager;
	FileSys16 volume;
	
	int mountedSize = 0;
	
	/**
	 * Build a new file system according to the options specified in job.
	 */
	public static FileSystemProxy mount(ImageJob job, ProgressSink progressSink) {
		FileSystemProxy proxy = new FileSystemProxy();
		proxy.getFileSystem().setProgress(progressSink);
		// When the method type matches no case, nothing is built and mountedSize stays 0.
		switch(job.getMethodType()) {
			// Build an image with the specified root directory,
			// and size.
			case 1:
				proxy.mountedSize = proxy.getFileSystem().generateImage(job);
				break;
			// Build a virtual image from the specified root directory
			case 2:
				proxy.getFileSystem().generateReadOnlyImage(job);
				break;
			// Build an image without compression.
			case 3:
				proxy.mountedSize = proxy.getFileSystem().generateImageNoCompress(job);
				break;
			// Build a virtual image with LBA 
			case 4:
				proxy.getFileSystem().generateReadOnlyImageAlt(job);
				break;
			// Build a fixed size image. Image contains no data.
			case 5:
				proxy.mountedSize = proxy.getFileSystem().generateSizedImage(job, false);
				break;
			// Build a fixed size image formatted with LBA addressing.
			case 6:
				proxy.mountedSize = proxy.getFileSystem().generateSizedImage(job, true);
				break;
			// Import an existing disc image
			case 7:
				proxy.mountedSize = proxy.getFileSystem().loadIsoImage(job);
				break;
		}
		// Must come after the image is generated so it picks up the data manager and file system
		// created by the build.
		proxy.bindComponents();
		return proxy;
	}

	/**
	 * Create a dud file system proxy.
	 */
	private FileSystemProxy() {
		fileSystem = new GenFileSys();
	}

	/**
	 * Returns an object containing current disc layout information.
	 */
	public FatBootSector getLayout() {
		return fileSystem.getGeometry();
	}
	
	public GenFileSys getFileSystem() {
		return fileSystem;
	}
	
	private void bindComponents() {
		cacheManager = fileSystem.getDataManager();
		volume = fileSystem.getFileSys();
	}
	
	/** 
	 * Convert a size in bytes to a size in sectors.
	 */
	protected long bytesToSectors(long bytes) {
		return bytes / (long)getLayout().bytesPerSector;
	}
	
	/**
	 * Perform all the necessary tasks to shutdown the virtual drive.
	 */
	void unmount() {
		// The FAT sync only runs when the cache reports it is ready; the file close, pending
		// deletes and flush always run.
		if (cacheManager.isReady()) {
			WaitDialog waitDialog = new WaitDialog(ViewerWindow.getMainFrame(), false, false);
			waitDialog.setMessage("Unmounting...");
			waitDialog.show();
			long s = System.currentTimeMillis();
			writeBackFat();
			System.out.println("After writeback dur: " + (System.currentTimeMillis() - s));
			waitDialog.dispose();
		}
		fileSystem.closeFile();
		// Deletes queued by writeBackFat are applied only here, after the whole tree has been
		// synced.
		deletePendingFiles();
		cacheManager.flush();
		cacheManager = null;
		// The proxy cannot be used again after unmount.
		fileSystem = null;
	}
		
	/**
	 * Read sectorCount sectors starting at startSector and copy them
	 * into the given buffer.
	 */
	private void readSectors(int startSector, int sectorCount, byte[] offset) {
		try {
			int o = 0;
			// The target array must hold sectorCount * bytesPerSector bytes; a failure stops the
			// copy and leaves the rest of it as it was.
			for (int i = startSector; i < startSector + sectorCount; i++) {
				byte[] sector = fileSystem.readSector(i);
				System.arraycopy(sector, 0, offset, o, fileSystem.geometry.bytesPerSector);
				o += fileSystem.geometry.bytesPerSector;
			}
		}
		catch (Exception ex) { 
			// Read errors are ignored.
		}
	}

	// ********** Implementation of TransferListener interface. **********
	
	/**
	 * Get the buffer size to use for accumulating transferred data.
	 */
	@Override
	public int getBufferSize() {
		return fileSystem.options.getBufferSize();
	}
	
	/**
	 * Read the sectors named by the request and pass them to the sink.
	 */
	@Override
	public void onStart(BlockSink sink, UsbRequest request) {
		int sector = request.getAddr();
		int length = request.getLength();
		request.reset();
		// Transfer the given number of sectors.
		for (int i = 0; i < length; i++) {
			request.appendData(fileSystem.readSector(i + sector), 0, getLayout().bytesPerSector);
		}
		sink.sendResponse(request);
		request.reset();
	}
	
	/**
	 * Write the data held by the request to the underlying file system.
	 */
	@Override
	public void onEnd(BlockSink sink, UsbRequest request) {
		if (!fileSystem.hasMoreData()) {
			sink.acknowledge(request);
			return;
		}
		int start = request.getAddr();
		int length = request.getBufferPos() / getLayout().bytesPerSector;
		for (int i = 0; i < length; i++) {
			int sector = i + start;
			int offset = i * getLayout().bytesPerSector;
			fileSystem.writeSector(sector, request.getBuffer(), offset);
		}
		// Only acknowledge once the buffer position plus the starting offset
		// reaches the request length.
		if (request.getBufferPos() + request.getOffset() * getLayout().bytesPerSector < request.getLength()) return;
		sink.acknowledge(request);
	}
	
	/**
	 * Append the given data into a buffer to be written once the 
	 * buffer size is hit.
	 */
	@Override
	public void onData(byte[] blockData, int offset, int length) {
		System.arraycopy(blockData, offset, buffer, bufferPos, length);
		bufferPos += length;
		// Exact equality is needed; a chunk that runs past bufferLimit makes the write step never
		// trigger.
		if (bufferPos != bufferLimit) return;
		// Write all blocks to the working region of the file system.
		int blocks = blockCount;
		int start = startBlock;
		for (int i = 0; i < blocks; i++) {
			int sector = i + start;
			int bufPos = i * getLayout().bytesPerSector;
			fileSystem.writeSector(sector, buffer, bufPos);
		}
	}
	
	/**
	 * Accept progress data and initialize the buffer.
	 */
	@Override
	public void onProgress(BlockSink sink, UsbRequest request, int start, int length) {
		startBlock = start;
		blockCount = length;
		bufferLimit = blockCount * getLayout().bytesPerSector;
		bufferPos = 0;
		// Only grows the buffer, never shrinks it; the extra 10 bytes give some room for overrun.
		if (buffer.length < bufferLimit) buffer = new byte[bufferLimit + 10];
	}
	
	// ********** End implementation of TransferListener interface ************
	
	
	// ********** Methods for image persistence ****************
	
	/** 
	 * Return the size reported when the image was mounted.
	 */
	public int getMountedSize() {
		return mountedSize;
	}	

	void useWorkingFat(boolean b) {
		if (b) {
			// Swaps which FAT array the file system reads, so collectEntries can walk either the
			// old or the new layout.
			fileSystem.fileSys.fat = workingFat;
		}
		else {
			fileSystem.fileSys.fat = savedFat;
		}
	}
	
	void writeBackFat() {
		FileSys16 volume = fileSystem.fileSys;
		// Read in the original version of the FAT.
		workingFat = new byte[volume.fat.length];
		savedFat = volume.fat;
		// Make an in memory copy of the fat, leave it intact.
		readSectors(volume.bootEnd, volume.fatEnd / fileSystem.geometry.numFats, workingFat);
		// Compare differences between saved fat and working fat.
		// Walk all directories and compare all files.
		syncDirectory(0, fileSystem.options.getRootPath());
	}
	
	/**
	 * Find all directory entries contained within the specified cluster chain. Cluster 0
	 * stands for the root directory.
	 */
	void collectEntries(int cluster, Vector data) {
		Vector dirEntries = data;
		int used = 0;
		DIRStruct entry = new DIRStruct();
		FatBootSector geom = fileSystem.geometry;
		FileSys16 volume = fileSystem.fileSys;
		int start = 0;
		int length = geom.sectorsPerCluster;
		if (cluster == 0) {
			start = volume.rootStart;
			length = volume.rootDirSectors;
		}
		// A chain ends at -1; the root region is read once in full, since no chain follows it.
		for (int current = cluster; current != -1; current = volume.getFatEntry(current)) {
			if (cluster != 0) start = volume.clusterToSector(current);
			for (int i = 0; i < length; i++) {
				byte[] data2 = fileSystem.readSector(i + start);
				// There are bytesPerSector / sizeof(DirectoryEntry) directory entries, so read them.
				int pos = 0;
				do {
					int status = entry.readEntry(data2, pos);
					pos += DIRStruct.getEntrySize();
					// Once the status is marked as done, save the entry and reset it.
					if (status == DIRStruct.statusDone) {
						// Keep entries that are in use.
						if (entry.isUsed(entry.shortNameBytes)) {
							dirEntries.add(entry);
							// The stored entry is replaced with a fresh object, so later reads do
							// not overwrite it.
							entry = new DIRStruct();
						}
						entry.reset();
					}
				} while (pos != geom.bytesPerSector);
			}
		}
	}
	
	/**
	 * Create all folders and write all dirty and new files as well as delete files from the cluster 
	 * chains starting at startCluster.
	 */
	void syncDirectory(int startCluster, String rootName) {
		Vector workingList = new Vector();
		Vector savedList = new Vector();
		FatBootSector geom = fileSystem.geometry;
		FileSys16 volume = fileSystem.fileSys;
		
		// Scan once over the saved fat to find deleted entries.
		cacheManager.setReadOnly(true);
		useWorkingFat(false);
		collectEntries(startCluster, savedList);
		cacheManager.setReadOnly(false);
		useWorkingFat(true);
		// Traverse the working fat.
		collectEntries(startCluster, workingList);
		
		// Scan once over the working fat to find dirty and new entries
		int size = workingList.size();
		for (int i = 0; i < size; i++) {
			DIRStruct entry = (DIRStruct)workingList.get(i);
			// Only names that refer to an entry directly inside this folder are mirrored.
			if (!isPlainName(entry.getDisplayName())) continue;
			// If the entry is a directory (attribute 0x10), create it at once and traverse.
			if ((entry.attributes & 0x10) != 0) {
				String dirPath = rootName + File.separator + entry.getDisplayName();
				File dir = new File(dirPath);
				// If this exists but is a file, remove the file first.
				if (!dir.isDirectory()) {
					dir.delete();
				}
				// If the directory doesn't yet exist, create it.
				if (!dir.exists()) {
					dir.mkdir();
				}
				// Be sure to exclude . and .. to avoid infinite recursion.
				if (!entry.getDisplayName().equals(".") && !entry.getDisplayName().equals("..")) {
					syncDirectory(entry.getCluster(), dirPath);
				}
				continue;
			}
			// Only write the file if its data has been dirtied or it is new.
			if (needsWriteBack(entry, rootName)) {
				writeFile(entry, rootName);
			}
		}

		// Scan once over the saved fat to schedule deleted files for removal.
		size = savedList.size();
		for (int i = 0; i < size; i++) {
			DIRStruct entry = (DIRStruct)savedList.get(i);
			// Entries matched in the working list are removed from it, so a duplicate name can be
			// matched only once.
			if (entry.getDisplayName().equals(".") || entry.getDisplayName().equals("..")) continue;
			int j;
			int sz2 = workingList.size();
			boolean found = false;
			// Search for a match in the working fat.
			for (j = 0; j < sz2; j++) {
				DIRStruct entry2 = (DIRStruct)workingList.get(j);
				if (entry.getDisplayName().equals(entry2.getDisplayName())) {
					found = true;
					workingList.remove(j);
					break;
				}
			}
			// Deletes are only queued, and they run in deletePendingFiles at unmount.
			if (!found && isPlainName(entry.getDisplayName())) {
				String newPath = rootName + File.separator + entry.getDisplayName();
				pendingDeletes.add(newPath);
			}
		}
	}
	
	/**
	 * Returns true if the name denotes an entry directly inside its folder.
	 */
	private static boolean isPlainName(String name) {
		// Rejects names that could reach outside rootName: empty names, dot names, separators and
		// NUL.
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	void deletePendingFiles() {
		int size = pendingDeletes.size();
		for (int i = 0; i < size; i++) {
			String file = (String)pendingDeletes.get(i);
			File f = new File(file);
			deleteRecursively(f);
		}
	}

	void deleteRecursively(File f) {
		if (f.exists() && f.isDirectory()) {
			File[] list = f.listFiles();
			// listFiles returns null when listing fails; treat that as an empty folder.
			if (list == null) list = new File[0];
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory()) {
					deleteRecursively(list[i]);
				}
				else {
					list[i].delete();
				}
			}
		}			
		f.delete();
	}
	
	/**
	 * Scan all clusters in the cluster chain to see which need writing back out. If any clusters 
	 * in the chain are dirty mark the entire file as needing to be written.
	 */
	boolean needsWriteBack(DIRStruct entry, String rootName) {
		if (!isPlainName(entry.getDisplayName())) return false;
		String path = rootName + File.separator + entry.getDisplayName();
		FatBootSector geom = fileSystem.geometry;
		FileSys16 volume = fileSystem.fileSys;
		File dir = new File(path);
		
		// If the file is new, write it.
		if (!dir.exists()) return true;
		// If the target is a directory, remove it.
		if (dir.isDirectory()) {
			deleteRecursively(new File(path));
			return true;
		}
		// If sizes differ, this is easy.
		if (dir.length() != entry.fileSize) {
			return true;
		}
		// If the timestamp's been modified, write it back out.
		if (entry.timestampChanged(dir.lastModified())) return true;
		// Check each cluster of the chain for changes.
		int cluster = entry.getCluster();
		while (cluster != -1) {
			if (cacheManager.isDirty(cluster)) {
				return true;
			}
			cluster = volume.getFatEntry(cluster);
		}				
		return false;
	}
	
	void writeFile(DIRStruct entry, String rootName) {
		if (!isPlainName(entry.getDisplayName())) return;
		try {
			FatBootSector geom = fileSystem.geometry;
			FileSys16 volume = fileSystem.fileSys;
			String path = rootName + File.separator + entry.getDisplayName();
			// The folder's file is replaced only once the copy is complete.
			File dir = new File(path + ".tmp");
			// Walk the FAT, and dump data until the end of the file is reached.
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dir), 4 * 1024);
			int cluster = entry.getCluster();
			// Keep track of file size to avoid copying excess data and dirtying files 
			// with excess data padding.
			int dataLeft = entry.fileSize;
			int couldLeft = 0;
			while (cluster != -1) {
				// Write all the data for the file out.
				byte sectorsPerCluster = geom.sectorsPerCluster;
				int sector = volume.clusterToSector(cluster);
				for (int i = 0; i < sectorsPerCluster; i++) {
					byte[] data = fileSystem.readSector(i + sector);
					// Missing sectors are skipped, which shifts the bytes that follow them in the
					// output.
					if (data == null) continue;
					int length = geom.bytesPerSector;
					if (couldLeft + length > dataLeft) length = dataLeft - couldLeft;
					out.write(data, 0, length);
					// Make sure we terminate as soon as possible.
					couldLeft += length;
					// Closes once fileSize bytes are written but only leaves the sector loop; the
					// chain walk goes on.
					if (couldLeft == dataLeft) {
						out.close();
						break;
					}
				}
				cluster = volume.getFatEntry(cluster);
			}
			out.close();
			File target = new File(path);
			if (dir.renameTo(target) == false) {
				target.delete();
				if (dir.renameTo(target) == false) dir.delete();
			}
		}
		catch (Exception ex) {
			// A failed copy leaves the folder's file as it was.
		}
	}	

	public static ImageJob createDefaultOptions() {
		long l = (long)7 * 1024 * 1024;
		ImageJob j = new ImageJob();
		// The cast to int and back to long keeps the value, since 7340032 fits in an int.
		j.setTimestamp((long)(int)l);
		j.setImageName("test.img");
		j.setPath("D:\\temp\\Picture\\adv");
		j.setMethodType(1);
		return j;
	}
	
	void restoreState() {
		try {
			FileInputStream fis = new FileInputStream("map.tmp");
			ObjectInputStream out = new ObjectInputStream(fis);
			SortedIntMap map = (SortedIntMap)out.readObject();
			out.close();
			fis.close();
			// Needs the data manager from mount to be this exact class; anything else throws
			// ClassCastException, which is printed.
			NoImageReadOnlySectorDataManager r = (NoImageReadOnlySectorDataManager)cacheManager;
			r.readMap = map;
			fileSystem.dataManager = r;
			cacheManager = r;
			RandomAccessFile raf = new RandomAccessFile("CacheWrite.tmp0", "r");
			((NoImageReadOnlySectorDataManager)cacheManager).readMap = map;
			((NoImageReadOnlySectorDataManager)cacheManager).writeFile = raf;
			writeBackFat();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		File f = new File("D:\\vmtest\\1VVV.TXT");
		if (f.exists() && f.isDirectory()) {
		}
		f.delete();
		ImageJob job = new ImageJob();
		job.setPath("D:\\vmtest");
		job.setTimestamp(0L);
		job.setMethodType(5);
		FileSystemProxy proxy = mount(job, null);
		proxy.restoreState();
	}

}
