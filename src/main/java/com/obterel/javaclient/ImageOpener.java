/*
 * Backs a BlockDevice with a RandomAccessFile. open either reopens an existing file (mode 1) or
 * creates one zero-filled to the image size, and reads and writes then address sector-sized blocks
 * at bno times bytesPerSector. A mirror area lives after the image bytes, from session.getSize()
 * to the end of the file. open must run first, since it sets the boot-sector layout and the file
 * handle that every other method uses; flush closes and reopens that handle.
 */
package com.obterel.javaclient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageOpener implements BlockDevice {
	FatImage session;
	String path;
	FatBootSector layout;
	RandomAccessFile raf;
	File file;
	boolean newlyCreated;

	@Override
	public long open(FatImage session, String path, int mode) {
		this.session = session;
		this.path=path;
		// Mode 1 opens the existing file read-write without resizing it; any other mode creates
		// and fills it.
		if(mode==1)
		{
			layout = session.getBpb();
			
			try {
				 raf = new RandomAccessFile(path, "rw");
				
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
			
		}
		layout = session.getBpb();
		
		file = new File(path);
		try {
			file.createNewFile();
			 raf = new RandomAccessFile(path, "rw");
			 
			 // 按镜像的大小用0字节填满新文件
				long totalLength=session.getSize();
				int clusterSize=layout.bytesPerSector*layout.sectorsPerCluster;
				byte[]mark=new byte[clusterSize];
				// Fills whole clusters and then a tail: a 1,000,000-byte image with 8 sectors of
				// 512 bytes writes 244 clusters of 4096 bytes and a 576-byte remainder.
				for(int i=0;i<totalLength/clusterSize;i++)
				{			
					raf.write(mark);
				}
				int rest=(int) (totalLength%clusterSize);
				if(rest>0)
				{
					byte[]markrest=new byte[rest];
					raf.write(markrest);
				}
			 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		
		
		return 0;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isSectorValid(int index) {
		return false;
	}

	@Override
	public boolean isClusterModified(int index) {
		return false;
	}

	@Override
	public void setReadOnly(boolean readOnly) {

	}

	@Override
	public void close() {
		try {
			if (raf != null)
				raf.close();
		} catch (IOException e) {
		}
		raf = null;
	}

	@Override
	public byte[] readBlock(int bno) {
		long off = (long) bno * layout.bytesPerSector;
		byte[] result = new byte[layout.bytesPerSector];
		try {
			raf.seek(off);
			raf.readFully(result);
			return result;

		} catch (IOException e) {
			// Read failures, including a block that runs past the end of the file, give null
			// rather than a short array.
			return null;

		}
	}

	@Override
	public int writeBlock(int bno, byte[] buf, int off) {
		long offSet = (long) bno * layout.bytesPerSector;
		try {
			raf.seek(offSet);
			// Always writes exactly one sector from buf at off; 0 is returned on an I/O error.
			raf.write(buf, off, layout.bytesPerSector);
			return layout.bytesPerSector;
		} catch (IOException e) {
		}
		return 0;
	}

	@Override
	public int writeSystemSector(int bno, byte[] buf, int off) {
	int n=	writeBlock(bno, buf, off);
	return n;
	}
	//把某块的数据复制到buf的off偏移处
	@Override
	public void readInto(int bno, byte[] buf, int off) {
		byte[] data = readBlock(bno);
		System.arraycopy(data, 0, buf, off, layout.bytesPerSector);
	}
	@Override
	public void saveMirror(byte[] buf, int howmany) {
		 try 
		 {
			long off = session.getSize();
			raf.seek(off);
			raf.write(buf,0,howmany);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void loadMirror(byte[] buf) {
		 try 
		 {
			long off = session.getSize();
			raf.seek(off);
			// Reads everything between the image end and the file end, so buf must be at least
			// that long.
			int n= (int) (raf.length()-off);
			raf.readFully(buf, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	// 重新打开文件
	@Override
	public int flush() {
		try {
			raf.close();
			raf = new RandomAccessFile(path, "rw");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public byte[] readSector(int bno) {
		return readBlock(bno);
	}
	// 写回某个块
	@Override
	public int writeSector(int index, byte[] buf, int offset) {
		return writeBlock(index, buf, offset);
	}

	@Override
	public boolean isDirty() {
		return true;
	}

}
