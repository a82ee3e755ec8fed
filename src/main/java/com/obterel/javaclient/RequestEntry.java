/*
 * Builds a disk image from a folder through a GenFileSys session, picking the builder by the job's
 * method number. It then serves that image as sectors to block transfers and copies changes made
 * on the device back into the folder. execute creates the entry, runs one build or load call, and
 * then initialize takes the session's data manager and FAT image, which later calls depend on.
 * Writes arrive either through prepareWrite followed by write/onData, or all at once through
 * onEnd, while reads go through readBlocks or onStart. On unmount, snapshotCache compares the
 * directory tree under the built FAT with the tree under the FAT read back from the medium, writes
 * out new or changed files and queues vanished names, which deletePending removes once the session
 * is closed.
 */
package com.obterel.javaclient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JFrame;

import unnamed.BlockSink;
import unnamed.GenFileSys;
import unnamed.TransferListener;
import unnamed.UsbRequest;

/**
 * One instance holds one session. After unmount, session and store are null, so the entry can't be
 * used again.
 */
public class RequestEntry implements TransferListener
{
	/**
	 * Byte count the pending multi-sector write expects, set by prepareWrite as sectorCount ×
	 * bytesPerSector.
	 */
	int bufferSize = 0;

	/**
	 * Bytes received so far into buffer for the pending write. write passes the sectors on once
	 * this equals bufferSize exactly.
	 */
	int bufferPos = 0;

	/**
	 * Staging area for incoming write data. It only ever grows, to bufferSize plus 10 spare bytes,
	 * and is reused across writes.
	 */
	byte[] buffer = new byte[1];

	int firstSector;

	int sectorCount;

	/**
	 * FAT bytes read back from the medium by snapshotCache. It is sized to the in-memory FAT's
	 * length.
	 */
	byte[] workingCache;

	/**
	 * The FAT the session built, kept so switchCache can put it back.
	 */
	byte[] originalCache;

	/**
	 * Host paths whose names vanished from the medium. They are deleted during unmount, after the
	 * session file is closed.
	 */
	Vector pendingDeletes = new Vector();


	GenFileSys session;

	/**
	 * Method numbers outside 1–7 run no builder but still initialize. Methods 2 and 4 leave
	 * lastResult at 0 because their return value isn't kept.
	 */
	public static RequestEntry execute(
		FileSystemImageJob job,
		TaskListener taskListener)
	{
		RequestEntry entry = new RequestEntry();
		entry.getSession().setProgress(taskListener);
		switch (job.getMethod())
		{
			case 1:
				entry.lastResult = entry.getSession().generateImage(job);
				break;
			case 2:
				entry.getSession().generateReadOnlyImage(job);
				break;
			case 3:
				entry.lastResult = entry.getSession().generateImageNoCompress(job);
				break;
			case 4:
				entry.getSession().generateReadOnlyImageAlt(job);
				break;
			case 5:
				entry.lastResult = entry.getSession().generateSizedImage(job, false);
				break;
			case 6:
				entry.lastResult = entry.getSession().generateSizedImage(job, true);
				break;
			case 7:
				entry.lastResult = entry.getSession().loadIsoImage(job);
				break;
		}
		// Must come after the build, because the data manager and FAT image are fetched from the
		// session only here.
		entry.initialize();
		return entry;
	}

	FatImage allocation;

	BlockDevice store;

	/**
	 * Holds the build or load result for methods 1, 3, 5, 6 and 7, and stays 0 otherwise.
	 */
	int lastResult = 0;

	public FatBootSector getGeometry()
	{
		return session.getGeometry();
	}

	private RequestEntry()
	{
		session = new GenFileSys();
	}

	public GenFileSys getSession()
	{
		return session;
	}

	private void initialize()
	{
		store = session.getDataManager();
		allocation = session.getFileSys();
	}

	/**
	 * Integer division drops any partial sector, so 1000 bytes at 512 per sector gives 1.
	 */
	protected long bytesToSectors(long bytes)
	{
		return bytes / getGeometry().bytesPerSector;
	}

