/*
 * Takes the iTell program through its four steps in one run, as a user would. The program is
 * started once and its main frame kept in a static field. Tests run in name order, so each step
 * finds the answers, plan and story left by the one before; running a test alone or renaming tests
 * breaks that chain. Every component is reached through Gui, which does reads and changes on the
 * event thread.
 */
package edu.gatech.cc.itell;

import static edu.gatech.cc.itell.Gui.all;
import static edu.gatech.cc.itell.Gui.button;
import static edu.gatech.cc.itell.Gui.click;
import static edu.gatech.cc.itell.Gui.edt;
import static edu.gatech.cc.itell.Gui.find;
import static edu.gatech.cc.itell.Gui.run;
import static edu.gatech.cc.itell.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** iTell taken through its four steps, as a user does, in one program run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ITellTest {
    /**
     * The iTell main window, found by title once the program has started.
     */
    static JFrame main;
    /**
     * Counts answers typed so far, so each field gets distinct text.
     */
    static int typed;

    @BeforeClass
    public static void start() throws Exception {
        iTell.main(new String[0]);
        main = (JFrame) window("iTell");
    }

    /**
     * The i-th progress bar in the main window in component order; step 1 expects one per
     * brainstorm topic.
     */
    static JProgressBar progress(int i) throws Exception {
        return edt(() -> all(main, JProgressBar.class, b -> true).get(i));
    }

    /** Types into every field of the window and adds what it typed. */
    static void answerAll(Window w) throws Exception {
        // Fills every editable text component first, then clicks each Add button, all in one pass
        // on the event thread.
        run(() -> {
            for (JTextComponent t : all(w, JTextComponent.class, JTextComponent::isEditable))
                t.setText("answer " + typed++);
            for (javax.swing.AbstractButton add : all(w, javax.swing.AbstractButton.class, b -> b.getText().equals("Add")))
                add.doClick();
        });
    }

    @Test
    public void step1BrainstormFramesTakeAndRemoveEntries() throws Exception {
        // Each pair is the button label in the main window and the title of the window it opens.
        String[][] topics = { { "Focus", "Focus Window" }, { "Audience", "Audience Window" },
                { "Setting", "Setting" }, { "Characters", "Add Characters" }, { "Plot", "Plot Development" } };
        click(main, "Focus");
        Window focus = window("Focus Window");
        answerAll(focus);
        // Cancelling after typing must leave the Focus progress at 0 of 2.
        click(focus, "Cancel");
        assertEquals(0, progress(0).getValue());
        assertEquals("0 of 2 Questions Completed", progress(0).getString());

        for (int i = 0; i < topics.length; i++) {
            click(main, topics[i][0]);
            Window w = window(topics[i][1]);
            answerAll(w);
            answerAll(w);
            // For Focus, the list holds three entries after two rounds, and removing the selected
            // first one leaves two.
            if (i == 0) {
                JList list = find(w, JList.class, l -> true);
                assertEquals(3, list.getModel().getSize());
                run(() -> list.setSelectedIndex(0));
                click(w, "Remove");
                assertEquals(2, list.getModel().getSize());
            }
            // For Setting, the table has two rows, and selecting one must enable the Remove button
            // three containers above the table.
            if (i == 2) {
                JTable table = edt(() -> all(w, JTable.class, t -> true).get(0));
                assertEquals(2, table.getRowCount());
                run(() -> table.setRowSelectionInterval(0, 0));
                assertTrue(button(edt(() -> (Container) table.getParent().getParent().getParent()), "Remove").isEnabled());
            }
            // Step 2 must stay disabled while the first topic is open; later topics skip this
            // check.
            assertTrue(i > 0 || !button(main, "Step 2: Organize").isEnabled());
            click(w, "Done");
            assertEquals(topics[i][0], 100, progress(i).getValue());
        }
        // After the Plot window, the shared model must hold five plot responses.
        assertEquals(5, ProcessBar.iModel.getPlotResponses().length);
        assertTrue(button(main, "Step 2: Organize").isEnabled());
    }

    @Test
    public void step2OrganizeWritingAndMedia() throws Exception {
        click(main, "Step 2: Organize");
        JComboBox events = find(main, JComboBox.class, c -> "eventbox0".equals(c.getName()));
        assertEquals(5, events.getItemCount());
        assertTrue(!button(main, "Step 3: Writing").isEnabled());
        click(main, "Set Plan");
        assertTrue(button(main, "Step 3: Writing").isEnabled());

        click(main, "Step 3: Writing");
        JTree tree = find(main, JTree.class, t -> true);
        assertEquals(5, (int) edt(() -> tree.getModel().getChildCount(tree.getModel().getRoot())));
        JTextComponent story = find(main, JTextComponent.class, JTextComponent::isEditable);
        run(() -> story.setText("Once upon a time"));
        click(main, "Set Story");
        assertTrue(button(main, "Step 4: Add Personal Media").isEnabled());

        click(main, "Step 4: Add Personal Media");
        AssociationPanel panel = find(main, AssociationPanel.class, p -> true);
        assertEquals("Once upon a time", panel.area.getText());
        click(panel, "Add Row");
        click(panel, "Add Row");
        // The model's association list is the one the table edits. Two Add Row clicks give two
        // entries, and a cell edit changes the first entry's text.
        Vector assocs = ProcessBar.iModel.getAssociations();
        assertEquals(2, assocs.size());
        run(() -> panel.tableModel.setValueAt("The wolf came", 0, 0));
        assertEquals("The wolf came", ((Association) assocs.get(0)).getText());

        File image = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        File text = File.createTempFile("notes", ".txt");
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor f) {
                return DataFlavor.javaFileListFlavor.equals(f);
            }

            public Object getTransferData(DataFlavor f) {
                return List.of(image, text);
            }
        };
        // Dropping an image and a text file onto the selected row twice keeps only the image, once
        // per drop. The two paths are joined by a comma in both the table cell and the
        // association.
        run(() -> {
            panel.table.setRowSelectionInterval(0, 0);
            panel.table.getTransferHandler().importData(new TransferHandler.TransferSupport(panel.table, files));
            panel.table.getTransferHandler().importData(new TransferHandler.TransferSupport(panel.table, files));
        });
        String two = image.getAbsolutePath() + "," + image.getAbsolutePath();
        assertEquals(two, panel.tableModel.getValueAt(0, 1));
        assertEquals(two, ((Association) assocs.get(0)).getVisual());

        // Selecting the image in the panel's chooser must give its preview a thumbnail.
        MyJFileChooser chooser = find(panel, MyJFileChooser.class, c -> true);
        run(() -> chooser.setSelectedFile(image));
        assertNotNull(((ImagePreview) chooser.getAccessory()).getThumbnail());

        run(() -> panel.table.setRowSelectionInterval(1, 1));
        click(panel, "Delete Row");
        assertEquals(1, assocs.size());

        // A changed story must reach the panel again after leaving step 4 and coming back.
        click(main, "Step 3: Writing");
        run(() -> story.setText("A new story"));
        click(main, "Set Story");
        click(main, "Step 1: Brainstorm");
        click(main, "Step 4: Add Personal Media");
        assertEquals("A new story", find(main, AssociationPanel.class, p -> true).area.getText());
    }

    /**
     * Edit menu items 0, 1 and 2 act as cut, copy and paste. Copying "hello" fills the clipboard,
     * cutting "hello " leaves "world", and pasting "!" over "w" gives "!orld".
     */
    @Test
    public void step3EditMenuCutsCopiesAndPastes() throws Exception {
        click(main, "Step 3: Writing");
        JTextComponent field = find(main, JTextComponent.class, JTextComponent::isEditable);
        run(() -> {
            field.setText("hello world");
            // Without a window manager no window gets the focus: the field is told it has it.
            field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
            field.select(0, 5);
            main.getJMenuBar().getMenu(1).getItem(1).doClick();
        });
        assertEquals("hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        run(() -> {
            field.select(0, 6);
            main.getJMenuBar().getMenu(1).getItem(0).doClick();
        });
        assertEquals("world", edt(field::getText));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("!"), null);
        run(() -> {
            field.select(0, 1);
            main.getJMenuBar().getMenu(1).getItem(2).doClick();
        });
        assertEquals("!orld", edt(field::getText));
    }

    @Test
    public void step4FileExitEndsTheProgram() throws Exception {
        // File menu item 4 is expected to exit. statusOf returns the exit status, or null when the
        // call simply returned, so a non-null result proves exit was called.
        Integer status = Exits.statusOf(() -> run(() -> main.getJMenuBar().getMenu(0).getItem(4).doClick()));
        assertNotNull(status);
    }
}
