/*
 * A singly linked stack of constraints: add pushes onto the top, last returns the top as an opaque
 * mark, and cut resets the top to such a mark. Cutting drops everything added after the mark, and
 * the iterator walks from newest to oldest.
 */
package de.fendedor.first.cs;

import java.util.Iterator;

public class ConstraintSet
{
    static final int DEBUG = 0;
    
    static class Element
    {
	Constraint c;
	Element next;
    }
	
    Element top;

    public ConstraintSet()
    {
	top = null;
    }

    public void add(Constraint c)
    {
	Element n = new Element();
	n.c = c;
	n.next = top;
	top = n;
    }

    public Object last() 
    {
	return top;
    }

    /**
     * The argument must be a value that last returned, or null to empty the set.
     */
    public void cut(Object e)
    {
	top = (Element)e;
    }

    class It implements Iterator
    {
	Element next;
	
	It()
	{
	    next = top;
	}

	public boolean hasNext() 
	{
	    return next != null;
	}
	
	public Object next() 
	{
	    Element e = next;
	    next = next.next;
	    return e.c;
	}

	public void remove() 
	{
	    throw new UnsupportedOperationException();
	}
    }
    
    public Iterator iterator()
    {
	return new It();
    }
    
}
