/*
 * Runs the solver's demo mains through Mains.run and checks what they print. Lines are picked out
 * by pattern with Mains.lines and their integers read with Mains.values. Each test then rechecks
 * the rule the demo enforces, such as a sum, a non-overlap or a count of solutions. The helpers
 * bounds and objectives turn printed domains and objective lines into numbers.
 */
package de.fendedor.first.cs;

import static de.fendedor.first.Mains.lines;
import static de.fendedor.first.Mains.run;
import static de.fendedor.first.Mains.values;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The mains of the constraint solver, checked on the values they print. */
public class MainsTest {

    /** [name, min, max] of lines such as "_3{-50..50}". */
    private static int[] bounds(String line) {
        // Drops everything before the opening brace and turns ".." into a space, so "_3{-50..50}"
        // becomes "{-50 50}", from which values reads -50 and 50.
        return values(line.replaceAll("^[^{]*", "").replace("..", " "));
    }

    @Test
    public void domainSelfTestPasses() throws Exception {
        assertTrue(run(Domain.class).contains("{}.invert() == {-2147483647..2147483646}"));
    }

    /**
     * Every printed variable must end with bounds -50..50.
     */
    @Test
    public void equalNarrowsAllToTheCommonRange() throws Exception {
        for (String line : run(Equal.class).trim().split("\\R"))
            assertArrayEquals(new int[] { -50, 50 }, bounds(line));
    }

    @Test
    public void notEqualEnumeratesDistinctPairs() throws Exception {
        List<String> pairs = lines(run(NotEqual.class), "X\\{\\d\\} Y\\{\\d\\}");
        assertEquals(6, pairs.size());
        for (String p : pairs)
            assertNotEquals(values(p)[0], values(p)[1]);
    }

