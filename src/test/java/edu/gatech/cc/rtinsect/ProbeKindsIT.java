/*
 * Runs example.ResetDriver, which runs Simple and then Probed, under each probe kind other than
 * method entry and exit, and checks the lines each kind writes. runBoth builds one configuration
 * listing both classes and runs the driver as an agent and then offline. In each output it checks
 * that Simple loaded and that Probed printed the message of the exception it caught. Two tests
 * instead run example.Calls or example.Chain as an agent only.
 */
package edu.gatech.cc.rtinsect;

import static edu.gatech.cc.rtinsect.Instrumenter.INPUT;
import static edu.gatech.cc.rtinsect.Instrumenter.agent;
import static edu.gatech.cc.rtinsect.Instrumenter.config;
import static edu.gatech.cc.rtinsect.Instrumenter.matching;
import static edu.gatech.cc.rtinsect.Instrumenter.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * The probe kinds beside method entry and exit, on example.Simple and example.Probed (test data),
 * both run by example.ResetDriver, as agent and offline.
 */
public class ProbeKindsIT {

    private static List<String> runBoth(String... probes) throws Exception {
        File cfg = config("example.Simple\nexample.Probed", probes);
        List<String> outs = new ArrayList<>();
        outs.add(agent(cfg, INPUT, "example.ResetDriver"));
        outs.add(offline(cfg, INPUT, "example.ResetDriver"));
        for (String out : outs) {
            assertTrue(out, out.contains("Simple loaded"));
            assertTrue(out, out.contains("failed"));
        }
        return outs;
    }

    /**
     * Shorthand for probes that take no arguments: the argument text is empty.
     */
    private static String probe(String inserter, String monitor) {
        return Instrumenter.probe(inserter, monitor, "");
    }

    @Test
    public void methodCallReportsCallsReturnsAndExpectedExceptions() throws Exception {
        for (String out : runBoth(probe("MethodCallProbeInserter", "ConcreteMethodCallMonitor"))) {
            // Simple's ten calls of count are each reported, and the exception that Probed.fail
            // throws and main catches is reported once as expected.
            assertEquals(out, 10, matching(out, "\\d+\\) example\\.Simple\\.count"));
            assertEquals(out, 1, matching(out, "\\d+\\) Got Expected Exception: java\\.lang\\.IllegalStateException: failed"));
            // The report of the constructor call ends its line right after the new object's
            // number. The later call of get must show that same number, which ties both reports to
            // one object.
            Matcher made = Pattern.compile("\\d+\\) example\\.Probed\\[(\\d+)\\]\\R").matcher(out);
            assertTrue(out, made.find());
            assertTrue(out, out.contains("example.Probed[" + made.group(1) + "].get"));
        }
    }

    /** example.Calls, not public: long and double results, a condition as argument, null. */
    @Test
    public void methodCallAndEntryReportOrdinaryCalls() throws Exception {
        String out = agent(config("example.Calls", probe("MethodCallProbeInserter", "ConcreteMethodCallMonitor")),
                INPUT, "example.Calls");
        // twice(21) gives 42 and Math.sqrt(4.0) gives 2.0, and each result is reported once.
        assertEquals(out, 1, matching(out, "\\d+\\) 42"));
        assertEquals(out, 1, matching(out, "\\d+\\) 2\\.0"));
        // With no program arguments n is 0, so the first pick gets true and the second gets false,
        // and the second call's null result follows its report.
        assertTrue(out, out.matches("(?s).*\\d+\\) example\\.Calls\\.pick\\R\\ttrue\\R.*"));
        assertTrue(out, out.matches("(?s).*\\d+\\) example\\.Calls\\.pick\\R\\tfalse\\R\\d+\\) null\\R.*"));
        assertEquals(out, 2, matching(out, "\\d+\\) example\\.Calls\\.show"));

        // With all arguments the entry probe sees null three times: as show's second argument in
        // both calls, and as the null that pick(false) passes on as show's first.
        out = agent(config("example.Calls", Instrumenter.probe("MethodEntryProbeInserter", "ConcreteMethodEntryMonitor",
                "all")), INPUT, "example.Calls");
        assertEquals(out, 3, matching(out, "\\tnull"));
        assertEquals(out, 1, matching(out, "zero"));
    }

