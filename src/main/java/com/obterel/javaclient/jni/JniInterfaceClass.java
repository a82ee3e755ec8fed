/*
 * Loads a native keyboard-hook library and turns the keys it reports into AWT key events.
 * initLibrary and initLibrary2 pick the 32- or 64-bit binary, copy it from a JAR (by file path or
 * classpath resource) into a uniquely named temp file, load it, and call registerHook. The static
 * flag support is shared state: it is set only after loading and registration succeed, and
 * closeLibrary unregisters only when it is set. processKey then remaps some key codes and
 * dispatches KeyEvents, with Hook_Event_Flag in the modifiers, to the component given to
 * setHookComponent.
 */
package com.obterel.javaclient.jni;

import com.obterel.javaclient.SystemUtils;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class JniInterfaceClass 
{
	/**
	 * Component that processKey uses as the source and target of every synthesized key event.
	 */
	Component m_hookcom=null;
	/**
	 * Shared by all instances; true only after System.load and registerHook have both returned
	 * without throwing.
	 */
	static boolean    support = false;
	/**
	 * Base name looked up inside the JAR under jni/, after System.mapLibraryName adds the platform
	 * prefix and extension.
	 */
	private static String JNI_LIBNAME = "iKVMLib";
	private static String JNI_LIBNAME_64 = JNI_LIBNAME + "64";
	/**
	 * Base name for the temp copy. For example, on Linux a 64-bit OS maps it to
	 * libiKVMLib_V1.2_64.so.
	 */
	private static String Extract_JNI_LIBNAME = "iKVMLib_V1.2";
	private static String Extract_JNI_LIBNAME_64 = Extract_JNI_LIBNAME + "_64";
	
	private boolean keyhook_enable = false;
	
	
	public native int setKeyHook(boolean hooknow);
	public native void setKeyLed(boolean capslock,boolean numlock,boolean scrlock);
	
	
	
	/**
	 * OR-ed into the modifiers of every event from processKey, so a receiver can test (modifiers &
	 * Hook_Event_Mask) == Hook_Event_Flag.
	 */
	public static final int Hook_Event_Flag = 0xa5000000;
	public static final int Hook_Event_Mask = 0xff000000;
	
	/**
	 * Substitute codes that processKey emits in place of the incoming key codes it remaps.
	 */
	public static final int LWINDOWS_KEYCODE = 0x4701;
	public static final int RWINDOWS_KEYCODE = 0x4702;
	public static final int JAPANESE_VK_BACK_SLASH = 0x4711;
	public static final int KOREAN_VK_KANA = 0x4712;
	public static final int JAPANESE_KEYCODE = 0x4706;
	
    public native void setCatchSystemKey(boolean catchSys);
	
	
    /**
     * Returns the JVM temp directory with a trailing separator, e.g. "/tmp" becomes "/tmp/", while
     * "C:\Temp\" is kept as is. A null or empty property falls back to "." plus the separator.
     */
    public static String getConfigFilePath()
    {
		String tmpPath;
       tmpPath = System.getProperty("java.io.tmpdir");
       
       if (tmpPath == null || tmpPath.length() == 0)
    	   tmpPath = ".";
       if (tmpPath.endsWith("/") == false && tmpPath.endsWith("\\") == false)
    	   tmpPath += System.getProperty("file.separator");
       return tmpPath;
    }
    
	/**
	 * Copies one JAR entry to outfilePath in 2048-byte chunks. Returns false if the entry is
	 * missing or anything throws, and true once the copy is flushed and closed.
	 */
	public static boolean extractFileFromJAR(String JarPath, String filePath, String outfilePath)  {
        try {
        	JarFile jar = new JarFile(JarPath);
        	
        	ZipEntry entry = jar.getEntry(filePath);
        	if (entry == null) return false; 
        	
        	File file = new File(outfilePath);
        	 
        	InputStream   inputStream   =   new  BufferedInputStream(jar.getInputStream(entry));   
        	OutputStream   outputStream   =   new  BufferedOutputStream(new  FileOutputStream(file));    
        	
            int            len; 
            byte[]         data   =   new  byte[ 2048 ]; 
        	
          while((len = inputStream.read(data)) > 0) {    
        	 	outputStream .write(data,   0,   len);   
            }    
        	outputStream .flush();
        	outputStream .close();
        	inputStream .close();
        	return   true ; 
        }
        catch (Exception ex) {
        	return   false ;
        }
    }
	
	/**
	 * Same copy loop as extractFileFromJAR, reading from a URL. A null URL throws inside the try,
	 * so the result is false.
	 */
	public static boolean extractFileFromJAR2(URL jurl, String outfilePath)  {
        try {
        	File file = new File(outfilePath);
        	 
        	InputStream   inputStream   =   new  BufferedInputStream(jurl.openStream());   
        	OutputStream   outputStream   =   new  BufferedOutputStream(new  FileOutputStream(file));    
        	
            int            len; 
            byte[]         data   =   new  byte[ 2048 ]; 
        	
          while((len = inputStream.read(data)) > 0) {    
        	 	outputStream .write(data,   0,   len);   
            }    
        	outputStream .flush();
        	outputStream .close();
        	inputStream .close();
        	return   true ; 
        }
        catch (Exception ex) {
        	return   false ;
        }
    }
	
	
	/**
	 * Splits at the last dot, so "libiKVMLib_V1.2_64.so" gives suffix ".so" and prefix
	 * "libiKVMLib_V1.2_64_". createTempFile inserts a unique part between them. With no dot the
	 * suffix is null and createTempFile uses ".tmp". Returns null if creation fails.
	 */
	private static String createLibraryFile(String xfilename) {
		int dot = xfilename.lastIndexOf('.');
		String suffix = dot >= 0 ? xfilename.substring(dot) : null;
		String prefix = (dot > 0 ? xfilename.substring(0, dot) : xfilename) + "_";
		try {
			File file = File.createTempFile(prefix, suffix, new File(getConfigFilePath()));
			// The temp copy is removed when the JVM exits, so each run extracts a fresh file.
			file.deleteOnExit();
			return file.getPath();
		}
		catch (IOException ex) {
			return null;
		}
	}
	
	/**
	 * Returns the temp path that the library is copied into, or null if no temp file could be
	 * made; System.load(null) then throws, and initLibrary catches that.
	 */
	private static String   prepareEnv(String JarPath) {
		String JniLibName;
		String UniLibName;
		if (SystemUtils.is64BitOs()) {
			JniLibName = JNI_LIBNAME_64;
			UniLibName = Extract_JNI_LIBNAME_64;
		}    
		else {
			JniLibName = JNI_LIBNAME;
			UniLibName = Extract_JNI_LIBNAME;
		}			
		
		String filename = System.mapLibraryName(JniLibName);
		String xfilename = System.mapLibraryName(UniLibName);
		String filepath = createLibraryFile(xfilename);
		if (filepath != null) {
			extractFileFromJAR(JarPath, "jni/" + filename, filepath);
		}
		return filepath;
	}
	
	public static boolean notSupportHook()
	{
		// A Fedora version above 10 makes initLibrary give up before extracting anything.
		if (SystemUtils.getFedoraVersion() > 10)
			return true;
		return false;
	}
	
	/**
	 * Steps run in order: an early return if already loaded, the Fedora check, load, register,
	 * then set support. A failure at any step prints the error and leaves support false.
	 */
	public static boolean initLibrary(String JarPath) {
		if (support) return true;
		try {
			if (JniInterfaceClass.notSupportHook()) return false;
			System.load(prepareEnv(JarPath));
			JniInterfaceClass.registerHook();
			support = true;
		} 
		catch (UnsatisfiedLinkError e) {
        	System.out.println(e);
        } 
		catch (Exception e) {
			System.out.println(e);
        }		
		return support;
	}
	
    
	/**
	 * The leading slash makes getResource resolve jni/ from the classpath root rather than from
	 * the class's package.
	 */
	private static String   prepareEnv2(Class clclass) {
		String JniLibName;
		String UniLibName;
		if (SystemUtils.is64BitOs()) {
			JniLibName = JNI_LIBNAME_64;
			UniLibName = Extract_JNI_LIBNAME_64;
		}    
		else {
			JniLibName = JNI_LIBNAME;
			UniLibName = Extract_JNI_LIBNAME;
		}			
		
		String filename = System.mapLibraryName(JniLibName);
		String xfilename = System.mapLibraryName(UniLibName);
		String filepath = createLibraryFile(xfilename);
		if (filepath != null) {
			extractFileFromJAR2(clclass.getResource("/jni/" + filename), filepath);
		}
		return filepath;
	}
	public static boolean initLibrary2(Class clclass) {
		// Unlike initLibrary, this clears support and reloads every time, and it skips the Fedora
		// check.
		support = false;
		try {
			System.load(prepareEnv2(clclass));
			JniInterfaceClass.registerHook();
			support = true;
		} 
		catch (UnsatisfiedLinkError e) {
        	System.out.println(e);
        } 
		catch (Exception e) {
			System.out.println(e);
        }		
		return support;
	}

	/**
	 * Unregisters only what initLibrary or initLibrary2 registered, then always clears the flag so
	 * a later initLibrary loads again.
	 */
	public static void closeLibrary() {
		if (support == true) {
			JniInterfaceClass.unregisterHook();
		}
		support = false;
	}
	
	public void setHookComponent(Component hookcom)
	{
		m_hookcom=hookcom;
	}
	public static native void registerHook();
	public static native void unregisterHook();
	
	// Turns a key reported by the native hook into an AWT key event on the hook component
	public void processKey(int keyCode,boolean keyDown,int modifiers,int keyLocation)
	{
		// A release unless keyDown says pressed; some branches below override this.
		int msgtype=KeyEvent.KEY_RELEASED;
		if(keyDown)
		{
			msgtype=KeyEvent.KEY_PRESSED;
		}
		
        // Only left and right Windows keys are remapped; any other location keeps VK_WINDOWS.
        if(keyCode==KeyEvent.VK_WINDOWS)
        {
        	if (keyLocation == KeyEvent.KEY_LOCATION_LEFT)
        		keyCode=LWINDOWS_KEYCODE;
        	else if (keyLocation == KeyEvent.KEY_LOCATION_RIGHT)
        		keyCode=RWINDOWS_KEYCODE;
        }
        else
        if(keyCode==292)
        {
        	keyCode=JAPANESE_VK_BACK_SLASH;
        }
        else
        if(keyCode==293)
        {
        	keyCode=JAPANESE_KEYCODE;
        }
        else
        if(keyCode==KeyEvent.VK_KANA_LOCK)
        {
        	keyCode=KOREAN_VK_KANA;
        	msgtype=KeyEvent.KEY_PRESSED;
        }
        else
        if (keyCode == KeyEvent.VK_INPUT_METHOD_ON_OFF)
        	msgtype=KeyEvent.KEY_PRESSED;
        
        
		modifiers = modifiers | Hook_Event_Flag;
			// The key char is always '\0' because these events carry only codes.
			KeyEvent	retEvent  = new KeyEvent 
			(
					m_hookcom,
					msgtype,
					System.currentTimeMillis(),
					modifiers,
					keyCode,
					'\0',
					keyLocation
			);
			if(m_hookcom!=null)
				m_hookcom.dispatchEvent(retEvent);
			
			// these keys get no release from the hook, so one is sent right after the press
			if(keyCode==KOREAN_VK_KANA || keyCode == KeyEvent.VK_INPUT_METHOD_ON_OFF)
			{
				
				// OR-ing the flag again changes nothing, since it is already set above.
				modifiers = modifiers | Hook_Event_Flag;
				retEvent  = new KeyEvent 
				(
						m_hookcom,
						KeyEvent.KEY_RELEASED,
						System.currentTimeMillis(),
						modifiers,
						keyCode,
						'\0',
						keyLocation
				);
				if(m_hookcom!=null)
						m_hookcom.dispatchEvent(retEvent);
			}
			
			// A Hiragana press immediately gets a release through a second call; that call passes
			// keyDown false, so it does not recurse further.
			if (keyCode == KeyEvent.VK_HIRAGANA && keyDown) {
				this.processKey(keyCode, false, modifiers, keyLocation);
			}
			
	}
		
		
}
