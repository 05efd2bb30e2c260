/*
 * Builds a Swing editor where each table row pairs a passage of story text with a comma-separated
 * list of image paths and a recorded voiceover file, next to a read-only view of the whole story.
 * The table model drives everything: a model listener copies each inserted, updated or deleted row
 * into the association vector shared with the iTellModel and writes it back through
 * setAssociations. On inserts and deletes it also renames the "rowN.wav" files in the work
 * directory so file numbers keep following row positions. Custom renderers and editors show the
 * photo cell as a thumbnail strip and the audio cell as a record button, and Delete key handling
 * removes either one thumbnail or the selected row.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AssociationPanel extends JComponent {
	
	/**
	 * Copied from the constructor's mode flag; while true, INSERT events build no association and
	 * leave audio files alone, so inserted rows must already have a matching element in assocList.
	 */
	boolean isOpening = false;
	
	/**
	 * Holds three columns in a fixed order, text, comma-joined photo paths, audio file path; the
	 * listener and the audio renaming address them by index 0, 1 and 2, so reordering columns
	 * breaks both.
	 */
	protected DefaultTableModel tableModel;
	protected JTable table;
	protected JTextArea area;
	/**
	 * Kept so the Delete key handler can reset the editor's listStr after removing a thumbnail.
	 */
	ListEditor le;
	ListRenderer lr;
	String[] cols = {"Text","Photo(s)","Audio"};
	/**
	 * The very Vector returned by model.getAssociations(), so element r corresponds to table row r
	 * and changes here are changes to the model's list.
	 */
	protected Vector assocList;
	iTellModel imodel;
	
	/**
	 * Each data row must hold the three cell values in column order; null data gives an empty
	 * table.
	 */
	public AssociationPanel(Object[][] data, iTellModel model, boolean mode) {
		
		isOpening = mode;
		
		assocList = model.getAssociations();
		imodel = model;
		
        setLayout(new FlowLayout());
        tableModel = new DefaultTableModel();
		
		//add column names
		tableModel.addColumn("Text");
		tableModel.addColumn("Photo(s)");
		tableModel.addColumn("Voiceover");
		
		//add data
		if (data!=null) {
			// These rows go in before the model listener is registered, so they fire no
			// association changes; the caller's model must already hold one association per row,
			// as createAndShowGUI arranges.
			for (int i=0; i < data.length; i++) { 
				tableModel.addRow(data[i]);
			} 
		}
		
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(100);
		// Registered only now, after the initial rows, so that from here on every row change is
		// mirrored into assocList.
		table.getModel().addTableModelListener
			   (new MyTableModelListener(table));
		table.setTransferHandler(new TableTransferHandler());
		
		//Set the size of the first column to 200
		table.getColumn("Text").setPreferredWidth(200);
		table.getColumn("Text").setMinWidth(200);
		//Custom TextRenderer
		table.getColumn("Text").setCellRenderer(new MultiLineCellRenderer());
		//Custom TextEditor
		table.getColumn("Text").setCellEditor(new MultiLineCellEditor());
		
		// One ListRenderer instance serves every photo cell; its model is swapped on each paint
		// call.
		table.getColumn("Photo(s)").setCellRenderer(lr=new ListRenderer(this));
		table.getColumn("Photo(s)").setCellEditor(le=new ListEditor(this));
		
		//Set up the editor for the button cells.
        table.getColumn("Voiceover").setCellRenderer(new ButtonRenderer(this));
        table.getColumn("Voiceover").setCellEditor(new ButtonEditor(this));
		
		// Lets Delete on the table itself remove the selected row.
		table.addKeyListener(new MyKeyAdapter(this));
		
		area = new JTextArea(20,40);
		area.setLineWrap(true);
		area.setFont(new Font("Times",Font.PLAIN,16));
		area.setWrapStyleWord(true);
		
		// The story is only displayed here; edits happen in the table's text column.
		area.setText(imodel.getStory());
		area.setEditable(false); 
		
		MyJFileChooser fc = new MyJFileChooser();	
		fc.setDragEnabled(true);
		  
		//Intialize all objects for Button Panel
		JPanel butPnl = new JPanel(new GridLayout(1,4));
		JButton addRowBtn = new JButton("Add Row");
		JButton delRowBtn = new JButton("Delete Row");
		JButton spacerBtn1 = new JButton();
		JButton addBgMusicBtn = new JButton("Add Background Music");
		spacerBtn1.setVisible(false);
		addBgMusicBtn.setVisible(false);
		
		//Create ActionListeners for Button Panel
		ActionListener aal = new ActionListener() {	
			public void actionPerformed(ActionEvent e) {				
				// With no selection a row of nulls is appended; otherwise it goes right after the
				// selection, e.g. selected row 1 gives a new row at index 2. Either way the INSERT
				// event adds an association at that index and shifts later audio files up.
				if (table.getSelectedRow()==-1)
					tableModel.addRow((Vector) null);
				else {
					int r = table.getSelectedRow();
					tableModel.insertRow(r+1, (Vector) null);
				}
			} 
		};
		
		ActionListener dal = new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				// Does nothing without a selection; the resulting DELETE event removes the
				// association and renumbers the audio files after it.
				if (table.getSelectedRow() != -1)
					tableModel.removeRow(table.getSelectedRow());
			} 
		};
		
		ActionListener mal = new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();				
				int returnVal = chooser.showOpenDialog(iTell.mainFrame);
				// Only an approved choice stores a path; cancelling leaves the model's background
				// music unchanged.
				if(returnVal == JFileChooser.APPROVE_OPTION)
					imodel.setBgMusicPath(chooser.getSelectedFile().getAbsolutePath());
			} 
		};
		
		//Bind ActionListeners to their Button
		addRowBtn.addActionListener(aal);
		delRowBtn.addActionListener(dal);
		addBgMusicBtn.addActionListener(mal);
		
		//Add Buttons to Button Panel
		butPnl.add(addRowBtn);
		butPnl.add(delRowBtn);
		butPnl.add(spacerBtn1);
		butPnl.add(addBgMusicBtn);
		
		final JPanel panel = new JPanel(new BorderLayout());		
		
		JScrollPane tableScrollPane = new JScrollPane(table);		
		JScrollPane areaScrollPane = new JScrollPane(area);	
		
		panel.add(butPnl, BorderLayout.NORTH);
		panel.add(tableScrollPane, BorderLayout.WEST);
		panel.add(areaScrollPane, BorderLayout.EAST);
		// The drag-enabled chooser pane sits under the table so files can be dragged from it.
		panel.add(fc.createPane(this), BorderLayout.SOUTH);
		
		this.add(panel);
		
	}
	
	/**
	 * Create the GUI and show it.  For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	private static void createAndShowGUI() {
		//Create and set up the window.
		
		Object[][] data = {{"staw house","images/wolfstraw.jpg","hello"},
		                   {"wood house","images/wolfwood.jpg","hello"},
					   	   {"brick house","images/wolfbrick.jpg","hello"}};
		
		
		// Standalone demo; one association per data row is added to the model first, because the
		// constructor's own rows never reach the listener.
		JFrame frame = new JFrame("JTableTest");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//Create and set up the content pane.
		iTellModel model = new iTellModel();
		for (int i=0; i<data.length; i++) {
			Association a = new Association();
			a.setText((String)data[i][0]);
			a.setVisual((String)data[i][1]);
			a.setAudio((String)data[i][2]);
			model.getAssociations().add(a);
		}
		JComponent newContentPane = new AssociationPanel(data, model, false);
		newContentPane.setOpaque(true);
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
	
	/**
	 * Paints the photo cell as a wrapping horizontal list of 80x60 thumbnails, one per
	 * comma-separated path. The same JList is reused for every cell, with a new model set on each
	 * call, and returned inside a fresh scroll pane.
	 */
	private static class ListRenderer extends JList implements TableCellRenderer {
		
		final AssociationPanel panel;
		
		public ListRenderer(AssociationPanel panel) {
			this.panel = panel;
			setLayoutOrientation(JList.HORIZONTAL_WRAP);
		}
		
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			
			System.out.println("Getting Renderer Componenet");
			System.out.println("Renderer: Table Model[" + row + "," + col + "] = " + panel.tableModel.getValueAt(row,col));
			
			
			DefaultListModel lstModel = new DefaultListModel();
			
			// Null and the empty string both mean no photos, shown as an empty list.
			if (value != null && !value.equals("")) {
				System.out.println("Renderer: value = " + value.toString());
				
				// A cell holding "a.jpg,b.jpg" yields two thumbnails, in that order.
				String[] values = ((String) value).split(",");
	
				for (int i=0; i<values.length; i=i+1) {	
					System.out.println("Renderer: values[" + i + "] = " + values[i]);
					Image img = Toolkit.getDefaultToolkit().createImage(values[i]);
					lstModel.addElement(new ImageIcon(img.getScaledInstance(80, 60, Image.SCALE_DEFAULT)));
				}
				
				this.setModel(lstModel);
			}
			else {
				System.out.println("Renderer: The cell is empty");
				this.setModel(new DefaultListModel());
			}
			
			return new JScrollPane(this);
		}	
 	}
	
	/**
	 * Edits the photo cell by showing its paths as a new thumbnail list per edit. Each icon keeps
	 * its path as description, so the Delete handler can tell which path to drop, and listStr
	 * holds the cell string that stopping the edit writes back.
	 */
	protected static class ListEditor extends AbstractCellEditor
        							implements TableCellEditor {
		
		final AssociationPanel panel;
		
		public ListEditor(AssociationPanel panel) {
			this.panel = panel;
		}
		
		/**
		 * Current string for the cell under edit; replaced at the start of each edit and by
		 * MyKeyAdapter after a thumbnail is removed.
		 */
		String listStr;
		
        public Object getCellEditorValue() {
            return listStr;
        }

        public Component getTableCellEditorComponent(JTable table,
        											 Object value,
        											 boolean isSelected,
        											 int row,
        											 int column) {
        	
        	System.out.println("Getting Editor");
        	System.out.println ("Editor: value = " + value);
			System.out.println("Editor: Value in Model[" + row + "," + column + "] = " + table.getModel().getValueAt(row,column));
        	
            listStr = (String)value;
            
            JList list = new JList();
            DefaultListModel lstModel = new DefaultListModel();
            
            if (value != null && !value.equals("")) {
            	String[] values = listStr.split(",");
    
    			for (int i=0; i<values.length; i++) {	
    				System.out.println("Value " + i + ": " + values[i]);
    				Image img = Toolkit.getDefaultToolkit().createImage(values[i]);
    				ImageIcon imgicn = new ImageIcon(img.getScaledInstance(80, 60, Image.SCALE_DEFAULT));
    				// The description is the only link from a displayed icon back to its path in
    				// the cell string.
    				imgicn.setDescription(values[i]);
    				lstModel.addElement(imgicn);
    			}
    			
    			list.setModel(lstModel);
            }
            else {
    			System.out.println ("The cell is empty");
    			list.setModel(new DefaultListModel());
    		}
            
            list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            // Delete pressed inside the list removes the selected thumbnail from the cell being
            // edited.
            list.addKeyListener(new MyKeyAdapter(panel));
    		
    		// Drops onto the list go through a handler given the panel's table.
    		ListTransferHandler lth = new ListTransferHandler(panel.table);
    		list.setTransferHandler(lth);
			
    		return new JScrollPane(list);
        }
 	}
	
	/**
	 * Shows a record button whose label depends only on whether the audio value is null; any
	 * non-null value, even an empty string, shows "Re-Record".
	 */
	private static class ButtonRenderer extends JButton implements TableCellRenderer {
		
		final AssociationPanel panel;
		
		public ButtonRenderer(AssociationPanel panel) {
			this.panel = panel;
		}
		
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			
			JButton btn = null;
			if (value==null) {
				btn = new JButton("<html>&nbsp;&nbsp;Record<br>Voiceover</html>");
			}
			else {
				btn = new JButton("<html>Re-Record<br>Voiceover</html>");
			}
			
			return btn;
			
		}	
 	}
	
	/**
	 * Edits the audio cell with a button that opens an AudioManager recorder for the file
	 * row<r>.wav in the work directory, passing the row's text. The editor listens to the
	 * recorder, and editRow remembers the row because the selection may change before the
	 * recording is finished.
	 */
	static class ButtonEditor extends AbstractCellEditor
    							implements TableCellEditor,
    										ActionListener {
	
		final AssociationPanel panel;
		String rowFileName;
		// the row whose recorder was opened last
		int editRow;
		/**
		 * Replaced each time editing starts, so Done and Cancel act on the recorder of the most
		 * recent edit.
		 */
		AudioManager audman = null;
		JFrame audFrame = null;
		
		ButtonEditor(AssociationPanel panel) {
			this.panel = panel;
			rowFileName = null;
		}
		
		public Object getCellEditorValue() {
			return rowFileName;
        }
		
		public Component getTableCellEditorComponent(JTable table,
				 Object value,
				 boolean isSelected,
				 int row,
				 int column) {
			
			rowFileName = (String)value;
			editRow = row;
			JButton btn = null;
			
			// Without a work directory there is nowhere to put the row file, so the user is asked
			// to save and btn stays null.
			if (panel.imodel.getWorkDir() != null) {
			
				if (value==null) {
	
					System.out.println("ButtonEditor: The cell is empty");
					// For row 2 the target is the work directory, a separator, then "row2.wav";
					// the text in column 0 goes to the recorder as well.
					audman = new AudioManager(panel.imodel.getWorkDir() + File.separator + "row"+row+".wav",(String)table.getValueAt(row,0));
					audman.addActionListener(this);
					
					btn = new JButton("<html>&nbsp;&nbsp;Record<br>Voiceover</html>");
	
					btn.addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent e){
									// The frame is made only when the button is clicked and is
									// kept in one shared field, which Done and Cancel then
									// dispose.
									audFrame = new JFrame("Voiceover Recorder");
									audFrame.setContentPane(audman);
									audFrame.pack();
									audFrame.setVisible(true);
								}
							}
					);
					
				}
				else {
					audman = new AudioManager(panel.imodel.getWorkDir() + File.separator + "row"+row+".wav",(String)panel.table.getValueAt(row,0));
					audman.addActionListener(this);
					
					btn = new JButton("<html>Re-Record<br>Voiceover</html>");
					
					btn.addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent e){
									audFrame = new JFrame("Voiceover Recorder");
									audFrame.setContentPane(audman);
									audFrame.pack();
									audFrame.setVisible(true);
								}
							}
					);
				}
			}
			else {//prompt user to save
				JOptionPane.showMessageDialog(null,"Please save before you continue.");
			}
			
			return btn;
		}
		
		/**
		 * On "Done" with a recording, the file name is written to column 2 of the row the recorder
		 * was opened for, whichever row is selected now.
		 * That fires an UPDATE event, which refreshes the matching association. "Cancel" closes
		 * the recorder and leaves the cell unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("Done")) {
				System.out.println("Done Clicked");
				AudioManager am = (AudioManager)e.getSource();
				// Without a recording the cell keeps its old value and only a message is shown.
				if (am.hasRecording) {
					System.out.println("value:" + am.getFileName() + " row: " + panel.table.getSelectedRow() + " col:" + panel.table.getSelectedColumn());
					rowFileName = audman.getFileName();
					 panel.table.getModel().setValueAt(am.getFileName(), editRow, 2);
				}
				else {
					System.out.println("No audio was recorded");
					JOptionPane.showMessageDialog(null, "No audio was recorded");
				}
				// The recorder closes on Done whether or not anything was recorded.
				audFrame.dispose();
			}
			else if (e.getActionCommand().equals("Cancel")) {
				System.out.println("Cancel Clicked");
				audFrame.dispose();
			}
			
		} 
	}
	
	/**
	 * Draws text cells with the default label; when the label's preferred width is larger than the
	 * Text column's preferred width, it switches to HTML paragraphs and pins the preferred width
	 * to 200 so the cell wraps instead of growing.
	 */
	static class TextRenderer extends DefaultTableCellRenderer {

		public TextRenderer() {
			super();
		}

		public Component getTableCellRendererComponent(
			JTable table, 
			Object value, 
			boolean isSelected, 
			boolean hasFocus,
			int row, 
			int column) {
			
			Component c= super.getTableCellRendererComponent(
				table, 
				value, 
				isSelected, 
				hasFocus,
				row, 
				column);
			
			int width = c.getPreferredSize().width;
			int colWidth = table.getColumn("Text").getPreferredWidth();
			
			if(width > colWidth) {
				try {
				((JLabel)c).setText("<html><P>" + "helloworld" + "<P>" + value + "</html>");
				}
				
				catch(ClassCastException cce) {
					cce.printStackTrace();
				}
				
				c.setPreferredSize(new Dimension(200,c.getPreferredSize().height));
				
			}
			
	        return c;
	    }
	}
	
	/**
	 * Handles only the Delete key, for two sources: the thumbnail list inside a photo editor and
	 * the table itself.
	 */
	static class MyKeyAdapter extends KeyAdapter {
		
		final AssociationPanel panel;
		
		MyKeyAdapter(AssociationPanel panel) {
			this.panel = panel;
		}
		
		public void keyPressed(KeyEvent e) {
			System.out.println("Key Pressed");

			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				System.out.println("Delete Key Pressed");
				
				System.out.println("e.getSource().getClass(): " + e.getSource().getClass());
				
				Class sourceClass = e.getSource().getClass();
				
				// The comparison is by exact class, so subclasses of JList or JTable do not match.
				if (sourceClass == JList.class) {		
				
					JList list = (JList) e.getSource();
					ImageIcon imgicn = null;
					
					// With no selected thumbnail the key does nothing.
					if (list.getSelectedIndex()!=-1) {
						
						try {
							imgicn = (ImageIcon) list.getModel().getElementAt(list.getSelectedIndex());
						} catch (ArrayIndexOutOfBoundsException ae) {
							System.out.println("Nothing to delete!");
							ae.printStackTrace();
						}
						
						JTable mytable = panel.table;
						DefaultTableModel mytableModel = (DefaultTableModel)(mytable.getModel());
						String valToDelete = imgicn.getDescription();
						
						System.out.println("Deleting " + valToDelete);
						
						// The list lives inside an editor, so the cell to change is found by the
						// table's editing row and column, not its selection.
						String cellVal = (String) mytableModel.getValueAt(mytable.getEditingRow(),mytable.getEditingColumn());
						System.out.println("Value of Cell before Delete: " + cellVal);
						
						String newCellVal = "";
						
						// Every entry equal to the removed path is dropped, duplicates included,
						// and commas go only between kept entries; "a.jpg,b.jpg,c.jpg" minus b.jpg
						// gives "a.jpg,c.jpg".
						String[] values = cellVal.split(",");
						
						for (int i=0; i<values.length; i+=1) {
							if (!values[i].equals(valToDelete)) {
								System.out.println("Concatenating: " + values[i]);
								if (newCellVal.length() > 0)
									newCellVal = newCellVal.concat(",");
								newCellVal = newCellVal.concat(values[i]);
							}
						}
		
						int row = panel.table.getEditingRow();
						int column = panel.table.getEditingColumn();
						
						// Setting the cell fires an UPDATE, which rebuilds that row's association
						// from the new string.
						panel.tableModel.setValueAt(newCellVal, panel.table.getEditingRow(), panel.table.getEditingColumn());
						System.out.println("Value in Model[" + row + "," + column + "] = " + (String)panel.tableModel.getValueAt(panel.table.getEditingRow(),panel.table.getEditingColumn()));
						
						((DefaultListModel)list.getModel()).removeElementAt(list.getSelectedIndex());
						// Keeps the editor's value in step, so ending the edit does not write the
						// old string back over the model.
						panel.le.listStr = newCellVal;
					}
		
				}
				else {
					
					Class tableSourceClass = e.getSource().getClass();
					
					// Delete on the table removes the selected row, and the DELETE event then
					// renumbers the audio files.
					if (tableSourceClass == JTable.class) {	
						System.out.println("JTable.class");
						DefaultTableModel myTableModel = (DefaultTableModel) panel.table.getModel();
						myTableModel.removeRow(panel.table.getSelectedRow());
					}
					
				}
			}
			
		} 
	}
	
	/**
	 * Mirrors table row events into the panel's assocList and imodel. Being an inner class, it
	 * shares the panel's isOpening, imodel and tableModel and calls setAssociations after each
	 * change.
	 */
	class MyTableModelListener implements TableModelListener {
	     JTable table;	
	     
	     MyTableModelListener(JTable table) {
	         this.table = table;
	     }
		
	     public void tableChanged(TableModelEvent e) {
	         int firstRow = e.getFirstRow();
	         int lastRow = e.getLastRow();
	         int mColIndex = e.getColumn();
	         
	         switch (e.getType()) {
	         
	         	case TableModelEvent.INSERT:
	        	 	// Each inserted row is copied into a new association placed at the same index
	        	 	// r, so vector order matches table order.
	        	 	for (int r=firstRow; r<=lastRow; r++) {
		         		
		         		Association assoc = new Association();
		         		assoc.setText((String)table.getValueAt(r,0));
		         		assoc.setVisual((String)table.getValueAt(r,1));
		         		assoc.setAudio((String)table.getValueAt(r,2));
		         		
		         		if (!isOpening) {
		         			System.out.println("Association not already in list.");
		         			assocList.add(r,assoc);
		         			imodel.setAssociations(assocList);
		         			fixAudioAssociations(assocList,r,TableModelEvent.INSERT);
		         		}
	
		         		System.out.println("Table Change Event Source: " + e.getSource().getClass());
	        	 	}
	        	 	break;
	         	case TableModelEvent.UPDATE:
	        	 	// A firstRow of -1 is TableModelEvent.HEADER_ROW, a structure change with no
	        	 	// row data to copy.
	        	 	if (firstRow != -1) {
	        	 		for (int r=firstRow; r<=lastRow; r++) {
		         		System.out.println("Row " + r + " was updated");	         		
		         		Association assoc = new Association();
		         		assoc.setText((String)table.getValueAt(r,0));
		         		assoc.setVisual((String)table.getValueAt(r,1));
		         		assoc.setAudio((String)table.getValueAt(r,2));
		         		
		         		// The whole association is replaced from the three cells rather than
		         		// patched field by field.
		         		assocList.setElementAt(assoc,r);
		         		imodel.setAssociations(assocList);
	        	 		}
	        		}
	        	break;
	         	case TableModelEvent.DELETE:
	        	 	for (int r=firstRow; r<=lastRow; r++) {
		         		System.out.println("Remoivng row: " + r);
		         		// After removing the element, the audio files of later rows are shifted
		         		// down so that row numbers and file numbers match again.
		         		assocList.removeElementAt(r);
		         		imodel.setAssociations(assocList);
	
		         		fixAudioAssociations(assocList,r,TableModelEvent.DELETE);
	        	 	}
	        	 	break;
	         }
	     }
	     
	     /**
	      * Keeps file rowN.wav paired with table row N after a row at r is inserted or deleted,
	      * and points the moved rows' associations and audio cells at the renamed files. Each
	      * tableModel.setValueAt here fires an UPDATE, which also rebuilds that row's association
	      * from the table.
	      */
	     private void fixAudioAssociations(Vector assocList, int r, int evtType) {
	    	 
	    	 File temp = null;
	    	 
	    	 //audio file that will be the rename target
	    	 File newFile = null;
	    	 
	    	 File insertedFile = null;
	    	 
	    	 switch (evtType) {
	    	 	case TableModelEvent.DELETE:
	    	 		//the deleted row's own recording goes, also when no row follows it
	    	 		new File(imodel.getWorkDir() + File.separator + "row" + r + ".wav").delete();
	    	 		//shift each following row's audio file down by one
	 	    		 for (int i=r; i<assocList.size(); i+=1) {
	
			    		 	// Example: rows 0 to 3 have row0 to row3, and row 1 is deleted;
			    		 	// assocList now has size 3, row1.wav is removed, then i=1 renames row2
			    		 	// to row1 and i=2 renames row3 to row2.
			    		 	File oldFile = new File(imodel.getWorkDir() + File.separator + "row" + (i+1) + ".wav");
	
			 	    		 newFile = new File(imodel.getWorkDir() + File.separator + "row" + (i) + ".wav");
			
			 	    		 try {
								 // The target is cleared first because renameTo may fail when the
								 // target exists.
								 newFile.delete();
								 
								 boolean success = oldFile.renameTo(newFile);
				    			 // A failed rename, for instance when row i+1 had no recording,
				    			 // leaves that association and cell as they were.
				    			 if(success) {
				 	    			 System.out.println("File was successfully renamed.  Fixing Association...");
				 	    			 Association a = (Association)assocList.get(i);
									 a.setAudio(newFile.getPath());
									 assocList.setElementAt(a,i);
									 imodel.setAssociations(assocList);
									 tableModel.setValueAt(newFile.getPath(), i, 2);
								 }
			 	    		 }
							 catch (SecurityException se) {
								 se.printStackTrace();
							 }
							 catch (NullPointerException ne) {
								 ne.printStackTrace();
							 }
			
	 	    		 }
	    	 		break;
	    	 	case TableModelEvent.INSERT:
	    	 		//shift each following row's audio file up by one
	 	    		 for (int i=assocList.size()-1; i>r; i-=1) {
	
			 	    		 newFile = new File(imodel.getWorkDir() + File.separator + "row" + (i) + ".wav");
			
			 	    		 //make sure the file doesn't already exist before continuing
			 	    		 if (newFile.exists()) {
								 // An existing target is left in place and that index is not
								 // shifted.
								 System.out.println("There shouldn't be a file with this name");
							 } else {
								 File oldFile = new File(imodel.getWorkDir() + File.separator + "row" + (i-1) + ".wav");
								 try {
									 boolean success = oldFile.renameTo(newFile);
					    			 if(success) {
					 	    			 System.out.println("File was successfully renamed.  Fixing Association...");
					 	    			 Association a = (Association)assocList.get(i);
										 a.setAudio(newFile.getPath());
										 assocList.setElementAt(a,i);
										 imodel.setAssociations(assocList);
										 tableModel.setValueAt(newFile.getPath(), i, 2);
									 }
				 	    		 }
								 catch (SecurityException se) {
									 se.printStackTrace();
								 }
								 catch (NullPointerException ne) {
									 ne.printStackTrace();
								 }
								
							 }
	 	    		 }
	 	    		 
	 	    		 //the inserted row starts without audio, so delete its file
	 	    		 if (assocList.size()-1>r) {
		 	    		 newFile = new File(imodel.getWorkDir() + File.separator + "row" + (r) + ".wav");
		    			 newFile.delete();
			 	    }
	    	 }
		}
	}
	
	/**
	 * Logs the index range of list items added or removed, from index0 to index1 inclusive;
	 * contentsChanged only prints a message.
	 */
	class MyListDataListener implements ListDataListener {
	     JList list;
	     
	     public MyListDataListener(JList list) {
	         this.list = list;
	     }
		
	     public void intervalAdded(ListDataEvent e) {
	         int index0 = e.getIndex0();
	         int index1 = e.getIndex1();
	        	 
	         for (int r=index0; r<=index1; r++) {
	     		 System.out.println("List Row " + r + " was added");
	 		}
	     }
	     
	     public void intervalRemoved(ListDataEvent e) {
	    	 int index0 = e.getIndex0();
	         int index1 = e.getIndex1();
	        	 
	         for (int r=index0; r<=index1; r++) {
	     		 System.out.println("List Row " + r + " was removed");
	 		}
	     }
	     
	     public void contentsChanged(ListDataEvent e1) {
	         System.out.println("contentsChanged method is not implemented");
	     }
	}
}
