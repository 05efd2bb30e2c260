/*
 * Base for constraints: constructing one registers it in its CS, and propagate runs its own
 * activation and then drains the CS's pending variables.
 */
package de.fendedor.first.cs;

public abstract class Constraint 
{
    static final int DEBUG = 0;

    /**
     * -1 is below every stamp CS hands out (0 upward), so a new constraint runs on its first
     * trigger.
     */
    public long atime = -1;
    CS cs=null;

    Constraint(CS thecs)
    {
	cs = thecs;
	thecs.add(this);
    }

    /** activates and propagates this onto the overall CS */
    public void propagate() throws InconsistencyException
    {
	activate(); cs.activate();
    }

    abstract void activate() throws InconsistencyException;
    
    void setAtime(long a)
    {
	atime= a;
    }
}
