/*
 * Propagates setup costs for typed tasks with fixed durations. activate first derives a before
 * relation from the bounds of the start variables, then picks a predecessor for each task. It then
 * narrows each task's cost variable to an initial setup, a type-to-type setup, or bounds over the
 * setups of the tasks that may still precede it. The pred and before arrays and the counter cp are
 * mutable state; storeAtLastCP snapshots them onto the constraint system's trail as a Container,
 * whose restore writes them back. PredSet is a reusable bitset of candidate predecessors. main
 * builds an eight-task instance and prints every solution found by OrderLabel.
 */
package de.fendedor.first.cs;

import java.util.Date;

/**
 * Propagation rules for 2-Alternating machine group with simple setup times.
 *
 */

public final class AlternatingSetUpCost extends Constraint {

  /**
   * the debug level
   */
  static final int DEBUG = 0;

  /**
   * initial setup time for each task type
   */
  private int[] primeSetup;

  /**
   * setup times for each pair of task types
   */
  private int[][] setup;

  /**
   * durations of the tasks
   */
  private int[] dur;

  /**
   * types of the tasks
   */
  private int[] type;

  /**
   * start times of the tasks
   */ 
  private Variable[] start;

  /**
   * costs of the tasks
   */   
  private Variable[] cost;

  /**
   * number of tasks
   */  
  private int length; 

  /**
   * <B>before</B> relation between the tasks  
   */
  private boolean[][] before;

  /**
   * used to store the set of tasks a particular task may follow in the alternative.
   * Acts as a temporary variable and prevents repeated creation of this datatype. 
   */
  private PredSet pset;

  /**
   * the predecessors of all tasks; -1 for no predecessor can still be decided.
   */
  private int[] pred;

  /**
   * the checkpoint counter at the last time the state was added to the trail
   */  
  private int cp;

  /**
   * (little) given datatype; only used in this class, therefore defined here
   */
  public static final class PredSet {

    /**
     * 5 = 2 logarithm of 32
     */
    private static final int LOG2_WORD_NBITS  = 5;

    /**
     * number of bits in an integer
     */
    private static final int WORD_NBITS       = 1 << LOG2_WORD_NBITS;

    /**
     * mask for the bit position within a word
     */
    private static final int MASK_WORD_NBITS  = WORD_NBITS - 1;

    /**
     * size of the predseccessor set
     */
    int size;
    /**
     * the bits of the bitarray set if the according number is included in the array
     */
    int[] bitarray;

    /**
     * Allocates ceil(size/32) words: size 8 or 32 gives 1 word and 33 gives 2. Size 0 gives
     * ((-1)>>5)+1 = 0 words, so any later add or contains throws.
     */
    public PredSet(int size) {
      this.size = size;
      bitarray = new int[((size - 1) >> LOG2_WORD_NBITS) + 1];
    }

    public final void add(int i) {
      // The high bits of i select the word and the low five bits select the bit, so i = 37 sets
      // bit 5 of word 1. No check against size is made.
      bitarray[i >> LOG2_WORD_NBITS] |= (1 << (i & MASK_WORD_NBITS));
    }

    public final void del(int i) {
      bitarray[i >> LOG2_WORD_NBITS] &= ~(1 << (i & MASK_WORD_NBITS));
    }

    /**
     * Sets exactly the bits 0..size-1 and leaves the unused high bits of the last word clear;
     * activate relies on this when it maps set bits back to task indices.
     */
    public final void fill() {
      int  rest = size;
      int  i    = 0;
      while (rest >= WORD_NBITS) {
	bitarray[i++] = ~0;
	rest -= WORD_NBITS;
      }
      if (rest > 0) {
	// The loop leaves rest below 32, so 1 << rest does not wrap. With size 40, word 0 is all ones
	// and word 1 becomes 0xFF.
	bitarray[i] = (1 << rest) - 1;
      }
    }

    public final void clear() {
      for (int i = 0; i < bitarray.length; i++) {
	bitarray[i] = 0;
      }
    }