	/**
	 * The snapshot runs only when the store reports ready, and the dialog stays up while the tree
	 * is compared and extracted. The order matters: the session file closes before pending deletes
	 * run, and the store closes last.
	 */
	public void unmount(javax.swing.JFrame parent)
	{
		if (store.isReady())
		{
			WaitingDialog dlg = new WaitingDialog(parent, false, false);
			dlg.setMessage("Unmounting...");
			dlg.show();
			System.currentTimeMillis();
			snapshotCache();
			dlg.dispose();
		}
		session.closeFile();
		deletePending();
		store.close();
		store = null;
		session = null;
	}

	/**
	 * Copies count consecutive sectors back to back into dest, which must hold count ×
	 * bytesPerSector bytes. Any exception stops the copy, and the rest of dest keeps its earlier
	 * contents.
	 */
	private void readSectors(int firstSector, int count, byte[] dest)
	{
		try
		{
			int pos = 0;
			for (int i = firstSector; i < firstSector + count; i++)
			{
				System.arraycopy(
					session.readSector(i),
					0,
					dest,
					pos,
					session.geometry.bytesPerSector);
				pos += session.geometry.bytesPerSector;
			}
		}
		catch (Exception e)
		{
		}
	}

	public  long getCapacity()
	{
		return session.getSize();
	}

	/**
	 * The reply's status carries the byte count and its length field stays 0. For example, start
	 * 10 and length 2 at 512 bytes give a 1024-byte payload from sectors 10 and 11.
	 */
	public  DongleMessage readBlocks(
		int start,
		int length)
	{

		DongleMessage apduResponse = new DongleMessage();

		FatBootSector bs = getGeometry();
		int bufferSize = length * bs.bytesPerSector;
		apduResponse.status = bufferSize;
		apduResponse.payload = new byte[apduResponse.status];
		apduResponse.length = 0;

		int count = length;
		int dstPos = 0;
		for (int sector = 0; sector < count; sector++)
		{
			System.arraycopy(
				session.readSector(sector + start),
				0,
				apduResponse.payload,
				dstPos,
				bs.bytesPerSector);
			dstPos += bs.bytesPerSector;
		}

		return apduResponse;

	}

	/**
	 * Must precede write because it resets bufferPos to 0. For example, count 4 at 512 bytes gives
	 * bufferSize 2048, and a shorter buffer is replaced by one of 2058 bytes.
	 */
	public void prepareWrite(
		int firstSector,
		int count)
	{
		this.firstSector = firstSector;
		sectorCount = count;
		bufferSize = sectorCount * getGeometry().bytesPerSector;
		bufferPos = 0;
		if (buffer.length < bufferSize)
			buffer = new byte[bufferSize + 10];
	}

	/**
	 * Callers must send exactly bufferSize bytes across their chunks. Only on that exact total is
	 * each sector passed to the session, taken from its own offset i × bytesPerSector.
	 */
	public void write(byte[] source, int srcPos, int length)
	{
		System.arraycopy(source, srcPos, buffer, bufferPos, length);
		bufferPos += length;
		if (bufferPos == bufferSize)
		{
			int count = sectorCount;
			int baseSector = firstSector;
			for (int i = 0; i < count; i++)
			{
				int sector = baseSector + i;
				int pos = i * getGeometry().bytesPerSector;
				session.writeSector(sector, buffer, pos);
			}
		}
	}

	public int getLastResult()
	{
		return lastResult;
	}

	// The transfers that BlockSink drives (the second client's virtual media).

	/**
	 * The medium's id: BlockSink hands a request to the entry whose id it names.
	 */
	public int getBufferSize()
	{
		return session.options.getId();
	}

	/**
	 * Reads the sectors named by the request and sends them back.
	 */
	public void onStart(BlockSink sink, UsbRequest request)
	{
		int sector = request.getAddr();
		int length = request.getLength();
		// Clears the request so the reply holds only sector data. It is cleared again after
		// sending so it can be reused.
		request.reset();
		for (int i = 0; i < length; i++)
		{
			request.appendData(session.readSector(i + sector), 0, getGeometry().bytesPerSector);
		}
		sink.sendData(request);
		request.reset();
	}

