package de.fendedor.first.cs;

/**
 * Ein (verallgemeinertes) Standardlabeling für beliebige Variablen mit
 * ganzzahligen, diskreten, endlichen Domänen. Das hier gewählte Konzept
 * gewährleistet das Ausnutzen der Vorteile des "constraint solvers", d.h., daß
 * alle im Constraintsystem eingetragenen Constraints und Beschränkungen 
 * der Variablen mit berücksichtigt werden.
 */
public final class StdLabel extends Label
{
    static final int DEBUG=0;
    /** Feld der Minima aller Variablen
     */
    private int min[];

    /** Feld der Maxima aller Variablen
     */
    private int max[];

    /** Feld der bei temporärer Instanziierung aktuellen Werte aller Variablen.
     */
    private int next[];

    /** Konstruktor: Übergibt Constraintsystem und zu instanziierende Variablen
     * an das Standardlabeling.
     *
     * @param s das Constraintsystem, zu dem die Variablen gehören
     *
     * @param v das Array der Variablen
     */
    public StdLabel(CS s, Variable v[])
	{
	    super(s);
	    
	    var=v;
	    
	    entry=new ChoicePoint(s);
	    entry.set();
	    cp=new ChoicePoint[var.length];
	    min=new int[var.length];
	    max=new int[var.length];	    
	    next=new int[var.length];
	    // level is the index of the variable being tried. var.length means all variables are
	    // instantiated, and -1 means every combination has been tried.
	    level=0;
	    
	    for(int i=0;i<var.length;i++)
		{
		    // A variable that was never added to a constraint still has a null cs, so it is
		    // rejected here too.
		    if(var[i].cs!=s)
			throw new Error("Variables from different CS or Variable "
					+"("+var[i]+") not part of any Constraint.");
		    cp[i] = new ChoicePoint(s);
		}
	} // StdLabel()
    
    /** Berechnet die nächste Lösung. Betrachtet dazu der Reihe nach jede Variable
     * und weist ihr probeweise einen zulässigen Wert zu. Sobald eine der Variablen
     * nicht mehr instanziiert werden kann, wird zurückgebacktrackt. Gelingt
     * es, für alle Variablen Werte aus ihren Domäns zu finden, so ist eine Lösung
     * gefunden, und die Instanziierung aller Variablen wird zurückgegeben.
     * @return <code>true</code> Es konnte eine konsistente Lösung gefunden werden, die Variablen
     * sind mit einem entsprechenden Wert instanziiert.
     *
     * @return <code>false</code> Es existiert keine konsistente Lösung. Sämtliche Variablen nehmen
     * ihren Wert, der vor Aufruf von <code>nextSolution</code> galt, wieder an.
     *
     */
    public boolean nextSolution() throws InterruptedException
	{
	    while(level>=0 && level<=var.length)
		{
		    if(interrupted)
			{
			    interrupted=false;
			    throw new InterruptedException();
			}
		    
		    // Stepping back and setting bt makes the next call resume by backtracking this last
		    // variable and trying its following value.
		    if(level==var.length) // alle Variablen wurden instanziiert
			{
			    level--;
			    bt=true;
			    return true;
			}

		    if(bt)
			{
				// nächsten Kandidaten für Variable versuchen
				 cp[level].backtrack();
			}
		    else
			{
				// aktuelle Variable zum ersten Mal versuchen
			    cp[level].set();
			    // The bounds are read once, when the variable is first entered. The candidate kept
			    // in next[] then survives returns from this method.
			    min[level] = var[level].dom.min();
			    max[level] = var[level].dom.max();
			    next[level] = min[level];
			}
		    
		    // Wert für Variable suchen
		    while(next[level]<=max[level])
			{
			    if(!var[level].dom.contains(next[level]))
				{
				    next[level]++;
				    continue;
				}
			    try
			    {
				    var[level].equal(next[level]);
				    cs.activate();
			    }
			    catch(InconsistencyException e)
			    {
				    next[level]++;
				    // Undoes the failed restriction and its propagation before the next candidate
				    // is tried.
				    cp[level].backtrack();
				    continue;
			    }
			    break;
			}
		    
		    if(next[level]>max[level])
			{
			    // für Variable kein Wert mehr gefunden,
			    // also Constraints aufheben & backtracken
			    cp[level].backtrack();
			    cp[level].reset();
			    level--;
			    bt=true;
			}
		    else
			{
			    // gefundenen Wert als Beschränkung setzen
			    next[level]++;
			    level++;
			    bt=false;
			}
		}

	    // Reached only after level drops below zero.
	    reset();
	    return false;
	} // nextSolution()


