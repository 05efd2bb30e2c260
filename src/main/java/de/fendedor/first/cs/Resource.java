/*
 * Disjunctive resource constraint: tasks given as start and duration variables must not overlap in
 * time. activate reruns forbidden-region pruning of start and duration domains until a pass
 * changes nothing, steered by per-task Changed and Updated flags. It then fails when the span from
 * the earliest start to the latest end is shorter than the sum of minimal durations. addTask can
 * add tasks later, growing the parallel arrays after first trailing a Container, so backtracking
 * restores the earlier length, choicepoint marker and hash. The hash is the XOR of the hashes of
 * all task variables.
 */
package de.fendedor.first.cs;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Stack;

import javax.swing.JFrame;

public final class Resource extends Constraint {
  static final  int DEBUG=990;

  /**
   * Parallel arrays: task i is start[i]/duration[i]. Only indices below length hold tasks, and the
   * slots beyond are spare room for addTask.
   */
  public  Variable[] start;
  public  Variable[] duration;
  public  int length;
  int hashCode; // combine all hashcodes of start and duration variables

  /**
   * Flags for the fixpoint loop in activate: Updated marks a domain narrowed during the current
   * pass, and Changed marks what the current pass reacts to. Pairs where neither task is marked
   * Changed are skipped.
   */
  public boolean[]  startUpdated;
  public boolean[]  durationUpdated;
  public boolean[]  startChanged;
  public boolean[]  durationChanged;
  public boolean    changed;

  // trailing stuff
  public int      cp;
  public Stack    choicepoints;

  static {
      System.err.println("Resource-basic");
  }

  /**
   * Trail entry that lets backtracking undo addTask by restoring length, cp and the hash.
   */
  public class Container implements Restorable {
    public int l;
    public int c;
    /**
     * Initialized when the Container is created, so it holds the hash from before the task that
     * addTask is about to add.
     */
    public int h=hashCode;

    public Container(int l, int c) {
      this.l=l;
      this.c=c;
    }

    public void restore() {
      // Setting length back hides every task added since the snapshot; their slots remain but lie
      // beyond length.
      Resource.this.length=l;
      Resource.this.cp=c;
      Resource.this.hashCode=h;
    }

    public void commit() {
      Resource.this.cp=c;
    }
  }

  public Resource(CS cs) {
    super(cs);
    length=0;
    hashCode=0;
    start            =new Variable[2];
    duration         =new Variable[2];
    startUpdated     =new boolean[2];
    durationUpdated  =new boolean[2];
    startChanged     =new boolean[2];
    durationChanged  =new boolean[2];
    cp=0;
    choicepoints=new Stack();
  }

  public Resource(CS cs, Variable[] start, Variable[] duration) {
    super(cs);
    if (start.length!=duration.length)
      throw new Error("Resource(CS cs, Variable[] start, Variable[] duration): different numbers of starts and durations");
    length           =start.length;
    hashCode=0;
    // Capacity is twice the initial task count, so addTask can append without growing at once. A
    // negative minimal duration stops construction with an Error.
    this.start       =new Variable[2*length];
    this.duration    =new Variable[2*length];
    startUpdated     =new boolean[2*length];
    durationUpdated  =new boolean[2*length];
    startChanged     =new boolean[2*length];
    durationChanged  =new boolean[2*length];
    for (int i=0;i<length;i++) {
      this.start[i]              =start[i];
      this.duration[i]           =duration[i];
      hashCode^=start[i]   .hashCode();
      hashCode^=duration[i].hashCode();
      startUpdated[i]   =durationUpdated[i]   =false;
      startChanged[i]   =durationChanged[i]   =false;
      if (duration[i].dom.min()<0)
	throw new Error("Resource(CS,Variable[],Variable[]): negative duration at position " + i + "found: " + duration[i]);
      start[i]   .add(this);
      duration[i].add(this);
    };
    cp=0;
    choicepoints=new Stack();
    System.out.println("Resource.hashCode()==" + hashCode());
  }

