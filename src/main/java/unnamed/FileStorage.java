/*
 * Keeps a disk image in a RandomAccessFile and serves it one sector at a time, with sector n at
 * byte n times bytesPerSector. openImage must run first, since it sets the layout and opens the
 * file: mode 1 opens the file as it is, and any other mode creates it if needed and writes
 * fileSys.getSize() zero bytes from the start. Extra bytes can be stored past that image area with
 * setKeyBytes and read back with setKey. flush closes the file and drops the handle.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileStorage implements SectorStore {
	boolean created;
	File file;
	FatBootSector layout;
	FileSys16 fileSys;
	String path;
	RandomAccessFile raf;

	@Override
	public long openImage(final FileSys16 fileSys, final String fileName, final int mode) {
		this.fileSys = fileSys;
		this.path = fileName;
		// Mode 1 keeps existing contents; RandomAccessFile in rw mode creates the file only if it
		// is missing.
		if (mode == 1) {
			this.layout = fileSys.getParams();
			try {
				this.raf = new RandomAccessFile(fileName, "rw");
				return 0L;
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				return -1L;
			}
		}
		this.layout = fileSys.getParams();
		this.file = new File(fileName);
		try {
			this.file.createNewFile();
			this.raf = new RandomAccessFile(fileName, "rw");
			final long size = fileSys.getSize();
			final int clusterSize = this.layout.bytesPerSector * this.layout.sectorsPerCluster;
			// fill the new image with zeros, one cluster at a time
			final byte[] array = new byte[clusterSize];
			for (int i = 0; i < size / clusterSize; ++i) {
				this.raf.write(array);
			}
			// Example: 10000 bytes with 4096-byte clusters gives two full cluster writes and a
			// 1808-byte tail.
			final int remainder = (int) (size % clusterSize);
			if (remainder > 0) {
				final byte[] array2 = new byte[remainder];
				this.raf.write(array2);
			}
			return 0L;
		} catch (FileNotFoundException ex2) {
			ex2.printStackTrace();
			return -1L;
		} catch (IOException ex3) {
			ex3.printStackTrace();
			return -1L;
		}
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isCached(final int sector) {
		return false;
	}

	@Override
	public boolean isDirty(final int sector) {
		return false;
	}

	@Override
	public void setReadOnly(final boolean readOnly) {
	}

	/**
	 * Close errors are ignored and raf is nulled either way, so sector calls after flush need
	 * openImage to run again.
	 */
	@Override
	public void flush() {
		try {
			if (this.raf != null) {
				this.raf.close();
			}
		} catch (IOException ex) {
		}
		this.raf = null;
	}

	@Override
	public byte[] readBlock(final int sector) {
		// The product is computed as a long, so sectors past 2 GB are reached.
		final long position = (long) sector * this.layout.bytesPerSector;
		// A read that runs past the end of the file makes readFully throw EOFException, and the
		// method returns null.
		final byte[] array = new byte[this.layout.bytesPerSector];
		try {
			this.raf.seek(position);
			this.raf.readFully(array);
		} catch (IOException ex) {
			return null;
		}
		return array;
	}

	@Override
	public int writeBlock(final int sector, final byte[] array, final int offset) {
		final long position = (long) sector * this.layout.bytesPerSector;
		try {
			this.raf.seek(position);
			this.raf.write(array, offset, this.layout.bytesPerSector);
		} catch (IOException ex) {
			return 0;
		}
		return this.layout.bytesPerSector;
	}

	@Override
	public int readInto(final int sector, final byte[] array, final int offset) {
		return this.writeBlock(sector, array, offset);
	}

	@Override
	public void writeBlockAsync(final int sector, final byte[] array, final int offset) {
		System.arraycopy(this.readBlock(sector), 0, array, offset, this.layout.bytesPerSector);
	}

	/**
	 * Writes the first length bytes of array starting at the image size, past the last sector,
	 * growing the file as needed.
	 */
	@Override
	public void setKeyBytes(final byte[] array, final int length) {
		try {
			final long size = this.fileSys.getSize();
			this.raf.seek(size);
			this.raf.write(array, 0, length);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setKey(final byte[] array) {
		try {
			final long size = this.fileSys.getSize();
			this.raf.seek(size);
			// Everything between the image size and the end of the file is read, so array must be
			// at least that long.
			final int length = (int) (this.raf.length() - size);
			this.raf.readFully(array, 0, length);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getBlockCount() {
		try {
			this.raf.close();
			this.raf = new RandomAccessFile(this.path, "rw");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public byte[] readRaw(final int sector) {
		return this.readBlock(sector);
	}

	@Override
	public int writeRaw(final int sector, final byte[] array, final int offset) {
		return this.writeBlock(sector, array, offset);
	}

	@Override
	public boolean isWriteProtected() {
		return true;
	}
}
