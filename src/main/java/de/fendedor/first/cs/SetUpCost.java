/*
 * Keeps each task's setup-cost variable consistent with what the start-time domains show about
 * task order on one machine. The constructor checks and copies the cost tables and task data, then
 * passes the constraint to add on every start and cost variable. Each activate call first
 * snapshots the ordering state through storeAtLastCP, then grows the before relation from current
 * start bounds, derives direct predecessors from it, and finally narrows each cost variable.
 * PredSet is a fixed-size bit set used as scratch space for candidate predecessors, and Container
 * keeps copies of pred, before and cp that restore writes back. The main method builds a four-task
 * demo, propagates it, and enumerates all, minimal and maximal solutions.
 */
package de.fendedor.first.cs;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JFrame;

/**
 * Constraint relating the start times of tasks running on a single machine
 * to their type-dependent setup costs.
 *
 * A task without a predecessor gets the prime setup cost of its type; a task
 * with a known direct predecessor gets the setup cost for the pair of types.
 * Otherwise the cost is bounded by the smallest and largest setup cost over
 * all tasks that may still run directly before it.
 */ 
public class SetUpCost extends Constraint {
  
  static final int DEBUG = 0;
  
  // setup cost of a task without predecessor, per task type
  public int[] primeSetup;  
  // setup cost between two succeeding tasks, indexed [previous type][actual type]
  public int[][] setup;
  
  // now we describe tasks by
  //-duration
  //-type
  //-start
  //-setupcost (shows the direct cost for ONE task) 
  
  public int[] dur;
  /**
   * Per-task arrays; every index from 0 to length-1 names the same task in dur, type, start, cost,
   * pred and before.
   */
  public int[] type;
  public Variable[] start;
  public Variable[] cost;
  
  /**
   * Scratch set, refilled for each task without a known predecessor inside activate; its contents
   * mean nothing between calls.
   */
  public PredSet pset;
  // pred == -1 means no known direct predecessor
  // otherwise, a non-negative value gives the index
  // of the task which is running immediately 
  // before the corresponding task
  public int[] pred;
  /**
   * before[i][j] becomes true once task i is known to end no later than task j starts; activate
   * only switches entries from false to true, and only a restore turns them back.
   */
  public boolean[][] before;
  
  /**
   * Number of tasks, fixed by the constructor from taskTypes.length.
   */
  public int length;
  
  
  /**
   * Holds the value of cs.cpCounter seen at the last snapshot, so storeAtLastCP copies pred and
   * before only once per counter value.
   */
  public int cp;
  
  
  /**
   * Set of indices 0..size-1 packed 32 to an int word; index lbl sits in word lbl>>5 at bit
   * lbl&31, and no index outside the allocated words is checked.
   */
  public static class PredSet {
    
    
    private static final int LOG2_WORD_NBITS = 5;
    private static final int WORD_NBITS = 1 << LOG2_WORD_NBITS;
    private static final int MASK_WORD_NBITS = WORD_NBITS - 1;
    
    
    
    int size;
    int[] bitarray;
    
