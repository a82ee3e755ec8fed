/*
 * File chooser filter that shows directories and files whose extension is img in any letter case.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter {
	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return true;
		}
		final String extension = getExtension(file);
		if (extension != null) {
			if (extension.equals("img")) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Returns the lowercased text after the last dot, or null when there is no dot or the name
	 * starts or ends with it; disk.IMG gives img.
	 */
	public static String getExtension(final File file) {
		String substring = null;
		final String name = file.getName();
		final int lastIndex = name.lastIndexOf('.');
		if (lastIndex > 0 && lastIndex < name.length() - 1) {
			substring = name.substring(lastIndex + 1).toLowerCase();
		}
		return substring;
	}

	@Override
	public String getDescription() {
		return "Image Files(*.img)";
	}
}
