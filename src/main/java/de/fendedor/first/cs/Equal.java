/*
 * A binary equality constraint that registers with both variables; each activation intersects each
 * domain with the other's.
 */
package de.fendedor.first.cs;

// <Constraint> lhs = rhs
public class Equal extends Constraint
{
    public Variable lhs;
    public Variable rhs;

    public Equal (CS cs, Variable l, Variable r)
    {
	super(cs);

	lhs = l; rhs = r;
	l.add(this); r.add(this);
    }

    public void activate() throws InconsistencyException
    {
	// A constraint on the same variable on both sides is skipped, since it restricts nothing.
	if (lhs!=rhs) {
	    lhs.intersect(rhs.dom);
	    rhs.intersect(lhs.dom);
	}
    }
    
    public static void main(String [] p) throws Exception
    {
	CS cs = new CS();

	// Three overlapping ranges chained by two equalities, printed after one propagation.
	Variable a1 = new Variable(-100, 100);
	Variable a2 = new Variable(-200, 50);
	Variable a3 = new Variable(-50, 200);
	new Equal(cs, a1, a2);
	new Equal(cs, a2, a3);
	cs.propagate();
	System.out.println(a1);
	System.out.println(a2);
	System.out.println(a3);
    }
}
