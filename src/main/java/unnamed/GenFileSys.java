package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.obterel.javaclient.BlockCache;
import com.obterel.javaclient.BlockDevice;
import com.obterel.javaclient.DirectCache;
import com.obterel.javaclient.FatBootSector;
import com.obterel.javaclient.FatImage;
import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.ImageOpener;
import com.obterel.javaclient.OpenFileHandle;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.TaskListener;

import alvodor.CdImageReader;
import alvodor.IsoImageReader;

/** 
* This builds a file system image from an existing directory tree
*/
public class GenFileSys{
	/**
	 * fileSys starts as this FAT instance; loadIsoImage sets it to null, after which getSize falls
	 * back to the job value.
	 */
	FatImage defaultFileSys=new FatImage();
    public FatImage fileSys=defaultFileSys;
    public FatBootSector geometry;
    public BlockDevice dataManager;
    public FileSystemImageJob options;
    TaskListener progress=null;
    int scannedCount=0;
    int processedCount=0;
    
    public FatImage getFileSys() {
        return fileSys;
    }
    
    public TaskListener getProgress() {
        return progress;
    }
    public void setProgress(TaskListener progress) {
        this.progress = progress;
    }
    /**
     * Formats a fresh volume of the given byte size in mode 2, then reloads tables so getParams
     * reflects the new geometry.
     */
    public void initFileSys(long size){
        fileSys.formatVolume(2,size);		//format the new image
		fileSys.refreshLayout();
		geometry=fileSys.getBpb();		
    }
    
    public void logStatus(String status) {
    }

    public FatBootSector getGeometry(){
        return geometry;
    }

    public long getSize(){
    	// With no file system (after loadIsoImage) the size comes from the job, which loadIsoImage
    	// overwrote with the image size.
    	if (fileSys==null) return(options.getProgress());
        return(fileSys.getSize());
    }

    /**
     * Copies a host file into the already created entry one 512-byte chunk at a time; returns
     * ERROR_FAILED on a short write, otherwise 1.
     */
    protected int writeFileData(int dirSector,File file){
    	FileInputStream fis=null;
    	try{ fis=new FileInputStream(file);
			int bytesWritten=0;
			int bufSize=512;		//set buf size to copy one sector
			// The loop is driven by available(), so a zero-length file writes nothing but is still
			// closed.
			int bytesLeft=fis.available();
			byte buff[]=new byte[bufSize];
            
            while(bytesLeft>0){
				int toWrite=bytesLeft;
				if (toWrite>buff.length)toWrite=buff.length;
				fis.read(buff,0,toWrite);
				bytesLeft=fis.available();
				if (fileSys.writeHandle(dirSector,buff,0,toWrite)<=0){
					return(ERROR_FAILED);
				}
			}

			fileSys.closeHandle(dirSector);
		}catch (FileNotFoundException fnf){fnf.printStackTrace();
		}catch (IOException ioe){ioe.printStackTrace();
		}finally{
			if (fis!=null){
				try{ fis.close();
				}catch (IOException ioe){ioe.printStackTrace();}
			}
		}

		return(1);
    }
    
    /**
     * Recursively mirrors a host directory under fsPath; returns 0 on success, -1 if the path
     * cannot be listed, or the first negative code from below.
     */
    protected int addDirectory(String path,String fsPath,boolean hasData){
        File sysFile=new File(path);
        File[] fileList=sysFile.listFiles();
        if (fileList==null) return(-1);
        int i;
        
        SystemUtils.sleepMillis(1);
        
        for(i=0;i<fileList.length;++i){
            
            processedCount++;
            // Progress is touched on every tenth entry (1, 11, 21 ...) to limit update cost.
            if (progress!=null && processedCount%10==1 ) {
                progress.setTotal(processedCount); 
            }
            
            String name=fileList[i].getPath();	//full path of file or directory
            int nameIdx=name.indexOf(path);
			// Strips the parent path and its separator, e.g. "D:\t\a.txt" under "D:\t" gives
			// "a.txt".
			String shortName=name.substring(nameIdx+path.length()+1);	//short name to write to file sys
            String newName=fsPath+shortName;	//sub file name
			
			if (fileList[i].isDirectory()){
                
				// Subdirectories go through deleteEntry and only fail on a null result; nested
				// paths end in a backslash.
				if (fileSys.makeDirectory(newName)==null){
					return(ERROR_FAILED);
				}
				
				int ret=addDirectory(name,newName+"\\",hasData);
				if (ret<0) return(ret);
			}else{
				// hasData copies contents; otherwise only an entry with the host length (cast to
				// int) and modification time is made.
				if (hasData){
                    int dirSector=fileSys.createEmptyFile(newName);
                    if (dirSector<0) return(dirSector);
                    int ret=writeFileData(dirSector,fileList[i]);
                    if (ret<0) return(ret);
                }else{
                    int ret=fileSys.createFile(newName,(int)(fileList[i].length()),fileList[i].lastModified());
                    if (ret<0) return(ERROR_FAILED);
				}
			}
		}
		
		return(0);	
    }
    
