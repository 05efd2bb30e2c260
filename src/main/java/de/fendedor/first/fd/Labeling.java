package de.fendedor.first.fd;

/**
 * A search over labeled variables. Typical use is to loop on nextSolution, then either undo to
 * drop its reductions before posting new constraints, or commit to keep the current solution.
 */
public interface Labeling {
    /**
     * Tries to find the next labeling solution.
     *
     * @return <code>true</code> iff there is at least one more solution;
     *         <code>false</code> iff a solution has not been found, the search
     *         space is completely searched, and no further labelings like this
     *         one are possible.
     **/
    public boolean nextSolution();

    /**
     * Undo redoes domain reduction caused by this search. A subsequently
     * created labeling has that information about the search space, as if the
     * other labeling has never happened.
     * <p>
     * This method can be called after the <code>nextSolution</code> method has
     * been called, or even when the <code>nextSolution</code> has never been
     * called!
     **/
    public void undo();

    /**
     * Commite to the current search. This gurantees that after a call to
     * commit, this Labeling can only produce the current solution and not any
     * solution which might be found in subsequent calls of
     * <code>nextSolution</code>.
     **/
    public void commit();
}
