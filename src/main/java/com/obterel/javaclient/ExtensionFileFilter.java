/*
 * File chooser filter that shows every directory and any file whose extension matches the given
 * one, ignoring case.
 */
package com.obterel.javaclient;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	String extension;
	String description;

	public ExtensionFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;

		String extension = getExtension(f);
		if (extension != null) {
			if (extension.equalsIgnoreCase(this.extension))
				return true;
			else
				return false;
		}

		return false;
	}

	/**
	 * Takes the text after the last dot and lowercases it. "Report.TXT" gives "txt". There is no
	 * extension, so the result is null, when the name has no dot, starts with its only dot
	 * (".profile") or ends with a dot ("a.").
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	@Override
	public String getDescription() {
		return this.description;
	}
}