    /**
     * Sums file lengths under path recursively and counts entries in scannedCount; unreadable
     * directories add 0. The int total wraps past 2 GB.
     */
    protected int countSize(String path){
        File sysFile=new File(path);
        File[] fileList=sysFile.listFiles();
        if (fileList==null) return(0);
        
        int total=0; 
        
        SystemUtils.sleepMillis(1);
  
        for(int i=0;i<fileList.length;++i){
            
            scannedCount++;
            
            String name=fileList[i].getPath();	//full path of file or directory

			if (fileList[i].isDirectory()){
                total+=countSize(name);
            }else{
                 total+=fileList[i].length();
            }
     	}

        return(total);
    }

	/**
	 * The image is formatted, bound to an ImageOpener device, filled with file data, then all
	 * sectors are flushed; geometry is reread afterwards.
	 */
	public int generateImage(FileSystemImageJob job){
	    options=job;
        initFileSys(job.getProgress());
        dataManager=new ImageOpener();
        fileSys.setDevice(dataManager);	
		dataManager.open(fileSys,job.getImageName(),2);
        processedCount=0;
        if (progress!=null) progress.setStep(0);
		int rc=addDirectory(job.getPath(),"\\",true);
        if (progress!=null) progress.begin();
		fileSys.syncToDevice();
		geometry=fileSys.getBpb();
		
		return(rc);
    }
    
    /**
     * Same as generateImage but with a CachedDataStore and entries only, no file contents.
     */
    public int generateImageNoCompress(FileSystemImageJob job){
	    options=job;
        initFileSys(job.getProgress());
        dataManager=new CachedDataStore();
        fileSys.setDevice(dataManager);	
		dataManager.open(fileSys,job.getImageName(),2);
        processedCount=0;
        if (progress!=null) progress.setStep(0);
		int rc=addDirectory(job.getPath(),"\\",false);
        if (progress!=null) progress.begin();
		fileSys.syncToDevice();
		geometry=fileSys.getBpb();
		
		return(rc);
    }

    /**
     * Opens an existing image in mode 1 rather than formatting; geometry comes from the opened
     * volume, a FAT32 one served by FatFileSys.
     */
    public void generateReadOnlyImage(FileSystemImageJob job){	//slave from existing image
	    options=job;
        dataManager=new ImageOpener();
        fileSys.setDevice(dataManager);
		dataManager.open(fileSys,job.getImageName(),1);
		fileSys.initialize(false);
		if (fileSys.getBpb().getFatType()==FatImage.FAT32_TYPE){	//a FAT32 volume's tables are kept by FatFileSys
			FatBootSector boot=fileSys.getBpb();
			fileSys=new FatFileSys();
			fileSys.setBpb(boot);
			fileSys.setDevice(dataManager);
			fileSys.initialize(false);
		}
		geometry=fileSys.getBpb();
    }

    public void generateReadOnlyImageAlt(FileSystemImageJob job){	//slave from existing image
	    options=job;
        dataManager=new CachedDataStore();
        fileSys.setDevice(dataManager);
		dataManager.open(fileSys,job.getImageName(),1);
		fileSys.initialize(true);
		geometry=fileSys.getBpb();
    }
    
    /**
     * A job size of 0 means: size from the source tree plus 30% headroom, at least 7 MB. For
     * example, 10 MB of data gives 13 MB.
     */
    public int generateSizedImage(FileSystemImageJob job,boolean compress){			//build a barebones fs folder
	    int rc;
	    options=job;
	    long sizeInBytes=job.getProgress();	//if size is zero, calculate size
        scannedCount=0;
        
        if (sizeInBytes==0){
        	long dataBytes=countSize(job.getPath());
        	sizeInBytes=(long)(dataBytes+((dataBytes)*0.3)); //add some head room for growth
        	if (sizeInBytes<7*1024*1024) sizeInBytes=7*1024*1024;
	    }
        
        if (progress!=null) progress.setStep(scannedCount);
        initFileSys(sizeInBytes);			//init the file system and set it up

		dataManager=new BlockCache();
		fileSys.setDevice(dataManager);
        int mode=2;
        // Mode 3 is chosen instead of 2 when compress is set.
        if (compress) mode=3;
        dataManager.open(fileSys,null,mode);
        processedCount=0;
		rc=addDirectory(job.getPath(),"\\",false);
        if (progress!=null) progress.begin();
        if (progress!=null) progress.begin();
		fileSys.syncToDevice();
		geometry=fileSys.getBpb();
	    return(rc);
    }
    