  private void extend() {
    // Grows only when full, doubling capacity, e.g. from 2 to 4 slots; flags of the copied tasks
    // are reset to false.
    if (length<start.length) return;
    Variable[] oldstart   =start;
    start    =new Variable[2*length];
    Variable[] oldduration=duration;
    duration =new Variable[2*length];
    startUpdated   =new boolean[2*length];
    durationUpdated=new boolean[2*length];
    startChanged   =new boolean[2*length];
    durationChanged=new boolean[2*length];
    for (int i=0;i<length;i++) {
	start   [i]   =oldstart[i];
	duration[i]   =oldduration[i];
	startUpdated[i]   =false;
	durationUpdated[i]=false;
	startChanged[i]   =false;
	durationChanged[i]=false;
    };
  }

  /** add a single task.*/
  public void addTask(Variable nstart, Variable nduration) {
    // Trailing comes first, so backtracking past the current choicepoint restores the length and
    // hash from before this call.
    storeAtLastCP();
    if (length==start.length) extend();
    start[length]    =nstart;
    duration[length] =nduration;
    hashCode^=nstart   .hashCode();
    hashCode^=nduration.hashCode();
    startUpdated[length]   =durationUpdated[length]   =false;
    startChanged[length]   =durationChanged[length]   =false;
    if (nduration.dom.min()<0) throw new Error("addTask(Variable start, Variable duration) has negative duration!");
    // The task counts toward length only after the duration check; the resource is then registered
    // on both new variables.
    length++;
    nstart.add(this);
    nduration.add(this);
  }

  public void activate() throws InconsistencyException {
    // initialize starts and duration
    for (int i=0; i<length; i++) {
	// The first pass reacts only to tasks whose variables are flagged inChangedVars.
	startChanged[i]=start[i].inChangedVars;
	durationChanged[i]=duration[i].inChangedVars;
    };
    changed=true;
    // no enumeration at the moment, just prune the domains
    while (changed) {
      // Each pass's Updated flags become the next pass's Changed flags and are then cleared.
      changed=false;
      forbiddenRegions();
      for (int i=0; i<length; i++) {
	startChanged[i]   =startUpdated[i];
	startUpdated[i]   =false;
	durationChanged[i]=durationUpdated[i];
	durationUpdated[i]=false;
      }
    } ;
    // compute a simple area lower bound: the tasks with a positive minimal
    // duration must fit between the earliest start and the latest end
    int minStarts=Integer.MAX_VALUE;
    // Tasks with minimal duration 0 are left out of this bound. Example: starts [0,5], [3,9],
    // [4,8], [0,2] with durations 5, 5, 2, [1,2] give earliest start 0, latest end 9+5=14 and
    // total 13, so 14-0>=13 passes. With no task counted, MIN_VALUE-MAX_VALUE wraps to 1 and
    // nothing is thrown.
    int maxEnds  =Integer.MIN_VALUE;
    int totalMin =0;
    for (int i=0; i<length; i++) {
      int dmin=duration[i].dom.min();
      if (dmin==0) continue;
      totalMin+=dmin;
      int smin=start[i].dom.min();
      if (smin<minStarts) minStarts=smin;
      int tmax=start[i].dom.max()+duration[i].dom.max();
      if (tmax>maxEnds) maxEnds=tmax;
    };
    if (maxEnds-minStarts<totalMin)
      throw new InconsistencyException("Resource overloaded: " + maxEnds + "-" + minStarts + "<" + totalMin);
  }

