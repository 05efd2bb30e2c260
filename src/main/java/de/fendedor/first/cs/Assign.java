package de.fendedor.first.cs;

public class Assign extends Constraint {

  /**
   * the debug level
   */
  static final int DEBUG = 0;

  /**
   * left hand side for this assignment constraint lhs := rhs
   */
  public Variable lhs;

  /**
   * right hand side for this lhs := rhs
   */
  public int      rhs;

  public Assign(CS cs, Variable lhs, int rhs) {
    super(cs);
    this.lhs = lhs;
    this.rhs = rhs;
    this.lhs.add(this);
    // lhs is reported as changed on construction; activate fixes it to the constant rhs.
    cs.reportChanged(lhs);
  }
  
  public void activate() throws InconsistencyException {
    lhs.equal(rhs);
  }
}
