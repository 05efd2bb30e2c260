/*
 * Solver terms that compose into arithmetic expressions passed to constraints such as eq.
 */
package de.fendedor.first.fd;

public interface X {

    public X plus(X x);

    public X minus(X x);

    public X times(X x);

    public X divby(X x);

    public X abs();
}
