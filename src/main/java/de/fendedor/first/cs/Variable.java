package de.fendedor.first.cs;

import java.util.Iterator;

/** Eine Variable des Constraintsystems mit endlicher Domäne.
 */
public class Variable 
{
    /**
     * A variable belongs to at most one CS, set by the first constraint added. Its domain is
     * trailed at most once per choice point.
     */
    static final int DEBUG=0;
    
    /**
     * Inner Klasse zum "Speichern" eines Restorable-Objekts
     */
    public class Container implements Restorable
    {
		/** Die Domain, die gespeichert wird.
		 */
		public Domain d;
		
		/** Der Choicepoint, der gespeichert wird.
		 */
		public int c;
		
		/** Das Constraint, das im Constraintset gespeichert wird.
		 */
		Object constraint;

		/** Konstruktor: "Speichert" ein restorable-Objekt.
		 * @param j die Justification der Variablen (wird nicht gespeichert)
		 * @param d die Domain
		 * @param c der Choice-Point
		 * @param o Objekt das ALTE Constraint
		 */
		public Container(SparseSet j, Domain d, int c, Object o)
		{
			// A clone is kept, so the saved domain is a separate object from the one narrowed
			// afterwards.
			this.d = (Domain)d.clone();
			this.c = c;
			constraint = o;
		}

		/** restaurieren := Wiederherstellen des alten Objektzustands
		 */
		public void restore()
		{
			// Puts back the domain, the choice-point mark and the constraint set as they were at
			// save time. constraints.cut receives the constraint that was last at that moment.
			dom = d;
			cp = c;
			constraints.cut(constraint);
		}

		public void commit()
		{
			// Keeps the current domain and restores only the choice-point mark.
			cp = c;
		}
    }

    /** Zählt alle angelegten Variablen aufsteigend durch.
     */
  
    private static int counter=0;  

    /** Eine Nummer für textuelle Darstellungen. Wird automatisch vergeben.
     */

    int number;
  
    /** Der Name der Variablen. Wird (optional) vom Constraint-Programmierer bei
     * Erzeugung oder später vergeben.
     */
      
    private String name;

    /** Eine Zeitvariable, die protokolliert, wann diese Variable das letzte
     * Mal modifiziert wurde. Unmodifizierte Variablen haben den Wert 0.
     */
    long atime;

    /** Hilfsvariable um (bei geringer Anzahl von Variablen) zusätzlichen
     * Aufwand zum Testen auf Elementgleichheit zu sparen.
     */
    boolean inChangedVars;	

    /** Die Domäne der Variable.
     */
    Domain dom;    
    /** Das Constraintset, das die Constraints der Variable speichert. 
     */
    ConstraintSet constraints;
    /** Indiziert, welche Aktionen eine gegebene Variable beeinflußt haben.
     */
    SparseSet just;
    /** Das Constraintsystem zu dem die Variable gehört.
     */
    CS cs; 
    /** Der Wert, mit dem der Choice-Point für den Zugriff auf die Variable
     * markiert ist.
     */
    public int cp;  

    /** Der Domain-Iterator.
     */
    DomainIterator domainIterator = null;

    /**
     * One instance per variable, thrown by every narrowing method once the domain is empty.
     */
    EmptyDomainException exception = null;

    /** Hilsvariable
     */
    int level; // Hilfsvariable, zu welchem Label-Level die Variable gehört.

    /** Konstruktor: Erzeugt eine neue Variable beliebigen Typs mit endlicher
     * Domäne. Da jede Variable endliche Domänen hat, muß also auch eine
     * entsprechende Domäne übergeben werden. 
     *
     * @param d eine endliche diskrete Domäne
     */ 
     
    public Variable(Domain d)
    {
	/* noch keine CS-Zuordnung */
	cs=null;
	
	/* eindeutige Nummer */
	number=counter++;
	
	/* Noch kein Name zugeordnet */
	name=null;
	
	/* Modifikationszeit = 0 */
	atime=0;
	
        /* eigene Domäne initialisieren */
	dom=d;
	
	/* Variable wurde zuletzt modifiziert vor dem ersten BT-Punkt */
	cp=0;
	
	/* Variable wurde noch von keinem Constraint modifiziert */
	constraints=new ConstraintSet();
	
	/* Variable wurde noch nicht modifiziert */
	just=new SparseSet();
	
	/* Variable wurde noch nicht für Postprocessing vorgemerkt */
	inChangedVars=false;
	exception = new EmptyDomainException(this);
    } // Variable(Domain d)  	


