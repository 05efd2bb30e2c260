/*
 * Runs a four-step storytelling tool in one Swing window: brainstorm answers, organize them into
 * events, write the story, then pair story text with images and voiceovers and generate a SMIL
 * presentation. A single iTellModel holds every answer; Save and Save As write it with XMLEncoder,
 * and Open reads it back with XMLDecoder after openStory has checked the file. The window shows a
 * process bar above one step panel at a time. The process bar and the five brainstorm frames send
 * their events to actionPerformed, which swaps the panel and patches panels built earlier when the
 * update flags show that an earlier step changed. The organize, writing and media panels are built
 * on first visit and kept until New or Open clears them through forgetSteps; the menu actions are
 * static nested classes that reach the instance through their owner field and share the static
 * currFile and mainFrame.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This is the main class of the program, it defines all the menu items and basic
 * widgets that are used to generate the application's panels, frames and what not.
 *
 */
public class iTell implements ActionListener {
	
	private Font font = new Font("serif", Font.BOLD | Font.ITALIC, 36);

	/** 
	 * Reference to the About box that describes the iTell program.
	 * @see AboutBox
	 */
	protected AboutBox aboutBox;
	
	/**
	 * This is all the information about the project, it's the glue
	 * that holds together each of the different frames.  When we save,
	 * this is essentially what gets saved.
	 */
	iTellModel imodel = new iTellModel();
	
	/**
	 * FocusFrame is one of the frames that represents one of the steps in
	 * the Brainstorm step.  It is the JFrame that contains the prompts (questions),
	 * text areas, help button etc. for the focus step of the brainstorm phase.
	 * @see AudienceFrame
	 * @see SettingFrame
	 * @see CharacterFrame
	 * @see PlotFrame
	 */
	protected FocusFrame focusWindow;
	
	/**
	 * AudienceFrame is one of the frames that represents one of the steps in
	 * the Brainstorm step.  It is the JFrame that contains the prompts (questions),
	 * text areas, help button etc. for the audience step of the brainstorm phase
	 * @see FocusFrame
	 * @see SettingFrame
	 * @see CharacterFrame
	 * @see PlotFrame
	 */
	protected AudienceFrame audWindow;

	/**
	 * CharacterFrame is one of the frames that represents one of the steps in
	 * the Brainstorm step.  It is the JFrame that contains the prompts (questions),
	 * text areas, help button etc. for the character step of the brainstorm phase
	 * @see FocusFrame
	 * @see AudienceFrame
	 * @see SettingFrame
	 * @see PlotFrame
	 */
	protected CharacterFrame charWindow;
	
	/**
	 * PlotFrame is one of the frames that represents one of the steps in
	 * the Brainstorm step.  It is the JFrame that contains the prompts (questions),
	 * text areas, help button etc. for the plot step of the brainstorm phase
	 * @see FocusFrame
	 * @see AudienceFrame
	 * @see SettingFrame
	 * @see CharacterFrame
	 */
	protected PlotFrame plotWindow;
	
	/**
	 * SettingFrame is one of the frames that represents one of the steps in
	 * the Brainstorm step.  It is the JFrame that contains the prompts (questions),
	 * text areas, help button etc. for the setting step of the brainstorm phase
	 * @see FocusFrame
	 * @see AudienceFrame
	 * @see CharacterFrame
	 * @see PlotFrame
	 */
	protected SettingFrame setngWindow;
	
	/**
	 * A dialog box for the initial set-up of the program.
	 */
	protected Setup setupWindow;
	
	/**
	 * A dialog for user preferences.
	 */
	protected PrefPane prefs;

	/**
	 * An Action that creates a new iTell project and stores it in currFile.
	 * @see currFile
	 */
	protected Action newAction;
	
	/**
	 * An Action that opens/loads an existing iTell project.
	 * @see currFile
	 */
	protected Action openAction;
	
	/**
	 * An Action that exits the iTell program.
	 * @see currFile
	 */
	protected Action closeAction;
	
	/**
	 * An Action that saves the project to the file name currFile. 
	 * @see currFile
	 */
	protected Action saveAction;
	
	/**
	 * An Action that saves the project to a file specified/chosen by
	 * the user.
	 * @see currFile
	 */
	protected Action saveAsAction;
	
	/**
	 * An undo Action; it currently only logs the request.
	 */
	protected Action undoAction;
	
	/**
	 * An Action that removes a selection of text from the place
	 * (JTextComponent) the focus is currently on and puts it in
	 * the clipboard.
	 */
	protected Action cutAction;
	
	/**
	 * An Action that copies a selection of text from the place
	 * (JTextComponent) the focus is currently on into the clipboard
	 * without deleting it.
	 */
	protected Action copyAction;
	
	/**
	 * An Action that inserts the contents of the clipboard into the
	 * place (JTextComponent) the focus is currently on.
	 */
	protected Action pasteAction;
	
	/**
	 * A clear Action; it currently only logs the request.
	 */
	protected Action clearAction;
	
	/**
	 * A select-all Action; it currently only logs the request.
	 */
	protected Action selectAllAction;
	
	
	/** 
	 * This is where all the menu items reside for all the menu items.
	 */
	final static JMenuBar mainMenuBar = new JMenuBar();
	
	static String selectedAlbum = "";
	
	/**
	 * This is where all the menu items that appear under the 'File' menu
	 * are stored.
	 */
	protected JMenu fileMenu;
	
	/**
	 * This is where all the menu items that appear under the 'Edit' menu
	 * are stored.
	 */
	protected JMenu editMenu;
	
	/**
	 * This is the overall frame/window of the iTell program itself; all the
	 * steps are shown in this one frame.
	 */
	protected static JFrame mainFrame;

	/** The panel that contains all other panels.
     */
	protected JPanel rootPane;

	/**
	 * There is only one instance of the main panel at any given time.  The panel changes
	 * from the the step you are in to the next step or previous based on user input when
	 * they click the appropriate button.
     */
	protected JPanel mainPane;

	/// This panel contains all the subpanels and widgets related to the first
	/// step, 'Brainstorm'.
	protected JPanel bstrmPane;
	/**
	 * The organize, writing and media step panels stay null until their step is first shown, and
	 * actionPerformed builds them then; forgetSteps nulls them again so the next visit rebuilds
	 * them from the current model.
	 */
	protected JPanel orgPane;
	protected JPanel wrtPane;
	protected JPanel assocPane;

	/**
	 * These flags record that an earlier step changed after a later panel was built. The panel
	 * switch in actionPerformed patches that later panel in place and clears the flag, instead of
	 * rebuilding it and losing what the user selected there.
	 */
	protected boolean bstrmUpdated;
	protected boolean orgUpdated;
	protected boolean wrtUpdated;
	/**
	 * The setting, character and plot flags are set only by the Done events in actionPerformed,
	 * and only once all five brainstorm progress bars read 100.
	 */
	protected boolean settingUpdated;
	protected boolean charUpdated;
	protected boolean plotUpdated;


	/**
	 * The step bar above the panels; its bar buttons at indexes 2, 3 and 4 are enabled as each
	 * step is completed, and its currState is saved as the model's current step.
	 */
	protected ProcessBar pb;

	protected String[] focusResponses;
	protected String[] focusQuestions;

	protected String[] audResponses;
	protected String[] audQuestions;

	/**
	 * Each bar runs from 0 to 100 and holds the percentage of questions answered in its frame;
	 * isBStrmComplete reads these values.
	 */
	protected JProgressBar focusProg;
	protected JProgressBar audProg;
	protected JProgressBar settingProg;
	protected JProgressBar charProg;
	protected JProgressBar plotProg;

	/**
	 * Kept in the order Focus, Audience, Setting, Characters, Plot, the same order as the buttons
	 * and listeners in buildPlanningPanel.
	 */
	protected JProgressBar[] progBars;

	/**
	 * Set by every call to buildAssocPanel; Open adds saved rows straight into its tableModel.
	 */
	protected AssociationPanel assocPnl;

	/**
	 * Writer for the generated .smil file; it is opened and closed inside the Generate button
	 * listener and set back to null after closing.
	 */
	PrintWriter pw = null;
	
	/**
	 * Static so that the static action classes can share it. Null means the story has no file yet,
	 * and Save then hands off to Save As.
	 */
	static File currFile;
	
	/**
	 * True while Open rebuilds the writing and media steps, between the Writing and Media clicks
	 * that Open triggers.
	 */
	protected boolean isOpening;
	
	/**
	 * Starts with no file and every update flag clear, then sends standard output and error into
	 * two log files in the working directory.
	 */
	public iTell() {
		
		currFile = null;
		isOpening = false;
		bstrmUpdated = false;
		orgUpdated = false;
		wrtUpdated = false;
		settingUpdated = false;
		charUpdated = false;
		plotUpdated = false;
		// stngs is also used by the Organize branch of actionPerformed, which fills it through
		// buildOrgPanel before reading it.
		stngs = null;
		
    	try {
    		File fileLogOut = new File("iTellout.log");
    		File fileLogErr = new File("iTellerr.log");
    		// From here on every System.out and printStackTrace diagnostic in this class goes to
    		// these files, not the console. If a file cannot be created, the stack trace goes to
    		// the original error stream.
    		System.setOut(new PrintStream(fileLogOut));
    		System.setErr(new PrintStream(fileLogErr));
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}

	}
	
