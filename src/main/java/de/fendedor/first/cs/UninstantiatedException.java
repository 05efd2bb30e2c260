/*
 * Signals that a variable's value was requested while its domain still held more than one value;
 * it carries that variable and an optional text.
 */
package de.fendedor.first.cs;

/**
 * Exception: Wird geworfen, wenn an Variablen Getter-Methoden aufgerufen werden,
 * die eine Instanziierung erfordern.
 */
public class UninstantiatedException extends Exception
{
	private Variable variable;
	private String message;

	UninstantiatedException(Variable v, String message)
	{
		this.variable = v;
		this.message = message;
	}

 	UninstantiatedException(Variable v)
	{
	    this(v, null);
	}

 	UninstantiatedException(String s)
	{
	    this(null, s);
	}
	
	UninstantiatedException()
	{
	    this(null, null);
	}

	/**
	 * Returns this, so the variable can be attached inside a throw expression.
	 */
	UninstantiatedException setVariable(Variable v)
	{
		this.variable = v;
		return this;
	}

	Variable getVariable()
	{
		return variable;
	}

	public String toString() 
	{
	    String ret = "VARIABLE:" + variable;

	    // A missing text leaves only the variable in the description.
	    if (message != null) {
		ret += " " + message;
	    }

	    return ret;
	}

}
