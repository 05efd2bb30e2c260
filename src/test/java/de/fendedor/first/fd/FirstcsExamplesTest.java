package de.fendedor.first.fd;

public class FirstcsExamplesTest extends ExamplesTest {

    @Override
    protected String solver() {
        return "de.fendedor.first.fd.firstcs.Solver";
    }

    /** This backend has no cumulative, so the limit is free: 3 limits times 153 placements. */
    @Override
    protected int scheduleSolutions() {
        return 459;
    }
}