    /**
     * For Less on three chained variables, bounds shift by one per step: variable 0 ends at [0,
     * max - 2] and variable 2 at [2, max]. Greater mirrors this from the top. Lines four to six of
     * the Less output hold the labelled values 0, 1, 2, and the non-strict versions leave every
     * bound at the full range.
     */
    @Test
    public void orderingChainsNarrowTheirBounds() throws Exception {
        int min = -2147483647, max = 2147483646;
        String[] less = run(Less.class, "3").trim().split("\\R");
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new int[] { i, max - 2 + i }, bounds(less[i]));
            assertEquals(i, values(less[i + 4])[0]);
        }
        String[] greater = run(Greater.class, "3").trim().split("\\R");
        for (int i = 0; i < 3; i++)
            assertArrayEquals(new int[] { min + 2 - i, max - i }, bounds(greater[i]));
        for (Class<?> c : new Class<?>[] { LessEqual.class, GreaterEqual.class }) {
            String[] out = run(c, "3").trim().split("\\R");
            for (int i = 0; i < 3; i++)
                assertArrayEquals(new int[] { min, max }, bounds(out[i]));
        }
    }

    @Test
    public void arithmeticConstraintsHoldInEveryLabelOrder() throws Exception {
        List<String> sums = lines(run(Sum.class, "0", "3", "0", "3", "1", "0", "5"), ".* \\+ .* = .*");
        assertEquals(6 * 13, sums.size());
        for (String s : sums) {
            // A constant summand 1 is printed bare. Wrapping it in braces like the other terms
            // lets values read it as the third summand, so v[3] can be checked against v[0] + v[1]
            // + v[2].
            int[] v = values(s.replace("+ 1 =", "+ {1} ="));
            assertEquals(s, v[3], v[0] + v[1] + v[2]);
        }
        List<String> products = lines(run(Product.class, "1", "5", "1", "5", "1", "10"), ".*\\*.*#=.*");
        assertEquals(6 * 17, products.size());
        for (String p : products) {
            int[] v = values(p);
            assertEquals(p, v[2], v[0] * v[1]);
        }
        List<String> abs = lines(run(Abs.class, "-5", "5", "2", "3"), "abs.*");
        assertEquals(2 * 4, abs.size());
        for (String a : abs)
            assertEquals(a, values(a)[1], Math.abs(values(a)[0]));
    }

    @Test
    public void weightedSumNarrowsBounds() throws Exception {
        String[] out = run(WeightedSum.class).trim().split("\\R");
        assertArrayEquals(new int[] { 1, 1000 }, bounds(out[0]));
        assertArrayEquals(new int[] { 1, 158 }, bounds(out[1]));
        assertArrayEquals(new int[] { 8, 1000 }, bounds(out[2]));
        assertArrayEquals(new int[] { 1, 1000 }, bounds(out[3]));
    }

    @Test
    public void golombEndsOnTheOptimalRuler() throws Exception {
        // Four marks with all differences distinct need length at least 6, and 0, 1, 4, 6 reaches
        // that. Only the last ruler printed must be optimal.
        List<String> rulers = lines(run(Golomb.class, "4"), "m0.*");
        assertArrayEquals(new int[] { 0, 1, 4, 6 }, values(rulers.get(rulers.size() - 1)));
    }

    @Test
    public void kroneckerSendsEachPersonOnceToEachAvailableRoom() throws Exception {
        File csv = File.createTempFile("shifts", ".csv");
        csv.deleteOnExit();
        // Four people and two rooms: Anna can use only R1 and Carl only R2, which the avail table
        // mirrors row by row.
        Files.write(csv.toPath(), "Name;R1;R2\nAnna;1;0\nBob;1;1\nCarl;0;1\nDora;1;1\n".getBytes());
        String out = run(Kronecker.class, csv.getPath(), "2", "2");
        String[] plan = out.substring(out.lastIndexOf(";Name;R1;R2")).trim().split("\\R");
        boolean[][] avail = { { true, false }, { true, true }, { false, true }, { true, true } };
        int[][] load = new int[3][3];
        for (int p = 0; p < 4; p++) {
            int[] visits = new int[3];
            for (int s = 1; s <= 2; s++) {
                String line = plan[1 + 3 * p + s];
                // A line ending in 1 gives its room as the number of semicolons minus one. Any
                // other line counts as room 0, no room in that slot.
                int room = line.endsWith("1") ? line.length() - line.replace(";", "").length() - 1 : 0;
                visits[room]++;
                load[s][room]++;
            }
            // Each person must visit every room they can use exactly once and never a room they
            // cannot.
            for (int r = 1; r <= 2; r++)
                assertEquals(avail[p][r - 1] ? 1 : 0, visits[r]);
        }
        // No room may hold more than two people in one slot.
        for (int s = 1; s <= 2; s++)
            for (int r = 1; r <= 2; r++)
                assertTrue(load[s][r] <= 2);
    }

    @Test
    public void multiResourceKeepsTasksApartOnAResource() throws Exception {
        // Fifteen task lines form three groups of five, read as start, duration, resource. In each
        // group, task i must not be on resource i, even tasks last at most 2 and odd tasks at
        // least 7, and two tasks on the same resource must not overlap.
        List<String> tasks = lines(run(MultiResource.class, "1", "5", "3"), "\\[S\\d.*");
        assertEquals(15, tasks.size());
        for (int k = 0; k < 15; k += 5)
            for (int i = 0; i < 5; i++) {
                int[] a = values(tasks.get(k + i));
                assertNotEquals(i % 5, a[2]);
                assertTrue(i % 2 == 0 ? a[1] <= 2 : a[1] >= 7);
                for (int j = 0; j < i; j++) {
                    int[] b = values(tasks.get(k + j));
                    assertTrue(a[2] != b[2] || a[0] >= b[0] + b[1] || b[0] >= a[0] + a[1]);
                }
            }
    }

    @Test
    public void resourceSolutionsDoNotOverlap() throws Exception {
        String out = run(Resource.class);
        // Splitting on the headers leaves any preamble in slot 0, so solutions start at index 1.
        // Each solution lists four tasks as alternating start and duration lines.
        String[] sols = out.split("SOLUTION \\d+");
        assertTrue(sols.length > 1);
        for (int k = 1; k < sols.length; k++) {
            String[] l = sols[k].trim().split("\\R");
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < i; j++) {
                    int si = values(l[2 * i])[0], di = values(l[2 * i + 1])[0];
                    int sj = values(l[2 * j])[0], dj = values(l[2 * j + 1])[0];
                    assertTrue(si >= sj + dj || sj >= si + di);
                }
        }
    }

    /**
     * Keeps the best objective per kind. The latest MINIMAL or MAXIMAL header sets the kind, and
     * each objective line is merged by min for MINIMAL and by max for MAXIMAL. Both words have
     * seven letters, so substring(0, 7) yields the whole word.
     */
    private static Map<String, Integer> objectives(String out) {
        Map<String, Integer> found = new HashMap<>();
        String kind = null;
        for (String line : out.split("\\R")) {
            if (line.matches("(MINIMAL|MAXIMAL) SOLUTION \\d+"))
                kind = line.substring(0, 7);
            if (line.startsWith("objective : "))
                found.merge(kind, values(line)[0], kind.equals("MINIMAL") ? Math::min : Math::max);
        }
        return found;
    }

    @Test
    public void setUpCostFindsAllAndTheExtremes() throws Exception {
        String out = run(SetUpCost.class);
        assertEquals(24, lines(out, "SOLUTION \\d+").size());
        assertEquals(10, (int) objectives(out).get("MINIMAL"));
        assertEquals(31, (int) objectives(out).get("MAXIMAL"));
    }

    @Test
    public void setUpTimeListsOnlyValidSolutions() throws Exception {
        String out = run(SetUpTime.class);
        assertEquals(17, lines(out, "SOLUTION \\d+").size());
        assertEquals(34, (int) objectives(out).get("MINIMAL"));
        assertEquals(42, (int) objectives(out).get("MAXIMAL"));
    }

    @Test
    public void alternatingSetUpCostFindsAllSolutions() throws Exception {
        String out = run(AlternatingSetUpCost.class);
        // Besides the count, no run may print INCONSISTENCY.
        assertEquals(1152, lines(out, "SOLUTION \\d+").size());
        assertFalse(out.contains("INCONSISTENCY"));
    }
}
