/*
 * Implements the scheduling solver on an embedded SICStus Prolog through Jasper. The constructor
 * loads library(clpfd). Each constraint method converts its Java arguments to SPTerms with
 * toSPTerm and the list helpers, then runs the matching clpfd goal through call, returning whether
 * the goal succeeded. Option lists for labeling, all_different, cumulative and disjoint2 are read
 * from system properties as Prolog terms. Prolog failure gives false, while exceptions are
 * rethrown as FDError.
 */
package de.fendedor.first.fd.sicstus;

import de.fendedor.first.fd.FDError;
import de.fendedor.first.fd.FDException;
import de.fendedor.first.fd.ScheduleSolver;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import se.sics.jasper.SICStus;
import se.sics.jasper.SPException;
import se.sics.jasper.SPTerm;

public class Solver
       extends SICStus
       implements ScheduleSolver {

  public Solver() throws FDException, SPException {
    super();
    try {
      SPTerm t=new SPTerm(this,"clpfd");
      t=new SPTerm(this,"library",new SPTerm[] {t});
      // A false result and any exception both end as an FDException carrying the message.
      if(!query("","use_module",new SPTerm[] {t}))
        throw new Exception("calling use_module(library(clpfd))"+
                            "failed");
    } catch(Exception e) {
      throw new FDException(e.toString());
    }
  }

  public Solver(String filename) 
    throws FDException, SPException {
    // The file is loaded after clpfd, so its code can use the clpfd predicates.
    this();
    load(filename);
  }

  /**
   * Distinguishes goal failure, which returns false, from errors, which are wrapped in FDError.
   */
  boolean call(String pred, SPTerm[] args) {
    boolean res;
    try {
      res=query("",pred,args);
    } catch (Exception e) {throw new FDError(e);}
    return res;
  }

  /**
   * Supports SPTerms, Strings, Integers and Rects. A Rect becomes r(X, W, Y, H), with the width
   * before y, unlike the constructor order. Any other type throws.
   */
  SPTerm toSPTerm(Object x) 
        throws Exception {
    if (x instanceof SPTerm)
      return (SPTerm)x;
    else if (x instanceof String)
      return new SPTerm(this,(String)x);
    else if (x instanceof Integer)
      return new SPTerm(this,((Integer)x).intValue());
    else if (x instanceof de.fendedor.first.fd.Rect)
      return new SPTerm(this,"r",
        new SPTerm[] {toSPTerm(((de.fendedor.first.fd.Rect)x).getX()),
                      toSPTerm(((de.fendedor.first.fd.Rect)x).getW()),
                      toSPTerm(((de.fendedor.first.fd.Rect)x).getY()),
                      toSPTerm(((de.fendedor.first.fd.Rect)x).getH())});
    else
      throw new Exception("Can't convert to SPTerm: "+x);
  }

  /** convert an array of SPTerms to a PROLOG list, 
    * elements must not be Java objects! Try: 
    * list(toarray(list)). */
  SPTerm list(SPTerm[] elems) {
    try {
      // Conses from the last element to the first onto the empty list, so the order is kept: for
      // [a,b], b is consed onto [] to give [b], then a gives [a,b].
      SPTerm l=new SPTerm(this).putEmptyList();
      if(elems != null)
        for(int i=elems.length-1; i>=0; i--)
          l.consList(elems[i], l);
      return l;
    } catch (Exception e) {throw new FDError(e);}
  }

  /** convert an array of Java objects to a PROLOG list. */
  SPTerm list(Object[] elems) {
    // Arrays of fd Var resolve statically to this overload, so each element passes through
    // toSPTerm.
    try {
      SPTerm l=new SPTerm(this).putEmptyList();
      if(elems != null)
        for(int i=elems.length-1; i>=0; i--)
          l.consList(toSPTerm(elems[i]), l);
      return l;
    } catch (Exception e) {throw new FDError(e);}
  }

  /** convert a List of Java objects to a PROLOG list. */
  SPTerm list(List elems) {
    try {
      SPTerm l=new SPTerm(this).putEmptyList();
      if(elems != null)
        for(int i=elems.size()-1; i>=0; i--)
          l.consList(toSPTerm(elems.get(i)), l);
      return l;
    } catch (Exception e) {throw new FDError(e);}
  }

  /** Read a system property as a Prolog term.
    * A default value can be given.
    */ 
  public SPTerm getProperty(String key, String dvalue) {
    try {
      String value = System.getProperty(key,dvalue);
      // readFromString needs a terminating period, so "[]" becomes "[]." before parsing.
      if(!value.endsWith(".")) {
        value += ".";
      }
      return this.readFromString(value);
    } catch (SPException e) {
      throw new Error("System property \""+key+
                      "\" must be a proper Prolog term!");
    }
  }

  /** Read a Java property given in key=val format into an array,
    * val being values separated by comma. Returns null if the
    * property is not set.
    **/
  public static String[] getOptions(String key) {
  	// Splits on commas and trims each token: "a, b" gives {"a","b"}. Empty tokens are dropped, so
  	// "a,,b" gives two entries, and an empty value gives a zero-length array.
  	String opts = System.getProperty(key);
  	if(opts == null) return null;
  	StringTokenizer toks = new StringTokenizer(opts, ",");
  	String result[] = new String[toks.countTokens()];
  	int i = 0;
  	while(toks.hasMoreTokens()) {
  		result[i++] = toks.nextToken().trim();
  	}
  	return result;
  }

  public de.fendedor.first.fd.Domain newDomain(int min, int max) {
    return new Domain(min,max);
	}
	
	public de.fendedor.first.fd.X newX(int eq) {
		return new X(this,eq);
	}

  public de.fendedor.first.fd.Var newVar() {
    return new Var(this);
  }

  public de.fendedor.first.fd.Var newVar(int eq) {
	Var x = new Var(this);
	// Fixes the variable by posting the domain eq..eq.
	in(x,newDomain(eq,eq));
	return x;
  }

  public de.fendedor.first.fd.Var newVar(int min, int max) {
    Var x = new Var(this);
    in(x,newDomain(min,max));
    return x;
  }

  public de.fendedor.first.fd.Var newVar(de.fendedor.first.fd.Domain d) {
    Var x = new Var(this);
    in(x,d);
    return x;
  }

  public de.fendedor.first.fd.Labeling newLabeling() {
    return new Labeling(this, new Vector());
  }

  public de.fendedor.first.fd.Labeling newLabeling(de.fendedor.first.fd.Var x) {
    Labeling l =
      new Labeling(this, new Vector());
    // A null variable yields an empty labeling.
    if (x != null)
      l.add(x);
    return l;
  }

	public de.fendedor.first.fd.Labeling newLabeling(de.fendedor.first.fd.Var x, int eq) {
	return new Labeling(this, x, eq);
	}

	public de.fendedor.first.fd.Labeling newLabeling(de.fendedor.first.fd.Var[] x) {
	Labeling l =
	new Labeling(this, new Vector());
	if (x != null) { 
		for (int i = 0;i<x.length;i++) {
			l.add(x[i]);
		}
	return l;
	}
	return l;
	}

	public de.fendedor.first.fd.Labeling newLabeling(List x) {
		// The list is shared with the labeling, not copied.
		return new Labeling(this, x);
	}

  public boolean eq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    // The casts require every X to be an SPTerm, i.e. created by this solver.
    return call("#=",
      new SPTerm[] {(SPTerm)x,(SPTerm)y});
  }

  public boolean neq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    // The Java escape makes this the Prolog operator #\=.
    return call("#\\=",
      new SPTerm[] {(SPTerm)x,(SPTerm)y});
  }

  public boolean lt(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    return call("#<",
      new SPTerm[] {(SPTerm)x,(SPTerm)y});
  }

  public boolean gt(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    return call("#>",
      new SPTerm[] {(SPTerm)x,(SPTerm)y});
  }

  public boolean leq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    return call("#=<",
      new SPTerm[] {(SPTerm)x,(SPTerm)y});
  }

  public boolean geq(de.fendedor.first.fd.X x, de.fendedor.first.fd.X y) {
    return call("#>=",
      new SPTerm[] {(SPTerm)x,(SPTerm)y});
  }  

  public boolean in(de.fendedor.first.fd.Var x, de.fendedor.first.fd.Domain d) {
    try {
		SPTerm[] range = new SPTerm[2];
		range[0] = new SPTerm(this,d.getMin());
		range[1] = new SPTerm(this,d.getMax());
      // Builds the Prolog term Min..Max, e.g. a domain 1 to 5 posts X in 1..5.
      SPTerm prange = new SPTerm(this,"..",range);
      return call("in",new SPTerm[] {(SPTerm)x,prange});
    } catch (Exception e) {throw new FDError(e);}	    
  }

  public boolean sum(de.fendedor.first.fd.Var[] x, de.fendedor.first.fd.Var y) {
	// Rejects short arrays before any Prolog call; the goal posted is sum(List, #=, Y).
	if (x.length<2) {throw new ArrayIndexOutOfBoundsException("Too few variable in sum constraint");}
    try {
      SPTerm l = list(x);
      return call("sum", 
		new SPTerm[] {l, new SPTerm(this,"#="), (SPTerm)y});
    } catch (Exception e) {throw new FDError(e);}
  }

  public boolean alldifferent(de.fendedor.first.fd.Var[] d) {
    SPTerm vlist=list(d);
    // Options default to the empty list when the property is unset.
    SPTerm opt=getProperty("sicstus.all_different",
                           "[]");
    return call("all_different",
                new SPTerm[] {vlist, opt});
  }

  public boolean cumulative(de.fendedor.first.fd.Var[] starts,
                            de.fendedor.first.fd.Var[] durations,
                            de.fendedor.first.fd.Var[] resources,
                            de.fendedor.first.fd.Var limit) {
    // The three arrays are converted in the same order, so the i-th start, duration and resource
    // belong to one task.
    SPTerm slist=list(starts);
    SPTerm dlist=list(durations);
    SPTerm rlist=list(resources);
    SPTerm limit_term=(SPTerm)limit;
    SPTerm opt=getProperty("sicstus.cumulative",
                           "[]");
    return call("cumulative",
                new SPTerm[] {slist, dlist, rlist, limit_term, opt});
  }

  public de.fendedor.first.fd.Rect newRect(de.fendedor.first.fd.Var x, de.fendedor.first.fd.Var y, de.fendedor.first.fd.Var w, de.fendedor.first.fd.Var h) {
  	return new Rect(x, y, w, h);
  }

  public boolean disjoint(de.fendedor.first.fd.Rect[] rects) {
	 	// Each rectangle becomes r(X, W, Y, H) through toSPTerm.
	 	SPTerm rlist=list(rects);
    SPTerm opt=getProperty("sicstus.disjoint2",
                           "[]");
    return call("disjoint2",
                new SPTerm[] {rlist, opt});		  
  }
}