	/**
	 * Builds a fresh root panel: the process bar sits at grid row 0, and a scroll pane wrapping
	 * mainPane sits below it. mainPane uses a 1x1 GridLayout, so it holds exactly one step panel;
	 * switching steps always removes its component 0 and adds another. The startup code, New and
	 * Open each call this, and each call rebuilds the brainstorm panel and its five frames.
	 */
	public JPanel createGUI() {
	
		rootPane = new JPanel();
		mainPane = new JPanel(new GridLayout(1,1));
		
		GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    rootPane.setLayout(gridbag);
	    // Registering this object makes the process bar's step clicks arrive in actionPerformed
	    // with IDs 1 to 4.
	    this.pb = new ProcessBar(1,this.imodel);
	    this.pb.addActionListener(this);
        
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight =1;
        c.gridwidth = 1;
        // GridBagLayout copies the constraints when they are set, so the same GridBagConstraints
        // object can be changed and reused for the next component.
        gridbag.setConstraints(this.pb,c);
		
		// start out with the brainstorm panel showing
		bstrmPane = this.buildPlanningPanel();
		// The brainstorm panel is stored in bstrmPane because the Brainstorm branch of
		// actionPerformed puts this same panel back into mainPane.
		mainPane.add(bstrmPane);
		rootPane.add(pb);
		JScrollPane scrollPane = new JScrollPane(mainPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		c.fill = GridBagConstraints.BOTH;
		c.gridx =0;
		c.gridy = 1;
		c.gridheight = 2;
		c.gridwidth = 1;
		// Only the scroll pane has nonzero weights, so it takes all extra space when the window
		// resizes, while the process bar keeps its preferred height.
		c.weightx = 1.0;
		c.weighty = 1.0;
		gridbag.setConstraints(scrollPane, c);
		rootPane.add(scrollPane);
	    return rootPane;
	}


	/**
	 * Shows the given prompt window.
	 */
	public void prompt(ActionEvent e, JFrame window) {
		// The same frame object is shown again on every click, so its contents stay as they were
		// between visits.
		window.setResizable(true);
		window.setVisible(true);
	}

	/**
	 * Arrays shared by buildOrgPanel, the Set Plan listener, Open and the Organize branch of
	 * actionPerformed. Index i is the i-th event slot in all of them; chars holds one check box
	 * per character.
	 */
	JComboBox[] stngs;
	JComboBox[] evts;
	JPanel[] checkPnls;
	JCheckBox[] chars;
	JPanel[] evtPnls;
	
	/**
	 * Builds the step 4 panel: heading, goal, directions, an example image, the AssociationPanel
	 * table and a Generate button. Components are added in that order, so the AssociationPanel is
	 * child 4, and the Media branch of actionPerformed relies on that index.
	 */
	protected JPanel buildAssocPanel(Object[][] data) {
		
		String[] imgs = {"leavinghome.jpg","wolfbrick.jpg","wolfstraw.jpg","wolfwood.jpg"};
		String story = "Once upon a time there were three little pigs and the \n time came for them to leave home and seek their fortunes.\n" +
		"The first little pig built his house out of straw because it was the \neasiest thing to do.\t" +
		"The second little pig built his house out of sticks.\n This was a little bit stronger than a straw house.\t" +
		"The third little pig \n built his house out of bricks.  One night the big bad wolf, who dearly \n" +
		"loved to eat fat little piggies, came along and saw the first little pig"+ 
		" in his \nhouse of straw.\n He said Let me in, Let me in, little pig or I'll huff and I'll puff and I'll \n" +
		"blow your house in!\tNot by the hair of my chinny chin chin, said the little pig.\n" +
		"But of course the wolf did blow the house in and first little pig narrowly escaped to\n his brother’s stick house.\n" +
		"The wolf then came to the house of sticks.\tLet me in ,Let me in little pigs or I'll \n" +
		"huff and I'll puff and I'll blow your house in \nNot by the hair of my chinny chin chin, said the little pigs. \n" +
		"But the wolf blew that house in too, and the first and second little pigs\n narrowly escaped to their brother’s brick house.\n" +
		"\tThe wolf then came to the house of bricks.\t" +
		" Let me in , let me in cried the wolf \nOr I'll huff and I'll puff till I blow your house in" +
		"\tNot by the hair\n of my chinny chin chin said the pigs.\n" +
		"Well, the wolf huffed and puffed but he could not blow down that brick house. \n" +
		"But the wolf was a sly old wolf and he climbed up on the roof to look for a way into the brick house.\n" +
		"The little pigs saw the wolf climb up on the roof and lit a roaring fire in the \n" +
		"fireplace and placed on it a large kettle of water.\n" +
		"When the wolf finally found the hole in the chimney he crawled down and KERSPLASH \n" +
		" right into that kettle of water and that was the end of their troubles with the big bad wolf.\n" +
		"And the three little pigs lived happily ever after!";

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel pane = new JPanel(gridbag);
		pane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		assocPnl = new AssociationPanel(data, imodel, false);

		JButton generateBtn = new JButton("Generate Digital Story");

		// Generates the presentation. It needs the model's file name and work directory, which
		// Save and Save As set; without them it only asks the user to save. It writes
		// <project>.smil into the work directory and copies every image and voiceover there so the
		// file can refer to them as ./name.
		ActionListener gbal = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				String bgMusic = imodel.getBgMusicPath();

		    	Vector aList = imodel.getAssociations();
		    	Iterator vecVals = aList.iterator();

				if ((imodel.getFileName() != null) && (imodel.getWorkDir() != null)) {
					try {
						// The SMIL name is the project file name without folder or extension: for
						// example, /docs/pigs.xml gives start 5 and end 10, so the name is pigs
						// and the output is pigs.smil.
						int startNdx = imodel.getFileName().lastIndexOf(File.separator);
						int endNdx = imodel.getFileName().lastIndexOf(".");
						String name = imodel.getFileName().substring(startNdx+1, endNdx);
						pw = new PrintWriter(new BufferedWriter(new FileWriter(new 
								File(imodel.getWorkDir()+File.separator + name + ".smil"))));

						pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
						pw.println("<smil><head><layout type=\"text/smil-basic-layout\">");
						pw.println("<root-layout width =\"500\" height=\"400\" background-color=\"black\" />");
						// The top-level body container is a seq when there is no background music
						// and a par when there is, so the music audio element written after the
						// rows is a child of that par; the matching closing tag is written after
						// the loop.
						if (bgMusic == null) {
							pw.println("<region id=\"view\" width=\"500\" height=\"400\" top=\"0\" left=\"0\" fit=\"meet\"/>" +
							"</layout></head><body><seq>");
						}
						else {
							pw.println("<region id=\"view\" width=\"500\" height=\"400\" top=\"0\" left=\"0\" fit=\"meet\"/>" +
							"</layout></head><body><par>");
						}



						// path is the work directory; images and audio are copied here, next to
						// the .smil file.
						String path = imodel.getWorkDir();
						int dirNdx = path.lastIndexOf(File.separator);
						String dir = path.substring(dirNdx+1);

		    			// n counts rows in step with the iterator, so aList.elementAt(n) is the
		    			// association just read.
		    			int n=0;
						
						boolean missingVoiceOver = false;
		    			while (vecVals.hasNext()) {
		    				String newAssocVizStr="";
		    				Association assoc = (Association)vecVals.next();
		    				String viz = assoc.getVisual();
		    				String[] vizVals = null;
		    				// A row with a null or empty visual string keeps vizVals null and
		    				// writes nothing to the SMIL, but it still counts toward n and may
		    				// still set the missing-voiceover flag.
		    				if ((viz == null) || viz.equals("")) {
		    					// no images for this row
		    				}
		    				else
		    					vizVals = viz.split(",");
		    				
		    				int duration=0;            	
		    				// The voiceover length is estimated from the file size, not read from
		    				// its header. For example, a 441,045-byte file gives (441045 - 45) / 4
		    				// = 110,250, which divided by 44,100 is 2.5; the int cast makes that 2
		    				// and the +1 makes 3 seconds.
		    				if (assoc.getAudio() != null) { 
		    					// estimate the voiceover length in seconds from the file size
		            			File file = new File(assoc.getAudio());
		            			// an imported voiceover is copied into the work directory, like the images
		            			File copy = new File(path, file.getName());
		            			// Files.copy without options throws if the target already exists,
		            			// so the exists check lets a second generation run reuse the
		            			// earlier copy.
		            			if (!copy.exists())
		            				java.nio.file.Files.copy(file.toPath(), copy.toPath());
		            			float numSamples = (file.length() - 45)/4;
		            			double sampleRate = 44100;
		            			duration = (int)(numSamples/sampleRate)+1;
		    				}
		    				else {
		    					// Without a voiceover a row lasts 5 seconds; the flag makes a
		    					// single warning appear after the whole file is written.
		    					duration = 5;
								missingVoiceOver = true;
		    				}
		    				// Each row becomes a par holding a seq of its images and, when
		    				// present, its voiceover, so the images show one after another while
		    				// the voiceover plays.
		    				if (vizVals != null) {
			    				pw.println("<par><seq>");
			    				File f = null;
		    				    for (int i = 0; i < vizVals.length; i++) {
		    				    	// fileName is the text after the last separator; when there is
		    				    	// no separator, lastIndexOf gives -1 and the whole string is
		    				    	// used.
		    				    	int start = vizVals[i].lastIndexOf(File.separator);
		    				    	String fileName = vizVals[i].substring(start+1);

		    				    	f = new File(vizVals[i]);

		    				    	// copy the image into the work directory
		    				    	File newFile = new File(path + File.separator + fileName);
		    				    	// An image is copied only if a file with that name is not
		    				    	// already in the work directory, so two images with the same
		    				    	// name from different folders end up as one file.
		    				    	if (!newFile.exists()) {
		    				    		FileInputStream fr = new 
		    				    			FileInputStream(f);
		    				    		FileOutputStream fw = new 
		    				    			FileOutputStream(newFile);

		    				    		System.out.println("Encoding: "+System.getProperty("file.encoding"));
		    				    		// The copy reads up to 1 KB at a time and stops when read
		    				    		// returns -1 at end of file.
		    				    		byte[] buf = new byte[1024];
		    				    		int len;
		    				    		while ((len = fr.read(buf)) > 0){
		                                    fw.write(buf, 0, len);
		    				    		}
		    				    		fr.close();
		    				    		fw.close();
		    				    	}
			    				    start = vizVals[i].lastIndexOf(File.separator);
			    				    fileName = vizVals[i].substring(start+1);
			    				    // Each image gets an equal share of the row in whole seconds:
			    				    // 7 seconds over 2 images gives dur 3 each, and 2 seconds over
			    				    // 3 images gives 0.
			    				    pw.println("<img src=\"./" + fileName + "\" " + "region=\"view\" dur=\"" + 
			    				    		(duration/vizVals.length) + "\"/>"); 
			    				    // reset the contents of the association list
			    				    newAssocVizStr += (i > 0 ? "," : "") + path + File.separator + fileName;
		    				    }
			    				pw.println("</seq>");
			    				((Association)aList.elementAt(n)).setVisual(newAssocVizStr);
			    				
			    				// The voiceover is referred to by bare file name because the copy
			    				// made above sits beside the .smil file.
			    				if (assoc.getAudio() != null) {
			    					int start = assoc.getAudio().lastIndexOf(File.separator);
			            			String fileName = assoc.getAudio().substring(start+1);
			            			pw.println("<audio src=\"./" + fileName + "\"/>");
			            		}
			    				
			    				pw.println("</par>");
		    				}
		    				n++;

		    			}

						// The warning comes after every row is written, so the file is still
						// complete when a row lacks audio.
						if (missingVoiceOver) {
							JOptionPane.showMessageDialog(mainFrame,"One or more rows does not have a voiceover" +
							" recorded.  The images in that row will be displayed for a default of 5 sec.");
						}
						
						if (bgMusic == null) {
							pw.println("</seq></body></smil>");
						}
						else {
							pw.println("<audio src=\"" + bgMusic + "\" soundlevel=\"100%\"/>");
							pw.println("</par></body></smil>");
						}
					    // Closing flushes the BufferedWriter; the text written above reaches the
					    // file only then.
					    pw.close();
						pw = null;
						
						// convert the association paths to paths in the project work directory
						convertFilePaths(imodel);
						
						// By this point convertFilePaths has also moved each row's audio path into
						// the work directory in the model.
						JOptionPane.showMessageDialog(mainFrame,"Story Generation Complete.  See the instructions for further direction.");
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Shown when the model has no file name or no work directory yet.
					JOptionPane.showMessageDialog(null,"Please save before you continue.");
				}
			}
		};
		generateBtn.addActionListener(gbal);
		
		// offset is the next free grid row; each label takes one row and post-increments it.
		int offset = 0;
		JLabel stepLbl = new JLabel("<html><h1>Step 4: Add Personal Media</h1></html>");
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
	    gridbag.setConstraints(stepLbl, c);
		pane.add(stepLbl);
		
		offset++;
	    JLabel goalLbl = new JLabel("<html><h3>Goal: Select images to display with the story and record the voiceover for the story.</h3></html> ");
	    c.gridy = offset++;
	    c.gridwidth = 2;
	    gridbag.setConstraints(goalLbl, c);
	    pane.add(goalLbl);

	    JLabel directionsLbl = new JLabel("<html><h3>&nbsp;&nbsp;Directions: <br>&nbsp;&nbsp;&nbsp;&nbsp;1.Click the \"Add Row\" button" +
				" to add a row to the table below.<br>&nbsp;&nbsp;&nbsp;&nbsp;2.Highlight the text you would like to connect to images.  The images will display while the voiceover for the selected text is played." +
				"<br>&nbsp;&nbsp;&nbsp;&nbsp;3.Copy the text into the first coloum of an empty row." +
				"<br>&nbsp;&nbsp;&nbsp;&nbsp;4.In the file browser at the bottom of the window, browse to the directory containing" +
				" the images you want to use. Click a filename to see a preview.<br>  &nbsp;&nbsp;&nbsp;&nbsp;5.For each image, click the filename and drag the the image into the second column of the row containing the text" +
				"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;you want the image to visually represent"+
				"<br>&nbsp;&nbsp;&nbsp;&nbsp;6.Click the \"Record Voiceover\" button in the third column of the same row to record the text you added to the first column as a voiceover" +
				"<br>  &nbsp;&nbsp;&nbsp;&nbsp;7.Repeat steps 1-6 until you have added all of the media you desire and a voiceover is recorded for each row in the table." +
				"<br>&nbsp;&nbsp;&nbsp;&nbsp;8.Click the \"Generate Story\" button at the bottom of the screen to create your story."+
                "<br>&nbsp;&nbsp;&nbsp;&nbsp;9.Using Windows Explorer or Finder, browse to the location you saved your project and open the &lt;projectname&gt;-files folder."+
                "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Double-click &lt;projectname&gt;.smil to view your story.<br></h3></html>");
	    c.gridy = offset++;
	    gridbag.setConstraints(directionsLbl, c);
	    pane.add(directionsLbl);
	    
	    JLabel exampleRow = new JLabel("<html><h3>Example: </h3></html>",
	    		new ImageIcon(getClass().getResource("/icons/association-example.gif")) ,JLabel.CENTER);
	    exampleRow.setHorizontalTextPosition(JLabel.LEFT);
	    c.gridy = offset++;
	    gridbag.setConstraints(exampleRow, c);
	    pane.add(exampleRow);
	    
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = offset++;
		c.weightx = 2.0;
		c.weighty = 2.0;
		gridbag.setConstraints(assocPnl, c);
		// The table gets weights of 2 so it takes the extra space; the Generate button below keeps
		// weight 0 and its preferred height.
		pane.add(assocPnl);

		c.fill = GridBagConstraints.VERTICAL;
		c.gridx = 0;
		c.gridy = offset;
		c.gridwidth = 2;
		c.weightx = 0;
		c.weighty = 0;
		gridbag.setConstraints(generateBtn, c);
		pane.add(generateBtn);
		
		return pane;
	}
	
	
	/**
	 * Builds the step 3 panel: a story text area with a Set Story button on the left, and a tree
	 * outline of the story plan on the right. Children are added as heading, goal, directions,
	 * reminders row, text area panel and tree scroll pane, so the tree's scroll pane is child 5,
	 * which the Writing branch of actionPerformed relies on.
	 */
	protected JPanel buildWrtPanel() {
		JPanel panel;

		panel = new JPanel();
		panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
	    GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    panel.setLayout(gridbag);

	    JPanel listPanel = new JPanel(new BorderLayout());


		// define the text area for the left side
        final JTextArea txtArea = new JTextArea();
        txtArea.setEditable(true);
        txtArea.setLineWrap(true);
        txtArea.setWrapStyleWord(true);
        txtArea.setFont(new Font("Times",Font.PLAIN,16));
        JScrollPane lftscrollPane = new JScrollPane( txtArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	    JButton setStoryBtn = new JButton("Set Story");
		//	add the button to add the story to the story plan
		ActionListener bal = new ActionListener() {
			// Copies the typed story into the model, enables the Media step button and sets
			// wrtUpdated so the media panel's text is refreshed on its next visit.
			public void actionPerformed(ActionEvent e) {
				System.out.println(txtArea.getText());
				imodel.setStory(txtArea.getText());
				pb.bar[4].setEnabled(true);
				wrtUpdated = true;
			}
		};
		setStoryBtn.addActionListener(bal);
		listPanel.add(setStoryBtn, BorderLayout.SOUTH);
		listPanel.add(lftscrollPane, BorderLayout.CENTER);
		// Preferred, maximum and minimum sizes are all 600x100, and its weights are 0, so the text
		// area keeps that size while the tree takes the rest.
		listPanel.setPreferredSize(new Dimension(600,100));
		listPanel.setMaximumSize(new Dimension(600,100));
		listPanel.setMinimumSize(new Dimension(600,100));
				
		// getEvents is called on the result with no null check, so the model must already hold a
		// plan from Set Plan when this panel is built.
		StoryPlan sp = imodel.getPlan();
		Event[] events = sp.getEvents();
		System.out.println("Adding "+events.length+" events to the checklist");
		

		JLabel rlbl = new JLabel("<html><h3>Remember your Focus: </h3></html> ");
		JButton focusRemBtn = new JButton("See Focus Responses");

		JLabel alabel = new JLabel("<html><h3>Remember your Audience: </h3></html> ");
		JButton audRemBtn = new JButton("See Audience Responses");

		focusRemBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reopens the brainstorm frame that is stored in the field when the button is
				// clicked, showing the user's earlier answers as a reminder.
				focusWindow.setVisible(true);
			}
		});

		audRemBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				audWindow.setVisible(true);
			}
		});


		int offset=0;

		JLabel stepLbl = new JLabel("<html><h1>Step 3: Writing</h1></html>");
		c.fill = GridBagConstraints.BOTH;
		c.gridx =0;
        c.gridy =0;
        c.gridwidth =2;
        c.gridheight = 1;
	    gridbag.setConstraints(stepLbl, c);
		panel.add(stepLbl);

	     offset++;
	    JLabel goalLbl = new JLabel("<html><h3>Goal: Write the text for the story. The text will serve as the script and will be recorded as <br>voiceover in the next step.</h3></html> ");
	    c.gridy = offset++;
	    c.gridwidth = 2;
	    gridbag.setConstraints(goalLbl, c);
	    panel.add(goalLbl);

	    JLabel directionsLbl = new JLabel("<html><h3>&nbsp;&nbsp;Directions:<br> &nbsp;&nbsp;&nbsp;&nbsp;1.Enter the text for your story in the box below on the left.<br>&nbsp;&nbsp;&nbsp;&nbsp;2.The outline on the right  " +
	    		"displays each event you listed in \"Step 1:Brainstorm\".<br>  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;By double-clicking on each event you can show or hide the setting and characters,<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;you specified for this event in \"Step 2: Organize\" <br>&nbsp;&nbsp;&nbsp;&nbsp;3.When finish writing your story, click the \"Set Story\" button below the box you typed your story into." +
	    		"<br>&nbsp;&nbsp;&nbsp;&nbsp;4.Click the \"Step 4: Add Personal Media\" button above to proceed to the next step where you will select<br> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;the media you want to use with your story." +
	    		"<br></h3></html>");
	    		
	    c.gridy = offset++;
	    gridbag.setConstraints(directionsLbl, c);
	    panel.add(directionsLbl);
	    
	    GridLayout gl = new GridLayout(1,3);
	    gl.setHgap(0);
	    JPanel p = new JPanel(gl);
		JLabel rlbl1 = new JLabel("<html><h3>Reminders:</h3></html>");
		rlbl1.setHorizontalAlignment(SwingUtilities.CENTER); 
		p.add(rlbl1);
	    p.add(focusRemBtn);
		p.add(audRemBtn);
	    c.gridx = 0;
        c.gridy = offset++;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(p, c);
        panel.add(p);
		c.gridx = 0;
		c.gridwidth = 1;
		// The tree root is named after the project: /docs/pigs.xml gives "pigs Plan", and an
		// unsaved story gives "Untitled Plan".
		String fname = imodel.getFileName();
		if (fname == null)
			fname = "Untitled Plan";
		else {
			int startNdx = fname.lastIndexOf(File.separator) + 1;
			int endNdx = fname.lastIndexOf(".");
			fname = fname.substring(startNdx, endNdx) + " Plan";
		}
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(fname);
		
		JTree tree = new JTree(top);
		tree.setName("storytree");
		JScrollPane rtscrollPane = new JScrollPane(tree,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rtscrollPane.setMinimumSize(new Dimension(300,100));
		// Fill the tree with information from the story plan
		// add all the events to the main tree node	
		for (int i=0; i < events.length; i++) {
			DefaultMutableTreeNode evtnode = new DefaultMutableTreeNode(events[i].getEvent());
			DefaultMutableTreeNode settingnode = new DefaultMutableTreeNode(events[i].getSetting());
			evtnode.add(settingnode);
			String[] chars = events[i].getCharacters();
			DefaultMutableTreeNode charnode = new DefaultMutableTreeNode("Characters");
			evtnode.add(charnode);
			for (int j=0; j < chars.length; j++) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(chars[j]);
			    charnode.add(node);
			}

			top.add(evtnode);
		}

		// getVisibleRowCount returns the tree's visibleRowCount setting, not how many rows it has;
		// each expandRow adds rows below i, so the loop opens nodes as it walks down until it
		// reaches that setting.
		for (int i=0; i < tree.getVisibleRowCount(); i++)
		tree.expandRow(i);

		 // The text panel goes in column 0 of the last row with weight 0, and the tree goes in
		 // column 1 of the same row with weight 1.
		 c.fill = GridBagConstraints.VERTICAL;
		 c.gridx =0;
	     c.gridy =offset;
	     c.gridwidth = 1;
	     c.gridheight = 1;
	     c.weightx = 0.0;
		 c.weighty = 0.0;
		 gridbag.setConstraints(listPanel,c);
	     panel.add(listPanel);

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = offset;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		gridbag.setConstraints(rtscrollPane, c);
		panel.add(rtscrollPane);

	   return panel;
	}
	
	/**
	 * Builds the step 2 panel: one bordered panel per plot response, each holding an event box
	 * listing every plot response, a setting box listing every setting and one check box per
	 * character. The grid panel is child 0 of the returned container, with the Set Plan button in
	 * the south; Open and the Organize branch of actionPerformed reach the grid through
	 * getComponent(0).
	 */
	protected JPanel buildOrgPanel() {

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel pnl = new JPanel();
		pnl.setLayout(gridbag);
		pnl.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		// All three response arrays must be non-null here, because their lengths size the widgets
		// below.
		String[] presp = imodel.getPlotResponses();
		String[][] cresp = imodel.getCharResponses();
		String[][] sresp = imodel.getSettingResponses();

		System.out.println("buildOrgPane: printing plan");
		System.out.println("buildOrgPane:presp.length"+presp.length);

		int offset=0;

		JLabel stepLbl = new JLabel("<html><h1>Step 2: Organize</h1></html>");
		c.fill = GridBagConstraints.BOTH;
		c.gridx =0;
        c.gridy =0;
        c.gridwidth =2;
        c.gridheight = 1;
        c.weightx = 1.0;
	    c.weighty = 1.0;
	    gridbag.setConstraints(stepLbl, c);
		pnl.add(stepLbl);

		 offset++;
	    JLabel goalLbl = new JLabel("<html><h3>Goal: Specify the characters and settings for each of the events.  An outline will be created of your story for use in \"Step 3: Writing\"."+
	    		"<br>The outline will be ordered using the ordering of the events you specify below.</h3></html> ");
	    c.gridy = offset++;
	    c.gridwidth = 2;
	    gridbag.setConstraints(goalLbl, c);
	    pnl.add(goalLbl);

	    JLabel directionsLbl = new JLabel("<html><h3>&nbsp;&nbsp;Directions: &nbsp;&nbsp;&nbsp;&nbsp;For each event you listed in \"Step 1: Brainstorm\","+
	    		"<br>&nbsp;&nbsp;&nbsp;&nbsp;1.Select the place the event occured from the \"Setting\" list." +
	    		"<br>&nbsp;&nbsp;&nbsp;&nbsp;2.In the \"Select Characters\" section for each event, check the boxes next to all characters involved in the event." +
	    		"<br> &nbsp;&nbsp;&nbsp;&nbsp;3.When done specifying the setting and characters for each event, click the \"Set Plan\" button" +
	    		" <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;at the bottom of the window." + 
	    		"<br>&nbsp;&nbsp;&nbsp;&nbsp;4. Click the \"Step 3: Writing\" button at the top of the window to proceed to the next step." +
	    		"<br></h3></html>");
	    c.gridy = offset++;
	    gridbag.setConstraints(directionsLbl, c);
	    pnl.add(directionsLbl);
	    c.gridwidth = 1;

	    // The event arrays are sized by the number of plot responses and chars by the number of
	    // characters. For example, 3 plot answers and 4 characters give 3 event panels, each with
	    // 4 boxes.
	    evtPnls = new JPanel[presp.length];
	    evts = new JComboBox[presp.length];
	    stngs = new JComboBox[presp.length];
	    checkPnls = new JPanel[presp.length];
	    chars = new JCheckBox[cresp.length];

	    // setup the event panels
		for (int i=0; i < evtPnls.length; i++) {
			evtPnls[i] = new JPanel();
			evtPnls[i].setLayout(new BoxLayout(evtPnls[i], BoxLayout.Y_AXIS));
			evtPnls[i].setBorder(BorderFactory.createTitledBorder("Select Event "+(i+1)));
			evtPnls[i].setName("eventpanel" + i);
		}

		// setup the panels of checkboxes for each event panel
		for (int i=0; i < checkPnls.length; i++) {
			// Every event panel gets its own new check boxes, and the shared chars array is
			// refilled on each pass, so afterwards it holds the last panel's boxes. Box order
			// follows cresp, and Set Plan reads boxes back by that index.
			checkPnls[i] = new JPanel(new GridLayout(chars.length,1));
			checkPnls[i].setName("checkpnl"+i);
			for (int j = 0; j < cresp.length; j++) {
	    	chars[j] = new JCheckBox(cresp[j][0]);
	    	checkPnls[i].add(chars[j]);
			}

			checkPnls[i].setBorder(BorderFactory.createTitledBorder("Select Characters"));
		}

		// the setting boxes list the first column of each setting response
		String[] srespCol = new String[sresp.length];
		for (int j=0; j<srespCol.length; j++) {
			srespCol[j] = sresp[j][0];
		}
		// Adds 10 pixels above and below each event panel.
		Insets isets = new Insets(10,0,10,0);
		c.insets = isets;
		// lay out the event panels two per row
	    for (int i = 0; i < presp.length; i++){
	    	System.out.print("presp: "+presp[i]+"|");

	        // Every event box lists all plot responses and starts with the first one selected; the
	        // user picks which response fills this slot, which sets the event order.
	        evts[i] = new JComboBox(presp);
	    	evts[i].setName("eventbox"+i);
	        stngs[i] = new JComboBox(srespCol);
	        stngs[i].setName("settingbox"+i);

	        JPanel panel = new JPanel(new BorderLayout());
	        panel.setName("eventboxpnl"+i);
	        panel.add(new JLabel("Event:   "), BorderLayout.WEST);
	        panel.add(evts[i]);
	        // The event box row is added first, the setting box row second and the check boxes
	        // third; Open relies on these children having the names eventboxpnl, settingboxpnl and
	        // checkpnl.
	        evtPnls[i].add(panel, BorderLayout.CENTER);

	        panel = new JPanel(new BorderLayout());
	        panel.setName("settingboxpnl"+i);
	        panel.add(new JLabel("Setting:"), BorderLayout.WEST);
	        panel.add(stngs[i], BorderLayout.CENTER);
	        evtPnls[i].add(panel);

	        evtPnls[i].add(checkPnls[i]);

	        c.fill = GridBagConstraints.BOTH;
	        c.gridx = i % 2;
	        c.gridy = offset + i/2;
	        c.weightx = 1.0;
	        c.weighty = 1.0;
	        gridbag.setConstraints(evtPnls[i], c);
	        pnl.add(evtPnls[i]);
	    }

	    JButton btn = new JButton("Set Plan");
	    btn.setMnemonic('Z');
		//	add the button to organize the list
		ActionListener bal = new ActionListener() {
			// Builds a StoryPlan with one event per plot response from the current widgets. For
			// each event it counts the checked boxes first, so the array is sized exactly, then
			// copies their labels in box order. For example, with boxes A, B, C and only A and C
			// checked, the array is {A, C}.
			public void actionPerformed(ActionEvent e) {
				System.out.println("Writing the story plan to the model");

				int numevents = imodel.getPlotResponses().length;
				int numchars = imodel.getCharResponses().length;

				StoryPlan sp = new StoryPlan(numevents);
				String[] checked = null;
				for (int i=0; i < numevents; i++) {
					int numchecked = 0;
					for (int j=0; j < numchars; j++) {
						JCheckBox cb = (JCheckBox)checkPnls[i].getComponent(j);
						if (cb.isSelected())
							numchecked++;
					}
					checked = new String[numchecked];
					for (int j=0,n=0; j < numchars && n < numchecked; j++) {
						JCheckBox cb = (JCheckBox)checkPnls[i].getComponent(j);
						if (cb.isSelected()) {
							checked[n]=cb.getText();
							n++;
						}
					}

					// The event's text and setting come from the selected combo box items, so each
					// slot records what the user chose, not its position in the plot list.
					sp.addEvent((String)evts[i].getSelectedItem(),(String)stngs[i].getSelectedItem(),checked,i);

				}
				sp.printPlan();
				imodel.setPlan(sp);
				// Enables the Writing step button and sets orgUpdated so the writing panel's tree
				// is rebuilt from this plan on its next visit.
				pb.bar[3].setEnabled(true);
				orgUpdated = true;
			}
		};
		btn.addActionListener(bal);
		JButton update = new JButton("Refresh");
		ActionListener ubal = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// replace original panel with the updated information
				orgPane = buildOrgPanel();
				mainPane.setVisible(false);
        		mainPane.remove(mainPane.getComponent(0));
        		mainPane.add(orgPane);
        		mainPane.setVisible(true);
			}
		};
		update.addActionListener(ubal);
		// Only the Set Plan button goes into the button row under the grid.
		JPanel btnpnl = new JPanel(new FlowLayout());
		btnpnl.add(btn);
		// The grid panel becomes child 0 of this container, which the index-based lookups
		// elsewhere depend on.
		JPanel containerPnl = new JPanel(new BorderLayout());
		containerPnl.add(pnl, BorderLayout.CENTER);
		containerPnl.add(btnpnl,BorderLayout.SOUTH);

		return containerPnl;
	}
	
	/**
	 * Builds the step 1 panel: five buttons that open the Focus, Audience, Setting, Characters and
	 * Plot frames, each with a progress bar beside it. It creates all five frames anew, bound to
	 * the current model, and registers this object as each frame's listener, so their Done events
	 * update the bars through actionPerformed.
	 */
	protected JPanel buildPlanningPanel() {

        String[] buttonLbls = {"Focus", "Audience", "Setting","Characters","Plot"};

        JButton[] buttons = new JButton[buttonLbls.length];
        ActionListener[] listeners = new ActionListener[buttonLbls.length];
        this.progBars = new JProgressBar[buttonLbls.length];

        int row = 0;
        int col = 0;

	    GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();

	    JPanel panel = new JPanel();
	    panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    
	    panel.setLayout(gridbag);

	    JButton plot = new JButton("Plot");
	    JButton chr  = new JButton("Characters");
	    JButton focus = new JButton("Focus");
	    JButton audience = new JButton("Audience");
	    JButton setting = new JButton("Setting");

		// Initialize the frames
	    this.plotWindow = new PlotFrame(imodel);
		this.plotWindow.addActionListener(this);

		this.charWindow = new CharacterFrame(imodel);
		this.charWindow.addActionListener(this);

		this.focusWindow = new FocusFrame(imodel);
		this.focusWindow.addActionListener(this);

		this.audWindow = new AudienceFrame(imodel);
		this.audWindow.addActionListener(this);

		this.setngWindow = new SettingFrame(imodel);
		this.setngWindow.addActionListener(this);

	    // Each bar is horizontal, runs from 0 to 100 and draws its text, which starts as "0 of N
	    // Questions Completed" using the frame's prompt count.
	    this.progBars[0] = focusProg = new JProgressBar(0,0,100);
	    this.progBars[1] = audProg = new JProgressBar(0,0,100);
	    this.progBars[2] = settingProg = new JProgressBar(0,0,100);
	    this.progBars[3] = charProg = new JProgressBar(0,0,100);
	    this.progBars[4] = plotProg = new JProgressBar(0,0,100);
	    this.progBars[0].setString("0 of "+this.focusWindow.numPrompts+" Questions Completed");
	    this.progBars[1].setString("0 of "+this.audWindow.numPrompts+" Questions Completed");
	    this.progBars[2].setString("0 of "+this.setngWindow.numPrompts+" Questions Completed");
	    this.progBars[3].setString("0 of "+this.charWindow.numPrompts+" Questions Completed");
	    this.progBars[4].setString("0 of "+this.plotWindow.numPrompts+" Questions Completed");
	    for (int i=0; i<this.progBars.length; i++) {
	    	this.progBars[i].setStringPainted(true);
	    }
        // add in some event listeners to the buttons

        ActionListener pal = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		System.out.println("Plot Button Clicked");
        		// Open nulls the frames after createGUI has built them, so a frame that was not
        		// restored is created here on its first click, bound to the loaded model.
        		if (plotWindow == null) {
        			plotWindow = new PlotFrame(imodel);
    				plotWindow.addActionListener(iTell.this);
        		}

        	    prompt(e, plotWindow);

        	}
        };
        plot.addActionListener(pal);

        ActionListener cal = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		System.out.println("Character Button Clicked");
        		if (charWindow == null) {
        			charWindow = new CharacterFrame(imodel);
        			charWindow.addActionListener(iTell.this);
        		}
        	    prompt(e, charWindow);
        	}
        };
        chr.addActionListener(cal);

        ActionListener fal = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		System.out.println("Focus clicked");
        		if (focusWindow == null) {
        			focusWindow = new FocusFrame(imodel);
        			focusWindow.addActionListener(iTell.this);
        		}

        	    prompt(e, focusWindow);
        	}
        };
        focus.addActionListener(fal);

        ActionListener aal = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		System.out.println("Audience clicked");

        		if (audWindow == null) {
        			audWindow = new AudienceFrame(imodel);
        			audWindow.addActionListener(iTell.this);
        		}

        	    prompt(e, audWindow);
        	}
        };
        audience.addActionListener(aal);

        ActionListener sal = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		System.out.println("Setting clicked");
        		if (setngWindow == null) {
        			setngWindow = new SettingFrame(imodel);
        			setngWindow.addActionListener(iTell.this);
        		}
        	    prompt(e, setngWindow);
        	}
        };
        setting.addActionListener(sal);

        // The order must match buttonLbls, because button i gets listener i.
        listeners[0] = fal;
        listeners[1] = aal;
        listeners[2] = sal;
        listeners[3] = cal;
        listeners[4] = pal;
        
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        // The heading row gets weights of 3, so it takes a larger share of extra space than the
        // button rows, which have weight 1.
        c.weightx = 3.0;
	    c.weighty = 3.0;
	    JLabel stepLbl = new JLabel("<html><h1>Step 1: Brainstorm</h1></html>");
		
	    gridbag.setConstraints(stepLbl,c);
		panel.add(stepLbl);

		 row++;
	    JLabel goalLbl = new JLabel("<html><h3>Goal: To define the basic elements important to telling your story (e.g. the message, characters and settings.)</h3></html> ");
	    c.gridy = row++;
	    c.gridwidth = 2;
	    gridbag.setConstraints(goalLbl, c);
	    panel.add(goalLbl);

	    JLabel directionsLbl = new JLabel("<html><h3>&nbsp;&nbsp;Directions: <br>&nbsp;&nbsp;&nbsp;&nbsp;1. Click each button and answer the series of questions presented for each topic." +
	    		"<br> &nbsp;&nbsp;&nbsp;&nbsp;2. Use these questions to help you think about and begin outlining your story idea. " +
	    		"<br>&nbsp;&nbsp;&nbsp;&nbsp;3. After answering all the questions, click the \"Step 2: Organize\" button at the top of this window" +
	    		"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;to use your answers to begin organizing your story.</h3></html>");
	    c.gridy = row++;
	    gridbag.setConstraints(directionsLbl, c);
	    panel.add(directionsLbl);
	    
	    // The progress bars get a wider right inset (100) than the buttons (50).
	    Insets buttonsInset = new Insets(25,50,25,50);
	    Insets progBarsInset = new Insets(25,50,25,100);

        // Each pass puts a button and its bar on the same row. col++ puts the button in column 0
        // and makes col 1, then col-- puts the bar in column 1 and sets col back to 0. Rows start
        // at 3 after the heading, goal and directions.
        for (int i = 0; i < buttonLbls.length; i++){
            buttons[i] = new JButton(buttonLbls[i]);
            buttons[i].addActionListener(listeners[i]);

            c.fill = GridBagConstraints.BOTH;
            c.gridx = col++;
            c.gridy = row;
            c.weightx = 1.0;
    	    c.weighty = 1.0;
    	    c.gridwidth = 1;
    	    c.gridheight = 1;
    	    c.insets = buttonsInset;
            gridbag.setConstraints(buttons[i],c);
            panel.add(buttons[i]);

            c.gridx = col--;
            c.weightx = 1.0;
    	    c.weighty = 1.0;
    	    c.insets = progBarsInset;
            gridbag.setConstraints(this.progBars[i], c);
            panel.add(this.progBars[i]);
            row++;
        }
        return panel;
	}
	
	/**
	 * True when every brainstorm bar reads 100. It is also true when progBars is still null,
	 * before the brainstorm panel exists.
	 */
	public boolean isBStrmComplete() {
		boolean complete = true;
		if (this.progBars != null) {
			for (int i=0; i < this.progBars.length; i++) {
				if (this.progBars[i].getValue() < 100) {
					complete = false;
				}
			}
			return complete;
		}
		return complete;
	}
	
	/**
	 * getMenuShortcutKeyMask gives the platform's menu modifier, so the accelerators are Ctrl-key
	 * on most systems and Command-key on macOS.
	 */
	public void createActions() {
		  // Create the menu item actions.
		  int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		  newAction = new newActionClass(this,"New Story", KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcutKeyMask));
		  openAction = new openActionClass(this,"Open", KeyStroke.getKeyStroke(KeyEvent.VK_O, shortcutKeyMask));
		  closeAction = new closeActionClass(this,"Exit",KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcutKeyMask));
		  saveAction = new saveActionClass(this,"Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, shortcutKeyMask));
		  saveAsAction = new saveAsActionClass(this,"Save As...");
		  undoAction = new undoActionClass(this,"Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKeyMask));
		  cutAction = new cutActionClass(this,"Cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutKeyMask));
		  copyAction = new copyActionClass(this,"Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutKeyMask));
		  pasteAction = new pasteActionClass(this,"Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutKeyMask));
		  clearAction = new clearActionClass(this,"Clear");
		  selectAllAction = new selectAllActionClass(this,"Select All", KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutKeyMask));
	}
	
	/**
	 * Fills the shared static menu bar with File (New, Open, Save, Save As, Exit) and Edit (Cut,
	 * Copy, Paste) and returns it; each call appends another pair of menus, and createAndShowGUI
	 * calls it once.
	 */
	public JMenuBar addMenus() {
		  // create a menu bar
		  fileMenu = new JMenu("File");
		  fileMenu.add(new JMenuItem(newAction));
		  fileMenu.add(new JMenuItem(openAction));
		  fileMenu.add(new JMenuItem(saveAction));
		  fileMenu.add(new JMenuItem(saveAsAction));
		  fileMenu.add(new JMenuItem(closeAction));

		  mainMenuBar.add(fileMenu);

		  // create a menu

		  editMenu = new JMenu("Edit");
		  editMenu.add(new JMenuItem(cutAction));
		  editMenu.add(new JMenuItem(copyAction));
		  editMenu.add(new JMenuItem(pasteAction));

		  mainMenuBar.add(editMenu);
		  return mainMenuBar;

	}
	
	/**
	 * Rewrites each association's image and audio paths to the same file name inside the model's
	 * work directory. With work directory /w, "a/x.jpg,b/y.jpg" becomes "/w/x.jpg,/w/y.jpg," with
	 * a trailing comma, which String.split drops when the list is read back. A single image gets
	 * no comma.
	 */
	private void convertFilePaths(iTellModel model) {
		String fileName = null;
		// rewrite each association's paths to point into the work directory
		Vector aList = model.getAssociations();
		Iterator vecVals = aList.iterator();

		while (vecVals.hasNext()) {

			String newAssocVizStr="";
			int start = 0;
			Association assoc = (Association)vecVals.next();
			// A null visual string becomes an empty array, so that row's images are left alone.
			String[] vizVals = assoc.getVisual() == null ? new String[0] : assoc.getVisual().split(",");
			if (vizVals.length == 0) {
				// no photo in this row
			}
			else if (vizVals.length!= 1) {
				for (int i=0; i < vizVals.length; i++) {
					start = vizVals[i].lastIndexOf(File.separator);
					fileName = vizVals[i].substring(start+1);
					newAssocVizStr += model.getWorkDir() + File.separator + fileName + ",";
				}
				assoc.setVisual(newAssocVizStr);
			}
			else {
				start = vizVals[0].lastIndexOf(File.separator);
				fileName = vizVals[0].substring(start+1);
				newAssocVizStr += model.getWorkDir() + File.separator + fileName;
				assoc.setVisual(newAssocVizStr);
			}
			

			if (assoc.getAudio() != null) {

				// convert the locations into local paths from file location
				start = assoc.getAudio().lastIndexOf(File.separator);
				fileName = assoc.getAudio().substring(start+1);
				assoc.setAudio(model.getWorkDir() + File.separator+  fileName);

			}
		}
	}

	/**
	 * Starts an empty story: clears the file, replaces the model, drops the old step panels and
	 * frames, then lets createGUI build a new brainstorm panel and frames bound to the new model.
	 */
	public static class newActionClass extends AbstractAction {
	    final iTell owner;

	    public newActionClass(iTell tell, String text, KeyStroke shortcut) {
	      super(text);
	      owner = tell;
	      putValue(ACCELERATOR_KEY,shortcut);
	    }

	    public void actionPerformed(ActionEvent e) {
	      System.out.println("New...");
	      // With no current file, the next Save hands off to Save As.
	      currFile = null;
	      owner.imodel = new iTellModel();
	      owner.forgetSteps();
	      owner.focusWindow = null;
	      owner.audWindow = null;
	      owner.setngWindow = null;
	      owner.charWindow = null;
	      owner.plotWindow = null;
	      JPanel contentPane=owner.createGUI();
		  // The old content pane is hidden before the swap and the new one is shown after it, so
		  // the new GUI is displayed in place of the old.
		  mainFrame.getContentPane().setVisible(false);
		  mainFrame.setContentPane(contentPane);
		  mainFrame.getContentPane().setVisible(true);
	    }
	}
	
	/**
	 * Opens a saved story in stages. After a file is chosen, it rebuilds the GUI and decodes the
	 * model, then restores each step up to the saved one. Restoring a step means rebuilding its
	 * panel from the model, filling it, and clicking that step's process bar button so
	 * actionPerformed shows it. Each later stage assumes the earlier one ran.
	 */
	public static class openActionClass extends AbstractAction {
	    final iTell owner;

	    public openActionClass(iTell tell, String text, KeyStroke shortcut) {
	      super(text);
	      owner = tell;
	      putValue(ACCELERATOR_KEY,shortcut);
	    }

	    public void actionPerformed(ActionEvent e) {
		      System.out.println("Open...");
				  JFileChooser chooser = new JFileChooser();
				  int returnVal = chooser.showOpenDialog(mainFrame);
				  if(returnVal == JFileChooser.APPROVE_OPTION) {
				       currFile = chooser.getSelectedFile();
				       // Old panels are forgotten before createGUI so that the step clicks below
				       // build or use panels for the loaded story.
				       owner.forgetSteps();
						JPanel contentPane=owner.createGUI();
					    mainFrame.getContentPane().setVisible(false);
					    mainFrame.setContentPane(contentPane);
					    mainFrame.getContentPane().setVisible(true);
					    // Frames are nulled after createGUI built them; the populate methods
					    // below, or the lazy checks in the brainstorm buttons, recreate them from
					    // the loaded model.
					    owner.focusWindow = null;
					    owner.audWindow = null;
					    owner.setngWindow = null;
					    owner.charWindow = null;
					    owner.plotWindow = null;

				  }
				  else {
					  // Cancelling the dialog leaves the current story untouched.
					  return;
				  }

				  //get the current step
				      try {
							// openStory checks the file before the decoder sees it. A file it
							// refuses raises FileNotFoundException, which the catch at the end
							// only logs, so nothing further is restored.
							XMLDecoder dec = new XMLDecoder(openStory(currFile));
						  	owner.imodel = (iTellModel) dec.readObject();
						  	System.out.println("OpenActionClass:Current Step: "+owner.imodel.getCurrentStep()+"Story: "+owner.imodel.getStory());
						  	int step = owner.imodel.getCurrentStep();
							// The process bar state is set only for steps 1 to 4; other values
							// leave it as createGUI made it.
							if (step > 0 &&  step < 5)  {
								owner.pb.setCurrState(step);
							}

							// restore the brainstorm responses
							if (step > 0) {
								if (owner.imodel.getFocusResponses() != null) {
									owner.populateFocus();
								}

								if (owner.imodel.getAudResponses() != null) {
									owner.populateAudience();
								}

								if (owner.imodel.getSettingResponses() != null) {
									owner.populateSetting();
								}

								if (owner.imodel.getCharResponses() != null) {
									owner.populateCharacters();
								}

								if (owner.imodel.getPlotResponses() != null) {
									owner.populatePlot();
								}
							}

							if (step > 1) {
								StoryPlan pln = owner.imodel.getPlan();
								// getPlotResponses is read without a null check here, so a story
								// saved past step 1 must include plot responses.
								System.out.println("openActionClass: presp "+owner.imodel.getPlotResponses().length);
								if (pln != null) {
									// The organize panel is rebuilt from the loaded responses,
									// then its widgets are set to the saved plan by walking the
									// grid panel's children by name.
									owner.orgPane = owner.buildOrgPanel();
									Event[] evts = pln.getEvents();
									int evtcnt = 0;
									int settingcnt = 0;
									int paneNum = 0;
									// Only a child named eventpanel followed by the current count
									// advances evtcnt, so saved events are matched to event panels
									// in the order the panels were added.
									int n = ((JPanel)owner.orgPane.getComponent(0)).getComponentCount();
									Component[] comp = ((JPanel)owner.orgPane.getComponent(0)).getComponents();
									for (int i =0; i < n; i++) {
										System.out.println("open: orgPane Component: "+comp[i].getName());
										if (comp[i] != null && comp[i].getName() != null
												&& comp[i].getName().equals("eventpanel"+evtcnt)) {

											JPanel panel = (JPanel)comp[i];
											int m = panel.getComponentCount();
											Component[] evtcomp = panel.getComponents();
											for (int j =0; (j < m) ; j++) {
												System.out.println("open: orgPane Component: "+evtcomp[j].getName());
												if (evtcomp[j] != null && evtcomp[j].getName() != null) {

													if (evtcomp[j].getName().equals("eventboxpnl"+evtcnt)) {
														// comps[1] is the combo box because the label was
														// added to this row first.
														Component[] comps = ((JPanel)evtcomp[j]).getComponents();
														((JComboBox)comps[1]).setSelectedItem(evts[evtcnt].getEvent());
													}
													else if (evtcomp[j].getName().equals("settingboxpnl"+evtcnt)) {
														Component[] comps = ((JPanel)evtcomp[j]).getComponents();
														((JComboBox)comps[1]).setSelectedItem(evts[evtcnt].getSetting());
													}
													else if (evtcomp[j].getName().equals("checkpnl"+evtcnt)) {
														// The check boxes in a freshly built panel start
														// unchecked, so doClick on each box whose label
														// matches a saved character checks it.
														Component[] comps = ((JPanel)evtcomp[j]).getComponents();
														System.out.println("comps length:"+comps.length);
														String[] chars = evts[evtcnt].getCharacters();
														for (int k =0; k < chars.length; k++) {
															System.out.println("character: "+chars[k]);
															for (int l =0; l < comps.length; l++) {
																System.out.println("Comparing "+((JCheckBox)comps[l]).getText()+"to "+chars[k]);
																if (((JCheckBox)comps[l]).getText().equals(chars[k])) {
																	System.out.println("Clicking Checkbox");
																	((JCheckBox)comps[l]).doClick();
																}
															}
														}
													}
												}
											}

											evtcnt++;
										}
									}
								}
								// Enabling and clicking the Organize button runs the Organize
								// branch of actionPerformed, which shows the orgPane restored
								// above.
								owner.pb.bar[2].setEnabled(true);
								owner.pb.bar[2].doClick();
							}

							if (step > 2) {
								String story = owner.imodel.getStory();
								StoryPlan pln = owner.imodel.getPlan();
								System.out.println("adding text from model: "+story);
								if (story != null) {
									// findTextField fills the writing panel's text area with the
									// saved story while it searches for it.
									owner.wrtPane = owner.buildWrtPanel();
									JTextArea area  = (JTextArea)owner.findTextField(owner.wrtPane);
				            	}
								// isOpening stays true through the Writing click and the Media
								// step below, and is cleared after the Media click.
								owner.isOpening = true;
								owner.pb.bar[3].setEnabled(true);
								owner.pb.bar[3].doClick();
							}

							if (step > 3) {

								Vector aList = owner.imodel.getAssociations();

								// Each association becomes a table row of text, image list and
								// audio path, in the saved order.
								Object[][] tableData = new Object[aList.size()][3];

			            		int n = 0;
								Iterator i = aList.iterator();
								while (i.hasNext()) {
								  Association a = (Association)i.next();
								  System.out.println("Item: "+n+" text: "+a.getText()+" viz: "+a.getVisual()+" aud: "+a.getAudio());
								  tableData[n][0] = a.getText();
								  tableData[n][1] = a.getVisual();
								  tableData[n][2] = a.getAudio();
								  n++;
								}
								// The media panel is built empty; its rows are added while the
								// AssociationPanel's isOpening flag is set, and the flag is
								// cleared after the Media click below.
								owner.assocPane = owner.buildAssocPanel(null);
								owner.assocPnl.isOpening = true;
								for (int j=0; j < tableData.length; j++) {
									owner.assocPnl.tableModel.addRow(tableData[j]);
								}

								owner.pb.bar[4].setEnabled(true);
								owner.pb.bar[4].doClick();
								owner.isOpening = false;
								owner.assocPnl.isOpening = false;
							}
					  }
					  catch (FileNotFoundException e1) {
						e1.printStackTrace();
					  }
	    }

	 }
	
	 /**
	  * Opens a saved story for XMLDecoder once it is seen to hold only what Save writes: the story
	  * classes, Vectors, strings, numbers and arrays of them, their properties and Vector.add. The
	  * decoder would make any other class and call any other method a file names, so such a file
	  * is refused.
	  */
	 static java.io.InputStream openStory(File f) throws FileNotFoundException {
		 // Only these class names may appear in a class attribute: the decoder root, Vector,
		 // String, String arrays, int and the four story classes.
		 java.util.Set<String> classes = new java.util.HashSet<String>(java.util.Arrays.asList("java.beans.XMLDecoder",
				 "java.util.Vector", "java.lang.String", "[Ljava.lang.String;", "int", iTellModel.class.getName(),
				 Association.class.getName(), StoryPlan.class.getName(), Event.class.getName()));
		 java.util.Set<String> tags = new java.util.HashSet<String>(java.util.Arrays.asList("java", "object", "void",
				 "array", "string", "int", "boolean", "null"));
		 java.util.Set<String> properties = new java.util.HashSet<String>();
		 try {
			 // Allowed property names are every bean property of the four story classes; stopping
			 // introspection at Object leaves out the class property that getClass would add.
			 for (Class c : new Class[] { iTellModel.class, Association.class, StoryPlan.class, Event.class })
				 for (java.beans.PropertyDescriptor p : java.beans.Introspector.getBeanInfo(c, Object.class).getPropertyDescriptors())
					 properties.add(p.getName());
			 javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			 // DOCTYPE declarations are rejected, so entity definitions cannot enter the parsed
			 // document.
			 factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			 org.w3c.dom.NodeList all = factory.newDocumentBuilder().parse(f).getElementsByTagName("*");
			 // Every element must have an allowed tag, and every attribute is checked by its name.
			 // A class attribute must be listed, a property attribute must be a known property, a
			 // method attribute may only be add, and any other attribute must be index, length,
			 // id, idref or version. For example, <void property="story"> passes, but <object
			 // class="java.io.File"> is refused.
			 for (int i = 0; i < all.getLength(); i++) {
				 org.w3c.dom.Element el = (org.w3c.dom.Element) all.item(i);
				 org.w3c.dom.NamedNodeMap attrs = el.getAttributes();
				 boolean ok = tags.contains(el.getTagName());
				 for (int j = 0; ok && j < attrs.getLength(); j++) {
					 String name = attrs.item(j).getNodeName(), value = attrs.item(j).getNodeValue();
					 ok = name.equals("class") ? classes.contains(value)
							 : name.equals("property") ? properties.contains(value)
							 : name.equals("method") ? value.equals("add")
							 : java.util.Arrays.asList("index", "length", "id", "idref", "version").contains(name);
				 }
				 if (!ok)
					 throw new FileNotFoundException(f + " is not a story file");
			 }
		 } catch (FileNotFoundException e) {
			 throw e;
		 } catch (Exception e) {
			 // Parse and introspection errors are turned into FileNotFoundException so the
			 // caller's single catch handles every refusal the same way.
			 throw new FileNotFoundException(f + " is not a story file: " + e);
		 }
		 // The file is opened again for the decoder because the checking parse above has already
		 // consumed its own read.
		 return new BufferedInputStream(new FileInputStream(f));
	 }

	 /** Drops the panels and flags of the story shown before, for New and Open. */
	 private void forgetSteps() {
		 // With these null, the next visit to each step rebuilds its panel, and no update flag can
		 // trigger patching of a panel that no longer exists.
		 orgPane = null;
		 wrtPane = null;
		 assocPane = null;
		 bstrmUpdated = orgUpdated = wrtUpdated = false;
		 settingUpdated = charUpdated = plotUpdated = false;
	 }

	 /**
	  * Clicks the new frame's Done button as if the user had, then sets the bar from the frame's
	  * completion fraction; for example, 0.6 gives 60. The Organize button is enabled once all
	  * five bars read 100.
	  */
	 private void populateFocus() {
		 this.focusWindow = new FocusFrame(imodel);
		 this.focusWindow.addActionListener(iTell.this);
		 this.focusWindow.done.doClick();
		 this.focusProg.setValue((int)(this.focusWindow.getPercentComplete()*100.0));
		 this.focusProg.setString(""+this.focusWindow.getPromptsComplete()+" Questions Completed");

		 if (this.isBStrmComplete()) {
				this.pb.bar[2].setEnabled(true);
		 }

	 }

	 /**
	  * Does the same for the audience frame and its bar as populateFocus does for the focus frame.
	  */
	 private void populateAudience() {
		 this.audWindow = new AudienceFrame(imodel);
		 this.audWindow.addActionListener(iTell.this);
		 this.audWindow.done.doClick();
		 this.audProg.setValue((int)(this.audWindow.getPercentComplete()*100.0));
		 this.audProg.setString(""+this.audWindow.getPromptsComplete()+" Questions Completed");

		 if (this.isBStrmComplete()) {
				this.pb.bar[2].setEnabled(true);
		 }
	 }

	 /**
	  * Does the same for the setting frame and its bar as populateFocus does for the focus frame.
	  */
	 private void populateSetting() {
		 this.setngWindow = new SettingFrame(imodel);
		 this.setngWindow.addActionListener(iTell.this);
		 this.setngWindow.done.doClick();
		 this.settingProg.setValue((int)(this.setngWindow.getPercentComplete()*100.0));
		 this.settingProg.setString(""+this.setngWindow.getPromptsComplete()+" Questions Completed");

		 if (this.isBStrmComplete()) {
				this.pb.bar[2].setEnabled(true);
		 }
	 }

	 /**
	  * Does the same for the character frame and its bar as populateFocus does for the focus
	  * frame.
	  */
	 private void populateCharacters() {
		 this.charWindow = new CharacterFrame(imodel);
		 this.charWindow.addActionListener(iTell.this);
		 this.charWindow.done.doClick();
		 this.charProg.setValue((int)(this.charWindow.getPercentComplete()*100.0));
		 this.charProg.setString(""+this.charWindow.getPromptsComplete()+" Questions Completed");

		 if (this.isBStrmComplete()) {
				this.pb.bar[2].setEnabled(true);
		 }
	 }

	 /**
	  * Does the same for the plot frame and its bar as populateFocus does for the focus frame.
	  */
	 private void populatePlot() {
		 this.plotWindow = new PlotFrame(imodel);
		 this.plotWindow.addActionListener(iTell.this);
		 this.plotWindow.done.doClick();
		 this.plotProg.setValue((int)(this.plotWindow.getPercentComplete()*100.0));
		 this.plotProg.setString(""+this.plotWindow.getPromptsComplete()+" Questions Completed");
		
		 if (this.isBStrmComplete()) {
				this.pb.bar[2].setEnabled(true);
		 }
	 }
		
		/**
		 * Searches the component tree for the story text area, fills it with the
		 * model's story and returns it; a JTree found first is returned as is.
		 */
		private Container findTextField(Container c) {
			// Searches depth first. A component with no children is returned as itself, so a text
			// area or tree is recognised when it comes back from the recursive call on its parent.
			// Leaves of any other type are passed over, and null is returned when a branch holds
			// neither.
			int n = c.getComponentCount();
			if (n <=0) {
				System.out.println("Hit bottom of tree, returning the component: "+c.getClass());
				return c;
			}
			System.out.println("Container has components, recursing");
			Container cont = null;
			Component[] comps = c.getComponents();
			
			for (int i=0; i < n; i++) {
				System.out.println("i: "+i);
				// Every Swing component is a Container, so this cast holds for the writing panel's
				// children.
				cont = findTextField((Container)comps[i]);
				if (cont instanceof JTextArea) {
					System.out.println("JTextArea found: "+ cont.toString());
					((JTextArea)cont).setText(imodel.getStory());
					return cont;
				}
				else if (cont instanceof JTree) {
					return cont;
				}
			}
			return null;
		}
	 
	 public static class closeActionClass extends AbstractAction {
		    final iTell owner;

		    public closeActionClass(iTell tell, String text, KeyStroke shortcut) {
		      super(text);
		      owner = tell;
		      putValue(ACCELERATOR_KEY,shortcut);
		    }

		    /**
		     * Exits with status 1 at once; the model is not saved first.
		     */
		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Close...");
			      System.exit(1);
		    }

    	}

		 public static class saveActionClass extends AbstractAction {
		    final iTell owner;

		    public saveActionClass(iTell tell, String text, KeyStroke shortcut) {
		      super(text);
		      owner = tell;
		      putValue(ACCELERATOR_KEY,shortcut);
		    }

		    /**
		     * Stores the absolute path and current step in the model, creates the work directory
		     * when the model has none, then writes the whole model to currFile with XMLEncoder.
		     */
		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Save...");
			      if (currFile == null) {
			    	  owner.saveAsAction.actionPerformed(e);
			    	  return;
			      }
			      try {
					if (currFile != null) {
						owner.imodel.setFileName(currFile.getAbsolutePath());
						owner.imodel.setCurrentStep(owner.pb.currState);

						owner.imodel.setFileName(currFile.getAbsolutePath());

						System.out.println("currFile.getName:"+currFile.getName()+"\t"+currFile.getParent());
						if (owner.imodel.getWorkDir() == null) {
							boolean success = (new File(currFile.getParent()+File.separator+currFile.getName().replace(".xml","")+"-files")).mkdir();
							if (success)
								owner.imodel.setWorkDir(currFile.getParent()+File.separator+currFile.getName().replace(".xml","")+"-files");
						}

						XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(currFile)));
						enc.writeObject(owner.imodel);
						// Closing the encoder writes out the document, so the file is complete
						// only after this call.
						enc.close();
					}
			      } catch (IOException e1) {
					e1.printStackTrace();
			      }
		    }
		 }
		 
		 
		 public static class saveAsActionClass extends AbstractAction {
		    final iTell owner;

		    public saveAsActionClass(iTell tell, String text) {
		      super(text);
		      owner = tell;
		    }

		    /**
		     * Saves under a new name. It appends .xml unless the name already contains it, points
		     * the model at a <name>-files work directory, copies the old work directory's files
		     * there if it is a different directory, and rewrites every association path to the new
		     * directory before writing the model.
		     */
		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Save As...");
			      owner.imodel.setCurrentStep(owner.pb.currState);
				  JFileChooser chooser = new JFileChooser();
				  int returnVal = chooser.showSaveDialog(mainFrame);
				  if(returnVal == JFileChooser.APPROVE_OPTION) {
					  String oldFileName = owner.imodel.getFileName();
					  String selectedFilename = chooser.getSelectedFile().getName();
					  System.out.println("Saving to: "+ selectedFilename);
					  // "pigs" becomes pigs.xml in the chosen folder, and "pigs.xml" is kept as
					  // is.
					  if (selectedFilename.contains(".xml"))
					  	currFile = new File(chooser.getCurrentDirectory()+"/"+chooser.getSelectedFile().getName());
					  else
						  currFile = new File(chooser.getCurrentDirectory()+"/"+chooser.getSelectedFile().getName()+".xml");
					  try {	
						File oldDirectory = null;
						if (owner.imodel.getWorkDir() != null)
							oldDirectory = new File(owner.imodel.getWorkDir()); 
						
						owner.imodel.setFileName(currFile.getAbsolutePath());
						  
						System.out.println("currFile.getName:"+currFile.getName()+"\t"+currFile.getParent());
						// The work directory name is taken from the name typed: "pigs" and
						// "pigs.xml" both give pigs-files. It is used whether it was just made or
						// already existed.
						File workDir = new File(currFile.getParent()+File.separator+selectedFilename.replace(".xml","")+"-files");
						if (workDir.mkdir() || workDir.isDirectory())
							owner.imodel.setWorkDir(workDir.getPath());

						// copy all the files from the old directory to the new one, unless they are the same
						if (oldDirectory != null && oldDirectory.exists()
								&& !oldDirectory.getCanonicalFile().equals(new File(owner.imodel.getWorkDir()).getCanonicalFile())) {

							System.out.println("there was a directory associated with the orig file");
							String[] oldDirectoryList = oldDirectory.list();

							if (oldDirectoryList != null && oldDirectoryList.length > 0) {
								for (int i =0; i< oldDirectoryList.length; i++) {
									File newFile = new File(owner.imodel.getWorkDir() + File.separator + oldDirectoryList[i]);
									FileInputStream fr = new 
					    				FileInputStream(new File(oldDirectory+File.separator+oldDirectoryList[i]));
					    			FileOutputStream fw = new 
					    				FileOutputStream(newFile);
					    			int c;
					    			// copy the file over to the new
					    			// directory
					    			System.out.println("Encoding: "+System.getProperty("file.encoding"));
					    		    // Copies one byte at a time until read returns -1.
					    		    while ((c=fr.read()) != -1){
					                   fw.write(c);
					    		    }
					    		    fr.close(); fw.close();
								 }
							
							// go through the assocations and change the file names to use the ones
							// in the local dir
							Vector newAList = null;
							Vector aList = owner.imodel.getAssociations();
							if (aList != null) {
								System.out.println("SaveAs: There are associations to update");
						    	newAList = new Vector(aList.size());
						    	int n = 0;
						    	int start = -1;
						    	String newPath = null;
					        	Iterator it = aList.iterator();
					        	while (it.hasNext()) {
					        		Association a = (Association)it.next();
					        		// Each audio path keeps only its file name and is moved under
					        		// the new work directory, to match the copies made above.
					        		if (a.getAudio() != null) {
					        			start = a.getAudio().lastIndexOf(File.separator)+1;
					        			newPath = owner.imodel.getWorkDir()+File.separator+a.getAudio().substring(start);
					        			a.setAudio(newPath);
					        		}
					        		if (a.getVisual() != null) {
					        			String[] images = a.getVisual().split(",");
					        			for (int j = 0; j < images.length; j++) {
					        				start = images[j].lastIndexOf(File.separator)+1;
					        				images[j] = owner.imodel.getWorkDir()+File.separator+images[j].substring(start);
					        			}
					        			// Images are rejoined with commas only between entries.
					        			a.setVisual(String.join(",", images));
					        		}
					        		
					        		// The new vector keeps the same order as the old one, so table
					        		// rows keep their positions.
					        		newAList.insertElementAt(a,n);
					        		n++;
					        	}
					    	    owner.imodel.setAssociations(newAList);
							}
							else
								System.out.println("SaveAs: There are NO associations to update");
						}	
						}
						else {
							System.out.println("No directory for orig file");
						}
						// The model is written after the paths are rewritten, so the saved file
						// refers to the new work directory.
						XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(currFile)));
					    enc.writeObject(owner.imodel);
					    enc.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				  }
		    }
		 }
		 
		 public static class undoActionClass extends AbstractAction {
		    final iTell owner;

		    public undoActionClass(iTell tell, String text, KeyStroke shortcut) {
		      super(text);
		      owner = tell;
		      putValue(ACCELERATOR_KEY,shortcut);
		    }

		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Undo...");
		    }
		 }
		 
		 /**
		  * Works on the text component that TextAction reports as focused: it removes the selected
		  * text and puts it on the system clipboard.
		  */
		 public static class cutActionClass extends TextAction {
		    final iTell owner;

		    public cutActionClass(iTell tell, String text, KeyStroke shortcut) {
		      super(text);
		      owner = tell;
		      putValue(ACCELERATOR_KEY,shortcut);
		    }

		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Cut...");
			      JTextComponent txtComp = this.getFocusedComponent();
			      String selection = txtComp.getSelectedText();
			      txtComp.replaceSelection("");
			      System.out.println(selection);
			      StringSelection data = new StringSelection(selection);
			      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			      clipboard.setContents(data, data);
		    }
    	 }
		 
		 /**
		  * Puts the focused text component's selected text on the system clipboard and leaves the
		  * text as it is.
		  */
		 public static class copyActionClass extends TextAction {
		    final iTell owner;

		    public copyActionClass(iTell tell, String text, KeyStroke shortcut) {
		      super(text);
		      owner = tell;
		      putValue(ACCELERATOR_KEY,shortcut);
		    }

		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Copy...");
			      System.out.println(e.getSource().toString());
			      JTextComponent txtComp = this.getFocusedComponent();
			      String selection = txtComp.getSelectedText();

			      System.out.println(selection);
			      StringSelection data = new StringSelection(selection);
			      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			      clipboard.setContents(data, data);
		    }
		 }
		 
		 /**
		  * Inserts clipboard text into the focused text component; replaceSelection replaces the
		  * selection, or inserts at the caret when nothing is selected. Clipboard contents without
		  * a string flavour are ignored.
		  */
		 public static class pasteActionClass extends TextAction {
		    final iTell owner;

		    public pasteActionClass(iTell tell, String text, KeyStroke shortcut) {
		      super(text);
		      owner = tell;
		      putValue(ACCELERATOR_KEY,shortcut);
		    }

		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Paste...");
			      JTextComponent txtComp = this.getFocusedComponent();
			      String selection = txtComp.getSelectedText();
			      
			      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			      Transferable clipData = clipboard.getContents(clipboard);

			      if (clipData != null) {
			            if (clipData.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			               String s = null;
			               try {
			                  s =(String)(clipData.
			                     getTransferData(DataFlavor.stringFlavor));
			               } catch (UnsupportedFlavorException e1) {
							e1.printStackTrace();
			               } catch (IOException e1) {
								e1.printStackTrace();
			               }
			               System.out.println("Pasted text: "+s);
			               txtComp.replaceSelection(s);
			            }
			         }
		    }
		 }
		 
		 public static class clearActionClass extends AbstractAction {
		    final iTell owner;

		    public clearActionClass(iTell tell, String text) {
		      super(text);
		      owner = tell;
		    }

		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Clear...");
		    }
		 }
		 
		 public static class selectAllActionClass extends AbstractAction {
		    final iTell owner;

		    public selectAllActionClass(iTell tell, String text, KeyStroke shortcut) {
		      super(text);
		      owner = tell;
		      putValue(ACCELERATOR_KEY,shortcut);
		    }

		    public void actionPerformed(ActionEvent e) {
			      System.out.println("Select All...");
		    }
		 }
    /**
     * Builds the window in order: the content from a new iTell, then the actions, then the menus
     * filled with those actions. setSize after pack overrides the packed size with 1024x768.
     * mainFrame is set only after the window is shown, so it is null during construction.
     */
    private static void createAndShowGUI() {
	      //Create and set up the window.
	      JFrame frame = new JFrame("iTell");
	      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	      // The shared menu bar is attached while still empty; addMenus fills that same object and
	      // returns it, so setting it again attaches the same bar.
	      frame.setJMenuBar(mainMenuBar);

	      //create an instance of ourselves and populate the frame
	      iTell i = new iTell();

	      JComponent newContentPane = i.createGUI();

		  		newContentPane.setOpaque(true); //content panes must be opaque
			      frame.setContentPane(newContentPane);

			      i.createActions();
			      JMenuBar menuBar = i.addMenus();
			      frame.setJMenuBar(menuBar);

			      //Display the window.
			      frame.pack();
			      frame.setSize(1024, 768);
			      frame.setVisible(true);
			      mainFrame = frame;
  }

 	/**
     * This creates the top level window for the application.
       * Create and show the GUI.  This method is invoked on the
       * event dispatching thread.
       */
    public static void main(String[] args) {

	        // invokeLater runs all GUI construction on the Swing event dispatch thread.
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	                createAndShowGUI();
	            }
	        });

	 }
	
	/*
	 * Handles the step buttons of the process bar and the Done events of the
	 * brainstorm frames.
          */
	public void actionPerformed(ActionEvent ae) {
		
		// IDs 1 to 4 come from the process bar's step buttons and choose the panel to show. Events
		// with other IDs are dispatched by action command from the frames' Done buttons. Every
		// switch hides mainPane, replaces its only child and shows it again.
		if (ae.getID() == 1) {
			System.out.println("iTell: Brainstorm clicked");

			this.mainPane.setVisible(false);
    		this.mainPane.remove(this.mainPane.getComponent(0));
    		this.mainPane.add(this.bstrmPane);
    		this.mainPane.setVisible(true);
		}
		else if (ae.getID() == 2) {
			System.out.println("iTell: Organize clicked");

			if (this.orgPane == null) {
				this.orgPane = buildOrgPanel();
			}
			else {
				// Refills every setting box with the current setting names and then reselects the
				// old choice. If that choice is gone, setSelectedItem leaves the box on the first
				// item, which addItem selected when the list was refilled.
				if (this.settingUpdated) {
					String[] selItems = new String[stngs.length];
					String[][] sr = imodel.getSettingResponses();
					String[] srespCol = new String[sr.length];
					
					for (int j=0; j<srespCol.length; j++) {
						srespCol[j] = sr[j][0];
					}
					
					for (int i=0; i< selItems.length; i++) {
						selItems[i] = (String)stngs[i].getSelectedItem();
						stngs[i].removeAllItems();
						for (int j=0; j<srespCol.length; j++) {
							stngs[i].addItem(srespCol[j]);
						}
						
						stngs[i].setSelectedItem(selItems[i]);
					}
					this.settingUpdated = false;
				}
				// For each event panel, reads the checked names from the old boxes, replaces the
				// boxes with one per current character, and clicks the new boxes whose labels
				// match. A character that was checked and still exists stays checked, and new
				// characters start unchecked.
				if (this.charUpdated) {
					String[][] cr = imodel.getCharResponses();
					chars = new JCheckBox[cr.length];
					int orgChkBoxNum = this.checkPnls[0].getComponentCount();
					
					for (int i =0; i < this.checkPnls.length; i++) {
						int numchecked = 0;
						for (int j=0; j < orgChkBoxNum; j++) {
							JCheckBox cb = (JCheckBox)this.checkPnls[i].getComponent(j);
							if (cb.isSelected())
								numchecked++;
						}
						String[] checked = new String[numchecked];
						for (int j=0,n=0; j < cr.length && n < numchecked; j++) {
							JCheckBox cb = (JCheckBox)this.checkPnls[i].getComponent(j);
							if (cb.isSelected()) {
								checked[n]=cb.getText();
								n++;
							}
						}
							
						this.checkPnls[i].removeAll();
						
						for (int j=0; j < cr.length; j++) {
					    	chars[j] = new JCheckBox(cr[j][0]);
					    	this.checkPnls[i].add(chars[j]);
					    	for (int k =0; k<numchecked; k++) {
					    		if (chars[j].getText().equals(checked[k]))
					    			chars[j].doClick();
					    	}
						}
					}
					this.charUpdated = false;
				}
				
				// Resizes the four event arrays to the new plot count and keeps existing panels at
				// their indexes. It removes panels past the new count from the grid, builds new
				// panels for added slots exactly as buildOrgPanel does, and finally refills every
				// event box with the new plot list, keeping old selections where they still exist.
				if (this.plotUpdated) {
					GridBagConstraints c = new GridBagConstraints();
					String[] pr = imodel.getPlotResponses();
					String[][] sr = imodel.getSettingResponses();
					String[][] cr = imodel.getCharResponses();
					
					// the setting boxes list the first column of each setting response
					String[] srespCol = new String[sr.length];
					for (int j=0; j<srespCol.length; j++) {
						srespCol[j] = sr[j][0];
					}
					
					JPanel oldevtPnls[] = evtPnls;
				    JComboBox[] oldevts = evts;
				    JComboBox[] oldstngs = stngs;
				    JPanel[] oldchkpnls = checkPnls;
				    
				    this.evtPnls = new JPanel[pr.length];
				    this.evts = new JComboBox[pr.length];
				    this.stngs = new JComboBox[pr.length];
				    this.checkPnls = new JPanel[pr.length];
					    
					for (int i=0; i < Math.min(oldevtPnls.length, evtPnls.length); i++) {
						this.evtPnls[i] = oldevtPnls[i];
					}
					
					for (int i=0; i < Math.min(oldstngs.length, stngs.length); i++) {
						this.stngs[i] = oldstngs[i];
					}
					
					for (int i=0; i < Math.min(oldevts.length, evts.length); i++) {
						this.evts[i] = oldevts[i];
					}
					
					
					for (int i=0; i < Math.min(oldchkpnls.length, checkPnls.length); i++) {
						this.checkPnls[i] = oldchkpnls[i];
					}
					
					// events dropped from the plot list lose their panels
					for (int i=evtPnls.length; i < oldevtPnls.length; i++)
						((JPanel)this.orgPane.getComponent(0)).remove(oldevtPnls[i]);
					int numPnlstoAdd = evtPnls.length - oldevtPnls.length ;
					int numSBoxestoAdd = stngs.length - oldstngs.length;
					int numEBoxestoAdd = evts.length - oldevts.length;
					int numChkPnlstoAdd = checkPnls.length - oldchkpnls.length;
						

					for (int i=oldevtPnls.length; i < evtPnls.length; i++) {
						evtPnls[i] = new JPanel();
						evtPnls[i].setLayout(new BoxLayout(evtPnls[i], BoxLayout.Y_AXIS));
						evtPnls[i].setBorder(BorderFactory.createTitledBorder("Select Event "+(i+1)));
						evtPnls[i].setName("eventpanel" + i);
						
						System.out.print("pr: "+ pr[i]+"|");
						evts[i] = new JComboBox(pr);
				    	evts[i].setName("eventbox"+i);
				    	
				        stngs[i] = new JComboBox(srespCol);
				        stngs[i].setName("settingbox"+i);
				        
				        JPanel panel = new JPanel(new BorderLayout());
				        panel.setName("eventboxpnl"+i);
				        panel.add(new JLabel("Event:   "), BorderLayout.WEST);
				        panel.add(evts[i]);
				        evtPnls[i].add(panel, BorderLayout.CENTER);

				        panel = new JPanel(new BorderLayout());
				        panel.setName("settingboxpnl"+i);
				        panel.add(new JLabel("Setting:"), BorderLayout.WEST);
				        panel.add(stngs[i], BorderLayout.CENTER);
				        evtPnls[i].add(panel);

						checkPnls[i] = new JPanel(new GridLayout(chars.length,1));
						checkPnls[i].setName("checkpnl"+i);
						for (int j = 0; j < cr.length; j++) {
					    	chars[j] = new JCheckBox(cr[j][0]);
					    	checkPnls[i].add(chars[j]);
						}

						evtPnls[i].add(checkPnls[i]);
				
				        c.fill = GridBagConstraints.BOTH;
				        c.gridx = i % 2;
				        // Row 3 + i/2 matches buildOrgPanel's layout, which starts event panels at
				        // row 3, two per row.
				        c.gridy = 3 + i/2;
				        c.weightx = 1.0;
				        c.weighty = 1.0;
				        
				        // The grid panel is child 0 of the organize container.
				        JPanel pnl = (JPanel)this.orgPane.getComponent(0);
				        ((GridBagLayout)pnl.getLayout()).setConstraints(evtPnls[i], c);
				        pnl.add(evtPnls[i]);
					}
					String[] selItems = new String[pr.length];
					for (int i=0; i< selItems.length; i++) {
						selItems[i] = (String)evts[i].getSelectedItem();
						evts[i].removeAllItems();
						for (int j=0; j<pr.length; j++) {
							evts[i].addItem(pr[j]);
						}
						
						evts[i].setSelectedItem(selItems[i]);
					}
					this.plotUpdated = false;
				}
			}
			
    		this.mainPane.setVisible(false);
    		this.mainPane.remove(this.mainPane.getComponent(0));
    		this.mainPane.add(this.orgPane);
    		this.mainPane.setVisible(true);
		}
		else if (ae.getID() == 3) {
				
			System.out.println("iTell: Writing clicked");
			if (this.wrtPane == null) {
				this.wrtPane = buildWrtPanel();
			}
			else {
				// After Set Plan, the outline tree is rebuilt from the new plan and swapped into
				// the writing panel's child 5 scroll pane; the typed story text is left in place.
				if (this.orgUpdated) {
					System.out.println("Updating Writing Panel with changes from Org Panel");
					JScrollPane scp = (JScrollPane)this.wrtPane.getComponent(5);
					String fname = this.imodel.getFileName();
					if (fname == null)
						fname = "Untitled Plan";
					else {
						int startNdx = fname.lastIndexOf(File.separator) + 1;
						int endNdx = fname.lastIndexOf(".");
						fname = fname.substring(startNdx, endNdx) + " Plan";
					}
					
					DefaultMutableTreeNode top = new DefaultMutableTreeNode(fname);
					JTree tree = new JTree(top);
					
					StoryPlan sp = imodel.getPlan();
					Event[] events = sp.getEvents();
					
					for (int i=0; i < events.length; i++) {
						DefaultMutableTreeNode evtnode = new DefaultMutableTreeNode(events[i].getEvent());
						DefaultMutableTreeNode settingnode = new DefaultMutableTreeNode(events[i].getSetting());
						evtnode.add(settingnode);
						String[] chars = events[i].getCharacters();
						DefaultMutableTreeNode charnode = new DefaultMutableTreeNode("Characters");
						evtnode.add(charnode);
						for (int j=0; j < chars.length; j++) {
							DefaultMutableTreeNode node = new DefaultMutableTreeNode(chars[j]);
						    charnode.add(node);
						}

						top.add(evtnode);
					}

					for (int i=0; i < tree.getVisibleRowCount(); i++)
					tree.expandRow(i);
					// Replacing the viewport's view swaps the tree without touching the rest of
					// the writing panel.
					scp.getViewport().setView(tree);
					this.orgUpdated = false;
				}
			}
			System.out.println(this.mainPane.getComponent(0).toString());
    		this.mainPane.setVisible(false);
    		this.mainPane.remove(this.mainPane.getComponent(0));
    		this.mainPane.add(this.wrtPane);
    		this.mainPane.setVisible(true);
		}
		else if (ae.getID() == 4) {
			
			System.out.println("iTell: Media clicked");

			if (this.assocPane == null) {
				this.assocPane = buildAssocPanel(null);
			}
			else {
				// After Set Story, only the AssociationPanel's text area is refreshed; rows in its
				// table are left as they were.
				if (this.wrtUpdated) {
					System.out.println("Updating Assoc Panel with updates from Writing Panel");
					AssociationPanel ap = (AssociationPanel)this.assocPane.getComponent(4);
					ap.area.setText(this.imodel.getStory());
					this.wrtUpdated = false;
				}
			}

    		this.mainPane.setVisible(false);
    		this.mainPane.remove(this.mainPane.getComponent(0));
    		this.mainPane.add(this.assocPane);
    		this.mainPane.setVisible(true);
		}
		else if (ae.getActionCommand().equals("FocusDone")) {
			this.focusProg.setValue((int)(this.focusWindow.getPercentComplete()*100.0));
			this.focusProg.setString(""+this.focusWindow.getPromptsComplete()+" Questions Completed");
			if (this.isBStrmComplete()) {
				this.pb.bar[2].setEnabled(true);
			}

			System.out.println("iTell: focusWindow prompts complete: "+this.focusWindow.getPromptsComplete());
			System.out.println("iTell: Done button in FocusFrame clicked.");
		}
		else if (ae.getActionCommand().equals("AudienceDone")) {
			this.audProg.setValue((int)(this.audWindow.getPercentComplete()*100.0));
			this.audProg.setString(""+this.audWindow.getPromptsComplete()+" Questions Completed");
			if (this.isBStrmComplete()) {
				this.pb.bar[2].setEnabled(true);
			}

			System.out.println("iTell: audWindow prompts complete: "+this.audWindow.getPromptsComplete());
			System.out.println("iTell: Done button in AudienceFrame clicked.");
		}
		else if (ae.getActionCommand().equals("SettingDone")) {
			this.settingProg.setValue((int)(this.setngWindow.getPercentComplete()*100.0));
			this.settingProg.setString(""+this.setngWindow.getPromptsComplete()+" Questions Completed");
			if (this.isBStrmComplete()) {
				this.settingUpdated = true;
				this.pb.bar[2].setEnabled(true);
			}

			System.out.println("iTell: setngWindow prompts complete: "+this.setngWindow.getPromptsComplete());
			System.out.println("iTell: Done button in SettingFrame clicked.");
		}
		else if (ae.getActionCommand().equals("CharactersDone")) {
			this.charProg.setValue((int)(this.charWindow.getPercentComplete()*100.0));
			this.charProg.setString(""+this.charWindow.getPromptsComplete()+" Questions Completed");
			if (this.isBStrmComplete()) {
				this.charUpdated = true;
				this.pb.bar[2].setEnabled(true);
			}
			
			System.out.println("iTell: charWindow prompts complete: "+this.charWindow.getPromptsComplete());
			System.out.println("iTell: Done button in CharactersFrame clicked.");
		}
		else if (ae.getActionCommand().equals("PlotDone")) {
			this.plotProg.setValue((int)(this.plotWindow.getPercentComplete()*100.0));
			this.plotProg.setString(""+this.plotWindow.getPromptsComplete()+" Questions Completed");
			if (this.isBStrmComplete()) {
				this.plotUpdated = true;
				this.pb.bar[2].setEnabled(true);
			}

			System.out.println("iTell: plotWindow prompts complete: "+this.plotWindow.getPromptsComplete());
			System.out.println("iTell: Done button in PlotFrame clicked.");
		}
		else {
			System.out.println("iTell: action performed, which one is unknown");
		}
	}
     
	

}
