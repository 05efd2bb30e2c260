/*
 * Builds an editable two-column table of name/description pairs under a question label, with text
 * fields and Add/Remove buttons for changing it. The constructor fills the table model from an
 * optional array and lays out the controls with a GridBagLayout. It also wires one AddListener to
 * the Add button and to both text fields, both as an action listener and as a document listener.
 * AddListener appends a row from the fields and turns the Add button on and off as the field text
 * changes, RemoveListener deletes the selected row, and valueChanged enables Remove only while a
 * row is selected. Callers read the shared table model through getTableModel, and isAnswered
 * reports whether it holds any row.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class AttrValList extends JComponent implements ListSelectionListener {
	private JTable table;
	private DefaultTableModel tableModel;
	private static final String addString = "Add";
	private static final String removeString = "Remove";
	private JButton removeButton;
    private JTextField nameField;
    private JTextField descField;
	private JLabel nameLbl;
	private JLabel descLbl;
	private JLabel questLbl;
	private String question;
	private boolean hasElement = false;
	private JPanel contentPane;
	
	public AttrValList(String quest, String[][] rowList) {
        super();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
        tableModel = new DefaultTableModel();
        tableModel.addColumn("Name");
        tableModel.addColumn("Description");
        // A null rowList starts an empty table; each inner array fills the columns left to right,
        // so a one-element row leaves its description cell null.
        if(rowList != null) {
	        for(int i = 0; i < rowList.length; i++) {
	        	Object[] rowData = new Object[2];
	        	for(int j = 0; j < rowList[i].length; j++)
	        		rowData[j] = rowList[i][j];
	        	tableModel.addRow(rowData);
	        }
        }
        table = new JTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registering this component as the selection listener lets valueChanged switch the Remove
        // button on and off as rows are selected.
        table.getSelectionModel().addListSelectionListener(this);
        JScrollPane tableScrollPane = new JScrollPane(table);
        JButton addButton = new JButton(addString);
        // One listener instance serves the Add button, Enter in either field and edits to both
        // documents, so they all share its enable state.
        AddListener addListener = new AddListener(addButton);
        addButton.setActionCommand(addString);
        addButton.addActionListener(addListener);
        addButton.setEnabled(false); // disable at first, since both fields will be empty
        removeButton = new JButton(removeString);
        removeButton.setActionCommand(removeString);
        removeButton.addActionListener(new RemoveListener());
        nameLbl = new JLabel("Name: ", SwingUtilities.RIGHT);
        descLbl = new JLabel("Description: ", SwingUtilities.RIGHT);
        nameField = new JTextField(10);
        descField = new JTextField(10);
        nameField.addActionListener(addListener);
        descField.addActionListener(addListener);
        nameField.getDocument().addDocumentListener(addListener);
        descField.getDocument().addDocumentListener(addListener);
        JPanel buttonPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        buttonPane.setLayout(gridbag);
        // When quest is null, question keeps its default null and the label is created with no
        // text.
        if(quest != null) {
            question = quest;
        }
        questLbl = new JLabel(question);
        // Layout: row 0 holds the question across five columns. Rows 1-2 hold, left to right,
        // Remove, a 5-pixel strut, a vertical separator, the label/field pairs in columns 3-4, and
        // Add in column 5, with the buttons spanning both rows.
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10,0,20,0);
        c.gridwidth = 5;
        c.gridheight = 1;
        gridbag.setConstraints(questLbl, c);
        buttonPane.add(questLbl);
        // The same constraints object is reused for every component, so each setting that differs
        // from the previous component must be reset, insets above all, or it carries over.
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.5;
        c.gridwidth = 1;
        c.gridheight = 2;
        gridbag.setConstraints(removeButton, c);
        buttonPane.add(removeButton);
        Component cmpnt;
        cmpnt = Box.createHorizontalStrut(5);
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridheight = 2;
        gridbag.setConstraints(cmpnt, c);
        buttonPane.add(cmpnt);
        cmpnt = new JSeparator(SwingConstants.VERTICAL);
        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridheight = 2;
        gridbag.setConstraints(cmpnt, c);
        buttonPane.add(cmpnt);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 3;
        c.gridy = 1;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,10,0,5);
        gridbag.setConstraints(nameLbl, c);
        buttonPane.add(nameLbl);
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 4;
        c.gridy = 1;
        // Weight 3.0 gives the text fields most of the extra width, against 0.5 for Remove, 1.0
        // for Add and 0.0 for the labels, strut and separator.
        c.weightx = 3.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        gridbag.setConstraints(nameField, c);
        buttonPane.add(nameField);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 3;
        c.gridy = 2;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,10,0,5);
        gridbag.setConstraints(descLbl, c);
        buttonPane.add(descLbl);
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 4;
        c.gridy = 2;
        c.weightx = 3.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        gridbag.setConstraints(descField, c);
        buttonPane.add(descField);
        c.fill = GridBagConstraints.BOTH;;
        c.gridx = 5;
        c.gridy = 1;
        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridheight = 2;
        gridbag.setConstraints(addButton, c);
        buttonPane.add(addButton);
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,10));
        // The controls sit above the table, which takes the remaining space in the center.
        add(buttonPane, BorderLayout.PAGE_START);
        add(tableScrollPane, BorderLayout.CENTER);
    }

	public DefaultTableModel getTableModel() {
		return tableModel;
	}
		
	/**
	 * True once the table holds at least one row, whether it came from rowList or from Add.
	 */
	public boolean isAnswered() {
		if(getTableModel().getRowCount() > 0)
			return true;
		return false;
	}

	class RemoveListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// With no row selected the index is -1 and the click does nothing.
			int index = table.getSelectedRow();
			if (index == -1) {
				return;
			}
		    tableModel.removeRow(index);
		    int size = tableModel.getRowCount();
		    // Once the last row is gone, Remove is disabled until a new selection enables it
		    // through valueChanged.
		    if (size == 0) { 
		    	removeButton.setEnabled(false);
		    	hasElement = false;
		    } else { 
		    	if (index == tableModel.getRowCount()) {
		    		index--;
		        }
		    }
		}
    }

    class AddListener implements ActionListener, DocumentListener {
        private boolean alreadyEnabled = false;
        private JButton button;

        public AddListener(JButton button) {
            this.button = button;
        }

        //Required by ActionListener.
        public void actionPerformed(ActionEvent e) {
            // Rejects an empty or duplicate name with a beep and reselects the name field;
            // otherwise it appends the pair and clears both fields. Example: with rows "a" and
            // "b", entering "a" beeps and leaves the table unchanged, while entering "c" adds it
            // as row 2.
            String name = nameField.getText();
            String desc = descField.getText();
            //User didn't type in a unique name...
            if (name.equals("") || alreadyInList(name)) {
                Toolkit.getDefaultToolkit().beep();
                nameField.requestFocusInWindow();
                nameField.selectAll();
                return;
            }
            int index = table.getSelectedRow();
            if (index == -1) {
                index = 0;
            } else {
                index++;
            }
        	Object[] row = {nameField.getText(), descField.getText()};
		    // Inserting at the current row count appends after the last row, whatever row is
		    // selected.
		    tableModel.insertRow(table.getRowCount(), row);
		   	hasElement = true;
               //Reset the text field.
   	        nameField.requestFocusInWindow();
            // Clearing the fields fires removeUpdate on their documents, which disables Add again
            // until new text is typed.
            nameField.setText("");
            descField.setText("");
        }

    	//This method tests for string equality. You could certainly
        //get more sophisticated about the algorithm.  For example,
        //you might want to ignore white space and capitalization.
        protected boolean alreadyInList(String name) {
            // Compares exactly against column 0 of each row and stops at the first match, so
            // "House" and "house" count as different names.
            for(int i = 0; i < table.getRowCount(); i++) {
            	if(table.getValueAt(i, 0).equals(name))
            		return true;
            }
            return false;
        }
        /**
         * Any text inserted into either field enables Add.
         */
        public void insertUpdate(DocumentEvent e) {
            enableButton();
        }

        /**
         * Deleting text disables Add only when the edited field becomes empty; a field that still
         * has text after the deletion changes nothing.
         */
        public void removeUpdate(DocumentEvent e) {
            handleEmptyTextField(e);
        }

        public void changedUpdate(DocumentEvent e) {
            if (!handleEmptyTextField(e)) {
                enableButton();
            }
        }

        private void enableButton() {
            if (!alreadyEnabled) {
                button.setEnabled(true);
            }
        }

        private boolean handleEmptyTextField(DocumentEvent e) {
            // Checks the document that fired the event, so emptying either the name or the
            // description field turns Add off, even while the other field still has text.
            if (e.getDocument().getLength() <= 0) {
                button.setEnabled(false);
                alreadyEnabled = false;
                return true;
            }
            return false;
        }
    }
	/**
	 * Skips intermediate events while the selection is still changing and acts only on the settled
	 * selection.
	 */
	public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) 
        	return;
        if (table.getSelectedRow() == -1) { 
        //No selection, disable the remove button.
        	removeButton.setEnabled(false);
        } else {                            
        //Selection, enable the remove button.
        	removeButton.setEnabled(true);
        }
	}
	
    /**
     * Opens a standalone window with this component as its content pane, asking "Describe the
     * setting" over an empty table.
     */
    private static void createAndShowGUI() {
        // Initialize the table data
        String[][] data = {
            {"staw houuse", "house made of straw"},
            {"wood houuse", "house made of wood"},
            {"brick houuse", "house made of brick"}
        };
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);
        //Create and set up the window.
        JFrame frame = new JFrame("AttrValList Demo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        //Create and set up the content pane.
        JComponent newContentPane = new AttrValList("Describe the setting", null);
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);
        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }
	
}
