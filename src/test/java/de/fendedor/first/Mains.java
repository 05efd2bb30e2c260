/*
 * Test helper that runs a class's main in this JVM with System.out captured, then picks lines and
 * integers out of the printed text. run is synchronized because System.out is global, and the old
 * stream is restored in finally even when main throws.
 */
package de.fendedor.first;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs a program's main in this JVM and hands back what it printed. */
public final class Mains {
    private static final Pattern FIXED = Pattern.compile("\\{(-?\\d+)\\}");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    public static synchronized String run(Class<?> main, String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the test sees the exception main itself threw.
            throw (Exception) e.getCause();
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    /** The fixed values a line shows as {n}, in order; with none, its plain numbers. */
    public static int[] values(String line) {
        List<Integer> found = new ArrayList<>();
        Matcher m = FIXED.matcher(line);
        while (m.find())
            found.add(Integer.parseInt(m.group(1)));
        // For example, "_3{1..4,7} x{5}" yields [5], while "1 2 -3" has no braced value and yields
        // [1, 2, -3].
        if (found.isEmpty()) {
            m = NUMBER.matcher(line);
            while (m.find())
                found.add(Integer.parseInt(m.group()));
        }
        return found.stream().mapToInt(Integer::intValue).toArray();
    }

    public static List<String> lines(String out, String regex) {
        List<String> found = new ArrayList<>();
        // \R splits on any line break, including \r\n, and the regex must match the whole line.
        for (String line : out.split("\\R"))
            if (line.matches(regex))
                found.add(line);
        return found;
    }
}