	/**
	 * Writes the sectors held by the request, then acknowledges once the buffer position plus
	 * the starting offset reaches the request length; a store that takes no writes only
	 * acknowledges.
	 */
	public void onEnd(BlockSink sink, UsbRequest request)
	{
		if (!session.hasMoreData())
		{
			sink.sendCompletion(request);
			return;
		}
		int start = request.getAddr();
		// Only whole sectors are written. A trailing partial sector stays unwritten.
		int length = request.getBufferPos() / getGeometry().bytesPerSector;
		for (int i = 0; i < length; i++)
		{
			session.writeSector(i + start, request.getBuffer(), i * getGeometry().bytesPerSector);
		}
		// For example, with 512-byte sectors, bufferPos 1024 and offset 2 give 2048, so a request
		// length of 4096 returns without completion.
		if (request.getBufferPos() + request.getOffset() * getGeometry().bytesPerSector < request.getLength())
			return;
		sink.sendCompletion(request);
	}

	/**
	 * Sets up the staging buffer for the sectors that the following onData chunks fill. sink and
	 * request are not used here.
	 */
	public void onProgress(BlockSink sink, UsbRequest request, int start, int length)
	{
		prepareWrite(start, length);
	}

	public void onData(byte[] blockData, int offset, int length)
	{
		write(blockData, offset, length);
	}

	/**
	 * Chooses which FAT the session's image consults, so getFatEntry follows chains through either
	 * the built table or the read-back one.
	 */
	void switchCache(boolean working)
	{
		if (working)
		{
			session.fileSys.fat = workingCache;
		}
		else
		{
			session.fileSys.fat = originalCache;
		}
	}

	/**
	 * Reads fatEndSector / fatCount sectors starting at bootEndSector into workingCache, then
	 * walks the tree from the root (cluster 0) into the job folder.
	 */
	void snapshotCache()
	{
		FatImage image = session.fileSys;
		workingCache = new byte[image.fat.length];
		originalCache = image.fat;
		readSectors(
			image.bootEndSector,
			(image.fatEndSector / session.geometry.fatCount),
			workingCache);
		extractTree(0, session.options.getPath());
	}

	/**
	 * Follows a directory's cluster chain until the FAT yields -1, parsing every entry slot in
	 * each sector. A standard entry whose name passes isValid is added, and a new DirEntry is made
	 * so each list element is a distinct object. Slots of other kinds are not reset, so what they
	 * set carries into the next standard entry.
	 */
	void collectEntries(int cluster, Vector dest)
	{
		DirEntry entry = new DirEntry();
		FatBootSector geometry = session.geometry;
		FatImage image = session.fileSys;
		int fileStart = 0;
		int sectorCount = geometry.sectorsPerCluster;
		// Cluster 0 stands for the root directory area
		if (cluster == 0)
		{
			fileStart = image.rootStart;
			sectorCount = image.rootDirSectors;
		}
		// For non-root clusters the start sector is recomputed on each hop. For the root,
		// fileStart stays at rootStart and rootDirSectors are read.
		for (int current = cluster; current != -1; current =
			image.getFatEntry(current))
		{
			if (cluster != 0)
			{
				fileStart = image.clusterToSector(current);
			}
			for (int i = 0; i < sectorCount; i++)
			{
				byte[] sector = session.readSector(i + fileStart);
				int pos = 0;
				// Stops only when pos lands exactly on bytesPerSector, so the sector size must be
				// a multiple of the entry size.
				do
				{
					int c = entry.readEntry(sector, pos);
					pos += DirEntry.entrySize();
					if (c == DirEntry.STANDARD_ENTRY)
					{
						if (entry.isValid(entry.name))
						{
							dest.add(entry);
							entry = new DirEntry();
						}
						entry.reset();
					}
				}
				while (pos != geometry.bytesPerSector);
			}
		}
	}

