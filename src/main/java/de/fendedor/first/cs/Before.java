/*
 * Keeps t at least d after s: activate raises t to s.min + d and lowers s to t.max - d.
 */
package de.fendedor.first.cs;

public class Before extends Constraint {

  public Variable s, t;
  public int d;

  public Before(CS cs, Variable s, int d, Variable t) {
    super(cs);
    this.s = s;
    this.d = d;
    this.t = t;
    s.add(this);
    t.add(this);
  }
  
  public void activate() throws InconsistencyException {
    t.greaterEqual(s.dom.min() + d);
    s.lessEqual(t.dom.max() - d);
  }

}
