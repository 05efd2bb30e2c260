/*
 * Steps through every integer from the variable's minimum to its current maximum, holes in the
 * domain included; reset loads the start, and hasNext rereads the maximum on each call.
 */
package de.fendedor.first.cs;

/**
 * A trivial implementation of a DomainIterator.
 */
public class StandardDomainIterator implements DomainIterator
{
	Variable v;
	int next;

	public StandardDomainIterator(Variable v)
	{
		this.v = v;
	}

	public void reset()
	{
		next = v.min();
	}

	public boolean hasNext()
	{
		return next <= v.max();
	}

	public int next()
	{
		return next++;
	}

	public Variable jumpBack() 
	{
	    return null;
	}
}
