/*
 * Four solver variables for one rectangle, drawn in Schedule as x, y, width, height.
 */
package de.fendedor.first.fd;

public interface Rect {
    public abstract Var getX();

    public abstract Var getY();

    public abstract Var getW();

    public abstract Var getH();
}
