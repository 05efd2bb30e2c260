/*
 * Finite-domain variable bound to a constraint store, which also records the operator and operands
 * it was built from, so toString can print nested expressions. Each arithmetic method creates a
 * fresh result variable with the default bounds of ±1000000, tagged with its operator. It then
 * posts a Sum, Product or Abs constraint linking that result to the operands and propagates it at
 * once. An inconsistency at that point is rethrown as a RuntimeException.
 */
package de.fendedor.first.fd.firstcs;

import de.fendedor.first.cs.Abs;
import de.fendedor.first.cs.CS;
import de.fendedor.first.cs.InconsistencyException;
import de.fendedor.first.cs.Product;
import de.fendedor.first.cs.Sum;
import de.fendedor.first.cs.Variable;
import de.fendedor.first.fd.UninstantiatedException;
import de.fendedor.first.fd.Var;

public class X 
	          extends Variable implements Var {

	/**
	 * NOOP is null, so toString's reference comparison against it identifies plain variables.
	 */
	static final String  NOOP = null;
	static final String  PLUS = "+";
	static final String MINUS = "-";
	static final String DIVBY = "/";  
	static final String  TIMES= "*";    
	static final String  ABS = "abs"; 
		
  CS cs;
  String op = NOOP;
  X x, y;
  
	X(CS cs, int min, int max) {
		super(min, max);
		this.cs = cs;
	}

  X(CS cs) {
    this(cs, -1000000, 1000000);
  }

  X(CS cs, String op, X x, X y) {
	 	this(cs);
	  this.op = op;
		this.x = x;
	  this.y = y;
	}

  X(CS cs, String op, X x) {
    this(cs, op, x, null);
  }
	
	public int getMin() { return min(); }

	public int getMax() { return max(); }	

	public de.fendedor.first.fd.Domain getDomain() {
		return new Domain(min(), max());
	}

  // throws UninstantiatedException 
	public int getVal() throws UninstantiatedException {
		// A value exists only when the domain has shrunk to one point, i.e. min equals max.
		int v = min();
		if (v != max()) 
			throw new UninstantiatedException(super.toString());
		return v;
	}

	public de.fendedor.first.fd.X plus (de.fendedor.first.fd.X y) { 
		
    X sum = new X(cs, PLUS, this, (X)y);
    try {
      new Sum(cs, this, (X)y, sum).propagate();
    } catch(InconsistencyException e) {
      throw new RuntimeException(e.toString()); // should not occur!
    }
      
		return sum;
	}

	public de.fendedor.first.fd.X minus(de.fendedor.first.fd.X y) {

    X dif = new X(cs, MINUS, this, (X)y);
    try {
      // Difference is posted as a sum with roles swapped: dif + y = this.
      new Sum(cs, dif, (X)y, this).propagate();
    } catch(InconsistencyException e) {
      throw new RuntimeException(e.toString()); // should not occur!
    }      		
    
		return dif;
	}

	public de.fendedor.first.fd.X times(de.fendedor.first.fd.X y) {
		
    X prod = new X(cs, TIMES, this, (X)y);
    try {
      new Product(cs, this, (X)y, prod).propagate();
    } catch(InconsistencyException e) {
      throw new RuntimeException(e.toString()); // should not occur!
    }
      
		return prod;
	}

	public de.fendedor.first.fd.X divby(de.fendedor.first.fd.X y) {

    X quot = new X(cs, DIVBY, this, (X)y);
    try {
      // Quotient is posted as a product with roles swapped: quot * y = this.
      new Product(cs, quot, (X)y, this).propagate();
    } catch(InconsistencyException e) {
      throw new RuntimeException(e.toString()); // should not occur!
    }        
    
		return quot;
	}

	public de.fendedor.first.fd.X abs() {	
		
    X abs = new X(cs, ABS, this);
    try {
      new Abs(cs, this, abs).propagate();
    } catch(InconsistencyException e) {
      throw new RuntimeException(e.toString()); // should not occur!
    }         
    
		return abs;
	}
	  	
  public String toString() {
  	if (op == NOOP) return super.toString();
    // Unary results (abs) have no second operand and print as abs(x).
    if (y == null) return op+"("+x+")";
  	// Binary results print with spaces, and operands nest recursively, e.g. ( ( a + b ) * c ).
  	return "( "+x+" "+op+" "+y+" )";
	}
}
