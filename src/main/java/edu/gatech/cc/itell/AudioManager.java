/*
 * Records, plays and imports the audio for one prompt, shown beside the prompt's read-only text.
 * The mode field is the shared state: Record refuses while playing, Play refuses while recording,
 * Stop resets mode, and the playback loop in createPlayer polls mode to know when to quit. Record
 * writes through an AudioRecorder built by createRecorder to the current fileName, and Play hands
 * createPlayer to a SwingWorker; importing a file replaces fileName, so later Play and Record use
 * the imported path. Done and Cancel first press Stop, then forward an event to the single
 * registered listener.
 */
package edu.gatech.cc.itell;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class AudioManager extends JComponent {	
	
	/**
	 * Values for mode; the handlers compare mode against them, so each must stay distinct.
	 */
	static int RECORDING 		= 0;
	static int PLAYING 		= 1;
	static int STOPPED 		= 2;


	
	 /**
	  * Only one listener is kept, and both Done and Cancel report to it.
	  */
	 private ActionListener listener;
	protected int mode;  // stopped, recording, playing
	/**
	 * Set when the target file already exists at construction, after a Record press, or after an
	 * import.
	 */
	protected boolean hasRecording;
	protected boolean fileImported;
	protected String fileName;
	protected AudioRecorder recorder;
	protected AudioPlayer player;
	protected JButton recordBtn;
	protected JButton playBtn;
	protected JButton stopBtn;
	protected JButton doneBtn;
	protected JButton cancelBtn;
	protected JButton importBtn;
	protected JTextArea txtArea; // The original text  associated with the prompt.
	protected JLabel importStr;
	protected JLabel status;

	
	/**
	 * fname is both the file Play reads and the file Record writes to; text fills the read-only
	 * area.
	 */
	public AudioManager(String fname, String text) {	
		fileName = fname;
		mode = STOPPED;
		fileImported = false;
		
		File file = new File(fname);
		// An existing file counts as a recording already made, so Play works on it without
		// recording first.
		if (file.exists()) {
			hasRecording = true;
		} else 
			hasRecording = false;

		txtArea = new JTextArea(20,40);
		txtArea.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		txtArea.setLineWrap(true);
		txtArea.setWrapStyleWord(true);
		txtArea.setEditable(false);
		txtArea.setText(text);
		JScrollPane sp = new JScrollPane(txtArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		recordBtn = new JButton(new ImageIcon(getClass().getResource("/icons/record.gif")));
		playBtn = new JButton(new ImageIcon(getClass().getResource("/icons/play.gif")));
		stopBtn = new JButton(new ImageIcon(getClass().getResource("/icons/stop.gif")));
		doneBtn = new JButton("Done");
		cancelBtn = new JButton("Cancel");
		importBtn = new JButton("Import External Audio");
		importStr = new JLabel("");
		status = new JLabel("Stopped.");

		recordBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Recording during playback is refused; the player is not stopped for it.
				if (mode == PLAYING) {
					JOptionPane.showMessageDialog(null, "Click \"Stop\" to stop playing before recording");
				} else {
					System.out.println("Recording...");
					status.setText("Recording...");
					// a take still running is stopped first, so its line is closed
					if (mode == RECORDING)
						recorder.stopRecording();
					mode = RECORDING;
					// The recorder targets the current fileName, which after an import is the
					// imported file's path.
					recorder = createRecorder(fileName);
					recorder.start();
					hasRecording = true;
				}
			} 
 		});	

                playBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
							if (mode == RECORDING) {
								JOptionPane.showMessageDialog(null,"Click \"Stop\" to stop recording before playing");
							} else {
								System.out.println("Playing...");
								status.setText("Playing...");
								mode = PLAYING;
								// createPlayer stays in its read/write loop until the file ends or
								// mode becomes STOPPED, and it runs through this worker rather
								// than directly in the handler.
								SwingWorker worker = new SwingWorker() {
									public Object construct() {
										return createPlayer(fileName);
									}
								};
								worker.start();
							}
                        }
                });

		stopBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
							// Recording is stopped through the recorder, but playback is stopped
							// only by changing mode, which createPlayer checks before its next
							// read, so the buffer being written still plays.
							if ( mode == RECORDING ) {
								recorder.stopRecording();
								mode = STOPPED;
								System.out.println("Recording stopped.");
							} else if ( mode == PLAYING ) {
								mode = STOPPED;
								System.out.println("Playing Stopped.");
							}
							status.setText("Stopped.");
                    }
            });
	
		doneBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// doClick runs the Stop handler at once, so any recording or playback is stopped
				// before the listener is told.
				stopBtn.doClick();
				// Id 1 with command "Done" tells the listener which button was pressed; Cancel
				// uses id 2 with "Cancel".
				ActionEvent ae = new ActionEvent(AudioManager.this, 1, "Done");
				listener.actionPerformed(ae);
			}
		});
	
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopBtn.doClick();
				ActionEvent ae = new ActionEvent(AudioManager.this, 2, "Cancel");
				listener.actionPerformed(ae);
			}
		});
		
		
		importBtn.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new AudioFilter());        
		        int returnVal = chooser.showOpenDialog(AudioManager.this);
		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		            // The chosen file becomes the target of later Play and Record presses, and
		            // importStr shows its path.
		            setFileName(chooser.getSelectedFile().getAbsolutePath());
		            importStr.setText(chooser.getSelectedFile().getAbsolutePath());
		            fileImported = true;
		            hasRecording = true;
		        } 
		    }
		});

		GridBagLayout gridbag = new GridBagLayout();
    	GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
		
		// GridLayout(0,3) places record, play and stop side by side in one row of three.
		JPanel butPnl = new JPanel( new GridLayout(0,3));
		butPnl.add(recordBtn);
		butPnl.add(playBtn);
		butPnl.add(stopBtn);
		
		JPanel imprtPnl = new JPanel(new GridLayout(2,1));
		imprtPnl.add(importBtn);
		imprtPnl.add(importStr);
		
		JPanel savePnl = new JPanel(new FlowLayout());
		savePnl.add(cancelBtn);
		savePnl.add(doneBtn);
		
		// R P S button panel
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		gridbag.setConstraints(butPnl, c);		
		add(butPnl);
		
		// text area panel
		c.fill = GridBagConstraints.BOTH;
		// The same constraints object is reused for every row, so values set here carry on:
		// weightx and weighty stay 1.0 for the status, import and save rows, and gridx stays 0
		// throughout.
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		gridbag.setConstraints(sp, c);
		add(sp);   
		
		// status label panel
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		gridbag.setConstraints(status, c);
		add(status);   
		
		// import panel
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 3;
		gridbag.setConstraints(imprtPnl, c);						
		add(imprtPnl);

		// Cancel Save Button panel
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 4;
		gridbag.setConstraints(savePnl, c);								
		add(savePnl);		
	    
		setSize(320,240);
	}
	
	
	
	// This method accepts a String, which is the path to the file 
	// which you wish to play
	final String createPlayer(String fname) {
		String strFilename = fname;
		// For a file in the recorder's format (4-byte frames at 44100 Hz, 176400 bytes a second)
		// one buffer holds about 0.73 s of sound, which bounds how much is written after Stop
		// before drain.
		final int EXTERNAL_BUFFER_SIZE = 128000
;	
		File			soundFile;
		AudioInputStream	audioInputStream = null;
		SourceDataLine		line = null;

		soundFile = new File(strFilename);

		try {
			// Any exception here, such as for a file that does not exist or is not readable audio,
			// is reported as nothing recorded yet.
			audioInputStream = AudioSystem.getAudioInputStream(soundFile);
		} catch (Exception e) {
			e.printStackTrace();
			mode = STOPPED;
			JOptionPane.showMessageDialog(null, "You must record something before you can play.");
			return null;
		}

		AudioFormat	audioFormat = audioInputStream.getFormat();
		// The output line is requested in the file's own format, so the bytes are written without
		// conversion.
		DataLine.Info	info = new DataLine.Info(SourceDataLine.class, audioFormat);
		try {
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(audioFormat);
		} catch (Exception e) {
			// A format that no output line plays, or a line that is unavailable, is reported, and
			// the recorder stays usable.
			e.printStackTrace();
			mode = STOPPED;
			status.setText("Stopped.");
			JOptionPane.showMessageDialog(null, "This file cannot be played.");
			return null;
		}

		line.start();
		int		nBytesRead = 0;
		byte[]	abData = new byte[EXTERNAL_BUFFER_SIZE];
		// The loop ends at end of stream, when read returns -1, or once Stop sets mode to STOPPED;
		// a read of 0 bytes writes nothing and loops again.
		while (nBytesRead != -1 && mode != STOPPED) {
			try {
				nBytesRead = audioInputStream.read(abData, 0, abData.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (nBytesRead >= 0) {
				int	nBytesWritten = line.write(abData, 0, nBytesRead);
			}
		}

		// drain lets the audio still held by the line finish before it is closed.
		line.drain();
		line.close();
		// Played to its end: the recorder is stopped again, so Record starts a new take.
		if (mode == PLAYING) {
			mode = STOPPED;
			status.setText("Stopped.");
		}
		return "Player Created, File Played";
	}

	
	private AudioRecorder createRecorder(String fname) {
		AudioFileFormat.Type	targetType;	
		TargetDataLine targetDataLine = null;
		String strFilename = fname; 
		File outputFile;
		javax.sound.sampled.AudioFormat.Encoding encoding;
		int channels;
		int sampleSizeInBits;
		float sampleRate = 44100.0F;
		boolean bigEndian;
		encoding= (AudioFormat.Encoding.PCM_SIGNED );
		bigEndian = false;
		sampleSizeInBits = 16;
		channels = 2; 
		
		AudioFormat	audioFormat;

		//Create the ouput File thru the string variable defined above
		outputFile = new File(strFilename);
		// Frame size is channels times bytes per sample, 2 * (16/8) = 4 bytes, and frame rate
		// equals the sample rate, giving 176400 bytes a second of signed little-endian stereo.
		audioFormat = new AudioFormat(encoding, sampleRate, sampleSizeInBits, channels, channels * (sampleSizeInBits / 8), sampleRate, bigEndian);

		DataLine.Info	info = new DataLine.Info(TargetDataLine.class, audioFormat);

		// A recording line that cannot be obtained ends the whole program through System.exit(1)
		// instead of returning to the caller.
		try {
			targetDataLine = (TargetDataLine) AudioSystem.getLine(info);
			targetDataLine.open(audioFormat);
		} catch (LineUnavailableException e) {
			System.out.println("unable to get a recording line");
			e.printStackTrace();
			System.exit(1);
		}
		// Recordings are written as WAVE files, matching the .wav name the test harness uses.
		targetType = AudioFileFormat.Type.WAVE;
		AudioRecorder recorder = 
			new AudioRecorder(
			targetDataLine,
			targetType,
			outputFile);
		
		return recorder;
	}

	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Replaces any earlier listener rather than adding to it.
	 */
	public void addActionListener(ActionListener al) {
			listener = al;
	}

	public static void createAndShowGUI() {
		JFrame frame = new JFrame("AudioManger Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Test harness: records to and plays testing2.wav in the working directory.
		JComponent newContentPane = new AudioManager("testing2.wav","This is a test...");
		newContentPane.setOpaque(true);
		frame.setContentPane(newContentPane);
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		// The window is built on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			createAndShowGUI();
			}
		});
	}	
	
}