    public PredSet(int size) {
      this.size = size;
      // Word count rounds up: size 40 gives (39>>5)+1 = 2 words, size 32 gives 1 word.
      bitarray = new int[((size-1) >> LOG2_WORD_NBITS)+ 1];
    }
    
    
    public final void add(int lbl) {
      // Example: lbl 37 sets bit 5 of word 1.
      bitarray[lbl >> LOG2_WORD_NBITS] |= 1 << (lbl & MASK_WORD_NBITS);
    }
    
    
    public final void del(int lbl) {
      bitarray[lbl >> LOG2_WORD_NBITS] &= ~(1 << (lbl & MASK_WORD_NBITS));
    }
    
    
    /**
     * Sets exactly bits 0..size-1 and leaves the upper bits of the last word clear, so scanning
     * the words never yields an index of size or more; size 40 gives word 0 = -1 and word 1 =
     * (1<<8)-1 = 255.
     */
    public final void fill() {
      int bitsLeftToFill = size;
      int i = 0;
      while (bitsLeftToFill >= WORD_NBITS) {
        bitarray[i++] = -1;
        bitsLeftToFill -= WORD_NBITS;
      }
      if (bitsLeftToFill > 0)
        bitarray[i] = (1 << bitsLeftToFill) -1;
    }
    
    
    public final void clear() {
      for (int i=0; i<bitarray.length; i++)
        bitarray[i] = 0;
    }
    
    
    public final boolean contains(int lbl) {
      return ((bitarray[lbl >> LOG2_WORD_NBITS] & (1 << (lbl & MASK_WORD_NBITS))) != 0);
    }
    
    
    /**
     * ANDs the emptiness test over every word with no early exit, so the result is true only if
     * all words are zero.
     */
    public final boolean isEmpty() {
      boolean res = true;
      for (int i=0; i<bitarray.length; i++)
        res = res & (bitarray[i] == 0);
      
      return res;
    }
    
    
    /**
     * Lists members in ascending order, such as "{0, 3, 5}", or "{}" for an empty set.
     */
    public final String toString() {
      
      boolean first = true;
      String res = "{";

      for (byte i=0; i<bitarray.length; i++)
        if (bitarray[i] != 0)
          for (byte j=0; j<WORD_NBITS; j++)
            if ((bitarray[i] & (1 << j))!=0) {
              if (!first)
                res += ", ";
              else
                first = false;
              res += i*WORD_NBITS + j;
            }
      
      return (res += "}");
    }
    
    
  }
  
  
  
  
  
  
  /**
   * Snapshot of the enclosing constraint's ordering state; the constructor deep-copies pred and
   * before, so later writes in activate do not touch the copy.
   */
  public final class Container implements Restorable {
    
    public int[] p;
    public boolean[][] b;
    public int c; 
    
    
    public Container(int[] pred, boolean[][] before, int cp) {
      p=new int[pred.length];  
      b=new boolean[pred.length][pred.length];
      for (int i=0;i<pred.length;i++) {
        p[i]=pred[i];
        for (int j=0;j<pred.length;j++)
          b[i][j]=before[i][j];
      }  
      c = cp;  
    }
    
    
    /**
     * Writes every saved pred entry, every before entry and cp back into the enclosing SetUpCost.
     */
    public void restore() {
      for (int i=0;i<p.length;i++) {
        SetUpCost.this.pred[i]= p[i];
        for (int j=0; j<p.length; j++)
          SetUpCost.this.before[i][j] = b[i][j];
      }  
      SetUpCost.this.cp=c;
    }
    
    /**
     * Only cp is written back; pred and before keep their current values.
     */
    public void commit() {
      SetUpCost.this.cp=c;
    }  
    
    
  }
  
  
  
  // constructor
  public SetUpCost(CS cs,
		   int[] primeSetupCosts,
		   int[][] setupCosts,
		   int[] taskTypes,
		   int[] taskDurs,
                   Variable[] starts,
                   Variable[] costs) {
    
    super(cs);
    
    // check the given arrays for consistency
    if (primeSetupCosts.length != setupCosts.length)
      throw new Error("SetUpCost: different number of task types");
    
    // Every row must have as many entries as primeSetupCosts, so setup is square with one row and
    // one column per task type.
    for (int i=0;i<setupCosts.length;i++) 
      if (primeSetupCosts.length != setupCosts[i].length) 
        throw new Error("SetUpCost: different number of task types");
    
    // The tables are copied element by element, so changing the caller's arrays afterwards does
    // not change this constraint.
    primeSetup = new int[primeSetupCosts.length];
    setup = new int[setupCosts.length][setupCosts.length];
    for (int i=0;i<primeSetupCosts.length;i++)
      primeSetup[i]=primeSetupCosts[i];
    for (int i=0;i<setupCosts.length;i++)
      for (int j=0;j<setupCosts[i].length;j++)
        setup[i][j] = setupCosts[i][j];
    
    length = taskTypes.length;
    
    if (length != taskDurs.length)
      throw new Error("SetUpCost: different number of tasks");
    if (length != starts.length)
      throw new Error("SetUpCost: different number of tasks");
    if (length != costs.length)
      throw new Error("SetUpCost: different number of tasks");
    
    type = new int[length];
    dur = new int[length];
    start = new Variable[length];
    cost = new Variable[length];
    pred = new int[length];
    before = new boolean[length][length];
    pset = new PredSet(length);
    
    for (int i=0;i<length;i++) 
    {
    // Each duration must be at least 1.
    if ((taskDurs[i] <= 0) )
      throw new Error("SetUpCost: negative duration");
    // A task type must be a valid index into primeSetup and setup, that is from 0 to the number of
    // types minus 1.
    if ((taskTypes[i] < 0)||(taskTypes[i] >= primeSetupCosts.length))
      throw new Error("SetUpCost: undefined type of task");
    
    dur[i] = taskDurs[i];
    type[i] = taskTypes[i];
    start[i] = starts[i]; 
    cost[i] = costs[i];
    // Each task starts with no known predecessor and with no known order against any other task.
    pred[i] = -1;
    for (int j=0;j<length;j++)
      before[i][j]=false;  
    starts[i].add(this);
    costs[i].add(this);
    }
    // cp starts at 0, so the first activate snapshots whenever cs.cpCounter is above 0.
    cp = 0;
    
  }
  
    
    
