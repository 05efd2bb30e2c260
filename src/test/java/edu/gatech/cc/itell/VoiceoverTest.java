/*
 * Shows one AssociationPanel in a frame over a model whose work directory is a temp folder, adds
 * one row, and drives that row's Voiceover Recorder. One test records, plays, re-records and keeps
 * a take. The other cancels, imports an outside WAV, and has a mu-law file refused. Playback is
 * detected by scanning thread stacks, so the timing checks use tolerances.
 */
package edu.gatech.cc.itell;

import static edu.gatech.cc.itell.Gui.click;
import static edu.gatech.cc.itell.Gui.edt;
import static edu.gatech.cc.itell.Gui.find;
import static edu.gatech.cc.itell.Gui.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/** The voiceover recorder of Step 4, on a machine without a sound device. */
public class VoiceoverTest {
    static AssociationPanel panel;
    static iTellModel model;
    static File work;

    @BeforeClass
    public static void showPanel() throws Exception {
        work = Files.createTempDirectory("story-files").toFile();
        model = new iTellModel();
        model.setWorkDir(work.getPath());
        // The panel is built and shown on the event thread and returned through edt.
        panel = edt(() -> {
            AssociationPanel p = new AssociationPanel(null, model, false);
            JFrame f = new JFrame("media");
            f.setContentPane(p);
            f.pack();
            f.setVisible(true);
            return p;
        });
        click(panel, "Add Row");
        run(() -> panel.tableModel.setValueAt("The wolf came", 0, 0));
    }

    /** Opens the recorder of row 0 by its Voiceover button. */
    static AudioManager openRecorder() throws Exception {
        run(() -> {
            panel.table.setRowSelectionInterval(0, 0);
            // Editing column 2 makes the cell's Voiceover button a live editor that find can
            // reach.
            panel.table.editCellAt(0, 2);
        });
        JButton voiceover = find(panel, JButton.class, b -> String.valueOf(b.getText()).contains("Voiceover"));
        run(voiceover::doClick);
        return find(Gui.window("Voiceover Recorder"), AudioManager.class, a -> true);
    }

    static double seconds(File wav) throws Exception {
        AudioFileFormat f = AudioSystem.getAudioFileFormat(wav);
        // Duration in seconds is the frame count divided by frames per second.
        return f.getFrameLength() / f.getFormat().getFrameRate();
    }

    /**
     * Playback counts as running while any thread has a createPlayer frame on its stack.
     */
    static boolean playing() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getMethodName().equals("createPlayer"))
                    return true;
        return false;
    }

    /** Seconds that playback ran, stopping it after stopAfter seconds when that is positive. */
    static double play(AudioManager am, double stopAfter) throws Exception {
        long t0 = System.nanoTime();
        run(am.playBtn::doClick);
        // Waits up to five seconds (5e9 ns) for playback to start.
        while (!playing() && System.nanoTime() - t0 < 5e9)
            Thread.sleep(10);
        while (playing()) {
            // Stops once after stopAfter seconds; setting it to 0 keeps the stop from being
            // clicked again.
            if (stopAfter > 0 && System.nanoTime() - t0 > stopAfter * 1e9) {
                run(am.stopBtn::doClick);
                stopAfter = 0;
            }
            Thread.sleep(10);
        }
        // The elapsed time includes the wait for playback to start.
        return (System.nanoTime() - t0) / 1e9;
    }

    static Association row0() {
        return (Association) model.getAssociations().get(0);
    }

    @Test
    public void recordPlayAndKeep() throws Exception {
        AudioManager am = openRecorder();
        run(am.recordBtn::doClick);
        Thread.sleep(2000);
        run(am.stopBtn::doClick);
        File wav = new File(work, "row0.wav");
        assertEquals(2.0, seconds(wav), 0.3);

        assertEquals(2.0, play(am, 0), 0.5);
        assertEquals("Stopped.", edt(am.status::getText));
        run(am.recordBtn::doClick);
        // Record is clicked twice; afterwards no AudioRecorder thread may remain, and the file
        // must hold only the new one-second take.
        run(am.recordBtn::doClick);
        Thread.sleep(1000);
        run(am.stopBtn::doClick);
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof AudioRecorder));
        assertEquals(1.0, seconds(wav), 0.3);
        // Stopped after 0.1 seconds, playback must end well before the full take.
        assertTrue(play(am, 0.1) < 1.3);

        run(am.doneBtn::doClick);
        assertEquals(wav.getPath(), panel.tableModel.getValueAt(0, 2));
        assertEquals(wav.getPath(), row0().getAudio());
        // Once a file is set, the audio cell renders as a button offering Re-Record.
        assertTrue(((JButton) edt(() -> panel.table.prepareRenderer(panel.table.getCellRenderer(0, 2), 0, 2))).getText()
                .contains("Re-Record"));
    }

    @Test
    public void cancelLeavesTheRowAndImportIsStored() throws Exception {
        Object before = panel.tableModel.getValueAt(0, 2);
        AudioManager am = openRecorder();
        run(am.cancelBtn::doClick);
        assertEquals(before, panel.tableModel.getValueAt(0, 2));

        File outside = File.createTempFile("voice", ".wav");
        // 8000 Hz, 16-bit, mono, signed, little-endian: 16000 bytes are 8000 two-byte frames, one
        // second.
        AudioFormat f = new AudioFormat(8000f, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), f, 8000),
                AudioFileFormat.Type.WAVE, outside);
        AudioManager importer = openRecorder();
        // Queued because the import chooser is modal.
        SwingUtilities.invokeLater(importer.importBtn::doClick);
        JFileChooser chooser = find(null, JFileChooser.class, c -> !(c instanceof MyJFileChooser));
        // The import chooser must filter with AudioFilter.
        assertTrue(chooser.getFileFilter() instanceof AudioFilter);
        run(() -> {
            chooser.setSelectedFile(outside);
            chooser.approveSelection();
        });
        // Polls for up to 100 × 50 ms, five seconds, until the import field shows the chosen path.
        for (int i = 0; i < 100 && !outside.getPath().equals(importer.importStr.getText()); i++)
            Thread.sleep(50);
        // Done must still write to row 0 with no row selected.
        run(() -> panel.table.clearSelection());
        run(importer.doneBtn::doClick);
        assertEquals(outside.getPath(), panel.tableModel.getValueAt(0, 2));
        assertEquals(outside.getPath(), row0().getAudio());

        File ulaw = File.createTempFile("voice", ".wav");
        // A one-second mu-law file, which playback must refuse with a message dialog.
        AudioFormat u = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), u, 8000),
                AudioFileFormat.Type.WAVE, ulaw);
        // This recorder is built directly, outside any panel.
        AudioManager player = new AudioManager(ulaw.getPath(), "row");
        SwingUtilities.invokeLater(player.playBtn::doClick);
        assertEquals("This file cannot be played.", StoryFileTest.dismiss());
        assertEquals("Stopped.", edt(player.status::getText));
    }
}
