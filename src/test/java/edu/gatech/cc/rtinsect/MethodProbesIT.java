/*
 * Runs example.Simple with method entry and exit probes through the Instrumenter test helpers,
 * once as an agent and once instrumented offline, and checks each output by counting the lines the
 * probes report. runBoth hands every test both outputs, so each assertion is checked in both
 * modes. Further cases run the javac 17 class example.Modern, with and without a class list, and
 * check how a bad probe argument and a missing configuration file are reported.
 */
package edu.gatech.cc.rtinsect;

import static edu.gatech.cc.rtinsect.Instrumenter.APP;
import static edu.gatech.cc.rtinsect.Instrumenter.INPUT;
import static edu.gatech.cc.rtinsect.Instrumenter.agent;
import static edu.gatech.cc.rtinsect.Instrumenter.config;
import static edu.gatech.cc.rtinsect.Instrumenter.count;
import static edu.gatech.cc.rtinsect.Instrumenter.matching;
import static edu.gatech.cc.rtinsect.Instrumenter.offline;
import static edu.gatech.cc.rtinsect.Instrumenter.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Method entry and exit probes on example.Simple, as agent and offline. */
public class MethodProbesIT {

    /**
     * Builds one configuration listing example.Simple with a single probe and returns two outputs,
     * the agent run first and the offline run second.
     */
    private static String[] runBoth(String inserter, String monitor, String arguments) throws Exception {
        File cfg = config("example.Simple", probe(inserter, monitor, arguments));
        return new String[] { agent(cfg, APP, "example.Simple"), offline(cfg, APP, "example.Simple") };
    }

    @Test
    public void entryProbeReportsEachEnteredMethod() throws Exception {
        for (String arguments : new String[] { "none", "this", "args", "all" }) {
            for (String out : runBoth("MethodEntryProbeInserter", "ConcreteMethodEntryMonitor", arguments)) {
                assertTrue(out, out.contains("Simple loaded"));
                // Only this and all report the receiver, which qualifies the method name with its
                // class; either way the ten calls of count must each be reported once.
                boolean receiver = arguments.equals("this") || arguments.equals("all");
                String count = receiver ? "example.Simple.count(I)V" : "count(I)V";
                assertEquals(out, 10, count(out, count));
                // The constructor's entry shows the receiver as its class with a number in
                // brackets, and only when the receiver is reported; (?s) lets .* run across line
                // breaks.
                assertEquals(out, receiver, out.matches("(?s).*example\\.Simple\\[\\d+\\]\\.<init>\\(\\)V.*"));
                boolean args = arguments.equals("args") || arguments.equals("all");
                // Splitting on each tab followed by an Integer and its number gives one piece more
                // than there are matches, and limit -1 keeps a trailing empty piece: ten matches
                // give eleven pieces.
                assertEquals(out, args ? 10 : 0, out.split("\tjava\\.lang\\.Integer\\[\\d+\\]", -1).length - 1);
            }
        }
    }

    @Test
    public void exitProbeReportsEachReturn() throws Exception {
        for (String arguments : new String[] { "all", "return", "thrown", "none" }) {
            for (String out : runBoth("MethodExitProbeInserter", "ConcreteMethodExitMonitor", arguments)) {
                // \R splits on any line ending, so the same lines come out whatever the platform
                // writes.
                String[] lines = out.split("\\R");
                int numbers = 0;
                for (int i = 0; i < lines.length; i++)
                    if (lines[i].matches("\\d+")) {
                        numbers++;
                        assertEquals(out, "Returning: example.Simple.count", lines[i + 1]);
                    }
                assertEquals(10, numbers);
                // main returns once, so its exit must be reported exactly once.
                assertEquals(out, 1, count(out, "Returning: example.Simple.main"));
            }
        }
    }

    /** A class as javac 17 writes it, listed in the configuration and also with no list at all. */
    @Test
    public void javac17ClassRunsInstrumentedAsAnAgent() throws Exception {
        // The configuration lists Modern and its inner class, one per line, with both an entry and
        // an exit probe.
        File cfg = config("example.Modern\nexample.Modern$Inner", probe("MethodEntryProbeInserter",
                "ConcreteMethodEntryMonitor", "none"), probe("MethodExitProbeInserter", "ConcreteMethodExitMonitor", "none"));
        String out = agent(cfg, INPUT, "example.Modern");
        // With no arguments the program picks Sub, so size is 2 + 1 = 3, and Inner.reveal gives 41
        // + 1 = 42.
        assertTrue(out, out.contains("answer 42 size 3"));
        assertEquals(out, 1, count(out, "reveal()I"));
        // getAsInt is called once, so the exit of the lambda's body method is reported once.
        assertEquals(out, 1, count(out, "Returning: example.Modern.lambda$main$0"));

        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replaceAll("(?s)<instrument>.*</instrument>", ""));
        out = agent(cfg, INPUT, "example.Modern");
        assertTrue(out, out.contains("answer 42 size 3"));
        assertEquals(out, 2, count(out, "size()I"));
    }

    @Test
    public void subclassOfAClassInTheFolderInstrumentsOffline() throws Exception {
        // Only Modern$Sub is listed, while its superclass Base sits in the same input folder.
        File cfg = config("example.Modern$Sub", "<probe class=\"MethodCallProbeInserter\" monitor=\"ConcreteMethodCallMonitor\"/>");
        String out = offline(cfg, INPUT, "example.Modern");
        assertTrue(out, out.contains("answer 42 size 3"));
        // The super.size() call inside Sub is reported with number 1, showing the Sub receiver and
        // its number in brackets.
        assertEquals(out, 1, matching(out, "1\\) example\\.Modern\\$Sub\\[\\d+\\]\\.size"));
    }

    @Test
    public void badArgumentsAndMissingConfigurationAreReported() throws Exception {
        // bogus is not one of the four allowed arguments.
        File cfg = config("example.Simple", probe("MethodEntryProbeInserter", "ConcreteMethodEntryMonitor", "bogus"));
        String out = agent(cfg, APP, "example.Simple");
        assertTrue(out, out.contains("Only allowed arguments for MethodEntryProbe are: [all|args|this|none]"));
        // A configuration file that does not exist must be reported, and Simple must still load
        // and run.
        out = agent(new File(cfg.getParentFile(), "missing.xml"), APP, "example.Simple");
        assertTrue(out, out.contains("Could not find XML file"));
        assertTrue(out, out.contains("Simple loaded"));
    }
}