    public final boolean contains(int i) {
      return ((bitarray[i >> LOG2_WORD_NBITS] & (1 << (i & MASK_WORD_NBITS))) != 0);
    }

    /**
     * Returns true only if every word is zero; all words are checked without stopping early.
     */
    public final boolean isEmpty() {
      boolean res = true;
      for (int i = 0; i < bitarray.length; i++) {
	res &= (bitarray[i] == 0);
      }
      return res;
    }

    /**
     * Lists the members in ascending order as w * 32 + b, for example {0, 3, 37}.
     */
    public final String toString() {
      String     res = "{";
      boolean    comma = false;
      for (byte w = 0; w < bitarray.length; w++) {
	if (bitarray[w] != 0) {
	  for (byte b = 0; b < WORD_NBITS; b++) {
	    if ((bitarray[w] & (1 << b)) != 0) {
	      if (comma) {
		res += ", ";
	      }
	      else {
		comma = true;
	      }
	      res += (w * WORD_NBITS + b);
	    }
	  }
	}
      }
      res += "}";
      return res;
    }
  }

  /**
   * Snapshot of the enclosing constraint's pred and before arrays and its cp value, placed on the
   * trail so that this propagation state can be put back.
   */
  public final class Container implements Restorable {

    public int[] p;

    public boolean[][] b;

    public int c;

    public Container (int[] pred, boolean[][] before, int cpl) {
      // Copies element by element because activate later overwrites pred and before in place;
      // holding references would let the snapshot change along with them.
      p = new int[pred.length];
      b = new boolean[pred.length][pred.length];
      for (int i = 0; i < pred.length; i++) {
	p[i] = pred[i];
	for (int j = 0; j < pred.length; j++) {
	  b[i][j] = before[i][j];
	}
      }
      c = cpl;
    }

    /**
     * Writes the saved values back into the enclosing instance's existing arrays rather than
     * replacing them, and resets cp to the saved counter.
     */
    public void restore() {
      for (int i = 0; i < p.length; i++) {
	AlternatingSetUpCost.this.pred[i] = p[i];
	for (int j = 0; j < p.length; j++) {
	  AlternatingSetUpCost.this.before[i][j] = b[i][j];
	}
      }
      AlternatingSetUpCost.this.cp = c;
    }

    /**
     * Keeps the current pred and before contents and only resets cp to the saved counter.
     */
    public void commit() {
      AlternatingSetUpCost.this.cp = c;
    }

  };

  public AlternatingSetUpCost(
    CS cs,
    int[] prime,
    int[][] setup,
    int[] type,
    int[] duration,
    Variable[] start,
    Variable[] cost
  ) {
    super(cs);	 
    // Rejects tables that are not all the same size, so every type index is valid in both
    // primeSetup and setup.
    if (prime.length != setup.length)
      throw new Error("AlternatingSetUpCost: different number of task types");
    for (int i = 0; i < setup.length; i++) {
      if (prime.length != setup[i].length)
	throw new Error("AlternatingSetUpCost: different number of task types");
    }
    primeSetup = new int[prime.length];
    this.setup = new int[setup.length][setup.length];
    for (int i = 0; i < prime.length; i++)
      primeSetup[i] = prime[i];
    for (int i = 0; i < setup.length; i++) {
      for (int j = 0; j < setup[i].length; j++) {
	this.setup[i][j] = setup[i][j];
      }
    }
    length = type.length;
    // All four task arrays must have the same length; their contents are then copied into the
    // constraint's own arrays.
    if (length != duration.length)
      throw new Error("AlternatingSetUpCost: different number of tasks");
    if (length != start.length)
      throw new Error("AlternatingSetUpCost: different number of tasks");
    if (length != cost.length)
      throw new Error("AlternatingSetUpCost: different number of tasks");
    this.type = new int[length];
    dur = new int[length]; 
    this.start = new Variable[length];   
    this.cost = new Variable[length];   
    pred = new int[length];
    before = new boolean[length][length];
    pset = new PredSet(length);
    for (int i = 0; i < length; i++) {
      // Zero durations are rejected along with negative ones, and each type must index primeSetup.
      if (duration[i] <= 0) 
	throw new Error("AlternatingSetUpCost: negative duration");
      if (type[i] < 0 || type[i] >= prime.length) 
	throw new Error("AlternatingSetUpCost: undefined type of task");
      this.dur[i] = duration[i];  
      this.type[i] = type[i];  
      this.start[i] = start[i];
      this.cost[i] = cost[i];
      pred[i] = -1;
      for (int j = 0; j < length; j++) {
	before[i][j] = false;
      }
      start[i].add(this);
      cost[i].add(this);
    }
    // With cp at 0, the first activation made while cs.cpCounter is above 0 takes a snapshot.
    cp = 0;
  }