	/**
	 * v2 lists the directory under the built FAT, and v1 lists it under the read-back FAT.
	 * Directories in v1 are created or replaced and recursed into, and files are written when
	 * needsExtract says they differ. Then each v2 name missing from v1 is queued for deletion.
	 * Each match is removed from v1, so a repeated name is matched only once.
	 */
	void extractTree(int cluster, String parentDir)
	{
		Vector v1 = new Vector();
		Vector v2 = new Vector();
		FatBootSector geometry = session.geometry;
		FatImage image = session.fileSys;
		// Both listings must be read before extraction. Ending on the working FAT with writes
		// enabled leaves the current view in place for the file copies below.
		store.setReadOnly(true);
		switchCache(false);
		collectEntries(cluster, v2);
		store.setReadOnly(false);
		switchCache(true);
		collectEntries(cluster, v1);
		int v1Count = v1.size();

		for (int i = 0; i < v1Count; i++)
		{
			DirEntry entry = (DirEntry) v1.get(i);
			// 0x10 is the FAT directory attribute bit.
			if ((entry.attributes & 0x10) != 0)
			{
				// Names that are empty, "." or "..", or that contain a separator or NUL are
				// skipped before any path is built.
				if (isPlainName(entry.getName()) == false)
					continue;
				String dirName = parentDir + File.separator + entry.getName();
				File dirFile = new File(dirName);
				if (dirFile.isDirectory() == false)
					dirFile.delete();
				if (dirFile.exists() == false)
					dirFile.mkdir();
				extractTree(entry.startCluster, dirName);
			}
			else
				if (isPlainName(entry.getName())
					&& needsExtract(entry, parentDir))
					writeFile(entry, parentDir);
		}
		int v2Count = v2.size();
		for (int i = 0; i < v2Count; i++)
		{
			DirEntry entry = (DirEntry) v2.get(i);
			if (entry.getName().equals(".")
				|| entry.getName().equals(".."))
				continue;
			boolean found = false;
			int count2 = v1.size();
			for (int j = 0; j < count2; j++)
			{
				DirEntry finder = (DirEntry) v1.get(j);
				if (entry.getName().equals(finder.getName()))
				{
					found = true;
					v1.remove(j);
					break;
				}
			}
			if (found == false && isPlainName(entry.getName()))
			{
				String dirName = parentDir + File.separator + entry.getName();
				pendingDeletes.add(dirName);
			}
		}
	}

	/**
	 * Accepts only a single path component. For example, "A.TXT" passes, while "a/b", ".." and ""
	 * fail.
	 */
	private static boolean isPlainName(String name)
	{
		return name != null
			&& name.length() > 0
			&& name.equals(".") == false
			&& name.equals("..") == false
			&& name.indexOf('/') < 0
			&& name.indexOf('\\') < 0
			&& name.indexOf(File.separatorChar) < 0
			&& name.indexOf('\0') < 0;
	}

	void deletePending()
	{
		int count = pendingDeletes.size();
		for (int i = 0; i < count; i++)
		{
			String name = (String) pendingDeletes.get(i);
			File file = new File(name);
			deleteRecursive(file);
		}
	}

