package edu.gatech.cc.itell;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Takes image files dropped on a row of the story table and appends their paths to that row's
 * Photo(s) cell, comma-separated, through the table model.
 */
public class TableTransferHandler extends TransferHandler {
	static final int PHOTO_COLUMN = 1;

	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;
		JTable table = (JTable) support.getComponent();
		int row = support.isDrop()
			? ((JTable.DropLocation) support.getDropLocation()).getRow()
			: table.getSelectedRow();
		if (row < 0 || row >= table.getRowCount())
			return false;
		String paths = imagePaths(support);
		if (paths.length() == 0)
			return false;
		Object cell = table.getModel().getValueAt(row, PHOTO_COLUMN);
		String old = cell == null ? "" : cell.toString();
		table.getModel().setValueAt(old.length() == 0 ? paths : old + "," + paths, row, PHOTO_COLUMN);
		return true;
	}

	/**
	 * The paths of the image files in the transfer, comma-separated.
	 */
	static String imagePaths(TransferSupport support) {
		StringBuilder paths = new StringBuilder();
		try {
			for (Object o : (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
				File f = (File) o;
				if (!f.isDirectory() && MediaFilter.accepts(MediaFilter.EXTENSIONS, f))
					paths.append(paths.length() == 0 ? "" : ",").append(f.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paths.toString();
	}
}