  //-------------------------------------------------------------------------------

  public final void activate() throws InconsistencyException {
    // Saves pred, before and cp before any of them changes, so the trail holds the state from the
    // last checkpoint.
    storeAtLastCP();
    // introduce before relations
    for (int t1 = 0; t1 < length; t1++) {
      for (int t2 = 0; t2 < length; t2++) {
	// A relation once found true is kept, so before only grows until a restore; a false entry is
	// tested again against the current bounds.
	if (before[t1][t2])
	  continue;	
	if (t1 == t2) {
	  // disequality of t1 and t2
	  before[t1][t2] = false;
	} else {
	  // check if before[t1][t2] holds
	  before[t1][t2] = start[t1].max() + dur[t1] <= start[t2].min();
	}
      }
    }
    // try to find proper predecessor for each task
    for (int t2 = 0; t2 < length; t2++) {
      if (pred[t2] >= 0) continue;
      for (int t1 = 0; t1 < length; t1++) {
	if (!before[t1][t2]) continue;
	// Largest idle time possible between the end of t1 and the start of t2. With start[t1].min() =
	// 2, dur[t1] = 3 and start[t2].max() = 9, this gives 4.
	int setUp = start[t2].max() - start[t1].min() - dur[t1];
	// favorable gap, check if there is a contradiction
	boolean possibleGap = true;
	if (setUp > 0) {
	  for (int t = 0; t < length; t++) {
	    // Only a third task short enough to fit into that gap is considered.
	    if (t == t2 || t == t1 || dur[t] > setUp) continue;
	    // A task that is known neither to lie before t1 nor after t2 might run between them, so t1
	    // is not taken as the direct predecessor.
	    if (!before[t][t1] && !before[t2][t]) {
	      possibleGap = false;
	      break;
	    }
	  }
	}
	// The loop over t1 goes on after a match, so the highest-index t1 that passes becomes
	// pred[t2].
	if (possibleGap) {
	  pred[t2] = t1;
	}
      }
    }
    for (int t = 0; t < length; t++) {
      if (pred[t] >= 0) {
	if (pred[pred[t]] < 0) {
	  // direct predecessor of t has no predecessor:
	  // initial setup if every other task follows that predecessor
	  boolean mustInitialSetUp = true;
	  // This holds only if pred[t] lies before every other task, that is, if it comes first in the
	  // sequence.
	  for (int t2 = 0; t2 < length; t2++) {
	    mustInitialSetUp &= 
	      ((t2 == pred[t]) || before[pred[t]][t2]);
	  }
	  if (mustInitialSetUp) {
	    if (cost[t].equal(primeSetup[type[t]])) {
	    }
	  }
	} else {
	  // t occurs after a task, hence conversion cost
	  if (cost[t].equal(setup[type[pred[pred[t]]]][type[t]])) {
	  }
	}
      } else {
	// predecessor of t cannot be choosen yet
	pset.fill();
	// Starts from all tasks, then removes t itself and every task that must follow t.
	pset.del(t);
	for (int t1 = 0; t1 < length; t1++) {
	  if (before[t][t1]) {
	    pset.del(t1);
	  } else if (before[t1][t]) {
	    // remove candidates separated from t by a chain of two tasks
	    boolean del = false;
	    // Searches for t2 and t3 with t1 before t2 before t3 before t. Such a t1 is separated from
	    // t by at least two tasks and is removed; a single task in between does not remove it.
	    for (int t2 = 0; t2 < length; t2++) {
	      if (before[t1][t2]) {
		for (int t3 = 0; t3 < length; t3++) {
		  if (before[t2][t3] && before[t3][t]) {
		    del = true;
		    break;
		  }
		}
	      }
	      if (del) break;
	    }
	    if (del) pset.del(t1);
	  }
	}
	// values for setUp costs of t
	if (pset.isEmpty()) {
	  if (cost[t].equal(primeSetup[type[t]])) {
	  }
	} else {
	  // Both bounds start from the initial setup because t may still come first; each remaining
	  // candidate's setup into t's type then widens them. In main, a type-0 task with candidates
	  // of both types gets min 0 and max 1.
	  int min = primeSetup[type[t]];
	  int max = primeSetup[type[t]];
	  for (int w = 0; w < pset.bitarray.length; w++) {
	    if (pset.bitarray[w] != 0) {
	      for (int b = 0; b < PredSet.WORD_NBITS; b++) {
		// Only bits below length are ever set, because fill leaves the rest of the last word
		// clear, so t1 is a valid task index.
		int t1 = w * PredSet.WORD_NBITS + b;
		if ((pset.bitarray[w] & (1 << b)) != 0) {	    
		  if (min > setup[type[t1]][type[t]])
		    min = setup[type[t1]][type[t]];
		  if (max < setup[type[t1]][type[t]])
		    max = setup[type[t1]][type[t]];
		}
	      }
	    }
	  }
	  // restrict the costs to the bounds found
	  if (cost[t].greaterEqual(min) | cost[t].lessEqual(max)) {
	  }
	}
      }
    }
  }
 //-------------------------------------------------------------------------------

