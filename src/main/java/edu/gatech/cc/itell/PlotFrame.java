/*
 * Collects a story's plot in a window. There is one free-text answer for the initiating event and
 * two editable lists of events: one leading to the climax and one for the resolution. The
 * constructor lays these out in a GridBagLayout and refills them from responses the model already
 * holds. Clicking Done flattens the text and both lists into one string array plus an array of
 * per-list counts, and hands both to the model. It then records how many of the three prompts are
 * filled, notifies the single registered listener and hides the window.
 */
package edu.gatech.cc.itell;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class PlotFrame extends JFrame implements ActionListener{

	iTellModel model;

	private ActionListener listener;

	protected JPanel mainPnl;

	protected JPanel butPnl;
	protected JButton done;
	protected JButton cancel;
	
	protected JLabel questions[];
	protected EditableList elist[];
	
	protected JLabel initEvent;
	protected JTextArea initEventTxt;
	
	/**
	 * Set only when Done is clicked; it stays false after Cancel or before any click.
	 */
	protected boolean doneClicked;
	
	protected double percentComplete;
	protected String promptsComplete;
	
	/**
	 * Three prompts: the initiating-event text plus one per question list. Both completion figures
	 * divide by this.
	 */
	protected int numPrompts;

	protected String initEventStr = "What was the initiating event?";
	protected String questStr[] = {"List the series of events leading to the climax.",
			"List the series of events that compromise the resolution."};
	
	protected String answer1Str[] = {"The 3 little pigs' mother told them it was time to seek their fortune."};
	protected String answer2Str[] = {"First pig builds house, wolf blows house down", "Second pig builds house, wolf blows it down", "Third pig builds house, wolf can't blow it down"};
	protected String answer3Str[] = {"Third pig puts on hot water in chimney, wolf jumps in, 3 pigs cook and eat him"};
	
	public PlotFrame(iTellModel m) 
	{
		super();
		model = m;
		percentComplete = 0.0;
		numPrompts = 3;
		promptsComplete = null;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		mainPnl = new JPanel();
		mainPnl.setLayout(gridbag);
		mainPnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// One list per question string, so elist and questStr must stay the same length; the two
		// assignments below fill exactly the two slots.
		elist = new EditableList[questStr.length];
		
		elist[0] = new EditableList (null);
		elist[1] = new EditableList (null);
	
    	initEvent = new JLabel(initEventStr);

		initEventTxt = new JTextArea (3,20);
		
		initEventTxt.setLineWrap(true);
		initEventTxt.setWrapStyleWord(true);
		
		initEventTxt.setText("");

		JScrollPane scrollPane = new JScrollPane(initEventTxt, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, 
														ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		// Warns, without truncating, once the event description passes 250 characters; see
		// MyKeyAdapter.
		initEventTxt.addKeyListener (new MyKeyAdapter (this));

		done = new JButton("Done");
		done.setActionCommand("PlotDone");
		cancel = new JButton("Cancel");

		butPnl = new JPanel();
		butPnl.setLayout(new FlowLayout());
		butPnl.add(cancel);
		butPnl.add(done);
		done.addActionListener(this);
		cancel.addActionListener(this);

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridheight = 1;
		c.gridwidth = 3;
		gridbag.setConstraints(initEvent, c);
		mainPnl.add(initEvent);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 1;
        // weightx stays 1.0 from the label above, because the same GridBagConstraints object is
        // reused for every component.
        c.weighty = 2.0;
		c.gridheight = 1;
		c.gridwidth = 3;
		gridbag.setConstraints(scrollPane, c);
		mainPnl.add(scrollPane);
		
    	questions = new JLabel [questStr.length]; 

    	for (int i = 0; i < questStr.length; i++) {
          questions[i] = new JLabel(questStr[i]);
    	}
    	
		// each question label is followed by its list, one row apiece
		int x = 2;
		for (int i = 0; i < questStr.length; i++) {
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = x;
			c.weightx = 2.0;
			c.weighty = 2.0;
			c.gridheight = 1;
			c.gridwidth = 3;
			gridbag.setConstraints(questions[i], c);
			mainPnl.add(questions[i]);
			x++;

			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = x;
			c.weightx = 2.0;
			c.weighty = 2.0;
			c.gridheight = 1;
			c.gridwidth = 3;
			gridbag.setConstraints(elist[i], c);
			mainPnl.add(elist[i]);
			x++;
		}
		// x now points at the row after the last list (6 for two questions), so the buttons sit
		// beneath everything else.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = x;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridheight = 1;
		c.gridwidth = 2;
		gridbag.setConstraints(butPnl, c);
		mainPnl.add(butPnl);
		
		setTitle("Plot Development");
		setSize(800,600);
		getContentPane().add(mainPnl);
		
		// presp and prespndxs come from the model in the layout written by actionPerformed.
		// prespndxs is read only when presp is non-null and needs one count per list.
		String[] presp = m.getPlotResponses();
		int[] prespndxs = m.getPlotRespNdxs();
		
		if (presp != null) {
			
			System.out.println("PlotFrame:constr:presp: " + presp.length);
			
			for (int i = 0; i < presp.length ; i++)
				System.out.println(presp[i]);
			
	        // Slot 0 holds the initiating-event text.
	        initEventTxt.setText(presp[0]);
			
			// the remaining responses are stored list after list, prespndxs[i] holding each list's length
			int ndx = 1;
			for (int i = 0; i < elist.length; i++)
			{
				// Example: with counts {3, 1}, presp[1..3] go to the climax list and presp[4] goes
				// to the resolution list.
				for (int j = 0; j < prespndxs[i]; j++)
				{
					elist[i].getListModel().addElement(presp[ndx]);
					ndx++;
				}
			}
		}
	}

	public boolean isDone() {
		return doneClicked;
	}
	
	/**
	 * Counts the event text as answered when it is non-empty, and each list by its own isAnswered
	 * test, then divides by numPrompts. For example, filled text plus one answered list gives 2/3,
	 * about 0.667.
	 */
	private double calcPercentComplete() {
		
		int total = 0;
		
		if ( (initEventTxt.getText() != null) && !initEventTxt.getText().equals(""))
				total++;
		
		for (int i = 0; i < elist.length; i++)
		if (elist[i].isAnswered())
			total++;

		return ((double)total)/numPrompts;
	}

	/**
	 * Same tally as calcPercentComplete, but returned as a string such as "2 of 3".
	 */
	private String calcPromptsComplete() {
		
		int total = 0;

		if ( (initEventTxt.getText() != null) && !initEventTxt.getText().equals(""))
			total++;
		
		for (int i = 0; i < elist.length; i++)	
			if (elist[i].isAnswered())
				total++;

		return total + " of " + numPrompts;
	}

	public int getNumPrompts() {
		return numPrompts;
	}

	
	/**
	 * Zero until Done is clicked; it is refreshed only on each Done.
	 */
	public double getPercentComplete() {
		return percentComplete;
	}

	
	public String getPromptsComplete() {
		return promptsComplete;
	}

	/**
	 * Done and Cancel both hide the window at the end, but only Done writes to the model. The
	 * cancel button has no action command of its own, so Swing reports its label, "Cancel".
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "PlotDone")
		{
			doneClicked = true;
			
			DefaultListModel dlm[] = new DefaultListModel[questStr.length];
			int ndxs[] = new int[questStr.length];
			int size = 0;
			
			for ( int i = 0; i < dlm.length; i++) {
				dlm[i] = elist[i].getListModel();
				System.out.println ("PlotFrame:dlm[" + i + "].size(): " + dlm[i].size() );
				size+=dlm[i].size();
			}
			// One extra slot for the initiating-event text at index 0.
			size++;
			
			System.out.println ("PlotFrame:size: " + size);
			
			String resp[] = new String[size];
			
			int ndx = 0;
			resp[0] = initEventTxt.getText();

			ndx++;
			for (int i = 0; i < dlm.length; i++)	{
				for (int j = 0; j < dlm[i].size(); j++) {
					resp[ndx] = (String)dlm[i].elementAt(j);
					System.out.println (resp[ndx]);
					ndx++; 
				}
				// Records each list's length so the constructor can split the flat array back
				// apart. For example, lists of 3 and 1 items give resp of length 5 and ndxs {3,
				// 1}.
				ndxs[i] = dlm[i].getSize();
			}
			
			model.setPlotResponses(resp);
			model.setPlotRespNdxs(ndxs);
			// Completion is computed after the model is updated and before the listener is told,
			// so the listener can read the fresh figures.
			percentComplete = calcPercentComplete();
			promptsComplete = calcPromptsComplete();

			System.out.println("Plot Percent Complete: " + percentComplete);
			ActionEvent ae = new ActionEvent(this,0,"PlotDone");
			// The listener must have been set through addActionListener before Done is clicked.
			listener.actionPerformed(ae);
		}
		else if (e.getActionCommand() == "Cancel")
		{
			System.out.println("Cancel Clicked");
		}
		setVisible(false);
	}

	/**
	 * Holds one listener only; a later call replaces the earlier one.
	 */
	public void addActionListener(ActionListener al)
	{
		listener = al;
	}

	/**
	 * Key listener for the event text area. It casts the event source, so it must be attached only
	 * to a JTextArea.
	 */
	static class MyKeyAdapter extends KeyAdapter {

	    final PlotFrame plotFrame;

	    MyKeyAdapter (PlotFrame frame) {
	    	plotFrame = frame;
	    }

	    public void keyTyped (KeyEvent evt) {

			JTextArea txt = (JTextArea) evt.getSource();

			// Only shows a dialog and leaves the text as typed. The check repeats on every further
			// key while the text stays over 250 characters.
			if (txt.getDocument().getLength() > 250) {
	        	String errmsg = "<html>The purpose of this question is to provide a short focused description of the purpose of your story." +
				    "<br>" + "  Try revising your response to make it shorter</html>"; 
				JOptionPane.showMessageDialog(txt.getParent(), errmsg);
	        }
	    }
	}
}