  /** Konstruktor: Erzeugt eine neue Variable beliebigen Typs mit voller
   * kopmplementärer Domäne.
   */ 
  
    public Variable()
	{
	    this(new Domain(Integer.MIN_VALUE+1, Integer.MAX_VALUE-1));
	} // Variable() 

  
    /** Konstruktor: Erzeugt eine neue instanziierte Variable beliebigen Typs mit
     * einer Domäne, die nur den Wert x enthält.
     *
     * @param x der Wert, den die Variable instanziieren soll
     */ 
  
    public Variable(int x)
	{   
	    this(new Domain(x));
	} // Variable(int x)
    
  
    /** Konstruktor: Erzeugt eine neue Variable beliebigen Typs mit endlicher
     * Domäne. Wie beim Constraintsystem selbst ist die Größe des
     * Wertebereichs auf die Integer beschränkt.
     *
     * @param mn der minimale Wert der Variablen
     * @param mx der maximale Wert der Variablen
     */ 
  
    public Variable(int mn, int mx)
	{
	    this(new Domain(mn, mx));
	} // Variable(int mn, int mx)


  
    /** Liefert <code>true</code>, wenn noch keine Zuordnung zu einem
     * Constraintsystem vorgenommen wurde. In diesem Fall ist jeder Zuwects
     * von Constraints auf die Variable erlaubt.
     */    
  
    public final boolean isFree()
	{
	    // A variable is bound to a CS through add(), and free() clears that link again.
	    return cs==null;
	} // isFree()


  
    /** Liefert, wie der Wert in der Domäne der Variablen enthalten ist
     * (siehe <code>Domain.contained</code>).
     *
     * @param x der Wert, dessen Enthaltensein getestet werden soll.
     *
     * @return das Ergebnis von <code>Domain.contained</code>
     */
  
    public final int contained(int x)
	{
	    return dom.contained(x);
	} // contained(int x)
  

    /** Liefert den Namen, den die Variable hat.
     *
     * @return der String -- der Name -- der Variablen
     */

    public final String getName()
	{
	    return name;
	} // getName()

    /** Vergibt einen Namen für die Variable.
     *
     * @param s der String -- der Name -- der Variablen
     *
     * @return <code>this</code>
     */

    public final Variable setName(String s)
	{
	    // Returns this so naming can be chained onto the constructor.
	    name=s;
	    return this;
	} // setName(String s)

    /** Setzt die Aktivitätszeit.
     * 
     */
    final void setAtime(long a)
	{
	    atime=a;
	} // setAtime(long a)



  
  /** Liefert den zu dieser Variable gesetzten DomainIterator oder <code>null</code>.
  */

  public final DomainIterator getDomainIterator()
  {
    return domainIterator;
  } // getDomainIterator()



  /** Setzt den Domainiterator für die Variable.
  *
  * @param iter der Domainiterator
  */

  public final void setDomainIterator(DomainIterator iter)
  {
    domainIterator = iter;
  } // setDomainIterator(DomainIterator iter)




  /** Trägt ein Constraint in das Constraintset ein. 
   */
    final void add(Constraint con)
    {
	// The first constraint binds the variable to its CS and registers it there. Any later
	// constraint must come from the same CS.
	if(cs==null)
	    {
		con.cs.add(this);
		cs=con.cs;
	    }
	else
	    {
		if(cs!=con.cs)
		    throw new Error("Currently, a Variable may be related to exactly "
				    +"one CS only!");
	    }
	
	// Saved before the constraint is added, so the trail entry records the constraint that was
	// last before it.
	storeAtLastCP();
	constraints.add(con);
	// Reported as changed even though the domain itself is untouched.
	cs.reportChanged(this);
    } // add()
  

  /** Macht eine Variable für neue Constraints verfügbar. Benutzer des
   * Constraintsystems sollten dies vermeiden.
   */    
  
    public final void free()
	{
	    // The domain and the constraint set are kept; only the CS link and the bookkeeping fields
	    // are cleared.
	    cs=null;
	    atime=0;
	    cp=0;
	    just=new SparseSet();
	    inChangedVars=false;
	} // free()


  /** Liefert den Wert des Minimums der Domäne der Variable.
   *
   * @return ein Integer, der das Minimum der Domäne beinhaltet
   */
  
