package de.fendedor.first.fd;

/**
 * Bounds of an integer domain. SUPREMUM and INFIMUM stand in for the unbounded ends.
 */
public interface Domain {
    public abstract int getMin();

    public abstract int getMax();

    /** SUPREMUM == positive infinity */
    public final static int SUPREMUM = 1000000;

    /** INFIMUM == negative infinity */
    public final static int INFIMUM = -1000000;
}