   public final void storeAtLastCP() {
    // Trails at most one snapshot per checkpoint. With cp = 1 and cs.cpCounter = 3, the state is
    // saved with the old cp and cp becomes 3; further calls do nothing until the counter grows.
    if (cp < cs.cpCounter) {
      cs.trail(new Container(pred, before, cp));
      cp = cs.cpCounter;
    }
  }

  //-------------------------------------------------------------------------------

  public final String toString() {
    // Format: the primeSetup list, then the setup rows, then one <type, duration, start, cost>
    // tuple per task.
    String ostr =  "setUpTime: " + "[";
    for (int i = 0; i < primeSetup.length; i++) { 
      if (i > 0)
	ostr += ", ";
      ostr += "" + primeSetup[i];
    }
    ostr += "] [";
    for (int i = 0; i < setup.length; i++) {
      ostr += "[";
      for (int j = 0; j < setup[i].length; j++) {
	if (j > 0)
	  ostr += ", ";
	ostr += "" + setup[i][j];
      }
      ostr += "]";
    }    
    ostr += "] || ";
    for (int i = 0; i < length; i++) { 
      if (i > 0)
	ostr += ", ";
      ostr += "<" + type[i] + ", " + dur[i] + ", " + start[i] + ", " + cost[i] + ">";
    }
    return ostr;
  }

  //------------------------------------------------------------------------