	/**
	 * Missing paths and non-directories are just passed to delete. A directory first deletes its
	 * children depth-first and then itself, and a null listing counts as empty.
	 */
	void deleteRecursive(File f)
	{
		if (f.exists() == false || f.isDirectory() == false)
		{
			f.delete();
			return;
		}
		File[] children = f.listFiles();
		if (children == null)
			children = new File[0];
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].isDirectory())
				deleteRecursive(children[i]);
			else
				children[i].delete();
		}
		f.delete();
	}

	/**
	 * Returns true at the first of these: no host file, a directory in its place (deleted first),
	 * a length or time mismatch, or any cluster in the file's chain that the store marks modified.
	 */
	boolean needsExtract(DirEntry entry, String dirName)
	{
		String fileName = dirName + File.separator + entry.getName();
		FatBootSector geometry = session.geometry;
		FatImage image = session.fileSys;
		File f = new File(fileName);
		if (f.exists() == false)
		{
			return true;
		}
		if (f.isDirectory())
		{
			deleteRecursive(new File(fileName));
			return true;
		}
		if (f.length() != entry.fileSize)
			return true;
		if (entry.isTimeDifferent(f.lastModified()))
			return true;
		for (int i = entry.startCluster;
			 i != -1;
			 i = image.getFatEntry(i))
		{
			if (store.isClusterModified(i))
				return true;
		}
		return false;
	}

	/**
	 * At most entry.fileSize bytes are written, so the last sector is cut short. For example, size
	 * 1000 with 512-byte sectors writes 512 and then 488. Sectors read as null are skipped and not
	 * counted.
	 */
	void writeFile(DirEntry entry, String dirName)
	{
		BufferedOutputStream bo = null;
		try
		{
			FatBootSector geometry = session.geometry;
			FatImage image = session.fileSys;
			String fileName = dirName + File.separator + entry.getName();
			// The folder's file serves the clusters the device left alone, so it is replaced only
			// once the copy is complete.
			File f = new File(fileName + ".tmp");
			bo =
				new BufferedOutputStream(new FileOutputStream(f), 4 * 1024);
			int cluster = entry.startCluster;
			int bytesLeft = entry.fileSize;
			int bytesCopied = 0;
			while (cluster != -1)
			{
				byte sectorCount = geometry.sectorsPerCluster;
				int firstSector = image.clusterToSector(cluster);
				for (int i = 0; i < sectorCount; i++)
				{
					byte[] tmp = session.readSector(firstSector + i);
					if (tmp == null)
						continue;
					int bytesToWrite = geometry.bytesPerSector;
					if (bytesCopied + bytesToWrite > bytesLeft)
					{
						bytesToWrite = bytesLeft - bytesCopied;
					}
					bo.write(tmp, 0, bytesToWrite);
					bytesCopied += bytesToWrite;
					if (bytesCopied == bytesLeft)
					{
						bo.close();
						break;
					}
				}
				cluster = image.getFatEntry(cluster);
			}
			bo.close();
			File target = new File(fileName);
			// If the rename fails, the old file is deleted and the rename is tried again. On a
			// second failure the temporary copy is removed.
			if (f.renameTo(target) == false)
			{
				target.delete();
				if (f.renameTo(target) == false)
					f.delete();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static FileSystemImageJob createDefaultTask()
	{
		// 7 × 1024 × 1024 = 7340032 is passed as the job's progress value.
		long fileSize = (long) (7 * 1024 * 1024);
		FileSystemImageJob job = new FileSystemImageJob();
		job.setProgress((int) fileSize);
		job.setImageName("test.img");
		job.setPath("D:\\temp\\Picture\\adv");
		job.setMethod(1);
		return job;
	}

	/**
	 * Loads a serialized BlockIndex from map.tmp and installs it on the store, which must be a
	 * BlockCache. It then opens CacheWrite.tmp0 read-only as the store's write access and reruns
	 * the snapshot. Any failure prints its stack trace and skips the steps after it.
	 */
	void restoreFromMap()
	{
		try
		{
			FileInputStream fis = new FileInputStream("map.tmp");
			ObjectInputStream ois = new ObjectInputStream(fis);
			BlockIndex readIndex = (BlockIndex) ois.readObject();
			ois.close();
			fis.close();
			BlockCache cache = (BlockCache) store;
			cache.readIndex = readIndex;
			store = cache;
			session.dataManager = cache;
			RandomAccessFile raf = new RandomAccessFile("CacheWrite.tmp0", "r");
			((BlockCache) store).readIndex = readIndex;
			((BlockCache) store).writeAccess = raf;
			snapshotCache();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** The folder is the setting "vmtest.dir". */
	public static void main(String[] args) {
		// Builds a method-5 image of the folder with no listener, then restores the cache state
		// from files in the working directory.
		String folder = System.getProperty("vmtest.dir", "D:\\vmtest");
		File f = new File(folder, "1VVV.TXT");
		if (f.exists() && f.isDirectory()) {
		}
		f.delete();
		FileSystemImageJob job = new FileSystemImageJob();
		job.setPath(folder);
		job.setProgress(0L);
		job.setMethod(5);
		RequestEntry entry = execute(job, null);
		entry.restoreFromMap();
	}
}
