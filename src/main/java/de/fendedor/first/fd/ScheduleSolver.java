package de.fendedor.first.fd;

/**
 * Solver with scheduling constraints. Callers must handle UnsupportedOperationException from
 * cumulative.
 */
public interface ScheduleSolver extends Solver {
    /**
     * Constrains the <code>Var</code>-objects as an instance of the cumulative
     * resource problem. Durations and resources must be of value greater 0.
     *
     * @param starts
     *            <code>Var[]</code>
     * @param durations
     *            <code>Var[]</code>
     * @param resources
     *            <code>Var[]</code>
     * @param limit
     *            <code>Var</code>
     * @return boolean
     * @throws UnsupportedOperationException
     **/
    public boolean cumulative(Var[] starts, Var[] durations, Var[] resources,
	    Var limit) throws UnsupportedOperationException;

    /**
     * Builds a Rect over x, y, w and h, as passed to disjoint.
     */
    public Rect newRect(Var x, Var y, Var w, Var h);

    /**
     * Post a constraint saying that these rectangles must not overlap.
     *
     * @return <code>false</code> if one or more Rexts are contradictive at
     *         creation time
     **/
    public boolean disjoint(Rect[] rects);

}