  public static void main(String[] args) throws Exception {
    Date before = new Date(); 

    CS cs = new CS();

    // Two task types and eight tasks, with costs bounded by 100. The deadline of 36 caps each
    // start at 36 minus the task's duration.
    int nrMachines = 2;
    int nrTasks = 8;
    int maxHorizon = 100;
    int deadline = 36;

    int[] primeSetup = new int[nrMachines];

    // initial setup
    for (int i = 0; i < nrMachines; i++)
      primeSetup[i] = 1;

    // setups
    int[][] setup = new int[nrMachines][nrMachines];   
    // Changing type costs 1 and staying on the same type costs 0, while every initial setup costs
    // 1.
    setup[0][0] = 0;
    setup[0][1] = 1;
    setup[1][0] = 1;
    setup[1][1] = 0;

    // tasks

    // types
    int[] type = new int[nrTasks];
    // Types alternate between 0 and 1 across the tasks, and durations run from 1 to 8.
    type[0] = 0;    
    type[1] = 1;    
    type[2] = 0;    
    type[3] = 1;    
    type[4] = 0;    
    type[5] = 1;    
    type[6] = 0;    
    type[7] = 1;
    
    // durations
    int[] dur  = new int[nrTasks]; 
    dur[0] = 1;
    dur[1] = 2;
    dur[2] = 3;
    dur[3] = 4;
    dur[4] = 5;
    dur[5] = 6;
    dur[6] = 7;
    dur[7] = 8;
    
    // start times
    Variable[] start = new Variable[nrTasks];
    Variable[] cost  = new Variable[nrTasks];
    Variable[] durVariables  = new Variable[nrTasks];

    // deadlines
    start[0] = new Variable(0, deadline - dur[0]);
    // Each task gets a start in [0, 36 - dur], a cost in [0, 100] and a fixed-value duration
    // variable for the Resource.
    cost[0]  = new Variable(0, maxHorizon);
    durVariables[0] = new Variable(dur[0]);

    start[1] = new Variable(0, deadline - dur[1]);
    cost[1]  = new Variable(0, maxHorizon);
    durVariables[1] = new Variable(dur[1]);

    start[2] = new Variable(0, deadline - dur[2]);
    cost[2]  = new Variable(0, maxHorizon);
    durVariables[2] = new Variable(dur[2]);

    start[3] = new Variable(0, deadline - dur[3]);
    cost[3]  = new Variable(0, maxHorizon);
    durVariables[3] = new Variable(dur[3]);

    start[4] = new Variable(0, deadline - dur[4]);
    cost[4]  = new Variable(0, maxHorizon);
    durVariables[4] = new Variable(dur[4]);

    start[5] = new Variable(0, deadline - dur[5]);
    cost[5]  = new Variable(0, maxHorizon);
    durVariables[5] = new Variable(dur[5]);

    start[6] = new Variable(0, deadline - dur[6]);
    cost[6]  = new Variable(0, maxHorizon);
    durVariables[6] = new Variable(dur[6]);

    start[7] = new Variable(0, deadline - dur[7]);
    cost[7]  = new Variable(0, maxHorizon);
    durVariables[7] = new Variable(dur[7]);

    AlternatingSetUpCost alternatingSetUpCost = 
	    new AlternatingSetUpCost(cs, primeSetup, setup, type, dur, start, cost);
    System.out.println("start 0: " + start[0].dom.toString());
    System.out.println("cost  0:     " + cost[0].dom.toString());
    System.out.println("start 1: " + start[1].dom.toString());
    System.out.println("cost  1:     " + cost[1].dom.toString());
    System.out.println("start 2: " + start[2].dom.toString());
    System.out.println("cost  2:     " + cost[2].dom.toString());
    System.out.println("start 3: " + start[3].dom.toString());
    System.out.println("cost  3:     " + cost[3].dom.toString());
    System.out.println("start 4: " + start[4].dom.toString());
    System.out.println("cost  4:     " + cost[4].dom.toString());
    System.out.println("start 5: " + start[5].dom.toString());
    System.out.println("cost  5:     " + cost[5].dom.toString());
    System.out.println("start 6: " + start[6].dom.toString());
    System.out.println("cost  6:     " + cost[6].dom.toString());
    System.out.println("start 7: " + start[7].dom.toString());
    System.out.println("cost  7:     " + cost[7].dom.toString());
    System.out.println("");

    Resource resource = new Resource(cs, start, durVariables);

    Variable goal = new Variable(0, maxHorizon);
    // Weights of 1 on the eight costs and -1 on goal, with constant 0, relate goal to the total
    // setup cost.
    WeightedSum z = new WeightedSum(cs, 
                      new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, -1.0}, 
	              new Variable[]{cost[0], cost[1], cost[2], cost[3], cost[4], cost[5], 
                                 cost[6], cost[7], goal}, 0.0);
    
