package de.fendedor.first.cs;

/**
 * Diese Klasse implementiert das Constraint x != y
 */
public class NotEqual extends Constraint {

  /**
   * Das linke Argument
   */
  public Variable lhs;

  /**
   * Das rechte Argument
   */
  public Variable rhs;

  /**
   * Erzeugt ein NotEqual-Constraint fuer x und y.
   *
   * @param cs CS
   * @param x  Variable
   * @param y  Variable
   */
  public NotEqual(CS cs, Variable x, Variable y) {
    super(cs);

    lhs = x;
    rhs = y;
    x.add(this);
    y.add(this);
  }

  /**
   * Das eigentliche Constraint
   * @throws InconsistencyException {@inheritDoc}
   */
  public void activate() throws InconsistencyException {
    // A variable on both sides can never differ from itself.
    if (lhs == rhs) throw new InconsistencyException(this);

    // Nothing is removed until one side is fixed; then its value leaves the other side.
    if (lhs.dom.singular())
      rhs.remove(lhs.min());

    if (rhs.dom.singular())
      lhs.remove(rhs.min());
  }

  public static void main(String[] arg) throws Exception {
    CS cs = new CS();

    Variable x = new Variable(1, 3); x.setName("X");
    Variable y = new Variable(1, 3); y.setName("Y");

    new NotEqual(cs, x, y);
    cs.propagate();

    System.out.println("Nach Propagation:");
    System.out.println("x = "+x);
    System.out.println("y = "+y);

    System.out.println("\nLabeling...");
    Label l = new StdLabel(cs, new Variable[] { x, y });

    while (l.nextSolution()) {
      System.out.println(x+" "+y);
    }
  }
}
