package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Sector store backed by a file storage that remembers which sectors
 * have been written or read.
 */
public class CachedDataStore implements SectorStore {
   FileStorage cache = new FileStorage();
   Set requestedIds = new HashSet();

   public long openImage(FileSys16 srcFileSys,String targetFileName,int mode) {
   cache.openImage(srcFileSys,targetFileName,mode);
   return 0;
}


public boolean isReady() {
   return false;
}

public boolean isCached(int sectorId) {
   return false;
}

public boolean isDirty(int sectorId) {
   return false;
}

public void setReadOnly(boolean isReadOnly) {
}

public void flush() {
   if (cache != null) {
      cache.flush();
   }
}


public byte[]  readBlock(int sectorId) {
      return cache.readBlock(sectorId);
}

public int writeBlock(int sectorId,byte[] block,int len) {
   requestedIds.add(new Integer(sectorId));
   return cache.writeBlock(sectorId,block,len);
}

public int readInto(int sectorId,byte[] block,int len) {
   requestedIds.add(new Integer(sectorId));
   return cache.readInto(sectorId,block,len);
}
public void writeBlockAsync(int sectorNo,byte[] block,int len) {
      cache.writeBlockAsync(sectorNo,block,len);
}



public void setKeyBytes(byte[] encryptKey,int modifier) {
   cache.setKeyBytes(encryptKey,modifier);
}

public void setKey(byte[] key) {
   cache.setKey(key);
}




public int getBlockCount() {
   return cache.getBlockCount();
}

/**
 * Returns the block only if it has been written or read before.
 */
public byte[] readRaw(int sectorId) {
   if (requestedIds.contains(new Integer(sectorId))) {
      return readBlock(sectorId);
   }
   return null;
}

/**
 * Raw writes are ignored.
 */
public int writeRaw(int sectorId,byte[] block,int len) {
   return 0;
}

public boolean isWriteProtected() {
   return false;
}	
}
