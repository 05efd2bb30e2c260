/*
 * Runs each demo main by reflection and checks that it opens at least one more window, while a
 * default handler collects uncaught exceptions from any thread so they can fail the test. It then
 * clicks Add Row in the AssociationPanel demo and checks the exit status of OldAudioRecorder's
 * main. A second test builds parts with null arguments, gets a file-view icon for a small PNG, and
 * checks that an album added in Setup becomes iTell.selectedAlbum.
 */
package edu.gatech.cc.itell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static edu.gatech.cc.itell.Gui.edt;
import static edu.gatech.cc.itell.Gui.run;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The part's other mains start and show their windows without an exception. */
public class OtherMainsTest {
    /** Held, so that collecting it cannot change the window count that otherMainsStart checks. */
    static Setup setup;

    @Test
    public void otherMainsStart() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        // Exceptions thrown on the event thread also reach this handler, so the last assertion
        // sees them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        Class<?>[] mains = { AttrValList.class, ProcessBar.class, MyJFileChooser.class, ImageScroller.class,
                JTableTest.class, AssociationPanel.class };
        for (Class<?> c : mains) {
            int before = Window.getWindows().length;
            // The String[] is cast to Object so invoke passes it as the single main argument
            // rather than spreading it as zero varargs.
            c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            SwingUtilities.invokeAndWait(() -> { });
            // A second empty task also waits for work that the first round of queued tasks queued
            // in turn.
            SwingUtilities.invokeAndWait(() -> { });
            // The class name labels a failure.
            assertTrue(c.getSimpleName(), Window.getWindows().length > before);
        }
        AssociationPanel demo = Gui.find(null, AssociationPanel.class, p -> true);
        Gui.click(demo, "Add Row");
        assertEquals(4, demo.imodel.getAssociations().size());
        // OldAudioRecorder.main must end with status -1 as reported by Exits.statusOf.
        Integer status = Exits.statusOf(() -> OldAudioRecorder.main(new String[0]));
        assertEquals(Integer.valueOf(-1), status);
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    @Test
    public void partsWorkWithoutAQuestionAndWithImagesStillLoading() throws Exception {
        new AttrValList(null, null);
        File wide = File.createTempFile("wide", ".png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", wide);
        assertEquals(120, new MediaFileView().getIcon(wide).getIconHeight());
        // Setup is built on the event thread and kept in the static field.
        setup = edt(() -> new Setup(null));
        run(() -> setup.albums.addItem("Summer"));
        assertEquals("Summer", iTell.selectedAlbum);
    }
}
