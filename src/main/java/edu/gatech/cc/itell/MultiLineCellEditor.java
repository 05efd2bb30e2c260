/*
 * Edits table cells in a word-wrapping text area placed in a scroll pane. The area and its border
 * are static, so all instances share one text area, and each new instance replaces it. Colors set
 * through setForeground and setBackground are remembered for unselected cells.
 * getTableCellEditorComponent copies those colors or the table's own, the table font and the cell
 * value into the area before wrapping it.
 */
package edu.gatech.cc.itell;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

/**
* Table cell editor that edits values in a line-wrapping JTextArea.
*/
public class MultiLineCellEditor
   extends AbstractCellEditor
   implements TableCellEditor, Serializable {
   protected static Border noFocusBorder;
   protected static JTextArea area;
   private Color unselectedForeground;
   private Color unselectedBackground;

   public MultiLineCellEditor() {
      super();

      area = new JTextArea();

      noFocusBorder = new EmptyBorder(1, 2, 1, 2);

      area.setLineWrap(true);

      area.setWrapStyleWord(true);

      area.setOpaque(true);

      area.setBorder(noFocusBorder);
   }

   public void setForeground(Color c) {
      area.setForeground(c);
      unselectedForeground = c;
   }

   public void setBackground(Color c) {
      area.setBackground(c);
      unselectedBackground = c;
   }

   public void updateUI() {
      area.updateUI();
      // Clearing the stored colors makes unselected cells fall back to the table's own colors.
      setForeground(null);
      setBackground(null);
   }

   public Component getTableCellEditorComponent(
      JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column) {
      if (isSelected) {
         area.setForeground(table.getSelectionForeground());
         area.setBackground(table.getSelectionBackground());
      }
      else {
         area.setForeground(
            (unselectedForeground != null)
         ? unselectedForeground
         : table.getForeground());

         area.setBackground(
            (unselectedBackground != null)
         ? unselectedBackground
         : table.getBackground());
      }


      area.setFont(table.getFont());

      setValue(value);

      return new JScrollPane(area);
   }

   protected void setValue(Object value) {

      // A null value shows as empty text.
      area.setText((value == null) ? "" : value.toString());
   }



   public Object getCellEditorValue() {
      // The edited result is always the area's String text, whatever type the cell held before
      // editing.
      return area.getText();
   }

}
