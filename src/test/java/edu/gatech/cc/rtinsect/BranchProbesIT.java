/*
 * Each test writes a config that attaches OldBranchProbeInserter probes to one monitor for an
 * example class, then runs it as a Java agent and offline and applies the same checks to both
 * outputs. count matches whole lines, while split(x).length - 1 counts occurrences of x anywhere,
 * except trailing ones that split drops. The profiler counts agree with the SimpleBranchMonitor
 * lines and the coverage totals.
 */
package edu.gatech.cc.rtinsect;

import static edu.gatech.cc.rtinsect.Instrumenter.INPUT;
import static edu.gatech.cc.rtinsect.Instrumenter.agent;
import static edu.gatech.cc.rtinsect.Instrumenter.config;
import static edu.gatech.cc.rtinsect.Instrumenter.count;
import static edu.gatech.cc.rtinsect.Instrumenter.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import org.junit.Test;

/**
 * Branch probes with each of their monitors on example.Simple, example.Branchy (test data:
 * conditions that share a target, and a switch) and example.Nested (two jumps of one kind on one
 * line, a nested call), as agent and offline.
 */
public class BranchProbesIT {
    /**
     * %s takes the monitor name.
     */
    private static final String BRANCHES = "<probe class=\"OldBranchProbeInserter\" monitor=\"%s\"/>";

    private static List<String> runBoth(String main, String... probes) throws Exception {
        File cfg = config(main, probes);
        // The agent output comes first and the offline output second, and every assertion runs on
        // both.
        return List.of(agent(cfg, INPUT, main), offline(cfg, INPUT, main));
    }

    /**
     * For example, branch(0, "17:U", true, "0.000000") gives: Branch 0 with context "17:U" is and
     * is taken with distance 0.000000.
     */
    private static String branch(int id, String context, boolean taken, String distance) {
        return "Branch " + id + " with context \"" + context + "\" is and is " + (taken ? "" : "not ")
                + "taken with distance " + distance;
    }

    @Test
    public void simpleBranchMonitorReportsEachOutcome() throws Exception {
        for (String out : runBoth("example.Simple", String.format(BRANCHES, "SimpleBranchMonitor"))) {
            assertTrue(out, out.contains("Simple loaded"));
            assertEquals(out, 1, count(out, branch(0, "17:U", true, "0.000000")));
            assertEquals(out, 1, count(out, branch(0, "17:U", false, "10.000000")));
            // Eleven reports for 17:U, one taken and ten not, match the profiler's [1,10].
            assertEquals(out, 11, out.split("\"17:U\"").length - 1);
            // Five taken and five not taken for 25:U match the profiler's [5,5].
            assertEquals(out, 5, out.split("\"25:U\" is and is taken").length - 1);
            assertEquals(out, 5, out.split("\"25:U\" is and is not taken").length - 1);
        }
        for (String out : runBoth("example.Branchy", String.format(BRANCHES, "SimpleBranchMonitor"))) {
            // The two outcomes of 7:ILE report distances of -1 and 1.
            assertEquals(out, 1, count(out, branch(1, "7:ILE", true, "-1")));
            assertEquals(out, 1, count(out, branch(1, "7:ILE", false, "1")));
            assertEquals(out, 4, out.split("\"7:U\"").length - 1);
            assertEquals(out, 5, out.split("\"10:U\"").length - 1);
            assertEquals(out, 1, count(out, "3 Switch, taken: 1"));
            assertEquals(out, 1, count(out, "3 Switch, taken: 0"));
        }
    }

    @Test
    public void branchCoverageMonitorTotalsTheCoveredOutcomes() throws Exception {
        for (String out : runBoth("example.Simple", String.format(BRANCHES, "BranchCoverageMonitor")))
            assertEquals(out, 1, count(out, "Class branch coverage: 6/6 1.0"));
        for (String out : runBoth("example.Branchy", String.format(BRANCHES, "BranchCoverageMonitor"))) {
            assertEquals(out, 1, count(out, "7:ILE [X,X] "));
            assertEquals(out, 1, count(out, "17:S:3 [X,X,O] "));
            // Branchy has 7:U, 7:ILE and 10:U with two outcomes each, plus a switch with three,
            // for 9; the switch's third outcome (O) is uncovered, leaving 8/9, printed as the
            // float 0.8888889.
            assertEquals(out, 1, count(out, "Class branch coverage: 8/9 0.8888889"));
        }
    }

    @Test
    public void branchCoverageProfilerCountsEachOutcome() throws Exception {
        for (String out : runBoth("example.Simple", String.format(BRANCHES, "BranchCoverageProfiler"))) {
            assertEquals(out, 1, count(out, "17:U [1,10] "));
            assertEquals(out, 1, count(out, "25:U [5,5] "));
            assertEquals(out, 1, count(out, "28:U [6,4] "));
        }
        for (String out : runBoth("example.Branchy", String.format(BRANCHES, "BranchCoverageProfiler"))) {
            assertEquals(out, 1, count(out, "7:U [2,2] "));
            assertEquals(out, 1, count(out, "7:ILE [1,1] "));
            assertEquals(out, 1, count(out, "10:U [3,2] "));
            // The switch counts [1,1,0] agree with the coverage pattern [X,X,O].
            assertEquals(out, 1, count(out, "17:S:3 [1,1,0] "));
        }
        for (String out : runBoth("example.Nested", String.format(BRANCHES, "BranchCoverageProfiler")))
            assertEquals(out, 1, count(out, "7:U [2,5] "));
    }

    @Test
    public void branchEnumeratorRecordsEachExecution() throws Exception {
        // Entry and exit probes send method boundaries to BranchEnumerator along with the branch
        // events.
        String entry = "<probe class=\"MethodEntryProbeInserter\" monitor=\"BranchEnumerator\" arguments=\"none\"/>";
        String exit = "<probe class=\"MethodExitProbeInserter\" monitor=\"BranchEnumerator\" arguments=\"none\"/>";
        for (String out : runBoth("example.Branchy", entry, exit, String.format(BRANCHES, "BranchEnumerator"))) {
            String nl = System.lineSeparator();
            // Expected output is a method descriptor followed by tab-indented brace sets, each on
            // its own line, in this order.
            assertTrue(out, out.contains("(II)I" + nl + "\t{}" + nl + "\t{1, 3}" + nl + "\t{0, 1}" + nl + "\t{0, 2}" + nl));
            assertTrue(out, out.contains("(I)I" + nl + "\t{0}" + nl + "\t{}" + nl));
        }
        for (String out : runBoth("example.Nested", entry, exit, String.format(BRANCHES, "BranchEnumerator"))) {
            String nl = System.lineSeparator();
            assertTrue(out, out.contains("(II)I" + nl + "\t{}" + nl + "\t{1}" + nl + "\t{0}" + nl + "\t{}" + nl));
            assertTrue(out, out.contains("(I)I" + nl + "\t{0, 1}" + nl));
        }
    }
}
