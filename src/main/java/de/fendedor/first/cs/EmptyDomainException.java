/*
 * An inconsistency raised for an emptied domain, carrying the affected variable as well as the
 * constraint; either may be null, and toString puts the variable first.
 */
package de.fendedor.first.cs;

public class EmptyDomainException extends InconsistencyException
{
    private Variable variable;

    EmptyDomainException (Variable v, Constraint c)
    {
	super(c);
	variable = v;
    }

    EmptyDomainException (Variable v)
    {
	this(v, null);
    }

    EmptyDomainException ()
    {
	this(null, null);
    }

    Variable getVariable()
    {
	return variable;
    }

    public String toString()
    {
	String s = "VARIABLE:"+variable+" ";
	return s + super.toString();
    }
}
