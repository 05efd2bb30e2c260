/*
 * Accepts directories, so the chooser can browse into them, and files whose lowercase extension is
 * wav, au, aif or aiff.
 */
package edu.gatech.cc.itell;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Directories and the audio files Java Sound plays.
 */
public class AudioFilter extends FileFilter {
	static final String[] EXTENSIONS = { "wav", "au", "aif", "aiff" };

	public boolean accept(File f) {
		return f.isDirectory() || MediaFilter.accepts(EXTENSIONS, f);
	}

	public String getDescription() {
		return "Audio (wav, au, aif, aiff)";
	}
}
