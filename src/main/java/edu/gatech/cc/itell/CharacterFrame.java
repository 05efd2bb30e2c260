/*
 * Collects the story's characters in an AttrValList table, preloaded with the responses stored in
 * the iTellModel. Pressing Done copies every cell of the table back into the model as a grid of
 * Strings, works out how many prompts are answered, and sends a "CharactersDone" event to the one
 * registered listener. Either button then hides the frame. The completion figures keep their
 * initial values, 0.0 and null, until Done is pressed.
 */
package edu.gatech.cc.itell;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class CharacterFrame extends JFrame implements ActionListener { 
	
	iTellModel model;
	private ActionListener listener; 
	protected JPanel mainPnl;
	protected JPanel butPnl; 
	protected JButton done; 
	protected JButton cancel;
	protected JLabel question;
	protected AttrValList avlist; 

	protected boolean doneClicked;
	protected double percentComplete;
	protected String promptsComplete;
	/**
	 * The table is the only prompt, so completion is always 0 or 1 of 1.
	 */
	protected int numPrompts;
	
	protected String[][] characters =  { 
				{"First Little Pig", "built his house from straw"},
				{"Second Little Pig", "built his house of wood"},
				{"Third Little Pig", "built his house out of brick"} };
		
	public CharacterFrame( iTellModel m) {
		
		model = m;
		percentComplete = 0.0;
		numPrompts = 1;
		
		promptsComplete = null;
		
		mainPnl = new JPanel();
		mainPnl.setLayout(new BoxLayout(mainPnl, BoxLayout.Y_AXIS));
		mainPnl.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		avlist   = new AttrValList("List and describe each character in your story.", null);
		
		butPnl = new JPanel(new FlowLayout()); 
		done  = new JButton("Done");
		done.setActionCommand("CharactersDone");
		cancel  = new JButton("Cancel");
		butPnl.add(cancel);
		butPnl.add(done);
		done.addActionListener(this);
		cancel.addActionListener(this);

		mainPnl.add(avlist); 
		mainPnl.add(butPnl); 

		setSize(640,480);
		setTitle("Add Characters");

		this.getContentPane().add(mainPnl);
		
		// Each saved row array is appended as one table row in stored order; a null result leaves
		// the table empty.
		String[][] cresp = m.getCharResponses();
		if ( cresp != null) {
			for ( int j=0; j < cresp.length; j++) {
				avlist.getTableModel().addRow(cresp[j]);
			}
		}
	
	}
	
	
	
	
	/**
	 * Stays true once Done has been pressed; no code in this class resets it.
	 */
	public boolean isDone() {
		return doneClicked;
	}
	
	/**
	 * With numPrompts 1, an answered list gives 1/1 = 1.0 and an unanswered one 0/1 = 0.0.
	 */
	private double calcPercentComplete() { 
		int total = 0;
		if ( avlist.isAnswered() ) total++;
		return (double) total / numPrompts;
	}
	
	/**
	 * Returns the same count as text, for example "1 of 1" or "0 of 1".
	 */
	private String calcPromptsComplete() {
		int total = 0;
		if ( avlist.isAnswered() ) total++;
		return total + " of " + numPrompts;
	}



	public double getPercentComplete() {
		return percentComplete;
	}
	
	
	public String getPromptsComplete() {
		return promptsComplete;
	}
	
	
	
	public int getNumPrompts() {
		return numPrompts;
	}

	
	public void actionPerformed(ActionEvent e) { 
		// The Cancel button has no action command set, so Swing reports its label "Cancel" as the
		// command.
		if ( e.getActionCommand() == "CharactersDone" ) {
			doneClicked = true;
			DefaultTableModel dtm = avlist.getTableModel();
			int rowCount = dtm.getRowCount();
			int colCount = dtm.getColumnCount();
			String[][] resp = new String[rowCount][colCount];
			for ( int i=0; i< rowCount; i++) {
				for ( int j=0; j < colCount; j++) {
					// Each cell is cast to String, so the table must hold only Strings or nulls;
					// the grid keeps the table's row and column order.
					resp[i][j] = (String) dtm.getValueAt(i,j); 
					System.out.println(resp[i][j]);
				} 
			}
			model.setCharResponses(resp);
			// Completion is worked out after the responses are saved, and only on Done; Cancel
			// leaves the earlier values.
			percentComplete = calcPercentComplete();
			promptsComplete = calcPromptsComplete();
			System.out.println("Focus Percent Complete: " + percentComplete);
			ActionEvent ae = new ActionEvent(this, 0, "CharactersDone");
			listener.actionPerformed(ae);
		} else if ( e.getActionCommand() == "Cancel" ) {
			System.out.println("Cancel Clicked");
		}
		// Runs for both buttons and any other command, so the frame hides whichever is pressed.
		setVisible(false);
	} 
	
   /**
    * Keeps one listener, replacing any earlier one.
    */
   public void addActionListener(ActionListener al) {
		listener = al;	
	}


}
