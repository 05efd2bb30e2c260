package edu.gatech.cc.itell;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTable;

/**
 * Takes image files dropped on the open photo list of a Photo(s) cell: each becomes a thumbnail in
 * the list, and the cell's new comma list goes to the table model and to the editor's listStr, as
 * AssociationPanel.MyKeyAdapter does when a photo is deleted.
 */
public class ListTransferHandler extends TableTransferHandler {
	private final JTable table;

	public ListTransferHandler(JTable table) {
		this.table = table;
	}

	public boolean importData(TransferSupport support) {
		if (!canImport(support) || table.getEditingRow() < 0)
			return false;
		String paths = imagePaths(support);
		if (paths.length() == 0)
			return false;
		JList list = (JList) support.getComponent();
		if (!(list.getModel() instanceof DefaultListModel))
			list.setModel(new DefaultListModel());
		String[] values = paths.split(",");
		for (int i = 0; i < values.length; i++) {
			Image img = Toolkit.getDefaultToolkit().createImage(values[i]);
			ImageIcon icon = new ImageIcon(img.getScaledInstance(80, 60, Image.SCALE_DEFAULT));
			icon.setDescription(values[i]);
			((DefaultListModel) list.getModel()).addElement(icon);
		}
		int row = table.getEditingRow(), column = table.getEditingColumn();
		Object cell = table.getModel().getValueAt(row, column);
		String newCellVal = cell == null || cell.toString().length() == 0 ? paths : cell + "," + paths;
		table.getModel().setValueAt(newCellVal, row, column);
		if (table.getCellEditor() instanceof AssociationPanel.ListEditor)
			((AssociationPanel.ListEditor) table.getCellEditor()).listStr = newCellVal;
		return true;
	}
}
