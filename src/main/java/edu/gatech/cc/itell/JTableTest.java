/*
 * Builds a three-column table with text, a JList and an icon in each row. The inner ListRenderer
 * and ListEditor draw and edit the JList cells, and each wraps the cell's list in a scroll pane
 * with drag enabled. Column types come from the first row's values. That is how the JList column
 * reaches those two classes, while the icon column uses the table's default icon renderer. The
 * demo in createAndShowGUI builds rows that all share one JList and its model.
 */
package edu.gatech.cc.itell;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JTableTest extends JComponent {

  DefaultTableModel tableModel;
  JTable table;

  String[] cols = { "Text", "Photo(s)/Video", "Audio" };

   public JTableTest(Object[][] data) {
    super();
    setLayout(new FlowLayout());
    tableModel = new DefaultTableModel();
    tableModel.addColumn("Text");
    tableModel.addColumn("Photo(s)/Video");
    tableModel.addColumn("Audio");
    for(int i = 0; i < data.length; i++)
      tableModel.addRow(data[i]);

    table = new JTable(tableModel){
      @Override
      public Class getColumnClass(final int column) {
        // The class of row 0's value picks the renderer and editor for the column, so the table
        // needs at least one row and no null in that row.
        return getValueAt(0, column).getClass();
      }
    };

    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A height of 100 pixels leaves room for the scrolled list in each row.
    table.setRowHeight(100);

    // The first row's second value must be a JList backed by a DefaultListModel, since
    // ListRenderer casts its model. The table field is already set here because the JTable was
    // created above.
    table.setDefaultRenderer(JList.class, new ListRenderer((JList)data[0][1]));
    table.setDefaultEditor(JList.class, new ListEditor());

    table.setDragEnabled(true);
    table.setTransferHandler(new TableTransferHandler());

    JPanel panel = new JPanel(new FlowLayout());

    JScrollPane tableScrollPane = new JScrollPane(table);

    panel.add(tableScrollPane);

    add(panel);
   }

  /**
   * Create the GUI and show it.
   * For thread safety, this method should be invoked from the event-dispatching thread.
   */
  private static void createAndShowGUI() {

   ImageIcon iicn1 = new ImageIcon("images/wolfstraw.jpg");
   ImageIcon iicn2 = new ImageIcon("images/wolfwood.jpg");
   ImageIcon iicn3 = new ImageIcon("images/wolfbrick.jpg");

   DefaultListModel listModel = new DefaultListModel();
   listModel.addElement("First Pig");
   listModel.addElement("Second Pig");
   listModel.addElement("Third Pig");

   // The same JList goes into every row, so all three list cells show and edit one shared model.
   JList list = new JList(listModel);

   Object[][] data = {
   { "staw house", list, iicn1 },
   { "wood house", list, iicn2 },
   { "brick house", list, iicn3 }
   };

   JFrame frame = new JFrame("JTableTest");
   frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

   JComponent newContentPane = new JTableTest(data);
   newContentPane.setOpaque(true); //content panes must be opaque
   frame.setContentPane(newContentPane);

   frame.pack();
   frame.setVisible(true);
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createAndShowGUI();
        }
      });
  }

 /**
  * Encapsulates a JList renderer
  */
  private class ListRenderer extends JList implements TableCellRenderer{
    JScrollPane sp;
    DefaultListModel model;

    public ListRenderer(JList list){
      super();
      setModel((DefaultListModel)list.getModel());
      setTransferHandler(new ListTransferHandler(table));
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object list,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col){
      System.out.println("Get Renderer Called");
      System.out.println((JList)list);
       // Swapping in the model of the cell being drawn lets one renderer list serve every row; a
       // new scroll pane wraps it on each call.
       model = (DefaultListModel)((JList)list).getModel();
       setModel(model);
       setEnabled(true);
       setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
             setDragEnabled(true);

       sp = new JScrollPane(this);
      return sp;
    }
  }

  /**
   * Handles Editing the List
   */
  private class ListEditor extends AbstractCellEditor implements TableCellEditor {
    JList list;
    JScrollPane sp;
    DefaultListModel model;

    public Object getCellEditorValue() {
      return list;
    }

    public Object getTableCellEditor(){
      System.out.println("Get CellEditor Called");
      return this;
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object list,
                                                 boolean isSelected,
                                                 int row,
                                                 int column){
      System.out.println("Get EditorComponent Called");
      // The editor works on the cell's own JList object, and getCellEditorValue returns that
      // object, so the table stores the same list back when editing stops.
      this.list = (JList)list;
      model = (DefaultListModel)this.list.getModel();

      this.list.setModel(model);

      this.list.setEnabled(true);
      this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Editing starts with the first item selected.
      this.list.setSelectedIndex(0);
      this.list.setDragEnabled(true);
      this.list.setTransferHandler(new ListTransferHandler(JTableTest.this.table));

      sp = new JScrollPane(this.list);

      return sp;
    }

  }

}
