/*
 * Signals a failed propagation, carrying an optional culprit constraint and an optional message.
 */
package de.fendedor.first.cs;

public class InconsistencyException extends Exception 
{
    private Constraint constraint;
    private String message;

    InconsistencyException (Constraint c, String message)
    {
	constraint = c;
	this.message = message;
    }

    InconsistencyException (Constraint c)
    {
	this(c, null);
    }

    InconsistencyException (String msg)
    {
	this(null, msg);
    }

    InconsistencyException ()
    {
	this(null, null);
    }

    /**
     * Returns this, so a caller can attach the constraint and rethrow in one expression.
     */
    InconsistencyException setConstraint(Constraint c)
    {
	constraint = c;
	return this;
    }

    Constraint getConstraint()
    {
	return constraint;
    }

    /**
     * A missing constraint prints as null, and the message is appended only when present.
     */
    public String toString()
    {
	String s = "CONSTRAINT:"+constraint;
	if (message != null) s += " "+message;
	return s;
    }
}