  public void activate() throws InconsistencyException{
    
    // The snapshot must come before any write to before or pred; otherwise a restore could not
    // bring back their values from before this call.
    storeAtLastCP();
    
    // task i surely runs before task j if its latest end
    // is not after the earliest start of j
    for (int i=0;i<length;i++) {
      for (int j=0;j<length;j++) {
        // Entries already true are kept without a new test, and the diagonal stays false. Example:
        // start[i].max() = 3 with dur[i] = 2 gives latest end 5, so before[i][j] holds if
        // start[j].min() is 5 but not if it is 4.
        if (!before[i][j]) {
          if (i==j)
            before[i][j] = false;
          else
            before[i][j] = (start[i].max() + dur[i] <= start[j].min());
        }
      }
    }
    // j becomes the direct predecessor of i if no other task
    // can fit into the gap between them
    for (int i=0;i<length;i++) {
      // Only tasks without a known predecessor are searched; a pred entry once set stays until a
      // restore.
      if (pred[i] < 0)
        for (int j=0;j<length;j++)
          if (before[j][i]) {   
            // Room between the earliest end of j and the latest start of i. Example:
            // start[j].min() = 0, dur[j] = 2, start[i].max() = 5 gives gap 3, so any task k of
            // duration 3 or less that is neither known before j nor known after i could still run
            // between them.
            int gap = start[i].max() - start[j].min() - dur[j];
            boolean mayPredRunInGap = true;
            // With gap 0 or less no task fits between them, and j is taken as the direct
            // predecessor without searching.
            if (gap>0)
              for (int k=0;k<length;k++)
                if ((k!=i) && (k!=j) && (dur[k] <= gap) && 
                    (!before[k][j]) && (!before[i][k])) {
                  mayPredRunInGap = false;
                  break;
                }
            // If several j pass the test, the last one in index order is the one kept.
            if (mayPredRunInGap)
              pred[i] = j;
          }
    }
    
    
    // main for loop over all tasks
    for (int i=0; i<length;i++) {
      // no known direct predecessor //
      //-----------------------------------------------------------------
      if (pred[i] < 0) {
        // Every task except i starts as a possible direct predecessor.
        pset.fill();
        pset.del(i);
        for (int j=0; j<length;j++)  {
          // A task known to run after i cannot precede it.
          if (before[i][j])
            pset.del(j);
          else
            if (before[j][i])
              for (int k=0;k<length;k++)
                if (before[j][k] && before[k][i]) {
                  // A task j known before i is dropped as soon as some k is known to run after j
                  // and before i, since then j cannot be directly before i.
                  pset.del(j);
                  break; 
                }
        }
        // With no candidate left, task i must be first on the machine.
        if (pset.isEmpty()) {
          // no possible predecessor: the task is first and
          // gets the prime setup cost of its type
          if (cost[i].equal(primeSetup[type[i]])) {
          }
        }
        else {
          // bound the cost by the smallest and largest setup cost
          // over the prime setup and all possible predecessors
          int bestCurrent = primeSetup[type[i]];
          // Both bounds start at the prime cost, so the range still covers i running first.
          // Example with the demo data: a type 2 task whose candidates have types 0 and 3 gets
          // prime 2, setup[0][2] = 2 and setup[3][2] = 4, giving the range 2 to 4.
          int worstCurrent = primeSetup[type[i]];
          for (int b=0;b<pset.bitarray.length;b++) {  
            if (pset.bitarray[b] != 0)
              for (int s=0;s< PredSet.WORD_NBITS;s++) {  
                // Task index of bit s in word b; bits of index length or more are never set,
                // because fill clears them and del only clears.
                int j = b*PredSet.WORD_NBITS+s;
                if ((pset.bitarray[b] & (1 << s)) != 0) {
                  if (bestCurrent > setup[type[j]][type[i]])
                    bestCurrent = setup[type[j]][type[i]];
                  if (worstCurrent < setup[type[j]][type[i]])
                    worstCurrent = setup[type[j]][type[i]];
                }
              }
          }
          // The non-short-circuit | makes both calls run, so the upper bound is applied whatever
          // the first call returns.
          if (cost[i].greaterEqual(bestCurrent) | cost[i].lessEqual(worstCurrent)) {
          }
        }
      }
      // handle here the case of a dedicated predecessor //
      //-----------------------------------------------------------------
      else
        if (cost[i].equal(setup[type[pred[i]]][type[i]])) { 
        }
    }
    
  }
  