  /** find forbidden regions in the domain of the start variables and subtract them.*/
  private final void forbiddenRegions() throws InconsistencyException {
    // Uses the compulsory part of task i: placed earliest it covers istart..ime, and placed latest
    // it starts at iend, so [iend, ime] is occupied in every placement.
    for (int i=0; i<length; i++) {
      // try to exclude forbidden regions from i
      if (duration[i].dom.min()==0) continue;
      int istart=start[i].dom.min();
      int iend  =start[i].dom.max();
      int ime=istart+duration[i].dom.min()-1;

      for (int j=0;j<length; j++) {
	// j is skipped when it is i itself, when it can only have length 0 or less, or when neither
	// task was marked Changed for this pass.
	if (   i==j
	    || duration[j].dom.max()<=0
	    || !(startChanged[i] || durationChanged[i] || startChanged[j] || durationChanged[j])) continue;
	int hstart=start[j].dom.min();
	int hend  =start[j].dom.max();
	// When j's minimal duration is 0, dom.second() is used instead, since a length of 0 would
	// forbid nothing.
	int hm    =duration[j].dom.min();
	if (hm==0)
	  hm=duration[j].dom.second();
	// j cannot start in [from, ime] while i occupies its compulsory part
	int from=iend-hm+1;

	// Example: i with start [0,2] and duration 5 has ime=4, so [2,4] is compulsory; a j of length
	// 2 gives from=2-2+1=1, and any j start in [1,4] overlaps. If all of j's starts fall in that
	// range, only duration 0 remains.
	if (hstart>=from && hend<=ime) {
	  // duration[j] has been pruned away totally
	  durationUpdated[j]  |=changed |=duration[j].equal(0);
	}
	// A j that may still have length zero can start anywhere, so only a j of positive length loses
	// these starts.
	else if (duration[j].dom.min()>0) {
	  // The inner assignment yields the updated changed, so after any narrowing in this pass, the
	  // j handled here is also marked updated.
	  startUpdated[j]  |=changed |=start[j].without(from,ime);
	}
      }
    };

  }

  private final void detectDirectNeighbours() throws InconsistencyException {
    for (int i=0; i<length; i++) {
      int istart=start[i].dom.min();
      int iend  =start[i].dom.max();
      int im    =duration[i].dom.min();

      for (int j=0;j<length; j++) {
	int hstart=start[j].dom.min();
	int hend  =start[j].dom.max();
	int hm    =duration[j].dom.min();
	if (! (   i!=j
	       && iend<hstart+hm
	       && im>0
	       && hm>0))
	  continue;

	// what is the maximum value, a third activity can have, if it must run in between i and j?
	// this number is called the potential jump length
	int pjax=hend-istart-im;
	if (pjax<0) continue; // no third task fits in between i and j
	boolean local_opt=true;
	// check whether there are other activities in between i and j than can fit in
	for (int k=0;k<length; k++) {
	  int km=duration[k].dom.min();
	  if ((! (k!=i && k!=j && 0<km && km<=pjax)) ||
	      start[k].dom.min() >hend ||
	      start[k].dom.max() <istart+im)
	    continue;
	  local_opt=false;
	  break;
	}
	if (!local_opt) continue;
	// then prune start variables
	for (int k=0;k<length; k++) {
	  int km=duration[k].dom.min();
	  if (k==i || k==j || km<=0) continue;
	  startUpdated[k]  |=changed |=start[k].without(iend-km+1,hstart+hm-1);
        };
      }
    }
  }

  public void storeAtLastCP() {
    // Trails at most one Container per choicepoint: once cp equals cs.cpCounter, further addTask
    // calls at that level trail nothing, and restore puts the old cp back.
    if (cp<cs.cpCounter) {
      cs.trail(new Container(length,cp));
      cp=cs.cpCounter;
    }
  }


  /** {@inheritDoc} */
  public int hashCode() {
    return hashCode;
  }

  /** {@inheritDoc} */
  public boolean equals(Object o) {
    // Resources are equal when they hold the same (start, duration) pairs in any order; length and
    // the incrementally kept hash are compared before the quadratic check.
    if (   (o == null)
	|| !(o instanceof Resource))
      return false;
    Resource resource=(Resource)o;
    if (   length!=resource.length
	|| hashCode()!=resource.hashCode())
      return false;
    return    subEquals(resource)
           && resource.subEquals(this);
  }

  private boolean subEquals(Resource resource) {
    // True when each task here has an equal start and an equal duration at one position of the
    // other resource.
    for (int i=0;i<length;i++) {
      boolean found=false;
      for (int j=0;j<resource.length;j++)
        if (   duration[i].equals(resource.duration[j])
            && start   [i].equals(resource.start   [j])) {
          found=true;
          break;
        }
      if (!found) return false;
    }
    return true;
  }

  public String toString() {
    String s="Resource{";
    for (int i=0;i<length;i++)
      s=s + start[i] + "/" + duration[i] + ",";
    return s + "}";
  }

