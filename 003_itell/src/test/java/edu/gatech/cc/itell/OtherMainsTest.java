package edu.gatech.cc.itell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The part's other mains start and show their windows without an exception. */
public class OtherMainsTest {

    @Test
    public void otherMainsStart() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        Class<?>[] mains = { AttrValList.class, ProcessBar.class, MyJFileChooser.class, ImageScroller.class,
                JTableTest.class, AssociationPanel.class };
        for (Class<?> c : mains) {
            int before = Window.getWindows().length;
            c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(c.getSimpleName(), Window.getWindows().length > before);
        }
        AssociationPanel demo = Gui.find(null, AssociationPanel.class, p -> true);
        Gui.click(demo, "Add Row");
        assertEquals(4, demo.imodel.getAssociations().size());
        Integer status = Exits.statusOf(() -> OldAudioRecorder.main(new String[0]));
        assertEquals(Integer.valueOf(-1), status);
        assertEquals(new ArrayList<Throwable>(), thrown);
    }
}