  /**
   * Makes at most one Container per cs.cpCounter value; once cp equals the counter, further calls
   * at the same level copy nothing.
   */
  public final void storeAtLastCP() {
    
    if (cp<cs.cpCounter) {
      cs.trail(new Container(pred, before, cp));
      cp = cs.cpCounter;
    }
    
  }
  
  
  
  /**
   * Format: "setUpTime: " with the prime costs in brackets, the setup matrix row by row, then "||
   * " and one <type, dur, start, cost> tuple per task.
   */
  public String toString() {
    String res = "setUpTime: ";
    res += "[";
    int count=0;
    for (int i=0;i<primeSetup.length;i++) {
      if (count>0)
        res += ", ";
      res += ""+primeSetup[i];
      count++;
    }
    res += "] ";
    
    res += "[";
    for (int i=0;i<setup.length;i++) {
      res += "[";
      count=0;
      for (int j=0;j<setup[i].length;j++) {
        if (count>0)
          res += ", ";
	res += ""+setup[i][j];
        count++;
      }
      res += "]";
    }
    res += "] ";

    
    res += "|| ";
    
    for (int i=0;i<length;i++) {
      if (i>0)
        res += ", ";
      res += "<"+type[i]+", "+dur[i]+", "+start[i]+", "+cost[i]+">";
    }  
    return res;
  }
  
  
  
  
  
  /*****************************
   *                           *
   * The main for test running *
   *                           *
   *****************************/
  
