/*
 * A greater-than constraint in one of three modes set by the constructor (prop): two variables
 * (0), a variable against a constant on the right (1), or a constant against a variable (2). The
 * one-sided modes narrow once and then switch to 3, which no case handles, so later activations do
 * nothing. main builds a chain of n variables, each greater than the next, and times creation plus
 * propagation.
 */
package de.fendedor.first.cs;

import java.util.Date;

// <Constraint> lhs > rhs
public class Greater extends Constraint 
{
    public Variable lhs = null;
    public Variable rhs = null;
    private int prop;
    private int constval;

    public Greater(CS cs, Variable l, Variable r)
    {  
        super(cs);
	prop = 0;
        lhs = l; rhs = r;
        l.add(this); r.add(this);
    }

    public Greater(CS cs, Variable l, int val)
    {  
        super(cs);
	prop = 1;
	constval = val;
        lhs = l; 
        lhs.add(this); 
    }
     
     public Greater(CS cs, int val, Variable r)
    {  
        super(cs);
	prop = 2;
	constval = val;
        rhs = r;
        rhs.add(this); 
    }

    public void activate() throws InconsistencyException 
    {
	switch (prop) {
	// Bounds only: rhs must stay below lhs's current max, and lhs above rhs's current min.
	case 0:
	    rhs.less(lhs.dom.max());
	    lhs.greater(rhs.dom.min());
	    break;
	case 1:
	    lhs.greater(constval);
	    prop = 3;
	    break;
	case 2:
	    rhs.less(constval);
	    prop = 3;
	    break;
	}
    }

    public static void main(String [] p) throws Exception
    {
	CS cs = new CS();

	// With two or more arguments, it also adds mutually contradicting and self-referencing
	// constraints before the chain.
	if (p.length > 1)
	    {
		Variable a1 = new Variable(-100, 100);
		Variable a2 = new Variable(-100, 100);
		Variable a3 = new Variable(-100, 100);
		new Greater(cs, a1, a2);
		new Greater(cs, a2, a1);
		new Greater(cs, a3, a3);
	    }

	int n=Integer.parseInt(p[0]);
	Variable[] v = new Variable[n];
	Constraint[] c = new Constraint[n-1];

	Date before = new Date();
	for (int i=0; i<n; i++) {
	    v[i] = new Variable();
	    if (i>0) c[i-1] = new Greater(cs, v[i-1], v[i]);
	}
	cs.propagate();
	Date after = new Date();
	System.out.println("");
	for (int i=0; i<n; i++) System.out.println(v[i]);
	
	System.out.println("Creation & Propagation:: "+
			   (after.getTime()-before.getTime())+" millisec.");
    }
}
