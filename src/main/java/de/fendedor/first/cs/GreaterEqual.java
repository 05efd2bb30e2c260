/*
 * A greater-or-equal constraint with the same three modes as Greater: two variables (prop 0),
 * variable against a constant (1), or constant against a variable (2). The one-sided modes narrow
 * once and then switch to prop 3, which does nothing. hashCode and equals compare constraints by
 * their variables, and one-sided ones also by the constant.
 */
package de.fendedor.first.cs;

import java.util.Date;

// <Constraint> lhs >= rhs
public class GreaterEqual extends Constraint 
{
    public static final int DEBUG = 0;
    public Variable lhs = null;
    public Variable rhs = null;
    private int prop;
    private int constval;

    public GreaterEqual(CS cs, Variable l, Variable r)
    {  
        super(cs);
	prop = 0;
        lhs = l; rhs = r;
        l.add(this); r.add(this);
    }

    public GreaterEqual(CS cs, Variable l, int val)
    {  
        super(cs);
	prop = 1;
	constval = val;
        lhs = l; 
        lhs.add(this); 
    }
     
     public GreaterEqual(CS cs, int val, Variable r)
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
	// Bounds only: rhs is capped at lhs's max, and lhs is raised to rhs's min.
	case 0:
	    rhs.lessEqual(lhs.dom.max());
	    lhs.greaterEqual(rhs.dom.min());
	    break;
	case 1:
	    lhs.greaterEqual(constval);
	    prop = 3;
	    break;
	case 2:
	    rhs.lessEqual(constval);
	    prop = 3;
	    break;
	}
    }

    /**
     * One-sided forms hash the present variable. Two-variable forms XOR both hashes, so (a,b) and
     * (b,a) collide and (a,a) hashes to 0.
     */
    public int hashCode()
    {
	if (lhs==null)
	    return rhs.hashCode();
	if (rhs==null)
	    return lhs.hashCode();

	return lhs.hashCode() ^ rhs.hashCode();
    }
    
    public boolean equals(Object p)
    {
	if ((p==null) || !(p instanceof GreaterEqual)) return false;
	GreaterEqual o = (GreaterEqual) p;
	
	// A one-sided constraint matches only the same side missing, an equal variable and the same
	// constant.
	if (lhs==null) {
	    return (o.lhs == null) &&
		rhs.equals(o.rhs) &&
		constval == o.constval;
	}

	if (rhs==null) {
	    return (o.rhs == null) &&
		lhs.equals(o.lhs) &&
		constval == o.constval;
	}

	/* general case */
 	return lhs.equals(o.lhs) && rhs.equals(o.rhs);
    }

    /**
     * Benchmark: a chain of n variables, each >= the next, propagated once and timed.
     */
    public static void main(String [] p) throws Exception
    {
	CS cs = new CS();

	if (p.length > 1)
	    {
		Variable a1 = new Variable(-100, 100);
		Variable a2 = new Variable(-100, 100);
		Variable a3 = new Variable(-100, 100);
		new GreaterEqual(cs, a1, a2);
		new GreaterEqual(cs, a2, a1);
		new GreaterEqual(cs, a3, a3);
	    }

	int n=Integer.parseInt(p[0]);
	Variable[] v = new Variable[n];
	Constraint[] c = new Constraint[n-1];

	Date before = new Date();
	for (int i=0; i<n; i++) {
	    v[i] = new Variable();
	    if (i>0) c[i-1] = new GreaterEqual(cs, v[i-1], v[i]);
	}
	cs.propagate();
	Date after = new Date();
	System.out.println("");
	for (int i=0; i<n; i++) System.out.println(v[i]);
	
	System.out.println("Creation & Propagation:: "+
			   (after.getTime()-before.getTime())+" millisec.");
    }

}