    try {
	    // An inconsistency found before the search prints a message and ends the program with
	    // status 0.
	    cs.propagate();
    }
    catch (InconsistencyException e) {
      System.out.println("INCONSISTENCY DETECTED !");
      System.out.println("");
      System.exit(0);
    }

    System.out.println("start 0: " + start[0].dom.toString());
    System.out.println("cost  0:     " + cost[0].dom.toString());
    System.out.println("start 1: " + start[1].dom.toString());
    System.out.println("cost  1:     " + cost[1].dom.toString());
    System.out.println("start 2: " + start[2].dom.toString());
    System.out.println("cost  2:     " + cost[2].dom.toString());
    System.out.println("start 3: " + start[3].dom.toString());
    System.out.println("cost  3:     " + cost[3].dom.toString());
    System.out.println("start 4: " + start[4].dom.toString());
    System.out.println("cost  4:     " + cost[4].dom.toString());
    System.out.println("start 5: " + start[5].dom.toString());
    System.out.println("cost  5:     " + cost[5].dom.toString());
    System.out.println("start 6: " + start[6].dom.toString());
    System.out.println("cost  6:     " + cost[6].dom.toString());
    System.out.println("start 7: " + start[7].dom.toString());
    System.out.println("cost  7:     " + cost[7].dom.toString());
    System.out.println("");

    

    //--------------------------------------------------
    // get all solutions
    //--------------------------------------------------
    int sc = 0;
    // solve the label set by OrderLabel
    Label s = new OrderLabel(cs, start);
    // bound the total costs
    try { 
      // The bound on goal is set after the first propagation and before the search. If it is
      // already infeasible, the program stops with an Error.
      goal.lessEqual(2);
    } catch (InconsistencyException e) {
      throw new Error("Zielfunktionswert zu klein!");
    }
    // print each solution
    while (s.nextSolution())   {

      System.out.println("");
      System.out.println("SOLUTION " + sc);
      System.out.println("start 0: " + start[0].dom.toString());
      System.out.println("cost  0:     " + cost[0].dom.toString());
      System.out.println("start 1: " + start[1].dom.toString());
      System.out.println("cost  1:     " + cost[1].dom.toString());
      System.out.println("start 2: " + start[2].dom.toString());
      System.out.println("cost  2:     " + cost[2].dom.toString());
      System.out.println("start 3: " + start[3].dom.toString());
      System.out.println("cost  3:     " + cost[3].dom.toString());
      System.out.println("start 4: " + start[4].dom.toString());
      System.out.println("cost  4:     " + cost[4].dom.toString());
      System.out.println("start 5: " + start[5].dom.toString());
      System.out.println("cost  5:     " + cost[5].dom.toString());
      System.out.println("start 6: " + start[6].dom.toString());
      System.out.println("cost  6:     " + cost[6].dom.toString());
      System.out.println("start 7: " + start[7].dom.toString());
      System.out.println("cost  7:     " + cost[7].dom.toString());
      System.out.println("");

      sc++;
    }

    Date after = new Date(); 
    // The elapsed time covers construction, propagation and the search loop.
    System.out.println("Creation & Propagation & Search: " + (after.getTime() - before.getTime()) 
		       + " millisec."); 

    Date visible1 = new Date(); 
    int sv = 0;
    Date visible2 = new Date(); 
    System.out.println("minimal Solutions: " + (visible2.getTime() - visible1.getTime()) 
		       + " millisec."); 

    Date invisible1 = new Date(); 
    int si = 0;
    Date invisible2 = new Date(); 
    System.out.println("maximal Solutions: " + (invisible2.getTime() - invisible1.getTime()) 
		       + " millisec."); 
  }
}