    /** Sucht eine Lösung mit minimalem Wert von <code>m</code>, indem das
     * Suchintervall von <code>m</code> wiederholt halbiert wird.
     *
     * @param m die zu minimierende Variable
     */
    public boolean nextMinimalSolution(Variable m) throws InterruptedException
	{
	    // Bisects the range of m. After each solution only the lower half of [lowerBound, m.max()]
	    // is allowed, and if that yields nothing the upper half is searched. Example: m in [0,10]
	    // with a first solution m=8 gives middle 4; no solution in [0,4] moves the search to
	    // [5,8].
	    int lowerBound = m.min();
	    int upperBound = m.min();
	    int middle = m.min();
	    int bestSolutions[] = new int[var.length];
	    
	    while(true)
		{
	    while(level>=0 && level<=var.length)
		{

		    if(interrupted)
			{
			    interrupted=false;
			    throw new InterruptedException();
			}
		    
		    if(level==var.length) // alle Variablen wurden instanziiert
			{
				if (optimal) {
					level--;
					bt=true;
					return true;
				}
				// The current assignment is kept so the next round can restart from it. next[]
				// holds each accepted value plus one.
				for(int i=0;i<var.length;i++) {
					bestSolutions[i] = next[i];
				}
				upperBound = m.max();
				middle = (lowerBound+upperBound)/2;
				reset();
				try {
					// untere Hälfte des Suchintervalls auf die Variable setzen
					m.greaterEqual(lowerBound);
					m.lessEqual(middle);
					cs.activate();
				} catch(InconsistencyException e) {
					// An empty lower half leaves the inner loop directly, going on to the
					// optimality check or the upper half.
					break;
				}
				optimal = (lowerBound >= upperBound);
		    }

		    if(bt)
			{
				// nächsten Kandidaten für Variable versuchen
				 cp[level].backtrack();
			}
		    else
			{
				// aktuelle Variable zum ersten Mal versuchen
			    cp[level].set();
			    min[level] = var[level].dom.min();
			    max[level] = var[level].dom.max();
			    // Undoes the increment made on acceptance, so a stored 6 restarts the search at 5.
			    // The markers set by reset() or on backtracking fall below min, so those levels
			    // restart at min.
			    next[level]--;
			    if((next[level]<min[level])||(next[level]>max[level]))
			    	next[level] = min[level];
			}
		    
		    // Wert für Variable suchen
		    while(next[level]<=max[level])
			{
			    if(!var[level].dom.contains(next[level]))
				{
				    next[level]++;
				    continue;
				}
			    try
			    {
				    var[level].equal(next[level]);
				    cs.activate();
			    }
			    catch(InconsistencyException e)
			    {
				    next[level]++;
				    cp[level].backtrack();
				    continue;
			    }
			    break;
			}
		    
		    if(next[level]>max[level])
			{
			    // für Variable kein Wert mehr gefunden,
			    // also Constraints aufheben & backtracken
			    // das gleiche muß für alle alle in level tiefer
			    // stehenden Aktionen gemacht werden
			    cp[level].backtrack();
			    cp[level].reset();
			    // Deeper levels forget their remembered values, so they restart from their minimum
			    // under the changed prefix.
			    for (int i=level; i<var.length; i++) {
			    	next[i] = Integer.MIN_VALUE+2;
			    }
			    level--;
			    bt=true;
			}
		    else
			{
			    // gefundenen Wert als Beschränkung setzen
			    next[level]++;
			    level++;
			    bt=false;
			}
		}

	// middle >= upperBound only while no solution has been found, so there is no upper half.
	if (optimal || middle >= upperBound) {
		/* es gibt keine Lösung mehr */
		reset();
		return false;
	}

	// in der oberen Hälfte des Suchintervalls weitersuchen
	entry.backtrack();
	// The state is back at the mark made in the constructor; m is now narrowed to (middle,
	// upperBound].
	lowerBound = middle+1;
	try 
	{
		m.greater(middle);
		m.lessEqual(upperBound);
		cs.activate();
	} catch(InconsistencyException ex) {
		throw new Error(""+ex);
	}
	// Once the interval has shrunk to one value, the next solution found is returned as the
	// minimum.
	optimal = (lowerBound >= upperBound);
	for(int i=0;i<var.length;i++)
		next[i] = bestSolutions[i];
	level = 0;
	bt = false;
		}
	} // nextMinimalSolution()

