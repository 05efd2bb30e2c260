/*
 * Draws a row of four step buttons for the story workflow (brainstorm, organize, writing, add
 * media) and tracks which step is current and how far the user has gone. Hidden previous and next
 * buttons sit at indices 0 and 5 of the button array, around steps 1 to 4. Clicking a step swaps
 * the selected icon, updates which steps are enabled and forwards an event naming the new step to
 * the one registered listener. A main method shows the bar alone in a frame.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProcessBar extends JComponent
{
	/**
	 * These constants double as indices into bar and icnNames and as each button's action command.
	 */
	static final int PREV = 0, BRAINSTORMING = 1, ORGANIZING = 2, WRITING = 3, ASSOCIATING = 4, NEXT = 5;
	int currState = -1, numButtons = 6;

	/**
	 * Highest step reached so far; steps above it stay disabled.
	 */
	int farthestStep = 1;

	/**
	 * Static, so every instance shares the model passed to the most recent constructor.
	 */
	static iTellModel iModel;

	/**
	 * icnNames is indexed by state, while butLabels is indexed by step minus one, so butLabels[0]
	 * labels step 1.
	 */
	String icnNames[] = {"previous","brainstorm","organize","writing","media", "next"};
	String butLabels[] = {"Step 1: Brainstorm","Step 2: Organize", "Step 3: Writing", "Step 4: Add Personal Media"};

	JButton bar[];

	private ActionListener listener;

	public ProcessBar(int cs, iTellModel model)
	{
		currState = cs;
		iModel = model;

		setLayout(new BorderLayout());
		JPanel pane = new JPanel(new GridLayout(1,numButtons));
		bar = new JButton[6];

		ActionListener bal = new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					JButton clicked = (JButton)e.getSource();
					// Action commands are the button indices as strings.
					int cmd = Integer.parseInt(clicked.getActionCommand());

					if (cmd!=PREV && cmd!=NEXT)
					{
						// Uses currState before it is updated: the step being left loses its
						// selected image and the clicked one gains it.
						bar[currState].setIcon(new ImageIcon(getClass().getResource("/icons/"+icnNames[currState]+".jpg")));
						clicked.setIcon(new ImageIcon(getClass().getResource("/icons/"+icnNames[cmd]+"-selected.jpg")));

						if (cmd > farthestStep)
						{
							farthestStep = cmd;
							System.out.println("Farthest Step: "+farthestStep);
						}

						// Example: with farthestStep 3, a click on step 2 enables step 1 and
						// disables step 4, leaving step 3 clickable to return to.
						for (int i = 1; i < cmd; i++)
							bar[i].setEnabled(true);
						for (int i = farthestStep+1; i < numButtons-1; i++)
							bar[i].setEnabled(false);

						// These checks read the step being left, not the new one; both buttons are
						// hidden in any case.
						if (currState == BRAINSTORMING)
							bar[PREV].setEnabled(false);
						else
							bar[PREV].setEnabled(true);
						if (currState == ASSOCIATING)
							bar[NEXT].setEnabled(false);
						else
							bar[NEXT].setEnabled(true);
						currState = cmd;
						System.out.println("Current state is: "+currState);

						try{
							// The forwarded event carries the clicked button as source, the step
							// number as id and the icon name (such as "organize") as command. Any
							// exception from the listener is printed, and the bar keeps its new
							// state.
							ActionEvent ae = new ActionEvent(bar[currState],cmd,icnNames[currState]);
							listener.actionPerformed(ae);
						}
						catch (Exception exp) {exp.printStackTrace();}

					}
				}};

		// Prev button
		bar[PREV] = new JButton(new ImageIcon(getClass().getResource("/icons/"+icnNames[PREV]+".jpg")));
		bar[PREV].setEnabled(false);
		bar[PREV].setVisible(false);
		bar[PREV].setActionCommand(Integer.toString(PREV));
		bar[PREV].addActionListener(bal);

		// Index buttons

		for (int i = 1; i < bar.length-1; i++)
		{
			// Only the starting step gets the selected icon and stays enabled, and every other
			// step begins disabled, so cs should be 1 to 4.
			if (i == currState){
				bar[i] = new JButton(butLabels[i-1],new ImageIcon(getClass().getResource("/icons/"+icnNames[i]+"-selected.jpg")));
				bar[i].setHorizontalTextPosition(JButton.CENTER);
				bar[i].setVerticalTextPosition(JButton.BOTTOM);
			}
			else {
				bar[i] = new JButton(new ImageIcon(getClass().getResource("/icons/"+icnNames[i]+".jpg")));
				bar[i] = new JButton(butLabels[i-1],new ImageIcon(getClass().getResource("/icons/"+icnNames[i]+".jpg")));
				bar[i].setHorizontalTextPosition(JButton.CENTER);
				bar[i].setVerticalTextPosition(JButton.BOTTOM);
				bar[i].setEnabled(false);
			}
			bar[i].setActionCommand(String.valueOf(i));
			bar[i].addActionListener(bal);
			pane.add(bar[i]);
		}

		// Next button

		bar[NEXT] = new JButton(new ImageIcon(getClass().getResource("/icons/"+icnNames[NEXT]+".jpg")));
		bar[NEXT].setEnabled(false);
		bar[NEXT].setVisible(false);
		bar[NEXT].setActionCommand(Integer.toString(NEXT));
		bar[NEXT].addActionListener(bal);

		add(pane,BorderLayout.CENTER);
	}

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);

        //Create and set up the window.
        JFrame frame = new JFrame("ProcessBarDemo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Uses the shared static model, which holds whatever the latest constructor stored.
        ProcessBar pb = new ProcessBar(1,iModel);
        JComponent newContentPane = pb;
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Display the window.
        frame.pack();
        frame.setSize(800,600);
        frame.setVisible(true);
    }

    public void addActionListener(ActionListener al)
    {
        listener = al;
    }

    public int getCurrState(){
    	return currState;
    }
    /**
     * Changes only the field; icons, enabled states and farthestStep are left as they were.
     */
    public void setCurrState(int currState) {
		this.currState = currState;
	}

	public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }
}
