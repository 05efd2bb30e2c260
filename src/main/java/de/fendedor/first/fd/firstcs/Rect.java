/*
 * Holds the x, y, width and height variables of a rectangle and prints them as a bracketed,
 * comma-separated list.
 */
package de.fendedor.first.fd.firstcs;

import de.fendedor.first.fd.Var;

public class Rect implements de.fendedor.first.fd.Rect {
  private Var x, y, w, h;
  Rect(Var x, Var y, Var w, Var h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }
  public Var getX(){return x;}
  public Var getY(){return y;}
  public Var getW(){return w;}
  public Var getH(){return h;}

  public String toString() {
    // Each field must be non-null here, because toString is called on every one directly.
    return "[ " + x.toString() + "," + y.toString() + "," 
                + w.toString() + "," + h.toString() + " ]"; 
  }
}
