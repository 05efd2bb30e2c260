package edu.gatech.cc.rtinsect;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the packaged instrumenter the way a user does, in a JVM of its own: as a Java agent, or
 * offline followed by a run of what it wrote.
 */
public final class Instrumenter {
    static final String JAR = System.getProperty("instrumenter.jar", "target/all-1.0.jar");
    static final String APP = System.getProperty("app.classes", "target/classes");
    /** The application and the test input classes. */
    static final String INPUT = APP + File.pathSeparator + System.getProperty("test.classes", "target/test-classes");

    /** A configuration with the given probe lines for the listed classes, in a fresh folder. */
    public static File config(String classes, String... probes) throws IOException {
        File dir = Files.createTempDirectory("insect").toFile();
        File xml = new File(dir, "config.xml");
        Files.write(xml.toPath(), ("<insectconfig><settings dump=\"true\" dumpdir=\""
                + new File(dir, "instrumented") + "\"/><instrument>" + classes + "</instrument>"
                + String.join("", probes) + "</insectconfig>").getBytes(StandardCharsets.UTF_8));
        return xml;
    }

    public static String probe(String inserter, String monitor, String arguments) {
        return "<probe class=\"" + inserter + "\" monitor=\"" + monitor + "\" arguments=\"" + arguments + "\"/>";
    }

    public static String agent(File config, String classPath, String main) throws Exception {
        return java("-javaagent:" + JAR + "=" + config, "-cp", classPath, main);
    }

    /**
     * Instruments each class folder offline, then runs the dumped classes ahead of the originals;
     * returns what both printed.
     */
    public static String offline(File config, String classPath, String main) throws Exception {
        List<String> args = new ArrayList<>(List.of("-cp", JAR, RuntimeInstrumentor.class.getName(), config.getPath()));
        args.addAll(Arrays.asList(classPath.split(File.pathSeparator)));
        String instrumenting = java(args.toArray(new String[0]));
        File dumped = new File(config.getParentFile(), "instrumented");
        return instrumenting + java("-cp", dumped + File.pathSeparator + classPath + File.pathSeparator + JAR, main);
    }

    /** How many lines of out match regex. */
    public static int matching(String out, String regex) {
        return de.fendedor.first.Mains.lines(out, regex).size();
    }

    /** How many lines of out are line. */
    public static int count(String out, String line) {
        return matching(out, java.util.regex.Pattern.quote(line));
    }

    public static String java(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
