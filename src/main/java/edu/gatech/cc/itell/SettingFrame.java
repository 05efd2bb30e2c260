/*
 * Collects a story's setting in a window with two attribute/value tables, one for places and one
 * for time periods. The constructor stacks the tables above a Cancel/Done bar and refills them
 * from rows saved in the model. Done copies every row of both tables into two-column string
 * arrays, stores them in the model, counts how many of the two prompts are answered and notifies
 * the one registered listener. Done and Cancel both then hide the window.
 */
package edu.gatech.cc.itell;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class SettingFrame extends JFrame implements ActionListener{

	iTellModel model;

	private ActionListener listener;

	protected JPanel mainPnl;

	protected JPanel butPnl;
	protected JButton done;
	protected JButton cancel;
	
	/**
	 * Index 0 holds places and index 1 holds time periods; the constructor and actionPerformed
	 * rely on that order.
	 */
	protected AttrValList avlist[];
	
	protected boolean doneClicked;
	
	protected double percentComplete;
	protected String promptsComplete;
	
	/**
	 * One prompt per table; both completion figures divide by this.
	 */
	protected int numPrompts;
	
	protected String questStr[] = {"Describe the place(s) your story took place?", "Describe the time period(s)"};
	
	protected String answer1Str[][] = {{"Straw house","made of straw"}, {"Stick house", "made of wood"}, {"Brick house", "made"}};
	protected String answer2Str[][] = {{"Medieval", "People wore lots of hot clothes"}};
	
	public SettingFrame(iTellModel m) 
	{
		super();
		model = m;
		percentComplete = 0.0;
		numPrompts = 2;
		promptsComplete = null;
		
		avlist = new AttrValList[questStr.length];
				
		avlist[0] = new AttrValList(questStr[0], null);
		avlist[1] = new AttrValList(questStr[1], null);
	    
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		mainPnl = new JPanel();
		mainPnl.setLayout(gridbag);
		mainPnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(mainPnl);

		butPnl = new JPanel();
		butPnl.setLayout(new FlowLayout());

		done = new JButton("Done");
		done.setActionCommand("SettingDone");
		cancel = new JButton("Cancel");
		done.addActionListener(this);
		cancel.addActionListener(this);
		butPnl.add(cancel);
		butPnl.add(done);
			
		int i;
		for (i = 0; i < questStr.length; i++) {
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = i;
			c.weightx = 2.0;
			c.weighty = 2.0;
			c.gridheight = 1;
			c.gridwidth = 1;
			// The insets stay on the shared constraints object, so the button panel below also
			// gets 10-pixel top and bottom margins.
			c.insets = new Insets(10,0,10,0);				
			gridbag.setConstraints(avlist[i], c);
			mainPnl.add(avlist[i]);
		}
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = i;
		// Zero weights keep the button row at its preferred height while the tables take the extra
		// space. Its row index i is 2, just past the tables.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.SOUTH;
		gridbag.setConstraints(butPnl, c);
		mainPnl.add(butPnl);
		
		setTitle("Setting");
		setSize(800,600);
		getContentPane().add(mainPnl);
		
		String sresp[][] = m.getSettingResponses();
		String tpresp[][] = m.getTmperiodResponses();
		
		if (sresp != null) {
			
			// Each saved row is appended as it is, so a row should hold the two column values in
			// table order.
			for (int j = 0; j < sresp.length; j++) {
			avlist[0].getTableModel().addRow(sresp[j]);
			}
		}
		if (tpresp != null) {
			
			for (int j = 0; j < tpresp.length; j++) {
			avlist[1].getTableModel().addRow(tpresp[j]);
			}
		}
		
	}

	public boolean isDone() {
		return doneClicked;
	}
	
	/**
	 * Example: one answered table gives 1/2 = 0.5.
	 */
	private double calcPercentComplete() {
		
		int total = 0;
		
			for (int i = 0; i < avlist.length; i++) {
				if (avlist[i].isAnswered())
				total++;
			}

		return ((double)total)/numPrompts;
	}

	private String calcPromptsComplete() {
		
		int total = 0;

		for (int i = 0; i < avlist.length; i++)	
			if (avlist[i].isAnswered())
				total++;

		// For example "1 of 2".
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
	 * The cancel button has no action command set, so Swing reports its label, "Cancel"; that path
	 * saves nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "SettingDone")
		{
			doneClicked = true;
			
			DefaultTableModel dtm[] = new DefaultTableModel[questStr.length];
			int ndxs[] = new int[questStr.length];
			
			int rowCounts[] = new int[dtm.length];
			
			// Both tables are read as two columns, attribute then value.
			int columnCount = 2;
			
			for ( int i = 0; i < dtm.length; i++) {
				dtm[i] = avlist[i].getTableModel();
				rowCounts[i] = dtm[i].getRowCount();
			}
			
			
			String sresp[][] = new String[rowCounts[0]][columnCount];
			String tpresp[][] = new String[rowCounts[1]][columnCount];

			for (int i = 0; i < sresp.length; i++)
				for (int j = 0; j < sresp[i].length; j++) {
					// Cells are cast to String, so the tables must hold only strings or nulls.
					sresp[i][j] = (String)dtm[0].getValueAt(i,j);
					System.out.println (sresp[i][j]);
				}
			for (int i = 0; i < tpresp.length; i++)
				for (int j = 0; j < tpresp[i].length; j++) {
					tpresp[i][j] = (String)dtm[1].getValueAt(i,j);
					System.out.println (tpresp[i][j]);
				}
			
			model.setSettingResponses(sresp);
			model.setTmperiodResponses(tpresp);
			
			// The figures are refreshed after the model is written and before the listener hears
			// of it.
			percentComplete = calcPercentComplete();
			promptsComplete = calcPromptsComplete();

			System.out.println("Setting Percent Complete: " + percentComplete);
			ActionEvent ae = new ActionEvent(this,0,"SettingDone");
			// Requires a listener set through addActionListener before Done is clicked.
			listener.actionPerformed(ae);
		}
		else if (e.getActionCommand() == "Cancel")
		{
			System.out.println("Cancel Clicked");
		}
		setVisible(false);
	}

	/**
	 * Keeps one listener; a later call replaces it.
	 */
	public void addActionListener(ActionListener al)
	{
		listener = al;
	}
}
