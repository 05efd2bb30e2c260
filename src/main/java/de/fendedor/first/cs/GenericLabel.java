package de.fendedor.first.cs;

import java.util.HashMap;
import java.util.Iterator;

/** alternative labeling algorithm that labels the Variables in the
  * given order and jumps back to the culprit Variable proposed by
  * the domainIterator on inconsistency.
  */
public final class GenericLabel extends Label
{
    static final int DEBUG=100;

    /** 
      * creates the label for CS 'cs' using the given variable order.
      * if not every Variable belongs to CS an Error is thrown.
      */
    public GenericLabel(CS cs, Variable [] v)
    {
	super(cs);

	var = v;
	entry = new ChoicePoint(cs); entry.set();
	cp = new ChoicePoint[var.length];
	for(int i=0; i<var.length; i++) {
	    // Every variable must belong to this cs.
	    if (var[i].cs != cs)
		throw new Error(
		    "Variables from different CS or Variable ("+var[i]+
		    ") not part of any Constraint.");
	    cp[i] = new ChoicePoint(cs);
	}
	// level stores each variable's index in the order, so a culprit returned by jumpBack maps to
	// its position.
	for (int i=var.length-1; i>=0; i--) 
	    var[i].level=i;
    }

    /**
      * the Watch class records the last values passed to 'levels'
      * in a ring buffer of fixed size and counts how often each
      * value occurs in it.
      * once the buffer is full and holds at most 'minDifferent'
      * different values, the call to the 'levels' routine yields
      * the lowest of them and the recording starts over.
      */
    
    class Watch
    {
	int minDifferent;
	int [] history;
	HashMap elements;
	int size = 0;
	int bottom = -1;

	Watch(int m, int s)
	{
	    minDifferent=m;
	    history = new int[s];
	    elements = new HashMap(minDifferent);
	}
	
	/**
	  * This function returns an index'lev' < '#' such that
	  * higherlevels of cps can be destroyed. If the function
	  * does not return some index, it returns '-1';
	  * Example: if GenericLabel has cps 0,1,2,3,4,5,6,7 and 
	  * 5 is returned the cps 5,6,7 can be destroyed
	  */
	int levels(int val)
	{
	    Integer ival = new Integer(val);
	    Integer ncounter = (Integer)elements.get(ival);
	    if (ncounter == null)
		elements.put(ival, new Integer(1));
	    else
		elements.put(ival, new Integer(ncounter.intValue()+1));

	    if (size<history.length) {
		size++; bottom++; 
	    } else {
		if (elements.size() <= minDifferent) {
		    int min = Integer.MAX_VALUE;
		    for (Iterator i=elements.keySet().iterator();
			 i.hasNext();)
		    {
			int akt = ((Integer)i.next()).intValue();
			if (akt<min) min = akt;
		    }
		    size=0; bottom=-1;
		    elements.clear();
		    return min;
		}
		bottom = (bottom+1)%history.length;
		ival = new Integer(history[bottom]);
		ncounter = (Integer)elements.get(ival);
		int counter = ncounter.intValue();
		counter--;
		if (counter==0) {
		    elements.remove(ival);
		} else {
		    elements.put(ival, new Integer(counter));
		}
	    }
	    history[bottom] = val;
	    return -1;
	    
	}

	public String toString()
	{
	    return "Watch("+minDifferent+","+history.length+")";
	}
    }

    /**
     * level is the current index. bt is true when arriving from a deeper level that needs the next
     * value. The method returns true with all variables labeled, and resets and returns false once
     * level drops below 0.
     */
    public boolean nextSolution() throws InterruptedException
    {
	try {
	while ((level>=0) && (level<=var.length)) {
	    if (interrupted) {
		interrupted = false;
		throw new InterruptedException("GenericLabel.nextSolution()");
	    }
	    // Everything is labeled. Stepping back with bt set makes the next call try the last
	    // variable's next value.
	    if (level == var.length) { 
		level--; bt=true; return true; 
	    }

	    if (bt) {
		// No choice point means the variable was already instantiated going forward, so it is
		// skipped going back too.
		if (!cp[level].isSet()) {
		    level--; 
		    continue;
		} else {
		    // Undoes the previous value before the iterator proposes the next one.
		    cp[level].backtrack();
		} 
	    } else {
		if (var[level].instantiated()) {
		    /* variable IS instantiated */
		    level++; 
		    continue;
		}
		// Snapshot before the first value so every failed attempt can roll back here.
		cp[level].set();
		var[level].domainIterator.reset();
	    }
	    bt = true;
	    while (var[level].domainIterator.hasNext()) {
		int val = var[level].domainIterator.next();

		System.out.print (level+" ");
		try {
		    var[level].equal(val);
		    cs.activate();
		    level++; bt = false;
		    break;
		} catch (InconsistencyException e) {
		    // A culprit moves level to that variable's position, and the loop continues with its
		    // iterator.
		    Variable rs = var[level].domainIterator.jumpBack();
		    if (rs != null) level = rs.level;
		    cp[level].backtrack();
		}
	    }
	    // The domain is exhausted. Clearing the choice point marks the level unset before
	    // returning to the previous one.
	    if (bt) {
		cp[level].reset(); 
		level--;
	    }
	}
	reset();
	return false;
	} catch (NullPointerException e) {
	    throw new NullPointerException(
		e+" "+var[level]+" (probably) without domainIterator");
	}
    }


}
