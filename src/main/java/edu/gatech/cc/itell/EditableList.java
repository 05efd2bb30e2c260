package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The one-column sibling of AttrValList: a list of answers, a field whose text Add (or Enter)
 * appends, and Remove for the selected entry. The list model holds the answers.
 */
public class EditableList extends JComponent {
	private DefaultListModel listModel = new DefaultListModel();
	private JList list = new JList(listModel);
	private JTextField field = new JTextField(15);
	private JButton addButton = new JButton("Add");
	private JButton removeButton = new JButton("Remove");

	/**
	 * items may be null, which gives an empty list.
	 */
	public EditableList(String[] items) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		if (items != null)
			for (int i = 0; i < items.length; i++)
				listModel.addElement(items[i]);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(4);
		ActionListener add = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = field.getText().trim();
				if (text.length() > 0) {
					listModel.addElement(text);
					field.setText("");
				}
				field.requestFocusInWindow();
			}
		};
		addButton.addActionListener(add);
		field.addActionListener(add);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = list.getSelectedIndex();
				if (index != -1)
					listModel.remove(index);
			}
		});
		JPanel input = new JPanel(new BorderLayout());
		input.add(removeButton, BorderLayout.WEST);
		input.add(field, BorderLayout.CENTER);
		input.add(addButton, BorderLayout.EAST);
		add(input, BorderLayout.PAGE_START);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * The live model, so edits made through it show in the list.
	 */
	public DefaultListModel getListModel() {
		return listModel;
	}

	/**
	 * Answered once at least one entry exists.
	 */
	public boolean isAnswered() {
		return listModel.getSize() > 0;
	}
}
