/*
 * Shows four story-planning questions, each with a text area prefilled with "testing", and a
 * Generate Outline button. The button prints every answer to standard output and hides the window.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class Prompt extends JFrame implements ActionListener{
	
	String[] labelStr = {"Briefly state your idea for a story.", 
			"Who is your audience for this story?", 
			"How is this story about you?", 
			"What event will you used to build tension"};
    protected JLabel questions[]; 
    protected JTextArea answers[]; 
    protected JPanel promptPanel;
	protected JButton generate;
  
    public Prompt() {
        this.getContentPane().setLayout(new BorderLayout()); 
            
        // Nine rows: four question/answer pairs plus the button.
        promptPanel = new JPanel(new GridLayout(9,1)); 
        
        questions = new JLabel[4];
        answers = new JTextArea[4];
        
        // The bound 4 must match the lengths of labelStr, questions and answers.
        for (int i=0; i < 4; ++i) {
            questions[i] = new JLabel(labelStr[i]);
            answers[i] = new JTextArea("testing");
            
            promptPanel.add(questions[i]);            
            promptPanel.add(answers[i]);
        }
        
        generate = new JButton("Generate Outline");
        
        // Handles the Generate Outline button on its own, apart from the frame's actionPerformed.
        ActionListener bal = new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                for (int i=0; i < 4; ++i) {
                    System.out.println(answers[i].getText());
                    setVisible(false);
                }
            }};   

        generate.addActionListener(bal);
        
        promptPanel.add(generate);
        
        this.getContentPane().add(promptPanel, BorderLayout.CENTER);
        this.setSize(501, 588); 
        this.setTitle("Prompt Window"); 
    }

	/**
	 * Does nothing; the generate button uses the listener built in the constructor.
	 */
	public void actionPerformed(ActionEvent e) {		
	}
}
