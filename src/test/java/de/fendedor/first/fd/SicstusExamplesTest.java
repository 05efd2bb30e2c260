package de.fendedor.first.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The fd examples and the facade on the SICStus backend, which SWI-Prolog serves here. */
public class SicstusExamplesTest extends ExamplesTest {

    @Override
    protected String solver() {
        return "de.fendedor.first.fd.sicstus.Solver";
    }

    /** Three unit tasks on a 3x3 board, with at most limit tasks at a time. */
    @Override
    protected int scheduleSolutions() {
        return 315;
    }

    @Test
    public void labelingOptionsComeFromTheProperty() throws Exception {
        Solver s = (Solver) Class.forName(solver()).getDeclaredConstructor().newInstance();
        Var a = s.newVar(1, 3), b = s.newVar(1, 2);
        List<String> order = new ArrayList<>();
        System.setProperty("sicstus.labeling", "[ff]");
        try {
            Labeling l = s.newLabeling(new Var[] { a, b });
            while (l.nextSolution())
                order.add(a.getVal() + "" + b.getVal());
        } finally {
            System.clearProperty("sicstus.labeling");
        }
        // First-fail labels b, the smaller domain, first.
        assertEquals(List.of("11", "21", "31", "12", "22", "32"), order);
    }

    @Test
    public void failingConstraintLeavesTheStoreWorking() throws Exception {
        Solver s = (Solver) Class.forName(solver()).getDeclaredConstructor().newInstance();
        Var x = s.newVar(0, 9);
        assertFalse(s.lt(x, x));
        assertTrue(s.lt(x, s.newX(3)));
        assertEquals(2, x.getMax());
        try {
            x.getVal();
            throw new AssertionError("not fixed yet");
        } catch (UninstantiatedException expected) {
        }
    }
}
