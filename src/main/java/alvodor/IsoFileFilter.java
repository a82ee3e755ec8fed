package alvodor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter file list in dialogs according to
 * file extensions.
 */
public class IsoFileFilter extends FileFilter
{
	// Only allow directories and .iso files
	@Override
	public boolean accept(File f) 
	{   
		// Directories are accepted so the user can browse into them.
		if(f.isDirectory())
			return true;
		String extension = getExtension(f);
		if( extension!=null )
		{
			// The extension is already lower-case, so "DISC.ISO" matches too.
			if(extension.equals("iso"))
				return true;
			else
				return false;
		}
		return false;
	}
    
	// Return lower-case file extension, or null if there is none
	public static String getExtension(File f)
	{
		String ext = null;
		String s = f.getName();
		// Example: "a.b.iso" gives "iso"; ".iso" and "iso." give null, since the dot must be
		// neither first nor last.
		int i = s.lastIndexOf('.');
        
		if (i>0 && i<s.length()-1)
			ext = s.substring(i+1).toLowerCase();
		return ext;
	}

	// Return filter description
	@Override
	public String getDescription() 
	{
		return "CD Image Files(*.iso)";
	}
}
