package de.fendedor.first.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Library classes that no main uses, each on a tiny problem. */
public class LibraryTest {

    @Test
    public void genericLabelEnumeratesEverySolution() throws Exception {
        CS cs = new CS();
        Variable x = new Variable(1, 3), y = new Variable(1, 3);
        new NotEqual(cs, x, y);
        x.setDomainIterator(new StandardDomainIterator(x));
        y.setDomainIterator(new StandardDomainIterator(y));
        Label l = new GenericLabel(cs, new Variable[] { x, y });
        Set<String> found = new HashSet<>();
        while (l.nextSolution()) {
            assertTrue(x.val() != y.val());
            found.add(x.val() + "," + y.val());
        }
        assertEquals(6, found.size());
    }

    @Test
    public void jsLabelSchedulesJobsWithoutOverlap() throws Exception {
        CS cs = new CS();
        int[][] dur = { { 2 }, { 3 } };
        Variable[][] start = { { new Variable(1, 10) }, { new Variable(0, 10) } };
        new Resource(cs, new Variable[] { start[0][0], start[1][0] },
                new Variable[] { new Variable(2), new Variable(3) });
        Variable[][] byTask = { { start[0][0], start[1][0] } };
        Label l = new JSLabel(cs, 2, 1, start, dur, byTask, new int[][] { { 0, 1 } }, new int[][] { { 0, 0 } });
        Set<String> found = new HashSet<>();
        while (l.nextSolution()) {
            int s0 = start[0][0].val(), s1 = start[1][0].val();
            assertTrue(s0 >= s1 + 3 || s1 >= s0 + 2);
            found.add(s0 + "," + s1);
        }
        assertEquals(Set.of("1,3", "3,0"), found);
    }

    @Test
    public void beforeAndAssignNarrow() throws Exception {
        CS cs = new CS();
        Variable s = new Variable(0, 10), t = new Variable(0, 10);
        new Before(cs, s, 3, t);
        new Assign(cs, t, 5);
        cs.propagate();
        assertEquals(5, t.val());
        assertEquals(0, s.min());
        assertEquals(2, s.max());
    }

    @Test
    public void ganttScalesBarsToTheMakespan() throws Exception {
        CS cs = new CS();
        Variable start = new Variable(3, 9);
        Gantt g = new Gantt(2, new Variable[][] { { start } }, new int[][] { { 4 } },
                new Color[][] { { Color.red } });
        assertEquals(14, g.max);
        assertEquals(40, g.fac);
    }
}
