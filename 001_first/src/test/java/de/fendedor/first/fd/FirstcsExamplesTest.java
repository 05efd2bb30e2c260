package de.fendedor.first.fd;

import static de.fendedor.first.Mains.lines;
import static de.fendedor.first.Mains.run;
import static org.junit.Assert.assertEquals;

import de.fendedor.first.fd.example.Schedule;
import org.junit.Test;

public class FirstcsExamplesTest extends ExamplesTest {

    @Override
    protected String solver() {
        return "de.fendedor.first.fd.firstcs.Solver";
    }

    @Test
    public void scheduleShowsEverySolution() throws Exception {
        String out = run(Schedule.class, solver(), "3");
        assertEquals(459, lines(out, "_\\d+\\{\\d+\\} \\[.*").size());
    }
}
