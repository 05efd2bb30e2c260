/*
 * Drives one iTell window through a whole story, from brainstorm to generation, saving and
 * reopening. Tests run in name order (a_ to g_) and share the frame, its iTell owner and the temp
 * files created once in start, so each test depends on the state left by earlier ones. file()
 * clicks a File menu item by index and answers its chooser, and dismiss() closes the next message
 * dialog. In these tests item 0 empties the story, 1 opens, 2 saves without a chooser and 3 saves
 * through one.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A story saved, generated, and opened again, through the File menu and Step 4. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryFileTest {
    /**
     * These fields are shared by all the ordered tests.
     */
    static JFrame main;
    static iTell owner;
    static File dir, story, planOnly, image1, image2;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("stories").toFile();
        story = new File(dir, "wolf.xml");
        planOnly = new File(dir, "plan.xml");
        image1 = image("straw");
        image2 = image("brick");
        iTell.main(new String[0]);
        main = (JFrame) window("iTell");
        // The iTell instance is read from the action of the first File menu item.
        owner = ((iTell.newActionClass) main.getJMenuBar().getMenu(0).getItem(0).getAction()).owner;
    }

    static File image(String name) throws Exception {
        File f = File.createTempFile(name, ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Runs File menu item i, answering its chooser with f. */
    static void file(int item, File f) throws Exception {
        // The click is queued instead of run with invokeAndWait, because the chooser it opens is
        // modal and would block until answered.
        SwingUtilities.invokeLater(() -> main.getJMenuBar().getMenu(0).getItem(item).doClick());
        // A null file means the item shows no chooser, so there is nothing to answer.
        if (f == null)
            return;
        // MyJFileChooser instances are skipped so that only the standard chooser is answered.
        JFileChooser chooser = find(null, JFileChooser.class, c -> !(c instanceof MyJFileChooser));
        run(() -> {
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        });
        // Waits until the event-thread work queued by the approval has run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Closes the message dialog that shows, and returns its message. */
    static String dismiss() throws Exception {
        JOptionPane pane = find(null, JOptionPane.class, p -> true);
        String message = String.valueOf(pane.getMessage());
        // Setting a value closes the pane's dialog and lets the queued click return.
        run(() -> pane.setValue(JOptionPane.OK_OPTION));
        return message;
    }

    static int progress() throws Exception {
        // Counts progress bars at 100, one for each completed step; the read runs on the event
        // thread.
        return edt(() -> all(main, JProgressBar.class, b -> b.getValue() == 100).size());
    }

    @Test
    public void a_generateAsksForASaveAndThePlanIsSaved() throws Exception {
        // Each pair gives the button label and the title of the window it opens.
        String[][] topics = { { "Focus", "Focus Window" }, { "Audience", "Audience Window" },
                { "Setting", "Setting" }, { "Characters", "Add Characters" }, { "Plot", "Plot Development" } };
        for (String[] topic : topics) {
            click(main, topic[0]);
            java.awt.Window w = window(topic[1]);
            ITellTest.answerAll(w);
            ITellTest.answerAll(w);
            click(w, "Done");
        }
        click(main, "Step 2: Organize");
        // The setting combo is found by its component name; d_ checks the same index after
        // reopening.
        JComboBox setting = find(main, JComboBox.class, c -> "settingbox0".equals(c.getName()));
        run(() -> setting.setSelectedIndex(1));
        // The second check box is selected here, and d_ checks that it is still selected after
        // Open.
        JCheckBox character = edt(() -> all(main, JCheckBox.class, c -> true).get(1));
        run(character::doClick);
        click(main, "Set Plan");
        click(main, "Step 3: Writing");
        JTextComponent text = find(main, JTextComponent.class, JTextComponent::isEditable);
        run(() -> text.setText("The three little pigs"));
        click(main, "Set Story");
        click(main, "Step 4: Add Personal Media");
        JButton generate = (JButton) button(main, "Generate Digital Story");
        // Generating before any save only shows the save prompt.
        SwingUtilities.invokeLater(generate::doClick);
        assertEquals("Please save before you continue.", dismiss());

        click(main, "Step 2: Organize");
        // Save As to plan.xml also creates a plan-files folder beside it, named from the file
        // without .xml.
        file(3, planOnly);
        assertTrue(planOnly.exists());
        assertTrue(new File(dir, "plan-files").isDirectory());
    }

    @Test
    public void b_storySavedGeneratedAndSaved() throws Exception {
        click(main, "Step 4: Add Personal Media");
        AssociationPanel panel = find(main, AssociationPanel.class, p -> true);
        click(panel, "Add Row");
        click(panel, "Add Row");
        click(panel, "Add Row");
        run(() -> {
            panel.tableModel.setValueAt("Straw and bricks", 0, 0);
            panel.tableModel.setValueAt("The end", 1, 0);
            panel.table.setRowSelectionInterval(0, 0);
            // Each importData call adds one image to the selected row 0, so that row ends with two
            // visuals.
            for (File image : new File[] { image1, image2 })
                panel.table.getTransferHandler().importData(new TransferHandler.TransferSupport(panel.table, files(image)));
        });
        // Saving as wolf.xml makes wolf-files the model's work directory, where recordings and
        // copies go.
        file(3, story);
        File work = new File(dir, "wolf-files");
        assertEquals(work.getPath(), owner.imodel.getWorkDir());
        run(() -> {
            panel.table.setRowSelectionInterval(0, 0);
            panel.table.editCellAt(0, 2);
        });
        run(find(panel, JButton.class, b -> String.valueOf(b.getText()).contains("Voiceover"))::doClick);
        AudioManager recorder = find(window("Voiceover Recorder"), AudioManager.class, a -> true);
        run(recorder.recordBtn::doClick);
        // Records about two seconds; the SMIL durations below are derived from this file's length.
        Thread.sleep(2000);
        run(recorder.stopBtn::doClick);
        run(recorder.doneBtn::doClick);
        // A recording for row 0 is stored as row0.wav in the work directory.
        File voice = new File(work, "row0.wav");
        assertEquals(voice.getPath(), ((Association) owner.imodel.getAssociations().get(0)).getAudio());
        File imported = File.createTempFile("narration", ".wav");
        // The 1000 zero bytes serve as row 2's narration and as background music, and later
        // confirm a byte-exact copy.
        Files.write(imported.toPath(), new byte[1000]);
        run(() -> panel.tableModel.setValueAt(imported.getPath(), 2, 2));
        owner.imodel.setBgMusicPath(imported.getPath());

        JButton generate = (JButton) button(main, "Generate Digital Story");
        SwingUtilities.invokeLater(generate::doClick);
        // Row 1 has no voiceover, so a warning shows before the completion message.
        assertTrue(dismiss().startsWith("One or more rows does not have a voiceover"));
        assertTrue(dismiss().startsWith("Story Generation Complete."));
        String smil = Files.readString(new File(work, "wolf.smil").toPath());
        // Parsing throws if the SMIL file is not well-formed XML.
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(work, "wolf.smil"));
        // With voice.length() 352845, (352845 - 45) / 4 / 44100 is 2.0, truncated to 2, plus 1
        // gives 3, and each of the two images then gets 3 / 2 = 1 second by integer division.
        int seconds = (int) ((voice.length() - 45) / 4 / 44100f) + 1;
        assertTrue(smil, smil.contains("<par><seq>\n<img src=\"./" + image1.getName() + "\" region=\"view\" dur=\""
                + seconds / 2 + "\"/>\n<img src=\"./" + image2.getName() + "\" region=\"view\" dur=\"" + seconds / 2
                + "\"/>\n</seq>\n<audio src=\"./row0.wav\"/>\n</par>"));
        assertTrue(new File(work, image1.getName()).exists());
        assertTrue(new File(work, image2.getName()).exists());
        // After generation the row's visual holds the work-directory copies, comma-separated and
        // in import order.
        assertEquals(List.of(new File(work, image1.getName()).getPath(), new File(work, image2.getName()).getPath()),
                List.of(((Association) owner.imodel.getAssociations().get(0)).getVisual().split(",")));

        // Save with no chooser writes back to wolf.xml.
        file(2, null);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(Files.readString(story.toPath()).contains(new File(work, image2.getName()).getPath()));
        // The imported narration is copied into the work directory under its own name.
        assertEquals(1000, new File(work, imported.getName()).length());
        assertTrue(Files.readString(story.toPath()).contains(new File(work, imported.getName()).getPath()));

        // Saving as the same file again must leave the recorded voiceover untouched.
        long recorded = voice.length();
        file(3, story);
        assertEquals(recorded, voice.length());
    }

    /**
     * Offers one file as a file list; getTransferData returns it whatever flavor is asked for.
     */
    static Transferable files(File f) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(f);
            }
        };
    }

    @Test
    public void c_newGivesAnEmptyStory() throws Exception {
        // New resets the story.
        file(0, null);
        SwingUtilities.invokeAndWait(() -> { });
        // A new story has no full progress bar, Step 2 is disabled and there are no rows.
        assertEquals(0, progress());
        assertFalse(button(main, "Step 2: Organize").isEnabled());
        assertTrue(owner.imodel.getAssociations().isEmpty());
    }

    @Test
    public void d_openRestoresTheStory() throws Exception {
        file(1, story);
        AssociationPanel panel = find(main, AssociationPanel.class, p -> true);
        // The story was saved at Step 4, so opening it returns to state 4.
        assertEquals(4, owner.pb.currState);
        assertEquals("The three little pigs", panel.area.getText());
        assertEquals(3, panel.tableModel.getRowCount());
        // Row 0's visual cell holds the two image paths joined by a comma.
        assertEquals(2, String.valueOf(panel.tableModel.getValueAt(0, 1)).split(",").length);
        assertTrue(String.valueOf(panel.tableModel.getValueAt(0, 2)).endsWith("row0.wav"));
        Vector rows = owner.imodel.getAssociations();
        assertEquals("The end", ((Association) rows.get(1)).getText());

        String saved = Files.readString(story.toPath());
        file(2, null);
        SwingUtilities.invokeAndWait(() -> { });
        // Saving a story just opened must rewrite the same text.
        assertEquals(saved, Files.readString(story.toPath()));

        click(main, "Step 1: Brainstorm");
        // All five brainstorm topics answered in a_ show full bars again.
        assertEquals(5, progress());
        click(main, "Step 2: Organize");
        JComboBox setting = find(main, JComboBox.class, c -> "settingbox0".equals(c.getName()));
        assertEquals(1, setting.getSelectedIndex());
        assertTrue(edt(() -> all(main, JCheckBox.class, c -> true).get(1).isSelected()));
    }

    @Test
    public void e_openReturnsToTheSavedStep() throws Exception {
        // plan.xml was saved from Step 2, so opening it returns to state 2.
        file(1, planOnly);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(2, owner.pb.currState);
        find(main, JComboBox.class, c -> "settingbox0".equals(c.getName()));
    }

    @Test
    public void f_organizeFollowsAShorterPlot() throws Exception {
        click(main, "Step 1: Brainstorm");
        click(main, "Plot");
        java.awt.Window plot = window("Plot Development");
        javax.swing.JList list = edt(() -> all(plot, javax.swing.JList.class, l -> l.getModel().getSize() > 0).get(0));
        run(() -> list.setSelectedIndex(0));
        // Removes the selected first plot event.
        run(() -> all(plot, javax.swing.AbstractButton.class, b -> b.getText().equals("Remove")).get(0).doClick());
        click(plot, "Done");
        int events = owner.imodel.getPlotResponses().length;
        click(main, "Step 2: Organize");
        JPanel events0 = edt(() -> (JPanel) owner.orgPane.getComponent(0));
        // Step 2 must show one event combo per remaining plot response.
        assertEquals(events, (int) edt(() -> all(events0, JComboBox.class, c -> String.valueOf(c.getName()).startsWith("eventbox")).size()));
    }

    /**
     * Uses its own model and panel, apart from the shared window.
     */
    @Test
    public void g_voiceoversFollowTheirRowsWithFullPaths() throws Exception {
        iTellModel model = new iTellModel();
        File work = Files.createTempDirectory("rows").toFile();
        model.setWorkDir(work.getPath());
        AssociationPanel panel = edt(() -> new AssociationPanel(null, model, false));
        File row1 = new File(work, "row1.wav");
        Files.write(row1.toPath(), new byte[100]);
        run(() -> {
            // A null Vector adds an empty row.
            panel.tableModel.addRow((Vector) null);
            panel.tableModel.addRow((Vector) null);
            panel.tableModel.setValueAt(row1.getPath(), 1, 2);
            // Removing row 0 moves the old row 1 to index 0, so its row1.wav is renamed row0.wav
            // and both the model and the table cell follow the new path.
            panel.tableModel.removeRow(0);
        });
        File row0 = new File(work, "row0.wav");
        assertTrue(row0.exists());
        assertEquals(row0.getPath(), ((Association) model.getAssociations().get(0)).getAudio());
        assertEquals(row0.getPath(), panel.tableModel.getValueAt(0, 2));
        // Inserting at 0 pushes the row back to index 1, so the file becomes row1.wav again.
        run(() -> panel.tableModel.insertRow(0, (Vector) null));
        assertTrue(row1.exists());
        assertEquals(row1.getPath(), ((Association) model.getAssociations().get(1)).getAudio());
        assertEquals(row1.getPath(), panel.tableModel.getValueAt(1, 2));

        Files.write(row0.toPath(), new byte[7]);
        run(() -> {
            panel.tableModel.setValueAt(row0.getPath(), 0, 2);
            panel.tableModel.removeRow(1);
            // Row 0 gets the seven-byte row0.wav, row 1 and its file are removed, then an insert
            // at 0 moves the seven-byte file to row1.wav.
            panel.tableModel.insertRow(0, (Vector) null);
        });
        assertEquals(7, row1.length());
        assertEquals(row1.getPath(), ((Association) model.getAssociations().get(1)).getAudio());
    }
}
