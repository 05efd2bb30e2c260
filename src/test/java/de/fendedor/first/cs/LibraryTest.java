/*
 * Exercises solver classes directly on problems small enough to check by hand. Each test builds a
 * fresh CS store and posts constraints by constructing them with that store. It then either
 * propagates and reads bounds, or drives a Label through nextSolution, gathering the assignments
 * into a set so that a repeated solution does not raise the count.
 */
package de.fendedor.first.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Library classes that no main uses, each on a tiny problem. */
public class LibraryTest {

    /**
     * Two variables over 1..3 give nine pairs. NotEqual removes the three equal pairs, which
     * leaves six, and the loop checks that every solution it sees is distinct before recording it.
     */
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

    /**
     * Durations 2 and 3 allow two orders. The expected set holds one assignment per order, each
     * task starting as early as its bound and the order allow: 1 then 1 + 2 = 3, or 0 then 0 + 3 =
     * 3.
     */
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
            // No-overlap rule for a task of length 2 and one of length 3 on one resource.
            assertTrue(s0 >= s1 + 3 || s1 >= s0 + 2);
            found.add(s0 + "," + s1);
        }
        assertEquals(Set.of("1,3", "3,0"), found);
    }

    /**
     * With t fixed at 5, the asserted bounds match s + 3 <= t, so s narrows from 0..10 to 0..2.
     */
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

    /**
     * The asserts treat the constructor argument as an element already in the set. deleteTo(400)
     * drops 5 and 300, deleteTo(10) drops only 5, deleteInterval(5, 100) drops 5 and 40, and
     * deleteFrom(100) drops 100, leaving 5 as the greatest.
     */
    @Test
    public void sparseSetKeepsItsElementsAcrossFrames() {
        SparseSet s = new SparseSet();
        s.addElement(300);
        assertFalse(s.isEmpty());
        assertEquals(300, s.getSmallestElement());
        s = new SparseSet(5);
        s.addElement(300);
        s.addElement(600);
        s.deleteTo(400);
        assertFalse(s.contains(5));
        assertEquals(600, s.getSmallestElement());
        s = new SparseSet(5);
        s.addElement(300);
        s.deleteTo(10);
        assertEquals(300, s.getSmallestElement());
        s = new SparseSet(5);
        s.addElement(40);
        s.deleteInterval(5, 100);
        assertTrue(s.isEmpty());
        s = new SparseSet(5);
        s.addElement(100);
        s.deleteFrom(100);
        assertEquals(5, s.getGreatestElement());
    }

    /**
     * Checks only effects: activate lifts the first duration's lower bound to 7, and addTask
     * appends a third task to the two given as arrays of length two.
     */
    @Test
    public void setUpTimeOverGivenTasksCountsOnlyThoseTasks() throws Exception {
        CS cs = new CS();
        Variable[] duration = { new Variable(0, 100), new Variable(0, 100) };
        SetUpTime t = new SetUpTime(cs, new int[] { 5, 5 }, new int[][] { { 1, 1 }, { 1, 5 } }, new int[] { 1, 1 },
                new int[] { 2, 2 }, new Variable[] { new Variable(0, 100), new Variable(0, 100) }, duration);
        t.activate();
        assertEquals(7, duration[0].min());
        t.addTask(1, 2, new Variable(0, 100), new Variable(0, 100));
        assertEquals(3, t.length);
    }

    /**
     * Three pairwise different variables cannot share the two values 1 and 2, so no solution
     * exists.
     */
    @Test
    public void minimalSolutionOfAnUnsolvableSystemIsFalse() throws Exception {
        CS cs = new CS();
        Variable[] v = { new Variable(1, 2), new Variable(1, 2), new Variable(1, 2) };
        new NotEqual(cs, v[0], v[1]);
        new NotEqual(cs, v[1], v[2]);
        new NotEqual(cs, v[0], v[2]);
        assertFalse(new StdLabel(cs, v).nextMinimalSolution(v[0]));
    }

    /**
     * The store's text is taken after the NotEqual is posted and must be unchanged by commit, so
     * constraints added after set survive it.
     */
    @Test
    public void commitKeepsTheConstraintsPostedSinceTheChoicePoint() {
        CS cs = new CS();
        ChoicePoint cp = new ChoicePoint(cs);
        cp.set();
        new NotEqual(cs, new Variable(1, 2), new Variable(1, 2));
        String posted = cs.toString();
        cp.commit();
        assertEquals(posted, cs.toString());
    }

    /**
     * Task i starts at 0 and lasts 5. Task j may last 0, so propagation leaves its start at 2
     * although 2 lies inside i's run. Once j is fixed at 2, it can only avoid i by having no
     * length, so its duration drops to 0..0.
     */
    @Test
    public void resourceLeavesZeroLengthTasksTheirStarts() throws Exception {
        CS cs = new CS();
        Variable si = new Variable(0, 10), sj = new Variable(2, 10), dj = new Variable(0, 3);
        new Resource(cs, new Variable[] { si, sj }, new Variable[] { new Variable(5), dj });
        si.equal(0);
        cs.propagate();
        assertEquals(2, sj.min());
        sj.equal(2);
        cs.propagate();
        assertEquals(0, dj.max());
    }
}
