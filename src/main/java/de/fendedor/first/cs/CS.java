/*
 * Keeps the store of variables, a stack of constraints, a set of variables waiting to be
 * propagated and an undo trail. Constraints push changed variables with reportChanged, and
 * activate drains that set by re-running every constraint attached to each pending variable. Those
 * runs can report more variables, which the same loop drains until the set is empty or an
 * InconsistencyException escapes. ChoicePoint records cpCounter, the constraint top, the variable
 * count and the trail size, so it can later cut the store back to that point.
 */
package de.fendedor.first.cs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class CS
{
    static final int DEBUG=0;

    ArrayList variables;
    ConstraintSet constraints;
    VariableSet changedVars;
    /**
     * Logical clock: each activation stamps its constraint with the current value and then
     * advances it by one.
     */
    private long time=0;
    /**
     * Numbers nested choice points; ChoicePoint.set increments it, and backtrack or commit sets it
     * back to that point's number.
     */
    int cpCounter=0;
    Stack trail;

    public CS()
    {
	variables = new ArrayList();
	constraints = new ConstraintSet();
	changedVars = new VariableSet();
	trail = new Stack();
    }
    
    /**
     * A constraint runs for a pending variable only if its stamp is older than the variable's, so
     * it skips changes it has already seen.
     */
    void activate() throws InconsistencyException 
    {
	while (!changedVars.isEmpty()) {
	    Variable v = changedVars.get();
	    for (Iterator i = v.constraints.iterator(); i.hasNext();) {
		Constraint c = (Constraint)i.next();
		if (c.atime < v.atime) {
		    c.setAtime(time++);
		    c.activate();
		}
	    }
	    changedVars.remove(v);
	}
    }

    public final void propagate() throws InconsistencyException 
    { 
	activate(); 
    }
    public final void add(Constraint e) { constraints.add(e); }
    public final void add(Variable e) 
    { 
	// A variable whose cs already points here is not listed a second time by this path.
	if (e.cs==this) return;
	variables.add(e); 
    }
    public final void add(Variable[] ev) 
    {
	for (int i=0; i<ev.length; i++) add(ev[i]);
    }
    /**
     * Removes by list index, not by object, and frees the removed variable.
     */
    public final void remove(int i) { ((Variable)variables.remove(i)).free(); }
    public final void reportChanged(Variable v) { changedVars.add(v); }
    public final VariableSet getChangedVars() { return changedVars; }
    
    public final String toString() {
	String r = "Variables:";
	for (int i=0; i<variables.size(); i++) {
	    if (i>0) r += ", ";
	    r += "\n\t"+variables.get(i); 
	}
	r += "\nConstraints: ";
	for (Iterator i = constraints.iterator(); i.hasNext();) {
	    r += "\n\t"+i.next().toString();
	}
	return r;
    }

    final long getTime() { return time; }
    final long incTime() { return ++time; }

    /**
     * ChoicePoint later pops entries down to its recorded size, calling restore on backtrack or
     * commit on commit.
     */
    final void trail(Restorable r)
    {
	trail.push(r);
    }
}
