package edu.gatech.cc.itell;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * Records from an open line into a file on a thread of its own, until stopRecording.
 */
public class AudioRecorder extends Thread {
	private final TargetDataLine line;
	private final AudioFileFormat.Type targetType;
	private final File outputFile;

	public AudioRecorder(TargetDataLine line, AudioFileFormat.Type targetType, File file) {
		this.line = line;
		this.targetType = targetType;
		this.outputFile = file;
	}

	public void start() {
		line.start();
		super.start();
	}

	/**
	 * Stops and closes the line; the file is complete once this returns.
	 */
	public void stopRecording() {
		line.stop();
		line.close();
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void run() {
		try {
			AudioSystem.write(new AudioInputStream(line), targetType, outputFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
