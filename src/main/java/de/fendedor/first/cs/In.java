/*
 * A unary constraint that narrows v by intersecting it with the fixed domain d on every
 * activation.
 */
package de.fendedor.first.cs;

// <Constraint> v ~ d
public class In extends Constraint
{

    static final int DEBUG = 0;

    Variable v;
    Domain d;

    public In (CS cs, Variable v, Domain d)
    {
	super(cs);

	this.v = v;
	this.d = d;

	v.add(this);
    }

    public void activate() throws InconsistencyException
    {
	v.intersect(d);
    }
}