    @Test
    public void constructorCallListsTheCallsItFinds() throws Exception {
        // Each output must list three invokespecial instructions, in the numbered form of a
        // bytecode listing.
        for (String out : runBoth("<probe class=\"ConstructorCallProbeInserter\"/>"))
            assertEquals(out, 3, matching(out, "\\s*\\d+: invokespecial.*"));
    }

    @Test
    public void classCoverageReportsEachInitialisation() throws Exception {
        for (String out : runBoth(probe("ClassCoverageProbeInserter", "ClassCoverageMonitor"))) {
            assertEquals(out, 1, matching(out, "example\\.Simple covered"));
            assertEquals(out, 1, matching(out, "example\\.Probed covered"));
            // Simple's static initialiser prints before its coverage is reported, so the report
            // comes after initialisation has begun.
            assertTrue(out, out.indexOf("Simple loaded") < out.indexOf("example.Simple covered"));
        }
    }

    @Test
    public void classResetRestoresTheStaticState() throws Exception {
        for (String out : runBoth(probe("ClassResetInserter", "ResetClassMonitor"))) {
            // Each loaded message must appear twice, the second time after the reset.
            assertEquals(out, 2, matching(out, "Simple loaded"));
            assertEquals(out, 2, matching(out, "Probed loaded"));
            String[] lines = out.trim().split("\\R");
            int n = lines.length;
            // ResetDriver's four values sit at n-6, n-5, n-2 and n-1, so exactly two lines must
            // come between the values printed before and after the reset. true and 1 must become
            // false and 0, with simple and counter back at null and zero.
            assertEquals(out, List.of("true", "1", "false", "0"),
                    List.of(lines[n - 6], lines[n - 5], lines[n - 2], lines[n - 1]));
        }
    }

    @Test
    public void defAndUseReportEachWriteAndRead() throws Exception {
        // Use goes first, so that it does not take the reads in Def's probes for the program's.
        for (String out : runBoth(probe("UseProbeInserter", "SimpleDefUseMonitor"),
                probe("DefProbeInserter", "SimpleDefUseMonitor"))) {
            // From Probed: the constructor sets value from 0 to 3, p.value = p.get() + 1 sets it
            // from 3 to 4, and counter goes from 0 to 1; get's read of value is the use of 3.
            assertEquals(out, 1, matching(out, "Report static Def: simple oldVal: null newValue: example\\.Simple@.*"));
            assertEquals(out, 1, matching(out, "Report Def: value oldVal: 0 newValue: 3"));
            assertEquals(out, 1, matching(out, "Report Def: value oldVal: 3 newValue: 4"));
            assertEquals(out, 1, matching(out, "Report static Def: counter oldVal: 0 newValue: 1"));
            assertEquals(out, 1, matching(out, "Report Use: value value: 3"));
            // counter is read before its write, so at least one use of 0 must appear.
            assertTrue(out, matching(out, "Report Use: counter value: 0") >= 1);
        }
    }

    /** example.Chain: a field of another class, an inner class, a field defined on a later line;
     * with both field probes each first instance is still number 1. */
    @Test
    public void defUseMonitorPairsEachDefinitionWithItsReads() throws Exception {
        String out = agent(config("example.Chain\nexample.Chain$Node\nexample.Chain$Link",
                probe("UseProbeInserter", "ConcreteDefUseMonitorObject"),
                probe("DefProbeInserter", "ConcreteDefUseMonitorObject")), INPUT, "example.Chain");
        // These are source lines of Chain.java. next is written on 21 and never read, size written
        // on 24 is read on 25, and weight's initialiser on 13 is read on 25. Each object is the
        // first instance of its class, number 1.
        assertEquals(out, 1, matching(out, "next instance: 1 defSrcLine: 21 is read on these lines:"));
        assertEquals(out, 1, matching(out, "size instance: 1 defSrcLine: 24 is read on these lines: 25"));
        assertEquals(out, 1, matching(out, "weight instance: 1 defSrcLine: 13 is read on these lines: 25"));
    }

    @Test
    public void castReportsPrecisionLoss() throws Exception {
        for (String out : runBoth(probe("CastProbeInserter", "CastPrecisionLossMonitor"))) {
            // (int) 3.7 drops the fraction, giving 3. (char) 65601 keeps the low 16 bits: 65601 -
            // 65536 = 65.
            assertEquals(out, 1, matching(out, "Before cast: 3\\.7 after: 3"));
            assertEquals(out, 1, matching(out, "Before cast: 65601 after: 65"));
        }
    }
}
