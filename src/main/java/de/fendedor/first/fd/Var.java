package de.fendedor.first.fd;

/**
 * Var is used to model FD variables. Each Var represents a discrete set of
 * possible integer values and should start like this: 0 1 0 x y Later at some
 * point of search, the value of this Var MUST be determined, refining the
 * description of this var to something like this 0 1 1 CCCCCCCCCC Crefers to
 * the pruned part of the Domain.
 **/
public interface Var extends X {
    /**
     * getMin and getMax report the current bounds, which narrow as constraints propagate and as
     * labeling fixes values.
     */
    public abstract int getMin();

    public abstract int getMax();

    public abstract Domain getDomain();

    /**
     * Returns the final value for this Var. There would be an
     * UninstantiatedException if the value has not yet been determined. So only
     * after initial propagation this method can be called.
     **/
    public abstract int getVal() throws UninstantiatedException;
}