	public void generateFromFolder(FileSystemImageJob job){			//build a barebones fs folder
	    options=job;
        initFileSys(job.getProgress());			//init the file system and set it up
		dataManager=new DirectCache();
		fileSys.setDevice(dataManager);
		dataManager.open(fileSys,null,2);
        processedCount=0;
		addDirectory(job.getPath(),"\\",false);
        if (progress!=null) progress.begin();
		fileSys.syncToDevice();
		geometry=fileSys.getBpb();
	}
    
    /**
     * Picks a reader by extension (.iso or .bin); any other name returns ERROR_FAILED before state
     * changes.
     */
    public int loadIsoImage(FileSystemImageJob job){
        options=job;
        String name=job.getImageName();
        dataManager=null;
        
    	if (name.toLowerCase().endsWith(".iso")){		//check for iso images
			dataManager=new IsoImageReader();
		}
        
        if (name.toLowerCase().endsWith(".bin")){		//check for cd bin images
			dataManager=new CdImageReader();
		}
        
        if (dataManager==null) return(ERROR_FAILED);
        
        fileSys=null;   //freeup old memory
        long size=dataManager.open(null,name,1);
        if (progress!=null) progress.begin();
        geometry=new FatBootSector();
        geometry.bytesPerSector=2048;   //always 2k per sector
        geometry.sectorsPerCluster=1;   //one sector per cluster
        // The opened size replaces the job value.
        job.setProgress(size);
        if (size==ERROR_FAILED) return(ERROR_FAILED);
        return(0);
    }
    
	public BlockDevice getDataManager() {
		return dataManager;
	}
    
    /* Return the sector from the image at the specified offset */
	public byte[] readSector(int offset){
        if (options.getMethod()==7){
            return(dataManager.readSector(offset));
        }
        
        // The sector just past the volume end reads as zeros.
        if (offset==fileSys.getSize()/geometry.bytesPerSector){			//the last sector in buffer
            return(new byte[geometry.bytesPerSector]);
        }
        
        int cluster=fileSys.clusterOfOffset(offset);
        byte[] data=dataManager.readSector(offset);					//read data sector
        if (data!=null){
			// Stored data breaks any sequential chain, so the next file read looks its position up
			// again.
			pendingOffset=null;											//no sequential reads pending
            lastSys=cluster;
            return(data);								//sector was uncompressed - use it
        }
        
        // Same cluster as before: move the file offset forward by the sector distance, e.g. two
        // sectors of 512 add 1024.
        // After a stored sector there is no position to move on from, so the owner is looked up
        // again below.
        if (cluster==lastSys && pendingOffset!=null){						//consecutive reads on same file?
                  pendingOffset.position+=((offset-pendingOffset.currentSector)*geometry.bytesPerSector);	//advance to next file offset
                  pendingOffset.currentSector=offset;									//remember the new sector
                  byte[] tmp=readFileBytes(pendingOffset,geometry.bytesPerSector);			//read through the cached file handle
                  if (tmp==null) return(new byte[geometry.bytesPerSector]);
                  return(tmp);
          }
          
          int nextCluster=fileSys.getFatEntry(lastSys);
          
          // Next cluster in the FAT chain: skip the rest of the old cluster, then add the offset
          // into the new one.
          if (nextCluster==cluster && pendingOffset!=null){
              
              int sectorsLeft=(fileSys.clusterToSector(lastSys)+geometry.sectorsPerCluster-pendingOffset.currentSector);
              pendingOffset.position+=(sectorsLeft*geometry.bytesPerSector);
              
              int clusterOffset=fileSys.sectorInCluster(offset);
              pendingOffset.position+=clusterOffset*geometry.bytesPerSector;				//add offset into this cluster
              pendingOffset.currentSector=offset;												//remember the new sector
              lastSys=cluster;
              byte[] tmp=readFileBytes(pendingOffset,geometry.bytesPerSector);			//read through the cached file handle
              if (tmp==null) return(new byte[geometry.bytesPerSector]);					//return data from inside this cluster

              return(tmp);
          }
          
          // Otherwise look up which file owns the cluster; no owner reads as zeros.
          pendingOffset=fileSys.openEntry(cluster);
          
          if (pendingOffset==null) return(new byte[geometry.bytesPerSector]);
          
          int clusterOffset=fileSys.sectorInCluster(offset);
          pendingOffset.position+=(clusterOffset*geometry.bytesPerSector);				//add offset into this cluster
          lastSys=cluster;
          pendingOffset.currentSector=offset;												//remember the new sector
          byte[] tmp=readFileBytes(pendingOffset,geometry.bytesPerSector);		//read through the cached file handle
          if (tmp==null) return(new byte[geometry.bytesPerSector]);					//return data from inside this cluster
          return(tmp);
    }
    
