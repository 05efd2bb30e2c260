/*
 * Implements the scheduling solver on the native constraint store this class extends. Factory
 * methods create variables, domains, rectangles and labelings, casting the fd interfaces back to
 * this package's concrete types, so every argument must come from this solver. Each constraint
 * method creates constraint objects over the store and propagates them, turning an
 * InconsistencyException into a false return. The variables are created without a cause tied to a
 * later propagate call, so a false result signals that the constraints just posted, together with
 * earlier ones, have no solution.
 */
package de.fendedor.first.fd.firstcs;

import de.fendedor.first.cs.CS;
import de.fendedor.first.cs.Equal;
import de.fendedor.first.cs.Greater;
import de.fendedor.first.cs.GreaterEqual;
import de.fendedor.first.cs.In;
import de.fendedor.first.cs.InconsistencyException;
import de.fendedor.first.cs.Less;
import de.fendedor.first.cs.LessEqual;
import de.fendedor.first.cs.MultiResource;
import de.fendedor.first.cs.NotEqual;
import de.fendedor.first.cs.Sum;
import de.fendedor.first.cs.Variable;
import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.ScheduleSolver;
import de.fendedor.first.fd.Var;

import java.util.Iterator;
import java.util.List;

public class Solver
  extends CS
  implements ScheduleSolver {

  public de.fendedor.first.fd.Domain newDomain(int min, int max) {
    return new Domain(min, max);
  }

  /**
   * A constant is a variable whose domain is the single value val.
   */
  public de.fendedor.first.fd.X newX(int val) { return newVar(val); }

  public Labeling newLabeling(Var x) {
    return newLabeling(new Var[] {x});
  }

  /**
   * The Var must be this package's X, because it is cast to Variable for the wrapped labeling.
   */
  public Labeling newLabeling(Var x, int eq) {
    return new SingleLabel(this, (Variable)x, eq);
  }

  public Labeling newLabeling(Var[] x) {
    Variable[] var = new Variable[x.length];
    for (int i = 0; i < x.length; i++)
      var[i] = (Variable)x[i];
    return new StdLabel(this, var);
  }

  /**
   * Every list element must be a Variable, or the cast throws ClassCastException; the raw iterator
   * keeps the list's order.
   */
  public Labeling newLabeling(List x) {
    Variable[] var = new Variable[x.size()];
    Iterator it = x.iterator();
    int i = 0;
    while (it.hasNext())
      var[i++] = (Variable)it.next();
    return new StdLabel(this, var);
  }

  /**
   * Unbounded variables get the default range of -1000000 to 1000000 set by the one-argument X
   * constructor.
   */
  public Var newVar() {
    return new X(this);
  }

  public Var newVar(int val) {
    return new X(this, val, val);
  }

  public Var newVar(int min, int max) {
    return new X(this, min, max);
  }

  public Var newVar(de.fendedor.first.fd.Domain d) {
    return new X(this, d.getMin(), d.getMax());
  }

  /**
   * Propagates only this new constraint; an empty domain after narrowing surfaces as
   * InconsistencyException and yields false.
   */
  public boolean eq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    try {
      (new Equal(this, (X)x, (X)y)).propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }

  public boolean neq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    try {
      (new NotEqual(this, (X)x, (X)y)).propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }

  public boolean lt(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    try {
      (new Less(this, (X)x, (X)y)).propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }

  public boolean gt(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    try {
      (new Greater(this, (X)x, (X)y)).propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }

  public boolean leq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    try {
      (new LessEqual(this, (X)x, (X)y)).propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }

  public boolean geq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    try {
      (new GreaterEqual(this, (X)x, (X)y)).propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }

	/**
	 * The domain is cast to this package's Domain, so it must come from newDomain of this solver.
	 */
	public boolean in(Var x, de.fendedor.first.fd.Domain d) {
		try {
			(new In(this, (X)x, (Domain)d)).propagate();
			return true;
		} catch (InconsistencyException e) {
			return false;
		}
	}

  /**
   * Posts one NotEqual for each unordered pair, n(n-1)/2 in all: for 4 variables that is 6
   * constraints. The constraints are not propagated one by one; the solver's own propagate() is
   * called once afterwards.
   */
  public boolean alldifferent(Var[] x) {
    try {
      for (int i = 0; i < x.length; i++)
        for (int j = 0; j < i; j++)
          new NotEqual(this, (X)x[i], (X)x[j]);
      propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }

	/**
	 * Builds a chain of binary Sum constraints. By the convention used in X.plus, Sum(a, b, c)
	 * ties a + b to c. For x = [a,b,c,d]: s1 + d = y, then s2 + c = s1, then a + b = s2, so
	 * a+b+c+d = y. With exactly 2 variables the loop is skipped and a + b = y directly.
	 */
	public boolean sum(Var[] x, Var y) {
		try {
			// This exception is not an InconsistencyException, so it escapes to the caller instead
			// of returning false.
			if ( x.length < 2 )
				throw new ArrayIndexOutOfBoundsException("Solver.sum(): must be at least 2 variables!");
			Variable sum = (X)y;
			for (int i = x.length - 1; i > 1; i--) {
				// Intermediate partial sums get bounds of -1000000 to 1000000, so partial totals
				// outside that range cannot be represented.
				Variable sumX = new Variable(-1000000, 1000000);
				new Sum(this, sumX, (X)x[i], sum);
				sum = sumX;				
			}
			new Sum(this, (X)x[0], (X)x[1], sum);
			propagate();
			return true;
		} catch (InconsistencyException e) {
			return false;
		}
	}

  public boolean cumulative(Var[] task,
                            Var[] duration,
                            Var[] resource,
                            Var limit) {
    throw new UnsupportedOperationException();
  }

  public de.fendedor.first.fd.Rect newRect(Var x, Var y, Var w, Var h) {
    return new Rect(x, y, w, h);
  }

  /**
   * Collects x, width and y into parallel arrays for the resource constraint; heights are only
   * checked, not passed on.
   */
  public boolean disjoint(de.fendedor.first.fd.Rect[] r) {
    try {
      Variable[] xVar = new Variable[r.length];
      Variable[] wVar = new Variable[r.length];
      Variable[] yVar = new Variable[r.length];
      for (int i = 0; i < r.length; i++) {
        xVar[i] = (Variable) r[i].getX();
        wVar[i] = (Variable) r[i].getW();
        yVar[i] = (Variable) r[i].getY();
        // check height of tasks for equality, cause the existing resource
        // propagator can't handle differing heights
        Variable h = (Variable) r[i].getH();
        eq(r[i].getH(), r[i].getH());
        // The height counts as 1 only when both bounds are 1. The first rectangle that fails this
        // check throws before any MultiResource is created, so nothing is posted.
        if (h.min() != 1 || h.max() != 1)
          throw new UnsupportedOperationException("The task's heights must all be equal 1!");
      }
      new MultiResource(this, xVar, wVar, yVar).propagate();
      return true;
    } catch (InconsistencyException e) {
      return false;
    }
  }
}
