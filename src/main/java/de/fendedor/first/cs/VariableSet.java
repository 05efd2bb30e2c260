/*
 * Keeps the variables whose domains changed as a linked stack, each at most once, with membership
 * marked by the variable's inChangedVars flag. A caller takes one variable with get, processes it,
 * and then calls remove for that same variable. If the variable is added again in the meantime,
 * remove puts it back on the stack instead of queuing it twice.
 */
package de.fendedor.first.cs;

import java.util.Iterator;

/** Eine Menge von Variablen.
 */
public class VariableSet
{
    public static final int DEBUG=0;

    Element top=null;
    Element saved=null;
    boolean rechanged=false;
    
    /** Ein Element der VariableSet-Liste.
     */
    static class Element
    {
	Variable variable;
	Element next;
    }
  
    /** Ein Iterator für VariableSets.
     */
    class It implements Iterator
    {
	Element next;

	It()
	{
	    // The element last handed out by get is visited first; relinking it ahead of top
	    // overwrites its next field.
	    if(saved!=null)
		{
		    next=saved;
		    next.next=top;
		}
	    else
		next=top;
	}

	public boolean hasNext()
	    {
		return next!=null;
	    }

	public Object next()
	    {
		Element tmp=next;
		next=next.next;
		
		return tmp.variable;
	    }
	
	public void remove()
	{
	    throw new UnsupportedOperationException();
	} // remove()
  
    } // class VariableSet.It

	/**
	 * Needs a non-empty set. The popped element leaves the stack but stays flagged until remove or
	 * reset.
	 */
	public Variable get()
    {
	saved=top;
	top=top.next;
	
	rechanged=false;
	return saved.variable;
    }

    public void add(Variable v)
    {
	if(saved!=null && saved.variable==v)
	    {
		rechanged=true;
		return;
	    }
	
	if(v.inChangedVars)
	    return;
	v.inChangedVars=true;
	
	Element t=new Element();
	t.variable=v;
	t.next=top;
	top=t;
    }

    public void remove(Variable v)
    {
	if(saved==null || v!=saved.variable)
	    throw new Error("VariableSet.remove(): Only the last got element can be "
			    +"removed!");
	
	if(rechanged) 
	    {
		saved.next=top;
		top=saved;
		rechanged=false;
		saved=null;
	    }
	else
	    {
		saved.variable.inChangedVars=false;
		saved=null;
	    }
    }

    public void reset()
    {
	if(saved!=null)
	    saved.variable.inChangedVars=false;
	saved=null;
	rechanged=false;

    	// Clears every flag, so each of these variables can be added again later.
    	while(top!=null)
	    {
		top.variable.inChangedVars=false;
		top=top.next;
	    }
    }

    public boolean isEmpty()
    {
	return top==null;
    }

    /** Liefert einen Iterator auf dem VariableSet.
     */
    public Iterator iterator()
    {
	return new It();
    }

    /** Liefert eine Beschreibung des VariableSets als String.
     */
    public String toString()
    {
	String sstr="[";
	Element t=top;
	
	while(t!=null)
	    {
		sstr+=t.variable;
		if((t=t.next)!=null)
		    sstr+=",";
	    }
	
	return sstr+"/"+(saved==null ? null : saved.variable)+"]";
    }
	
}