	public void writeSector(int sectorNumber, byte[] dataToWrite,int dataSize) {
		dataManager.writeSector(sectorNumber,dataToWrite,dataSize);
	}
    
    protected void onSectorWritten(int sector,byte[] buff,int size,byte[] original){
        // do nothing
    }

    protected void onSectorRead(int sector,byte[] buff,int size,byte[] original){
        // do nothing
     }

    protected void onSectorVerified(int sector,byte[] buff,int size,byte[] original){
        // do nothing
     }
    
    /**
     * Returns the device write-protect flag.
     */
    public boolean hasMoreData() {
        return dataManager.isDirty();
    }
    
    public void closeFile(){		//were done - kill the handle
    	if (is!=null){
    		try{ is.close();
    		}catch (IOException ioe){ioe.printStackTrace();	}
    	}
    }

    /* Cache the file handle for reads so sequential reads do not reopen the file */
    RandomAccessFile is=null;
    String openFile="";			//last file opened
    long openSize=0;			//last filesize
    long offset=0;				//last offset
    /**
     * Reads bufSize bytes at fn.position from the host file under the job path, keeping one
     * RandomAccessFile open across calls so sequential reads skip reopen and seek.
     */
    protected byte[] readFileBytes(OpenFileHandle fn,int bufSize){
    	
    String file=fn.path;
    file=this.options.getPath()+file.replace('\\',File.separatorChar);
    long seekist=fn.position;
    
    	try{
    	if (file.equals(openFile)==false){
    		if (is!=null){	//close the last one?
    		    is.close();
        	    is=null;
    		}
    	}

    	if (is==null){	//new file for this read??
    	    is=new RandomAccessFile(file,"r");
    	    openSize=is.length();
    	    offset=0;
            openFile=file;
    	}

		if (offset!=seekist) is.seek(seekist);
		offset=seekist+bufSize;
		// Near the end of the file only the remaining bytes are read; a past-end offset returns
		// the buffer unchanged.
		long sizeToRead=Math.min(openSize-seekist,bufSize); //dont freak if we run into last sector
		
		if (sizeToRead<0) return(readBuffer);
		byte[] tmp=readBuffer;
		// The shared buffer only grows, so a returned array may be reused by the next call.
		if (tmp.length<bufSize) readBuffer=new byte[bufSize];
		tmp=readBuffer;
		
		is.readFully(tmp,0,(int)sizeToRead);
        
		return(tmp);
        }catch (Exception ioex){
	        openFile="";
            openSize=0;
            offset=0;
            return(null);
        }
	    }
    	
    byte[] readBuffer=new byte[1];
    OpenFileHandle pendingOffset=null;
    public static final int ERROR_FAILED=-2;
    int lastSys=0;									//cached file sys sector we are on

    public static void main(String[] args) {
        FileSystemImageJob j=new FileSystemImageJob();
        GenFileSys gfs=new GenFileSys();
        
        // 20 MB image size, passed through the job.
        long timestamp=20*1024*1024;		//20Mg
        
        // The folders are under the setting "genfilesys.dir".
        String root=System.getProperty("genfilesys.dir","d:\\tester");
        gfs.countSize(root+File.separator+"test2");
        gfs.countSize(root+File.separator);
        
        j.setProgress((int)timestamp);
        j.setImageName("test.img");
        j.setPath(root+File.separator+"test2"+File.separator+"classes");
        j.setMethod(5);
        gfs.generateSizedImage(j,false);
        
        gfs.getFileSys().saveTablesToFiles();
        
        System.out.println("Gen File system finished");
    }
    
    public static void buildSample(String[] args) {
        long timestamp=20*1024*1024;		//20Mg
        GenFileSys gfs=new GenFileSys();
		FatImage fsys=gfs.getFileSys();
	    fsys.formatVolume(2,timestamp);		//format the new image
		fsys.refreshLayout();		    //load boot-parms from sector table
        
        ImageOpener fs=new ImageOpener();
		fsys.setDevice(fs);
		fs.open(fsys,"genFile.img",2);
        
        gfs.addDirectory("D:\\tester\\test","\\",false);
		fsys.syncToDevice();
        
    }
    
    public static void buildSmallSample(String[] args) {
        long timestamp=7*1024*1024;
        
        FileSystemImageJob j=new FileSystemImageJob();
        GenFileSys gfs=new GenFileSys();
        gfs.countSize("d:\\tester\\test");
        gfs.countSize("d:\\tester\\");
        
        j.setProgress((int)timestamp);
        j.setImageName("test.img");
        j.setPath("D:\\tester\\test");
        j.setMethod(1);
        gfs.generateImage(j);
        
        gfs.getFileSys().saveTablesToFiles();

        System.out.println("Gen File system finished");
    }
}
