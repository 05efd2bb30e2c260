/*
 * Builds arithmetic expressions as Prolog terms: each operation wraps this term and its operand in
 * a new compound term, such as +(A,B), with the same solver, and nothing is evaluated until a
 * constraint posts it.
 */
package de.fendedor.first.fd.sicstus;

import se.sics.jasper.SPTerm;

/**
 * An arithmetic expression over variables and integers, built as the Prolog term that the
 * constraints post.
 */
public class X
       extends SPTerm
       implements de.fendedor.first.fd.X {
  final Solver solver;

  /** The integer i. */
  X(Solver solver, int i) {
    super(solver, i);
    this.solver = solver;
  }

  /** A fresh variable. */
  X(Solver solver) {
    super(solver);
    this.solver = solver;
  }

  X(Solver solver, String op, SPTerm[] args) {
    super(solver, op, args);
    this.solver = solver;
  }

  /**
   * The operand must be an SPTerm, such as another X or a Var; any other implementation of the
   * interface fails the cast.
   */
  public de.fendedor.first.fd.X plus(de.fendedor.first.fd.X x) {
    return new X(solver, "+", new SPTerm[] {this, (SPTerm) x});
  }

  public de.fendedor.first.fd.X minus(de.fendedor.first.fd.X x) {
    return new X(solver, "-", new SPTerm[] {this, (SPTerm) x});
  }

  public de.fendedor.first.fd.X times(de.fendedor.first.fd.X x) {
    return new X(solver, "*", new SPTerm[] {this, (SPTerm) x});
  }

  public de.fendedor.first.fd.X divby(de.fendedor.first.fd.X x) {
    return new X(solver, "/", new SPTerm[] {this, (SPTerm) x});
  }

  public de.fendedor.first.fd.X abs() {
    return new X(solver, "abs", new SPTerm[] {this});
  }
}
