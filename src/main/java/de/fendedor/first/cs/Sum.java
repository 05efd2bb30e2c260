package de.fendedor.first.cs;

/** Implementiert <code>a+b+o=c</code> für Variablen.
 */
public class Sum extends Constraint
{
    public final static int DEBUG=0;
    Variable a, b, c;
    int o;

    /** Konstruktor. Erzeugt eine neue Instanz des <code>Sum</code>-Constraints
     * und sorgt dafür, daß es bei Veränderungen der Operanden aktiviert wird.
     *
     * @param s Das System, in dessen Kontext das Constraint arbeitet
     *
     * @param a der erste Operand
     *
     * @param b der zweite Operand
     *
     * @param o der konstante Summand
     *
     * @param c das Ergebnis
     *
     */
    public Sum(CS s, Variable a, Variable b, int o, Variable c)
	{
	    super(s);
	    	    
	    // Registering binds each variable to this CS. A variable already tied to another CS raises
	    // an Error.
	    this.a=a; a.add(this); 
	    this.b=b; b.add(this); 
	    this.o=o;
	    this.c=c; c.add(this);
	} // Sum()

    public Sum(CS s, Variable a, Variable b, Variable c)
	{
	  this(s, a, b, 0, c);
	}


    /** Veranlaßt das Constraint, seine Wirkung zu propagieren
     */
    public void activate() throws InconsistencyException
	{
	    int zw;

	    try
		{
    		// This is bounds reasoning only. c is narrowed first, so a and b use its new bounds.
    		// Example: a in [1,3], b in [2,5] and o=1 give c in [4,9].
    		if(c.min()<(zw=a.min()+b.min()+o))
	    	    c.greaterEqual(zw);
		    if(c.max()>(zw=a.max()+b.max()+o))
	    	    c.lessEqual(zw);
    		
		    // Each operand is at least c.min minus the most the other terms can add. Example: c in
		    // [4,9], b up to 5 and o=1 give a >= -2.
		    if(a.min()<(zw=c.min()-b.max()-o))
	    	    a.greaterEqual(zw);
    		
		    if(a.max()>(zw=c.max()-b.min()-o))
	    	    a.lessEqual(zw);
    		
		    if(b.min()<(zw=c.min()-a.max()-o))
	    	    b.greaterEqual(zw);
    		
		    if(b.max()>(zw=c.max()-a.min()-o))
	    	    b.lessEqual(zw);
		}
	    catch(InconsistencyException e)
		{
		    // Tags the failure with this constraint before passing it on.
		    throw e.setConstraint(this);
		}
	}

	/** Liefert einen <b>HashCode</b> für das <code>Sum</code>-Objekt.
	 *
	 * @return eine Zahl, die für das Objekt charakteristisch ist.
	 */
	public int hashCode()
	{
	    // Built from the same fields that equals compares, so equal sums share a hash code.
	    return a.hashCode()^b.hashCode()^c.hashCode()^o;
	} // hashCode()


	/** Semantischer Vergleich zweier <code>Sum</code>-Objekte.
	 *
	 * @param o das Objekt, welches mit this verglichen werden soll.
	 * 
	 * @return <code>true</code> gdw this==o
	 */
	public boolean equals(Object o)
	{
	    if(o!=null && o instanceof Sum)
		{
		    Sum co=(Sum)o;
		    return(a.equals(co.a) && b.equals(co.b) && c.equals(co.c) && this.o==co.o);
		}
	    return false;
	} // equals()


	/** Liefert eine Beschreibung  dieses <code>Sum</code>-Objekts
	 * als String.
	 *
	 * @return eine Beschreibung des Objekts als String
	 */
	public String toString()
	{
	    return a+"+"+b+"+"+o+"#="+c;
	} // toString()



public static void main(String args[])
    {
	try
	{
			CS s = new CS();
			final int    n = 30;
			Variable v[] = new Variable[n];
	    
			for (int i=0;i<n;i++) {
				// Each v[i] with i>=2 is the sum of the two before it, all within [1, 1000000].
				v[i] = new Variable(1, 1000000);
				if (i >= 2)
		    	new Sum(s, v[i-2], v[i-1], v[i]);
			}
			
			for(int i=0;i<n;i++)
				System.out.println(v[i]);
				
			s.propagate();
	    
			for(int i=0;i<n;i++)
				System.out.println(v[i]);
		
			StdLabel l = new StdLabel(s, v);

			l.nextSolution();
		
			for(int i=0;i<n;i++)
				System.out.println(v[i]);
			
			// Missing or non-numeric arguments throw here and end in the usage message.
			int x_min = Integer.parseInt(args[0]);
			int x_max = Integer.parseInt(args[1]);
			int y_min = Integer.parseInt(args[2]);
			int y_max = Integer.parseInt(args[3]);
			int offset = Integer.parseInt(args[4]);
			int xy_min = Integer.parseInt(args[5]);
			int xy_max = Integer.parseInt(args[6]);

			Variable x = new Variable(x_min, x_max);
			Variable y = new Variable(y_min, y_max);
			Variable xy = new Variable(xy_min, xy_max);
		
			Variable[] xy_vars = {x, y, xy};
		
			new Sum(s, x, y, offset, xy); // x + y + offset = xy
		
			s.propagate(); 
		
			// Labels x, y and xy in all six orders and prints every solution of each.
			for (int i=0; i<3; i++) {
				for (int j=0; j<3; j++) {
					if (i == j) continue;
					/* verbleibenden Index bestimmen */
					for (int k=0; k<3; k++) {
						if (k == i || k == j) continue;
						/* neuen Label-Bereich bestimmen und Reihenfolge beibehalten */
						Variable[] reorder = {xy_vars[i], xy_vars[j], xy_vars[k]}; 
						System.out.println("LABEL "+xy_vars[i]+" "+xy_vars[j]+" "+xy_vars[k]);
						StdLabel l2 = new StdLabel(s, reorder);
						while (l2.nextSolution()) {
							System.out.println(x + " + " + y + " + " + offset +" = "+xy);
						}
					}      
				}
			}

	}
	catch(Exception e)
	{
		System.err.println(e + "\nUsage: java Sum <Amin> <Amax> <Bmin> <Bmax> <offset> <Cmin> Cmax>");
	} // catch
    } // main
    
} // Sum
