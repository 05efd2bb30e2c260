/*
 * Collects two answers, a free-text focus answer and a list of personal answers, and on Done
 * writes them to the model as one string array, computes completion figures and notifies the
 * single listener. The constructor lays out five grid rows (focus label, text, personal label,
 * list, buttons) and then refills the text and list from the model's saved array. The completion
 * fields change only on Done, so before it getPercentComplete gives 0.0 and getPromptsComplete
 * gives null. MyKeyAdapter only watches the focus text length and shows a warning.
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

/**
 * Window with two prompts: a short free-text focus answer and a list of personal answers.
 * numPrompts is 2.
 */
public class FocusFrame extends JFrame implements ActionListener {

	iTellModel model;
	String focusQuest = "What should the audience take away or learn from your story?";
	String personalQuest = "How is this story personal to you?";
	String[] labelStr = { focusQuest, personalQuest};
	String[] txtAreaStr = { "Always do the best you can", "It's not"};
	private ActionListener listener;
	protected JLabel[] questions;
	protected JLabel focusquestLbl = new JLabel(focusQuest);
	protected JLabel personalLbl = new JLabel(personalQuest);
	protected JTextArea focusquestTxt = new JTextArea("Always do the best you can", 2, 50);
	EditableList elist;
	protected EditableList[] answers;
	protected JPanel mainPnl;
	protected JPanel butPnl;
	protected JButton done;
	protected JButton cancel;
	protected JScrollPane scroll;
	protected String[] responses;

	/**
	 * Set only by Done; cancelling leaves it as it was.
	 */
	protected boolean doneClicked;
	protected double percentComplete;
	protected String promptsComplete;
	protected int numPrompts;
	protected String[] res;

	public FocusFrame(iTellModel m) {

		model = m;
		doneClicked = false;
		numPrompts = 2;
		percentComplete = 0.0;
    promptsComplete = null;
    
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		mainPnl = new JPanel();
		// One constraints object is reused, so every row resets all the values it relies on.
		mainPnl.setLayout(gridbag);
		mainPnl.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		this.getContentPane().add(mainPnl);

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		gridbag.setConstraints(focusquestLbl, c);
		mainPnl.add(focusquestLbl);

		focusquestTxt.setSize(2, 20);
		focusquestTxt.setLineWrap(true);
		focusquestTxt.setWrapStyleWord(true);
		// The default text given to the constructor is cleared, so the field starts empty unless
		// the model holds a saved answer.
		focusquestTxt.setText("");
		// The adapter keeps this frame, but keyTyped reads the text area from the event source
		// instead.
		focusquestTxt.addKeyListener(new MyKeyAdapter(this));
		JScrollPane scrollPane = new JScrollPane(focusquestTxt,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;
		// Extra height is shared by weighty: 1 + 2 + 1 + 2 + 1 = 7, so the text and list rows each
		// take 2/7 of it and each label row and the button row 1/7.
		c.weightx = 2.0;
		c.weighty = 2.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		gridbag.setConstraints(scrollPane, c);
		mainPnl.add(scrollPane);

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		gridbag.setConstraints(personalLbl, c);
		mainPnl.add(personalLbl);

		elist = new EditableList(null);
    
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 2.0;
		c.weighty = 2.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		gridbag.setConstraints(elist, c);
		mainPnl.add(elist);

		done = new JButton("Done");
		done.setActionCommand("FocusDone");
		cancel = new JButton("Cancel");

		done.addActionListener(this);
		cancel.addActionListener(this);

		butPnl = new JPanel();
		butPnl.setLayout(new FlowLayout());
		butPnl.add(cancel);
		butPnl.add(done);

		// Buttons stretch across the width only, not in height.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 1;
		c.weighty = 1;
		gridbag.setConstraints(butPnl, c);
		mainPnl.add(butPnl);
		setSize(640, 480);
		setTitle("Focus Window");

		// Saved layout: index 0 is the focus text and the rest are list items in order.
		// actionPerformed writes the same layout.
		String[] fresp = m.getFocusResponses();
		if (fresp != null) {
			// A saved array needs at least one element, because index 0 is read without a length
			// check.
			focusquestTxt.setText(fresp[0]);
			for (int i = 1; i < fresp.length; i++) {
				elist.getListModel().addElement(fresp[i]);
			}
		}

	}

	public String[] getResponses() {
		if (responses != null) {
			return responses;
		} else {
			System.out.println("responses is null");
			return null;
		}
	}

	/**
	 * Copies each label's text into a new array, in the same order as the labels.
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

	public boolean isDone() {
		return doneClicked;
	}

	/**
	 * Each answered prompt adds one. A filled focus text with an unanswered list gives 1 / 2 =
	 * 0.5.
	 */
	private double calcPercentComplete() {
		int total = 0;
		// Null or empty text counts as unanswered; text of only spaces counts as answered.
		if (focusquestTxt.getText() != null && !focusquestTxt.getText().equals(""))
			total++;
		if (elist.isAnswered())
			total++;
		return (double) total / numPrompts;
	}

	private String calcPromptsComplete() {
		int total = 0;
		if (focusquestTxt.getText() != null && !focusquestTxt.getText().equals(""))
			total++;
		if (elist.isAnswered())
			total++;
		// For example, "1 of 2".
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
		// Commands are compared with ==. That matches because done carries the same literal set in
		// the constructor, and Cancel's command is its label, which is that same literal, since no
		// command is set on it.
		if (e.getActionCommand() == "FocusDone") {
			doneClicked = true;
			DefaultListModel dlm = elist.getListModel();
			// One slot more than the list for the focus text at index 0. Three list items give an
			// array of 4.
			int size = dlm.size() + 1;
			String[] resp = new String[size];
			resp[0] = focusquestTxt.getText();
			System.out.println(resp[0]);
			int ndx = 1;
			for (int j = 0; j < dlm.size(); j++) {
				// Every list element is cast to String, so the list must hold only strings or
				// nulls.
				resp[ndx] = (String) dlm.elementAt(j);
				System.out.println(resp[ndx]);
				ndx++;
			}

			model.setFocusResponses(resp);
			// Figures are computed from the widgets as they are now, after the model has been
			// written.
			percentComplete = calcPercentComplete();
			promptsComplete = calcPromptsComplete();
			System.out.println("Focus Percent Complete: " + percentComplete);
			ActionEvent ae = new ActionEvent(this, 0, "FocusDone");
			// addActionListener must have been called before Done is pressed, since the listener
			// is used without a null check.
			listener.actionPerformed(ae);
		} else if (e.getActionCommand() == "Cancel") {
			System.out.println("Cancel Clicked");
		}
		// Both buttons hide the frame. Cancel neither writes to the model nor notifies the
		// listener.
		setVisible(false);
	}

	public void addActionListener(ActionListener al) {
		listener = al;
	}

	/**
	 * Warns on each key typed while the text is over 250 characters. The text itself is never cut
	 * or blocked.
	 */
	static class MyKeyAdapter extends KeyAdapter {
		final FocusFrame frame;

		MyKeyAdapter(FocusFrame frame) {
			this.frame = frame;
		}

		public void keyTyped(KeyEvent evt) {
			JTextArea txt = (JTextArea) evt.getSource();
			if (txt.getDocument().getLength() > 250) {
				String errmsg =
					"<html>The purpose of this question is to provide a short focused description of the purpose of your story.<br"+
						">  Try revising your response to make it shorter</html>";
				// The dialog is centred on the text area's parent, the scroll pane's viewport.
				JOptionPane.showMessageDialog(txt.getParent(), errmsg);
			}
		}
	}

}
