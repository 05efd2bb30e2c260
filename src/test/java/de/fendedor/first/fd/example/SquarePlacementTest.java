/*
 * Drives SquarePlacement through its window as a user would. A two-problem board file is opened
 * from the first menu, the second problem chosen, the size slider set to its minimum and the
 * search started. Once the Result window appears, the private rects field is read by reflection
 * and each square's cells are marked on a 5x5 grid.
 */
package de.fendedor.first.fd.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.fendedor.first.fd.Rect;
import edu.gatech.cc.itell.Gui;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** SquarePlacement on the SICStus backend: a board file opened, its last problem chosen and solved. */
public class SquarePlacementTest {

    @Test
    public void placesTheSquaresWithoutOverlap() throws Exception {
        File board = File.createTempFile("squares", ".txt");
        // The second problem lists eleven squares with sides 3, 2, 2 and eight 1s, whose areas 9 +
        // 4 + 4 + 8 sum to 25, exactly a 5x5 board.
        Files.writeString(board.toPath(), "1,2,3,[2,1]\n2,11,5,[3,2,2,1,1,1,1,1,1,1,1]\n");
        SquarePlacement placement = Gui.edt(SquarePlacement::new);
        JFrame frame = (JFrame) Gui.window("Perfect Square Placement");
        JMenuBar menu = Gui.find(frame, JMenuBar.class, m -> true);
        // Posted without waiting because the click opens the file chooser; if that dialog is
        // modal, a waiting call would not return until it closed.
        SwingUtilities.invokeLater(() -> menu.getMenu(0).getItem(0).doClick());
        JFileChooser chooser = Gui.find(null, JFileChooser.class, c -> true);
        Gui.run(() -> {
            chooser.setSelectedFile(board);
            chooser.approveSelection();
        });
        JList list = Gui.find(frame, JList.class, l -> true);
        // Polls up to 100 times at 100 ms for the file's problems to reach the list.
        for (int i = 0; i < 100 && list.getModel().getSize() == 0; i++)
            Thread.sleep(100);
        Gui.run(() -> {
            list.setSelectedIndex(1);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        JSlider size = Gui.find(frame, JSlider.class, l -> true);
        Gui.run(() -> size.setValue(size.getMinimum()));
        Gui.click(frame, "start");
        Gui.window("Result");

        Field f = SquarePlacement.class.getDeclaredField("rects");
        f.setAccessible(true);
        Rect[] rects = (Rect[]) f.get(placement);
        assertEquals(11, rects.length);
        int area = 0;
        boolean[][] covered = new boolean[5][5];
        for (Rect r : rects) {
            int x0 = r.getX().getVal(), y0 = r.getY().getVal(), w = r.getW().getVal(), h = r.getH().getVal();
            for (int x = x0; x < x0 + w; x++)
                for (int y = y0; y < y0 + h; y++) {
                    // A cell covered twice means two squares overlap. With no overlap and a total
                    // area of 25, the squares tile the board.
                    assertFalse(covered[x][y]);
                    covered[x][y] = true;
                    area++;
                }
        }
        assertEquals(25, area);
    }
}
