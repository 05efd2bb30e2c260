/*
 * Labels variables through a SICStus Prolog query. The list constructor collects variables, and
 * add appends more. nextSolution then opens a labeling/2 query lazily on its first call, with
 * options read from system property sicstus.labeling (default []), and afterwards steps through
 * that query's solutions. The eq constructor instead opens an =/2 query at once. commit cuts the
 * open query, and undo closes it.
 */
package de.fendedor.first.fd.sicstus;

import de.fendedor.first.fd.FDError;

import java.util.List;
import java.util.Vector;

import se.sics.jasper.SPQuery;
import se.sics.jasper.SPTerm;

public class Labeling
       implements de.fendedor.first.fd.Labeling {

  List vars = null;
  SPQuery spquery = null;
  Solver solver = null;

  Labeling(Solver solver, List l) {
    this.solver = solver;
    this.spquery = null;
    // The caller's list is kept by reference, not copied, so later add calls also change it.
    if (l != null)
      this.vars = l;
    else
      this.vars = new Vector();
  }

  Labeling(Solver solver, de.fendedor.first.fd.Var x1, int eq) {
    try {
      this.solver = solver;
      this.spquery = 
        solver.openQuery("","=",new SPTerm[] {(Var)x1,new SPTerm(this.solver,eq)});
    }
    catch (Exception e) {throw new FDError(e);}
  }				

  public void add(de.fendedor.first.fd.Var x) {
    // Variables added after the first nextSolution are ignored, because the query has already been
    // built from vars.
    vars.add((Var)x);
  }

  public boolean nextSolution() {
    try {
      // Opening the query is deferred to the first nextSolution call, so all variables added up to
      // that point are included.
      if(spquery == null) {
        SPTerm opt=solver.getProperty("sicstus.labeling",
                                      "[]");
        SPTerm vlist=solver.list(vars);
        spquery = solver.openQuery("", "labeling", 
                                   new SPTerm[] {opt, vlist});
      }
      return spquery.nextSolution();
    } catch (Exception e) {
      throw new FDError(e);
    }
  }

  public void commit() {
    try {
      spquery.cut();
    } catch (Exception e) {
      throw new FDError(e);
    }
  }

  public void undo() {
    spquery.close();
  }
}