    public final int min()
	{
	    return dom.min();
	} // min()
  

    /** Liefert den Wert des Maximums der Domäne der Variable.
     *
     * @return ein Integer, der das Maximum der Domäne beinhaltet
     */
    
    public final int max()
	{
	    return dom.max();
	} // max()
    

    /** Liefert den Wert der instanziierten Variablen.
     * 
     * @return den in der Domäne enthaltenen Wert, falls die Variable instanziiert wurde
     *
     * @throws UninstantiatedException falls die Variable nicht instanziiert ist
     */

    public final int val() throws UninstantiatedException
	{
	    int mn;
	    
	    // Instantiated means min equals max; anything wider throws.
	    if((mn=min())!=max())
		throw new UninstantiatedException(this);
	    
	    return mn;
	}

    
    /** Beschränkt die Domäne der Variablen auf eine bestimmte Zahl,
     * sofern diese noch in der Domäne enthalten ist. 
     *
     * @param val die Zahl, auf die die Variable beschränkt werden soll
     *
     * @return <code>true</code> gdw. der Wert in der Domäne enthalten war und die
     * Domäne der Variablen beschränkt wurde.
     */

    public final boolean equal(int val) throws InconsistencyException
	{
	    boolean ret;
	    
	    // The empty check follows the narrowing, so on failure the variable is left holding its
	    // empty domain.
	    ret=dom.equal(val,this);

	    if(dom.empty()) throw exception;
	    
	    return ret;
	} // equal(int val)

    

    /** Beschränkt die Domäne der Variablen auf eine bestimmte Zahl,
     * sofern diese noch in der Domäne enthalten ist. Setzt dabei just
     * entsprechend.
     *
     * @param val die Zahl, auf die die Variable beschränkt werden soll
     *
     * @return <code>true</code> gdw. der Wert in der Domäne enthalten war und die
     * Domäne der Variablen beschränkt wurde.
     */

    public final boolean equal(int val, SparseSet just) throws InconsistencyException
	{
	    boolean ret;

	    ret=dom.equal(val, this);
	    // The justification is merged only when the domain actually changed.
	    if(ret) this.just.addSet(just);
	    if(dom.empty()) throw exception;

	    return ret;
	} // equal(int val, SparseSet just)

    /** Beschränkt die Domäne aller Werte, die kleiner als der als
     * Parameter angegebene Wert sind.
     * 
     * @param val der Wert, der nicht in der Domain enthalten sein soll
     *
     * @return <code>true</code> g.d.w. der Wert in der Domäne enthalten war und die
     * Domäne der Variablen beschränkt wurde.
     */
       
    public final boolean less(int val) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.less(val,this);
	    if(dom.empty()) throw exception;
	    