    /** Sucht eine Lösung mit maximalem Wert von <code>m</code>, indem nach
     * jeder gefundenen Lösung nur noch größere Werte für <code>m</code>
     * zugelassen werden.
     *
     * @param m die zu maximierende Variable
     */
    public boolean nextMaximalSolution(Variable m) throws InterruptedException
	{
	    // Used only if no solution is ever found. The later m >= upperBound restriction then fails
	    // unless m can reach this value.
	    int upperBound = Integer.MAX_VALUE-1;
	    int bestSolutions[] = new int[var.length];
	    
	    while(true)
		{
	    while(level>=0 && level<=var.length)
		{
		    if(interrupted)
			{
			    interrupted=false;
			    throw new InterruptedException();
			}
		    
		    if(level==var.length) // alle Variablen wurden instanziiert
			{
				
				if (optimal) {
					level--;
					bt=true;
					return true;
				}
				// jetzt nur noch größere Werte für die Variable zulassen
				for(int i=0;i<var.length;i++) {
					bestSolutions[i] = next[i];
				}				
				// m is read after a full instantiation, and each later solution must have a
				// strictly larger m. Example: solutions with m=3 and then m=7 leave m>7; when none
				// exists, the search reruns with m>=7.
				upperBound = m.min();
				reset();
				try 
				{
					m.greater(upperBound);
					cs.activate();
				} catch(InconsistencyException e) {
					break;
				}
		    }

		    if(bt)
			{
				// nächsten Kandidaten für Variable versuchen
				 cp[level].backtrack();
			}
		    else
			{
				// aktuelle Variable zum ersten Mal versuchen
			    cp[level].set();
			    min[level] = var[level].dom.min();
			    max[level] = var[level].dom.max();
			    next[level]--;
			    if((next[level]<min[level])||(next[level]>max[level]))
			    	next[level] = min[level];
			}
		    
		    // Wert für Variable suchen
		    while(next[level]<=max[level])
			{
			    if(!var[level].dom.contains(next[level]))
				{
				    next[level]++;
				    continue;
				}
			    try
			    {
				    var[level].equal(next[level]);
				    cs.activate();
			    }
			    catch(InconsistencyException e)
			    {
				    next[level]++;
				    cp[level].backtrack();
				    continue;
			    }
			    break;
			}
		    
		    if(next[level]>max[level])
			{
			    // für Variable kein Wert mehr gefunden,
			    // also Constraints aufheben & backtracken
			    // das gleiche muß für alle alle in level tiefer
			    // stehenden Aktionen gemacht werden
			    cp[level].backtrack();
			    cp[level].reset();
			    for (int i=level; i<var.length; i++) {
			    	next[i] = Integer.MIN_VALUE+2;
			    }
			    level--;
			    bt=true;
			}
		    else
			{
			    // gefundenen Wert als Beschränkung setzen
			    next[level]++;
			    level++;
			    bt=false;
			}
		}
	
	if (optimal) {
		/* es gibt keine Lösung mehr */
		break;
	}

	// jetzt muß die Lsg. auf die bisher beste festgelegt werden
	entry.backtrack();
	try 
	{
		m.greaterEqual(upperBound);
		cs.activate();
	} catch(InconsistencyException ex) {
		break;
	}
	// The rerun starts from the best assignment, and because optimal is set, its first solution is
	// returned.
	for(int i=0;i<var.length;i++)
		next[i] = bestSolutions[i];
	optimal = true;
	level = 0;
	bt = false;
		}

	reset();
	return false;
    } // nextMaximalSolution()

    /** Löscht alle Werte der noch nicht instanziierten Variablen 
     */
    public void reset() 
	{
	    super.reset();

	    for(int i=0;i<var.length;i++)
		{
		    // Marks every level as having no remembered value. The decrement in the optimizing
		    // searches then falls below min without wrapping.
		    next[i]=Integer.MIN_VALUE+1; 
		}
	} // reset 

} // StdLabel
