/*
 * Limits the chooser to directories and image files by extension; the shared accepts also serves
 * AudioFilter with its own list.
 */
package edu.gatech.cc.itell;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Directories and the images the program shows.
 */
public class MediaFilter extends FileFilter {
	static final String[] EXTENSIONS = { "jpg", "jpeg", "gif", "png" };

	public boolean accept(File f) {
		return f.isDirectory() || accepts(EXTENSIONS, f);
	}

	/**
	 * Compares exactly, so the list must be lowercase; a file without an extension gives null,
	 * which equals no entry.
	 */
	static boolean accepts(String[] extensions, File f) {
		String extension = Utils.getExtension(f);
		for (int i = 0; i < extensions.length; i++)
			if (extensions[i].equals(extension))
				return true;
		return false;
	}

	public String getDescription() {
		return "Images (jpg, jpeg, gif, png)";
	}
}