	    return ret;
	} // less(int val)
    

    public final boolean less(int val, SparseSet just) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.less(val,this);
	    if(ret) this.just.addSet(just);
	    if(dom.empty()) throw exception;
	    
	    return ret;
	} // less(int val, SparseSet just)

   
  /** Beschränkt die Domäne aller Werte, die kleiner gleich dem als
   * Parameter angegebenen Wert sind.
   * 
   * @param val der Wert, der in der Domäne ganz oben liegen soll
   *
   * @return <code>true</code> g.d.w. die Domäne der Variablen beschränkt wurde.
   */

    public final boolean lessEqual(int val) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.lessEqual(val,this);
	    if(dom.empty())throw exception;
	    
	    return ret;
	} // lessEqual(int val)
    
    

    /** Beschränkt die Domäne aller Werte, die größer als der als
     * Parameter angegebene Wert sind.
     * 
     * @param val der Wert, der nicht in der Domäne enthalten sein soll
     *
     * @return <code>true</code> g.d.w. der Wert in der Domäne enthalten war und die
     * Domäne der Variablen beschränkt wurde.
     */

    public final boolean greater(int val) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.greater(val,this);
	    if(dom.empty())throw exception;
	    
	    return ret;
	} // greater(int val)
    
    public final boolean greater(int val, SparseSet just) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.greater(val,this);
	    if(ret) this.just.addSet(just);
	    if(dom.empty())throw exception;
	    
	    return ret;
	} // greater(int val, SparseSet just)

    /** Beschränkt die Domäne aller Werte, die größer gleich dem als
     * Parameter angegebenen Wert sind.
     * 
     * @param val der Wert, der in der Domäne ganz unten liegen soll
     *
     * @return <code>true</code> g.d.w. die Domäne der Variablen beschränkt wurde.
     */
               
    public final boolean greaterEqual(int val) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.greaterEqual(val,this);
	    if(dom.empty())throw exception;
	    
	    return ret;
	} // greaterEqual(int val)

        
    /** Entfernt ein Interval von Werten aus der Domäne und beschränkt
     * diese Domäne bei Bedarf auf beiden Seiten entsprechend.
     * Läßt die innenliegenden Werte unverändert.
     *
     * @param min der Minimalwert des Intervalls
     *
     * @param max der Maximalwert des Intervalls
     *
     * @return <code>true</code> g.d.w. die Domäne der Variablen beschränkt wurde.
     */
    
    public final boolean without(int min, int max) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.without(min,max,this);
	    if(dom.empty())throw exception;
	    
	    return ret;
	} // without(int min, int max)
    
    
    /** Löscht einen speziellen, nicht notwendigerweise am Rand liegenden 
     * Wert aus der Domäne.
     *
     * @param val der Wert, der nicht mehr in der Domäne enthalten sein soll
     *
     * @return <code>true</code> g.d.w. der Wert in der Domäne enthalten war und die
     * Domäne der Variablen beschränkt wurde.
     */
    
    public final boolean remove(int val) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.remove(val,this);
	    if(dom.empty())throw exception;
	    
	    return ret;
	} // remove(int val)
    

    /** Schränkt die Domäne durch die als Parameter übergebene Domäne ein.
     *
     * @param d die Domäne, mit der geschnitten werden soll

     * @return <code>true</code> g.d.w. die Domäne verändert wurde
     */
  
    public final boolean intersect(Domain d) throws InconsistencyException
	{
	    boolean ret;
	    
	    ret=dom.intersect(d,this);
	    if(dom.empty()) throw exception;
	    
	    return ret;
	} // intersect(Domain d)
    
    
    /** Beschreibung als String.
     */
    public String toString()
    {
	// Unnamed variables print as an underscore followed by their number. The justification follows
	// only when it is non-empty.
	return ((name!=null)?(name):("_"+number))+dom
		+
		((just.isEmpty())?(""):(just.toString()));
    } // toString()
    

    /** Erweiterte Beschreibung als String.
     */
    public String toVerboseString()
    {
	String sstr="";

	sstr=toString();
	sstr+=just.toString();

	for(Iterator i=constraints.iterator();
	    i.hasNext();)
	    {
		sstr+="\n\t"+i.next();
	    } // for i
		
	return sstr;	
    } // toVerboseString()
    

  /** Liefert <code>true</code>, wenn die
   * Domäne der Variablen nur ein Element enthält, d.h. wenn die Variable instanziert wurde.
   */

    public final boolean instantiated()
	{
	    return dom.singular();		
	} // instantiated()



    /** speichert die Domain, falls die Variable noch
     *  nicht für den aktuellen Choice-Point gespeichert wurde
     */

    public final void storeAtLastCP()
    {
	// Keeps at most one trail entry per variable and choice point, because cp records the counter
	// of the last save. Example: cp 1 with cpCounter 3 saves once and sets cp to 3; later changes
	// at 3 add nothing.
	if(cp<cs.cpCounter)
	    {
		// Needs a CS; add() sets it before calling here.
		cs.trail(new Container(just, dom, cp, constraints.last()));
		cp=cs.cpCounter;
	    }
    }

  
    /** Liefert <code>true</code>, wenn der, als Parameter angegebenen Wert
     * zur Domäne gehört.
     *
     * @return <code>true</code> g.d.w. die Domäne der Variablen den
     * Wert x enthält.
     */

    public final boolean contains(int x)
    {
    	// A plain membership test, unlike contained(), which returns Domain.contained's result.
    	return dom.contains(x);
    }



    /** Wird automatisch vom Constraintsystem aufgerufen, wenn die Variable vor
     * ihrer Modifikation in die Liste der zu benachrichtigenden Variablen
     * einzutragen ist.
     */
 

    final void beforeChanged()
	{
	    // Must run before the domain changes, so the trail saves the old domain.
	    storeAtLastCP();
	    atime=cs.getTime();
	    cs.reportChanged(this); 
	} // beforeChanged()
    
} // Variable
