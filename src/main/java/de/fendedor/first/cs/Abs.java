/*
 * Keeps one variable equal to the absolute value of another by narrowing bounds. The constructor
 * registers the constraint with both variables. activate narrows result to [0, max(|arg.min|,
 * |arg.max|)] and arg to [-result.max, result.max]; once result has a positive value, it also
 * limits arg to that value or its negation. An InconsistencyException from any narrowing step is
 * tagged with this constraint and rethrown. main reads four bounds from the command line,
 * propagates once and prints every solution for both labelling orders.
 */
package de.fendedor.first.cs;

public class Abs extends Constraint {

    /**
     * the debug level
     */
    public static final int DEBUG = 0;

    /**
     * the argument of the computation
     */
    Variable arg;

    /**
     * the result of the computation
     */
    Variable result;

    public Abs(CS cs, Variable a, Variable b) {
	super(cs);
	arg = a; 
	arg.add(this);
	result = b;
	result.add(this);
    }

    public void activate() throws InconsistencyException {
	try {
            // Trace with arg in [-3,5] and result in [-10,10]: result becomes [0,10], m = 5 cuts
            // it to [0,5], and arg already lies in [-5,5], so it is left unchanged.
            if (result.min() < 0) result.greaterEqual(0);
	    int m = Math.max(Math.abs(arg.min()), Math.abs(arg.max()));
            if (result.max() > m) {
		result.lessEqual(m);
	    }
	    // Only when arg is fixed is |arg| a valid lower bound for result.
	    if (arg.instantiated()) result.greaterEqual(Math.abs(arg.min()));
            int mi = -result.max();
            if (arg.min() < mi) {
		arg.greaterEqual(mi);
	    }
            int ma = result.max();
            if (arg.max() > ma) {
		arg.lessEqual(ma);
	    }
	    int min;
            // Only a positive value needs this step, because for result 0 the two bounds above
            // already pin arg to 0. The domain is built from -min and min, so result 4 leaves arg
            // in {-4, 4}.
            if (result.instantiated() && (min = result.min()) > 0) {
		Domain d = new Domain(new int[]{-min, -min, min, min});
		arg.intersect(d);
	    }
	}
	catch (InconsistencyException e) {
	    throw e.setConstraint(this);
	}
    }

    public int hashCode() {
        // XOR of both fields' hashes agrees with equals, which compares the same two fields.
        return arg.hashCode() ^ result.hashCode();
    }

    public boolean equals(Object o) {
	if (o == null || !(o instanceof Abs)) return false;
	Abs other = (Abs)o;
	return arg.equals(other.arg) && result.equals(other.result);
    }

    public String toString() {
        return "abs(" + arg + ")#=" + result;
    }
       
    public static void main(String args[]) {
	
	try {
	    //-------------------------------
	    // set up 
	    //-------------------------------
	    // initialize the constraint system
	    CS cs = new CS();
	    
	    int Amin = Integer.parseInt(args[0]);
	    int Amax = Integer.parseInt(args[1]);

	    int Bmin = Integer.parseInt(args[2]);
	    int Bmax = Integer.parseInt(args[3]);

	    // make the variables
	    Variable A = new Variable(Amin, Amax);
	    Variable B = new Variable(Bmin, Bmax);
	    Variable[] variables = {A, B};
	    
	    // generate the absolute value constraint
	    Abs absAB = new Abs(cs, A, B);

	    // propagate
	    cs.propagate();
	    
	    //-------------------------------
	    // check B = |A|
	    //-------------------------------
	    for (int i = 0; i < 2; i++) {
		// Skipping i == j yields the two orders A,B and B,A.
		for (int j = 0; j < 2; j++) {
		    if (i == j) continue;
		    Variable[] labelling = {variables[i], variables[j]};
		    System.out.println("LABEL " + variables[i] + " " + variables[j]);
		    // solve each label set
		    Label s = new StdLabel(cs, labelling);
		    // print the solutions
		    while (s.nextSolution())  System.out.println(absAB);
		}
	    }
	    
	} catch (Exception e)	{
	    // Missing or non-numeric arguments end up here with the usage text.
	    System.err.println(e + "\nUsage: java Abs <Amin> <Amax> <Bmin> <Bmax>");
	}
    }
}
