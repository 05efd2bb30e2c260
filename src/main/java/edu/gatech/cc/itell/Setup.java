/*
 * Shows a small setup window with a combo box and a Continue button. Choosing an item in the combo
 * box stores it in the static iTell.selectedAlbum, and Continue hides this window, then shows and
 * repaints the parent frame given to the constructor.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Setup extends JFrame implements ActionListener {
	JComboBox albums;
	String[] albumsList;
	JPanel setupPanel;
	JButton continueBtn;
	JFrame parent;
	
	public Setup(JFrame frame) {
		getContentPane().setLayout(new BorderLayout());
		
		setupPanel = new JPanel(new FlowLayout());
		continueBtn = new JButton("Continue");
		continueBtn.addActionListener(this);
		parent = frame;
		albums = new JComboBox();
		albums.addActionListener(this);
		setupPanel.add(albums);
		setupPanel.add(continueBtn);
		getContentPane().add(setupPanel, BorderLayout.CENTER);
		this.setSize(200, 200);
		this.setTitle("Setup Window");
	}
	
	/**
	 * Tells the two sources apart by action command: a JButton's command defaults to its label,
	 * "Continue", and JComboBox fires "comboBoxChanged" when the selection changes.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Continue")) {
			System.out.println("button pressed");

			this.setVisible(false);
			parent.setVisible(true);
			parent.repaint();
		} else if (e.getActionCommand().equals("comboBoxChanged")) {
			System.out.println("ComboBox");
			JComboBox cb = (JComboBox) e.getSource();
			// The cast assumes the combo box items are Strings; with no selection getSelectedItem
			// returns null, which is stored as is.
			iTell.selectedAlbum = (String) cb.getSelectedItem();
		}
	}		
}
