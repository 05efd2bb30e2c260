/*
 * Shows a window of three audience questions, each with an EditableList for answers, plus Cancel
 * and Done buttons. On construction it reloads earlier answers from the iTellModel, which stores
 * them as one flat string array plus a per-question count array. Done flattens the lists back into
 * that form and writes both arrays to the model. It then recomputes the completion figures and
 * sends an "AudienceDone" event to the single registered listener, so addActionListener must be
 * called before Done is clicked.
 */
package edu.gatech.cc.itell;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AudienceFrame extends JFrame implements ActionListener {
	
	iTellModel model;
	String[] labelStr = {"What is the role(s) of the person(s) you are creating this story for?",
						 "What might your target audience not know?",
						 "Why is this story relevant to your target audience?  Why will they want to see your story?"};
	String[] txtAreaStr = {"My niece", 
						   "The wolf is evil", 
						   "Because it teaches a lesson about doing things to best of your ability",
						   "She could be a friend of the 3 pigs"};

	/**
	 * Holds one listener; each addActionListener call replaces the previous one.
	 */
	private ActionListener listener;
	
	protected JLabel[] questions;
	protected EditableList[] answers;
	protected JPanel mainPnl;
	protected JPanel butPnl;
	protected JButton done;
	protected JButton cancel;
	protected boolean doneClicked;
	protected boolean completed;
	/**
	 * percentComplete and promptsComplete stay at 0.0 and null until Done is first clicked.
	 */
	protected double percentComplete;
	protected String promptsComplete;
	protected int numPrompts;

	
	public AudienceFrame(iTellModel m) { 
		model = m;
		numPrompts = 3;
		percentComplete = 0.0;
		promptsComplete = null;
		GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
		mainPnl = new JPanel();
		butPnl = new JPanel(new FlowLayout());
		mainPnl.setLayout(gridbag);
		mainPnl.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		this.getContentPane().add(mainPnl);
		// Each question takes two grid rows, its label and then its answer list, so question i
		// sits at row 2i and its list at row 2i+1; with three questions the button panel lands at
		// row 6.
		questions = new JLabel[labelStr.length];
		answers = new EditableList[labelStr.length];
		doneClicked = false;
		int x = 0;
		for(int i = 0; i < labelStr.length; i++) {
			questions[i] = new JLabel(labelStr[i]);
			answers[i] = new EditableList(null);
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
		    gridbag.setConstraints(answers[i], c);
			mainPnl.add(answers[i]);
			x++;
		}
		//buttons
		done = new JButton("Done");
		done.setActionCommand("AudienceDone");
		cancel = new JButton("Cancel");
		done.addActionListener(this);
		cancel.addActionListener(this);
		butPnl.add(cancel);
		butPnl.add(done);
	    c.fill = GridBagConstraints.BOTH;
	    c.gridx = 0;
	    c.gridy = x;
		c.weightx = 1.0;
		c.weighty = 1.0;
	    c.gridheight = 1;
	    c.gridwidth = 3;
	    gridbag.setConstraints(butPnl, c);
		mainPnl.add(butPnl);		
		this.setTitle("Audience Window");
		this.setSize(640, 700);	
		// pull responses from model if available
		String[] aresp = m.getAudResponses();
		// Responses are stored flat: arespndxs[i] counts how many consecutive entries of aresp
		// belong to question i. Example: counts {2,0,1} put aresp[0] and aresp[1] in list 0 and
		// aresp[2] in list 2.
		int[] arespndxs = m.getAudRespNdxs();
		if (aresp != null) {
			int ndx = 0;
			for (int i = 0; i < answers.length; i++) {
				for (int j = 0; j < arespndxs[i]; j++){
					answers[i].getListModel().addElement(aresp[ndx]);
					ndx++;
				}
			}
		}
	}
	
	public boolean isDone() {
		return doneClicked;
	}
	
	/**
	 * Fraction of prompts with at least one answer: 2 answered of 3 gives 2/3, about 0.667.
	 * Casting to double before dividing keeps the result from being truncated to 0.
	 */
	private double calcPercentComplete() {
		int total = 0;
		for(int i=0; i<answers.length; i++){
			if (answers[i].isAnswered())
				total++;
		}
		return (double)total/numPrompts;
	}

	/**
	 * Same count as calcPercentComplete, written as text such as "2 of 3".
	 */
	private String calcPromptsComplete() {
		int total = 0;
		for(int i=0; i<answers.length; i++){
			if (answers[i].isAnswered())
				total++;
		}
		return total + " of " + numPrompts;
	}
	
	public int getNumPrompts() {
		return numPrompts;
	}

	public double getPercentComplete() {
		return percentComplete;
	}

	public String getPromptsComplete() {
		return promptsComplete;
	}
	
	/**
	 * Returns the label texts in display order as a new array on each call.
	 */
	public String[] getQuestions() {
		if (questions != null) {
			String[] q = new String[questions.length];
			for (int i = 0; i < questions.length; i++) {
				q[i] = questions[i].getText();
			}
			return q;
		} else {
			System.out.println("questions is null");
			return null;
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Done's action command is set to "AudienceDone"; Cancel has no explicit command, so its
		// events carry the button text "Cancel".
		if(e.getActionCommand() == "AudienceDone") {
			doneClicked = true;
			DefaultListModel[] dlm = new DefaultListModel[labelStr.length];
			int[] ndxs = new int[labelStr.length];
			// The first pass totals the answers so the flat array can be sized exactly. The second
			// pass copies them in question order and records each list's count, giving the layout
			// the constructor reads back.
			int size = 0;
			for (int i = 0; i < dlm.length; i++) {
				dlm[i] = answers[i].getListModel();
				size += dlm[i].size();
			}
			String[] resp = new String[size];
			int ndx = 0;
			for (int i = 0; i < dlm.length; i++) {
				for (int j = 0; j < dlm[i].size(); j++){
					resp[ndx] = (String)dlm[i].elementAt(j);
					System.out.println(resp[ndx]);
					ndx++;
				}
				ndxs[i] = dlm[i].size();
			}
			model.setAudResponses(resp);
			model.setAudRespNdxs(ndxs);
			percentComplete = calcPercentComplete();
			promptsComplete = calcPromptsComplete();
			System.out.println("Audeince Percent Complete: " + percentComplete);
			// The forwarded event has this frame as its source and id 0, so the listener can tell
			// which window finished.
			ActionEvent ae = new ActionEvent(this, 0, "AudienceDone");
			listener.actionPerformed(ae);
		} else if (e.getActionCommand() == "Cancel") {
			System.out.println("Cancel Clicked");
		}
		// Reached for Done, Cancel and any other command, so every button press hides the window;
		// Cancel leaves the model and the completion figures unchanged.
		this.setVisible(false);
	}
	
	public void addActionListener(ActionListener al) {
		listener = al;
	}
}
