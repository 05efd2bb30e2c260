package de.fendedor.first.cs;

/**
 * ChoicePoints contain backtrackable references to
 * Variable, Constraint and the ConstraintSet.
 */
public final class ChoicePoint
{
    CS cs;
    int cp;
    Object lastConstraint;
    int idx;
    int trailptr;

    public ChoicePoint(CS cs)
    {
	this.cs = cs;
	reset();
    }

    public final boolean isSet() 
    {
	return cp>=0 && lastConstraint != null && idx<Integer.MAX_VALUE && trailptr >=0;
    }

    /**
     * Snapshots the choice point number, constraint list head, variable count and trail size. Each
     * set gets a higher number than the live ones.
     */
    public final void set() 
    {
	cp = ++cs.cpCounter; 
	lastConstraint = cs.constraints.last();
	idx = cs.variables.size();
	trailptr = cs.trail.size();
    }

    public final void reset() 
    {
	cp = -1;
	lastConstraint = null;
	idx = Integer.MAX_VALUE;
	trailptr = -1;
    }

    /** drops all Constraints added since the last set, restores
      * the trailed state and clears the changed Variables
      *
      * @see Label
      */
    public final void backtrack() 
    {
	// Fails if never set, or if the counter was already rolled below cp by an older choice point.
	if (cp<0 || cs.cpCounter < cp)
	    throw new Error("incorrect backtracking: 0 - "+cp+" - "+cs.cpCounter);

	// Drops constraints added since set, because the list is newest-first.
	cs.constraints.cut(lastConstraint);
	while (trailptr<cs.trail.size()) {
	    ((Restorable)cs.trail.pop()).restore();
	}
	cs.cpCounter = cp;
	cs.changedVars.reset();
    }

    public final void commit() 
    {
	if (cp<0 || cs.cpCounter < cp)
	    throw new Error("incorrect commitment: 0 - "+cp+" - "+cs.cpCounter);

	// Pops like backtrack but keeps the changes, the constraints added since set and changedVars.
	while (trailptr<cs.trail.size()) {
	    ((Restorable)cs.trail.pop()).commit();
	}
	cs.cpCounter = cp;
    }
}