  /** simple test procedure, creates 4 activities and calculates all solutions for a complete test of the scheduling problem.*/
  public static void main(String[] args) throws Exception
  {
    Date date = new Date();

    // Builds four tasks through addTask, prints their domains before and after propagation, then
    // labels all eight variables and prints each solution. An inconsistency found by propagation
    // ends the program with status 0.
    CS cs=new CS();
    Variable[]  duration = new Variable[4];
    Variable[]  start    = new Variable[4];

    start[0]      = new Variable(0,5);
    duration[0]   = new Variable(5);

    start[1]      = new Variable(3,9);
    duration[1]   = new Variable(5);

    start[2]      = new Variable(4,8);
    duration[2]   = new Variable(2);

    start[3]      = new Variable(0,2);
    duration[3]   = new Variable(1,2);

    System.out.println("start 0:    "+start[0].dom.toString());
    System.out.println("duration 0: "+duration[0].dom.toString());
    System.out.println("start 1:    "+start[1].dom.toString());
    System.out.println("duration 1: "+duration[1].dom.toString());
    System.out.println("start 2:    "+start[2].dom.toString());
    System.out.println("duration 2: "+duration[2].dom.toString());
    System.out.println("start 3:    "+start[3].dom.toString());
    System.out.println("duration 3: "+duration[3].dom.toString());
    System.out.println("");

    Resource resource=new Resource(cs);
    resource.addTask(start[0],duration[0]);
    resource.addTask(start[1],duration[1]);
    resource.addTask(start[2],duration[2]);
    resource.addTask(start[3],duration[3]);

    try {
	cs.propagate();
    } catch (InconsistencyException e) {
      System.out.println("INCONSISTENCY DETECTED !");
      System.out.println("");
      System.exit(0);
    };

    System.out.println("start 0:    "+start[0].dom.toString());
    System.out.println("duration 0: "+duration[0].dom.toString());
    System.out.println("start 1:    "+start[1].dom.toString());
    System.out.println("duration 1: "+duration[1].dom.toString());
    System.out.println("start 2:    "+start[2].dom.toString());
    System.out.println("duration 2: "+duration[2].dom.toString());
    System.out.println("start 3:    "+start[3].dom.toString());
    System.out.println("duration 3: "+duration[3].dom.toString());
    System.out.println("");

    int counter=0;

    StdLabel stdlabel = new StdLabel(cs, new Variable [] { start[0],
							      duration[0],
							      start[1],
							      duration[1],
							      start[2],
							      duration[2],
							      start[3],
							      duration[3] });
    while(stdlabel.nextSolution()) {
      System.out.println("");
      System.out.println("SOLUTION "+counter);
      
      System.out.println("start 0:    "+start[0].dom.toString());
      System.out.println("duration 0: "+duration[0].dom.toString());
      System.out.println("start 1:    "+start[1].dom.toString());
      System.out.println("duration 1: "+duration[1].dom.toString());
      System.out.println("start 2:    "+start[2].dom.toString());
      System.out.println("duration 2: "+duration[2].dom.toString());
      System.out.println("start 3:    "+start[3].dom.toString());
      System.out.println("duration 3: "+duration[3].dom.toString());

      System.out.println("");

      final   JFrame frame    = new JFrame("Solution "+counter);
      // Each solution gets its own window, drawn by Bars from the domain minima; closing any
      // window exits the program.
      frame.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {System.exit(0);}
      } );
      Applet applet           = new Bars(new int[] {start[0].dom.min(),start[1].dom.min(),start[2].dom.min(),start[3].dom.min()},
					 new int[] {duration[0].dom.min(),duration[1].dom.min(),duration[2].dom.min(),duration[3].dom.min()},
					 new Color[] {Color.red,Color.green,Color.blue,Color.yellow});
      frame.getContentPane().add("Center", applet);

      applet.          init();
      frame.pack();
      frame.setSize(new Dimension(((Bars)applet).max, 100));
      frame.show();

      counter++;
    }

    Date date1 = new Date();
    System.out.println("Creation & Propagation & Search: "+(date1.getTime()-date.getTime())+" millisec.");
  }

};
