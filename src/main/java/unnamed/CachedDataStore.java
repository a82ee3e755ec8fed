package unnamed;

import java.util.HashSet;
import java.util.Set;

import com.obterel.javaclient.BlockDevice;
import com.obterel.javaclient.FatImage;
import com.obterel.javaclient.ImageOpener;

/**
 * Sector store backed by a file storage that remembers which sectors
 * have been written or read.
 */
public class CachedDataStore implements BlockDevice {
   ImageOpener cache = new ImageOpener();
   Set requestedIds = new HashSet();

   public long open(FatImage srcFileSys,String targetFileName,int mode) {
   cache.open(srcFileSys,targetFileName,mode);
   return 0;
}


public boolean isReady() {
   return false;
}

public boolean isSectorValid(int sectorId) {
   return false;
}

public boolean isClusterModified(int sectorId) {
   return false;
}

public void setReadOnly(boolean isReadOnly) {
}

public void close() {
   if (cache != null) {
      cache.close();
   }
}


public byte[]  readBlock(int sectorId) {
      return cache.readBlock(sectorId);
}

public int writeBlock(int sectorId,byte[] block,int len) {
   requestedIds.add(new Integer(sectorId));
   return cache.writeBlock(sectorId,block,len);
}

public int writeSystemSector(int sectorId,byte[] block,int len) {
   requestedIds.add(new Integer(sectorId));
   return cache.writeSystemSector(sectorId,block,len);
}
public void readInto(int sectorNo,byte[] block,int len) {
      cache.readInto(sectorNo,block,len);
}



public void saveMirror(byte[] encryptKey,int modifier) {
   cache.saveMirror(encryptKey,modifier);
}

public void loadMirror(byte[] key) {
   cache.loadMirror(key);
}




public int flush() {
   return cache.flush();
}

/**
 * Returns the block only if it has been written or read before.
 */
public byte[] readSector(int sectorId) {
   if (requestedIds.contains(new Integer(sectorId))) {
      return readBlock(sectorId);
   }
   return null;
}

/**
 * Raw writes are ignored.
 */
public int writeSector(int sectorId,byte[] block,int len) {
   return 0;
}

public boolean isDirty() {
   return false;
}	
}
