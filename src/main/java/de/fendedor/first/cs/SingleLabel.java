package de.fendedor.first.cs;

/**
 * Label trivial: Instanzen dieser Klasse erhalten eine 
 * beliebige Lösung auf genau einer Variablen.
 */
public final class SingleLabel extends Label
{
    static final int DEBUG=0; 
    /** Der einzige Wert, den die Variable annehmen darf.
     */
    private int val; 
  
    /** Konstruktor.  Merkt sich die Variable und den Wert, auf den sie
     * beim Labeling eingeschränkt werden soll.
     *
     * @param s das Constraintsystem
     *
     * @param v die Variable
     *
     * @param value der Wert, auf den die Variable eingeschränkt werden soll.
     */
    public SingleLabel(CS s, Variable v, int value)
	{
	    super(s);
	    val=value;
	    var=new Variable[1];
	    var[0]=v;
	    // A single fixed value needs no per-variable choice points. The entry choice point is
	    // marked here, before the variable is ever restricted.
	    cp=new ChoicePoint[0];
	    entry=new ChoicePoint(cs);
	    entry.set();
	}

    /** Vergibt den Wert auf der einzelnen Variable und propagiert dessen Auswirkungen.
     *
     *@return <code>false</code> Lösung ist inkonsistent. Die Variable nimmt keinen Wert an.
     *
     *@return <code>true</code> Die Variable ist Instanziiert.
     */
    public boolean nextSolution()
	{
	    try
		{
		    // Either the restriction or the propagation may fail. In that case this label is reset
		    // and false is reported, and no other value is tried.
		    var[0].equal(val);
		    cs.activate();
		    return true;
		}
	    catch(InconsistencyException e)
		{
		    reset();
		    return false;
		}
	}

    /** Unterbrechen wird von diesem Label nicht unterstützt.
     */
    public void interrupt(){}

} // SingleLabel
