package de.fendedor.first.fd.sicstus;

import de.fendedor.first.fd.FDError;
import de.fendedor.first.fd.UninstantiatedException;

import se.sics.jasper.SPTerm;

/**
 * A finite domain variable of the Prolog store. Its bounds and value are read from the solver as
 * they stand now.
 */
public class Var
       extends X
       implements de.fendedor.first.fd.Var {
  private static int count = 0;
  private final int id = count++;

  Var(Solver solver) {
    super(solver);
  }

  /** The value of pred(this, Result), such as fd_inf or fd_dom. */
  private SPTerm ask(String pred) {
    SPTerm result = new SPTerm(solver);
    if (!solver.call(pred, new SPTerm[] {this, result}))
      throw new FDError(pred + " failed");
    return result;
  }

  private int bound(String pred) {
    try {
      return (int) ask(pred).getInteger();
    } catch (Exception e) {
      throw new FDError(e);
    }
  }

  public int getMin() {
    return bound("fd_inf");
  }

  public int getMax() {
    return bound("fd_sup");
  }

  public de.fendedor.first.fd.Domain getDomain() {
    return new Domain(getMin(), getMax());
  }

  public int getVal() throws UninstantiatedException {
    int min = getMin();
    if (min != getMax())
      throw new UninstantiatedException(toString());
    return min;
  }

  /** Shown as _N{dom}, for example _3{1..4,7}. */
  public String toString() {
    String dom = ask("fd_dom").toString().replace("\\/", ",");
    return "_" + id + "{" + dom.replaceAll("^(-?\\d+)\\.\\.\\1$", "$1") + "}";
  }
}
