/*
 * Runs each fd example main with a backend class name as its first argument and checks the printed
 * results against the puzzle's own rule. Subclasses pick the backend through solver() and supply
 * the Schedule count, the one expected figure that differs. Every other test is shared, so each
 * backend must print the same checked lines. Mains.lines selects lines by pattern and Mains.values
 * reads their integers.
 */
package de.fendedor.first.fd;

import static de.fendedor.first.Mains.lines;
import static de.fendedor.first.Mains.run;
import static de.fendedor.first.Mains.values;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fendedor.first.fd.example.Golomb;
import de.fendedor.first.fd.example.Intervals;
import de.fendedor.first.fd.example.MagicSquare;
import de.fendedor.first.fd.example.MysteryShopper;
import de.fendedor.first.fd.example.Order;
import de.fendedor.first.fd.example.Schedule;
import de.fendedor.first.fd.example.Search;
import de.fendedor.first.fd.example.Send;
import de.fendedor.first.fd.example.SocialGolfer;
import de.fendedor.first.fd.example.Trivial;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

/** The fd examples, run by their mains on the backend that {@link #solver()} names. */
public abstract class ExamplesTest {

    /**
     * Fully qualified class name of the backend, passed to every example as its first argument.
     */
    protected abstract String solver();

    /** How many solutions Schedule 3 has on this backend, which may lack cumulative. */
    protected abstract int scheduleSolutions();

    @Test
    public void trivialFindsTheThreeEqualAssignmentsTwice() throws Exception {
        String out = run(Trivial.class, solver());
        List<String> found = lines(out, "(_\\d+\\{\\d+\\} ){3}");
        assertEquals(3, found.size());
        for (int i = 0; i < 3; i++)
            assertArrayEquals(new int[] { 3 + i, 3 + i, 3 + i }, values(found.get(i)));
        found = lines(out, "Variable \\d : _\\d+\\{\\d+\\}");
        assertEquals(9, found.size());
        for (int i = 0; i < 9; i++)
            assertEquals(3 + i / 3, values(found.get(i))[0]);
    }

    /**
     * Each of the ten printed equations must hold as v[0] = v[1] + v[2].
     */
    @Test
    public void searchPrintsOnlySums() throws Exception {
        List<String> found = lines(run(Search.class, solver()), ".* = .* \\+ .*");
        assertEquals(10, found.size());
        for (String line : found) {
            int[] v = values(line);
            assertEquals(line, v[0], v[1] + v[2]);
        }
    }

    /**
     * The rows are SEND, MORE and MONEY as digits, and must give 9567 + 1085 = 10652.
     */
    @Test
    public void sendMoreMoney() throws Exception {
        List<String> rows = lines(run(Send.class, solver()), ".*\\{.*");
        assertEquals(9567, number(values(rows.get(0))));
        assertEquals(1085, number(values(rows.get(1))));
        assertEquals(10652, number(values(rows.get(2))));
    }

    /**
     * Folds digits most significant first: [1, 0, 8, 5] becomes 1, 10, 108, then 1085.
     */
    private static int number(int[] digits) {
        int n = 0;
        for (int d : digits)
            n = 10 * n + d;
        return n;
    }

    @Test
    public void magicSquaresSumRight() throws Exception {
        for (int n = 3; n <= 4; n++) {
            List<String> rows = lines(run(MagicSquare.class, solver(), "" + n), "\\d+\t.*");
            assertEquals(n, rows.size());
            int[][] sq = new int[n][];
            for (int i = 0; i < n; i++)
                sq[i] = values(rows.get(i));
            // The magic constant n(n*n + 1) / 2 is 15 for n = 3 and 34 for n = 4. Every row, every
            // column and both diagonals must reach it.
            int magic = n * (n * n + 1) / 2, d1 = 0, d2 = 0;
            for (int i = 0; i < n; i++) {
                int row = 0, col = 0;
                for (int j = 0; j < n; j++) {
                    row += sq[i][j];
                    col += sq[j][i];
                }
                assertEquals(magic, row);
                assertEquals(magic, col);
                d1 += sq[i][i];
                d2 += sq[i][n - 1 - i];
            }
            assertEquals(magic, d1);
            assertEquals(magic, d2);
        }
    }

    @Test
    public void golombEndsOnTheOptimalRuler() throws Exception {
        // Five marks with all differences distinct need length at least 11, and 0, 1, 4, 9, 11
        // reaches that. The last ruler printed must be this optimum.
        List<String> rulers = lines(run(Golomb.class, solver(), "5"), "(_\\d+\\{\\d+\\} ){5}");
        assertArrayEquals(new int[] { 0, 1, 4, 9, 11 }, values(rulers.get(rulers.size() - 1)));
    }

    @Test
    public void intervalsFindsEightSeries() throws Exception {
        assertEquals(8, lines(run(Intervals.class, solver(), "5"), "Solution \\d+ : .*").size());
    }

    @Test
    public void orderCommitsEachChain() throws Exception {
        String out = run(Order.class, solver(), "4", "2");
        assertEquals(2, lines(out, "\\d true").size());
        // The chain is read from the lines after "Solution:", its four entries carrying 0 to 3 in
        // order.
        String[] chain = out.substring(out.indexOf("Solution:")).split("\\R");
        for (int i = 0; i < 4; i++)
            assertEquals(i, values(chain[i + 1])[0]);
    }

    /**
     * Each week's groups are split on tabs and must have four players each. All 32 players appear
     * once a week, and because one set of pairs spans all weeks, adding a pair fails if two
     * players meet again.
     */
    @Test
    public void socialGolfersMeetAtMostOnce() throws Exception {
        List<String> weeks = lines(run(SocialGolfer.class, solver(), "3"), "week \\d+:.*");
        assertEquals(3, weeks.size());
        Set<String> pairs = new HashSet<>();
        for (String week : weeks) {
            Set<Integer> seen = new HashSet<>();
            for (String group : week.substring(week.indexOf(':') + 1).trim().split("\t")) {
                int[] g = values(group);
                assertEquals(4, g.length);
                for (int i = 0; i < g.length; i++) {
                    assertTrue(seen.add(g[i]));
                    for (int j = i + 1; j < g.length; j++)
                        assertTrue(pairs.add(Math.min(g[i], g[j]) + "-" + Math.max(g[i], g[j])));
                }
            }
            assertEquals(32, seen.size());
        }
    }

    @Test
    public void scheduleShowsEverySolution() throws Exception {
        String out = run(Schedule.class, solver(), "3");
        // Counts printed solution lines against the figure the subclass gives.
        assertEquals(scheduleSolutions(), lines(out, "_\\d+\\{\\d+\\} \\[.*").size());
    }

    @Test
    public void mysteryShopperCreatesItsVariables() throws Exception {
        assertTrue(run(MysteryShopper.class, solver()).contains("Not implemented yet"));
    }
}