  public static void main(String[] args) throws Exception {
    
    // Defaults to 10 unless a first argument gives another value.
    int horizon=10;
    
    if (args != null)
      if (args.length > 0)
        horizon = Integer.parseInt(args[0]);
    
    
    Date before;
    Date after;
    
    before = new Date();
    
    CS cs = new CS();
    
    int[] primeSetupCosts = new int[4];
    primeSetupCosts[0] = 4;   
    primeSetupCosts[1] = 3;
    primeSetupCosts[2] = 2;
    primeSetupCosts[3] = 1; 
    
    
    int[][] setupCosts = new int[4][4];  // [previous][actual]
    setupCosts[0][0] = 0; 
    setupCosts[0][1] = 1; 
    setupCosts[0][2] = 2;
    setupCosts[0][3] = 3;
    
    setupCosts[1][0] = 2; 
    setupCosts[1][1] = 0; 
    setupCosts[1][2] = 4;
    setupCosts[1][3] = 8;
    
    setupCosts[2][0] = 6; 
    setupCosts[2][1] = 3; 
    setupCosts[2][2] = 0; 
    setupCosts[2][3] = 12;
    
    setupCosts[3][0] = 12;
    setupCosts[3][1] = 8;
    setupCosts[3][2] = 4;
    setupCosts[3][3] = 0;
    
    int[] taskTypes = new int[4];
    taskTypes[0] = 0;
    taskTypes[1] = 1;
    taskTypes[2] = 2;
    taskTypes[3] = 3;
    
    
    int[] taskDurs = new int[4];  
    taskDurs[0] = 1; 
    taskDurs[1] = 2;
    taskDurs[2] = 3;
    taskDurs[3] = 4;
    
    Variable[] starts = new Variable[4];
    // Fixed single-value duration variables, passed only to Resource; SetUpCost takes the plain
    // int durations.
    Variable[] durations = new Variable[4];
    Variable[] costs = new Variable[4];
    // Each start's upper bound is the horizon minus the duration, so every task ends by the
    // horizon; for task 3 with duration 4 and horizon 10 that is 0 to 6.
    starts[0] = new Variable(0,horizon - taskDurs[0]);
    costs[0] = new Variable(0,100);
    durations[0] = new Variable(taskDurs[0]);
    starts[1] = new Variable(0,horizon - taskDurs[1]);
    costs[1] = new Variable(0,100);
    durations[1] = new Variable(taskDurs[1]);
    starts[2] = new Variable(0,horizon - taskDurs[2]);
    costs[2] = new Variable(0,100);
    durations[2] = new Variable(taskDurs[2]);
    starts[3] = new Variable(0,horizon - taskDurs[3]);
    costs[3] = new Variable(0,100);
    durations[3] = new Variable(taskDurs[3]);
    
    // The constraint object is not stored; the constructor hands it to the start and cost
    // variables.
    new SetUpCost(cs, primeSetupCosts, setupCosts, 
                  taskTypes, taskDurs, starts, costs);
    
    // Domains printed before propagation, for comparison with the output after cs.propagate.
    System.out.println("start 0:    "+starts[0].dom.toString());
    System.out.println("cost 0: "+costs[0].dom.toString());
    System.out.println("start 1:    "+starts[1].dom.toString());
    System.out.println("cost 1: "+costs[1].dom.toString());
    System.out.println("start 2:    "+starts[2].dom.toString());
    System.out.println("cost 2: "+costs[2].dom.toString());
    System.out.println("start 3:    "+starts[3].dom.toString());
    System.out.println("cost 3: "+costs[3].dom.toString());
    System.out.println("");
    
    new Resource(cs, starts, durations);
    
    Variable objective = new Variable(0,100);
    
    // objective = sum of all setup costs
    new WeightedSum(cs, 
                    new double[] {1.0,1.0,1.0,1.0,-1.0}, 
                    new Variable[] {costs[0],costs[1],costs[2],costs[3],objective}, 
                    0.0);
    
    
    
    
    try {
      cs.propagate();
    }
    catch (InconsistencyException e) {
      // An inconsistency ends the program with status 0 and no search.
      System.out.println("INCONSISTENCY DETECTED !");
      System.out.println("");
      System.exit(0);
    }
    
    
    System.out.println("start 0:    "+starts[0].dom.toString());
    System.out.println("cost 0: "+costs[0].dom.toString());
    System.out.println("start 1:    "+starts[1].dom.toString());
    System.out.println("cost 1: "+costs[1].dom.toString());
    System.out.println("start 2:    "+starts[2].dom.toString());
    System.out.println("cost 2: "+costs[2].dom.toString());
    System.out.println("start 3:    "+starts[3].dom.toString());
    System.out.println("cost 3: "+costs[3].dom.toString());
    System.out.println("objective: "+objective.dom.toString());     
    System.out.println("");
    
    int count=0;
    
    // Only the four start variables are labelled, and the same label object is reused for all
    // three searches below.
    StdLabel label = new StdLabel(cs, new Variable[] {starts[0],starts[1],starts[2],starts[3]});
    while (label.nextSolution()) {
      System.out.println("");
      System.out.println("SOLUTION "+count);
      System.out.println("start 0:    "+starts[0].dom.toString());
      System.out.println("cost 0: "+costs[0].dom.toString());
      System.out.println("start 1:    "+starts[1].dom.toString());
      System.out.println("cost 1: "+costs[1].dom.toString());
      System.out.println("start 2:    "+starts[2].dom.toString());
      System.out.println("cost 2: "+costs[2].dom.toString());
      System.out.println("start 3:    "+starts[3].dom.toString());
      System.out.println("cost 3: "+costs[3].dom.toString());
      System.out.println("");
      count++;
    }
    
    
    after = new Date();
    
    
    // The time covers creation, propagation and the full enumeration since the first timestamp.
    System.out.println("Creation & Propagation & Search: "
                       +(after.getTime()-before.getTime())
                       +" millisec.");
    
    
    
    // search the minimal solutions
    count=0;
    before = new Date();
    
    // A new window opens for each minimal solution, in addition to the printed domains.
    while (label.nextMinimalSolution(objective)) {
      System.out.println("");
      System.out.println("MINIMAL SOLUTION "+count);
      System.out.println("start 0:    "+starts[0].dom.toString());
      System.out.println("cost 0: "+costs[0].dom.toString());
      System.out.println("start 1:    "+starts[1].dom.toString());
      System.out.println("cost 1: "+costs[1].dom.toString());
      System.out.println("start 2:    "+starts[2].dom.toString());
      System.out.println("cost 2: "+costs[2].dom.toString());
      System.out.println("start 3:    "+starts[3].dom.toString());
      System.out.println("cost 3: "+costs[3].dom.toString());
      System.out.println("objective : "+objective.dom.toString());
      System.out.println("");
      
      JFrame frame = new JFrame("Solution "+count);
      // Closing any one solution window ends the whole program through System.exit.
      frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {System.exit(0);}});
      
      // Bars are drawn at the minimum of each start domain, with the task durations and one colour
      // per task.
      Applet applet = 
        new Bars(new int[]{starts[0].dom.min(),
                         starts[1].dom.min(),
                         starts[2].dom.min(),
                         starts[3].dom.min()},
                         taskDurs,
                         new Color[]{Color.yellow,Color.red,Color.green,Color.blue});               
      frame.getContentPane().add("Center",applet);
      
      applet.init();
      frame.pack();
      // Width comes from the Bars object's max field after init; height is fixed at 100.
      frame.setSize(new Dimension(((Bars)applet).max,100));
      frame.show();
      
      count++;
    }
    after = new Date();
    
    
    
    System.out.println("minimal Solutions: "
                       +(after.getTime()-before.getTime())
                       +" millisec.");
    
    
    
    // search the maximal solutions
    count=0;
    before = new Date();
    
    // Same output as the minimal search, using nextMaximalSolution on the objective.
    while (label.nextMaximalSolution(objective)) { 
      System.out.println("");
      System.out.println("MAXIMAL SOLUTION "+count);
      System.out.println("start 0:    "+starts[0].dom.toString());
      System.out.println("cost 0: "+costs[0].dom.toString());
      System.out.println("start 1:    "+starts[1].dom.toString());
      System.out.println("cost 1: "+costs[1].dom.toString());
      System.out.println("start 2:    "+starts[2].dom.toString());
      System.out.println("cost 2: "+costs[2].dom.toString());
      System.out.println("start 3:    "+starts[3].dom.toString());
      System.out.println("cost 3: "+costs[3].dom.toString());
      System.out.println("objective : "+objective.dom.toString());
      System.out.println("");
      
      JFrame frame = new JFrame("Solution "+count);
      // As in the minimal search, closing any of these windows exits the program.
      frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {System.exit(0);}});
      
      Applet applet = 
        new Bars(new int[]{starts[0].dom.min(),
                         starts[1].dom.min(),
                         starts[2].dom.min(),
                         starts[3].dom.min()},
                         taskDurs,
                         new Color[]{Color.yellow,Color.red,Color.green,Color.blue});               
      frame.getContentPane().add("Center",applet);
      
      applet.init();
      frame.pack();
      frame.setSize(new Dimension(((Bars)applet).max,100));
      frame.show();
      
      count++;
    }
    after = new Date();
    
    
    // Reports only the time for the maximal search, counted from the timestamp taken just before
    // it.
    System.out.println("maximal Solutions: "
                       +(after.getTime()-before.getTime())
                       +" millisec.");
    
  }
  
  
  
}
