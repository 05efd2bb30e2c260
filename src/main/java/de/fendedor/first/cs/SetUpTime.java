/*
 * Propagates sequence-dependent setup times for tasks sharing one resource: each task's duration
 * variable is held to its processing time plus the setup caused by the task directly before it, or
 * to primeSetup of its type when no task precedes it. Tasks come in through a constructor or
 * addTask, which grows the parallel per-task arrays through extend and registers the constraint on
 * the task variables. Each activate derives a pairwise before relation from start and duration
 * bounds, detects immediate predecessors, and uses PredSet bitsets of candidate predecessors to
 * get the setup range that bounds each duration, repeating while durations change. length, pred
 * and before are trailed through Container snapshots that storeAtLastCP takes at most once per
 * choice-point level. main runs a four-task demo with search and bar charts.
 */
package de.fendedor.first.cs;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JFrame;

public class SetUpTime extends Constraint {

    static final int DEBUG = 0;

    /**
     * Setup incurred by a task of the indexed type when it has no predecessor; its length also
     * limits which task types addTask accepts.
     */
    public int[] primeSetup;
    /**
     * setup[a][b] is the setup time before a task of type b that directly follows a task of type
     * a.
     */
    public int[][] setup;
    
    /**
     * Fixed processing time per task, without setup; task i's duration variable is bounded by
     * dur[i] plus its setup.
     */
    public int[] dur;
    public int[] type;
    public Variable[] start;
    public Variable[] duration;
    /**
     * Candidate immediate predecessors per task, rebuilt on every activate pass for tasks whose
     * predecessor is still unknown.
     */
    public PredSet[] pset;
    /**
     * Index of the known immediate predecessor, or -1 while none is known.
     */
    public int[] pred;
    /**
     * before[i][j] becomes true once the latest start of i is below the earliest end of j; once
     * true it stays true until backtracking restores it.
     */
    public boolean[][] before;
    /**
     * Number of tasks in use; the arrays have spare capacity beyond it.
     */
    public int length;

    /**
     * Set when a pass changes a task's duration, and carried into durationChanged for the next
     * pass.
     */
    public boolean[] durationUpdated;
    /**
     * Which tasks had a start or duration change that the before relation has not yet been
     * recomputed for.
     */
    public boolean[] startChanged;
    public boolean[] durationChanged;
    
    // trail backup
    public int cp;

    /**
     * Fixed-capacity bit set of task indices packed 32 per int word; size is the logical element
     * count used by fill and may only grow while it stays within 32 times the word count.
     */
    static public class PredSet {
	private static final int LOG2_WORD_NBITS = 5;
	private static final int WORD_NBITS      = 1 << LOG2_WORD_NBITS;
	private static final int MASK_WORD_NBITS = WORD_NBITS - 1;

	int size;
	int[] bitarray;
	public PredSet() {}
	public PredSet(int size) {
	    this.size = size;
	    // size-1 is shifted because subtraction binds tighter than the shift: size 32 gives one
	    // word, size 33 gives two.
	    this.bitarray = new int[1 + (size-1 >> LOG2_WORD_NBITS)];
	};
	public PredSet(int size, int[] bitarray) {
	    this.size     = size;
	    this.bitarray = bitarray;
	};
	/**
	 * The word array is duplicated, so later changes to the clone do not reach this set.
	 */
	public Object clone() {
	    int[] help = new int[this.bitarray.length];
	    for(int i=0;i<this.bitarray.length;i++)
		help[i] = this.bitarray[i];
	    return new PredSet(this.size,help);
	};
	/**
	 * Only the logical size changes; the word array is not resized.
	 */
	public void setSize(int newSize) {
	    this.size = newSize;
	};
	/**
	 * pos selects word pos/32 and bit pos%32; pos 37 sets bit 5 of word 1.
	 */
	public void add(int pos) { 
	    this.bitarray[pos >> LOG2_WORD_NBITS] |= 1 << (pos & MASK_WORD_NBITS); 
	};
	public void del(int pos) { 
	    this.bitarray[pos >> LOG2_WORD_NBITS] &= ~(1 << (pos & MASK_WORD_NBITS)); 
	};
	/**
	 * Sets bits 0 to size-1: whole words become all ones, then the remainder gets its low bits, so
	 * size 37 gives an all-ones word 0 and the value 31 in word 1; words past the last one written
	 * keep their bits.
	 */
	public void fill() {
	    int left = size;
	    int i = 0;
	    while(left >= WORD_NBITS) {
		this.bitarray[i] = ~ 0;		
		left -= WORD_NBITS;
		i++;	
	    }
	    if(left > 0)
		this.bitarray[i] = (1 << left) - 1;
	};
	public void clear() {
	    for(int i=0;i<bitarray.length;i++)
		this.bitarray[i] = 0;
	};	
	public boolean contains(int pos) { 
	    return (this.bitarray[pos >> LOG2_WORD_NBITS] & 
		    (1 << (pos & MASK_WORD_NBITS))) != 0;
	};
	/**
	 * Scans every word; a set with no words also counts as empty.
	 */
	public boolean isEmpty() {
	    boolean empty = true;
	    for(int i=0;i<this.bitarray.length;i++)
		empty &= (this.bitarray[i] == 0);
	    return empty;
	};
	/**
	 * Lists set indices in ascending order, for example {0, 5, 37}.
	 */
	public String toString() {
	    String help = "{";
	    boolean first = true;
	    for(byte w=0;w<this.bitarray.length;w++) {
		if(this.bitarray[w] != 0) {
		    for(byte i=0;i<WORD_NBITS;i++) {
			if((this.bitarray[w] & (1 << i)) != 0) {
			    if(!first) {
				help += ", ";
			    } else {
				first = false;
			    }
			    help += (w*WORD_NBITS) + i;
			}
		    }
		}
	    }
	    help += "}";
	    return help;
	};
    };

    /**
     * Snapshot of the state that backtracking restores: task count, predecessors and the before
     * relation. The arrays are copied so later propagation cannot alter the snapshot. cp holds the
     * level of the previous snapshot. It lies on the CS trail, which restores it on backtracking.
     */
    public class Container implements Restorable {
	public int length;
	public int pred[];
	public boolean before[][];
	public int cp;
	public Container(int length,
			 int[] pred,
			 boolean[][] before,
			 int cp) {
	    this.length = length;
	    // Only the first length entries are copied, so the snapshot is length by length even when
	    // the live arrays have spare capacity.
	    this.pred = new int[length];
	    this.before = new boolean[length][length];
	    for(int i=0;i<length;i++) {
		this.pred[i] = pred[i];
		for(int j=0;j<length;j++)
		    this.before[i][j] = before[i][j];
	    }
	    this.cp        = cp;
	};

	/**
	 * Restores length, pred and before. Entries at or beyond the restored length are ignored
	 * afterwards.
	 */
	public void restore() {
	    // Writes into the live arrays in place; they can be larger than the snapshot if extend ran
	    // after it was taken.
	    SetUpTime.this.length = length;
	    for(int i=0;i<length;i++) {
		SetUpTime.this.pred[i] = pred[i];
		for(int j=0;j<length;j++)
		    SetUpTime.this.before[i][j] = before[i][j];
	    }
	    SetUpTime.this.cp = cp;
	}

	/**
	 * Keeps the current state.
	 */
	public void commit() {
	    SetUpTime.this.cp = cp;
	}
    };    
    
    /**
     * Creates a constraint with no tasks and room for two; tasks are then added through addTask.
     */
    public SetUpTime(CS cs,
		     int[]   primeSetup, 
		     int[][] setup) {
	super(cs);
	
	this.primeSetup = new int[primeSetup.length];
	// setup is copied into a square array sized by its row count, so no row may be longer than the
	// number of rows.
	this.setup      = new int[setup.length][setup.length];
	
	this.length = 0;

	this.type         = new int[2];
	this.dur          = new int[2];
	this.start        = new Variable[2];
	this.duration     = new Variable[2];
	this.pred         = new int[2];
	this.before       = new boolean[2][2];
	this.durationUpdated = new boolean[2];
	this.startChanged    = new boolean[2];
	this.durationChanged = new boolean[2];
	this.pset = new PredSet[2];
	// Each PredSet starts with logical size 2, and addTask narrows it to the task count.
	this.pset[0] = new PredSet(2);
	this.pset[1] = new PredSet(2);
	
	for(int i=0;i<primeSetup.length;i++)
	    this.primeSetup[i] = primeSetup[i];
	for(int i=0;i<setup.length;i++)
	    for(int j=0;j<setup[i].length;j++)
		this.setup[i][j] = setup[i][j];

	// no choice points
	this.cp = 0;
	
    };
    
    /**
     * Registers start.length tasks at once with room for as many again; type, dur and durationVar
     * must be at least that long, and each type must index primeSetup and setup.
     */
    public SetUpTime(CS cs,
		     int[]   primeSetup, 
		     int[][] setup, 
		     int[]   type,
		     int[]   dur,
		     Variable[] start, 
		     Variable[] durationVar) {
	super(cs);

	this.primeSetup  = new int[primeSetup.length];
	this.setup       = new int[setup.length][setup.length];

	// Every per-task array gets twice this count, leaving spare slots for addTask.
	this.length = start.length;

	this.type            = new int[2*this.length];
	this.dur             = new int[2*this.length];
	this.start           = new Variable[2*this.length];
	this.duration        = new Variable[2*this.length];
	this.pred            = new int[2*this.length];
	this.before          = new boolean[2*this.length][2*this.length];
	this.durationUpdated = new boolean[2*this.length];
	this.startChanged    = new boolean[2*this.length];
	this.durationChanged = new boolean[2*this.length];
	this.pset = new PredSet[2*this.length];
		
	for(int i=0;i<primeSetup.length;i++)
	    this.primeSetup[i] = primeSetup[i];
	for(int i=0;i<setup.length;i++)
	    for(int j=0;j<setup[i].length;j++)
		this.setup[i][j] = setup[i][j];
	
	for(int i=0;i<length;i++) {
	    this.type[i]  = type[i];
	    this.dur[i]     = dur[i];
	    this.start[i]    = start[i];
	    this.duration[i] = durationVar[i];
	    this.durationUpdated[i] = false;
	    this.startChanged[i] = false;
	    this.durationChanged[i] = false;
	    this.pset[i] = new PredSet(2*length);
	    // Each PredSet covers the tasks that exist, as addTask keeps it.
	    this.pset[i].setSize(length);
	    this.pred[i] = -1;
	    for(int j=0;j<length;j++)
		before[i][j] = false;
	    // Registers this constraint on both variables of the task.
	    start[i].add(this);
	    durationVar[i].add(this);
	}
	// The spare slots are ready for addTask, as extend leaves them.
	for(int i=length;i<2*length;i++) {
	    this.pset[i] = new PredSet(2*length);
	    this.pred[i] = -1;
	}

	// no choice points
	this.cp = 0;
	
    };
    
    /**
     * Doubles the capacity of every per-task array once all slots are used, for example from 4 to
     * 8, copying type, dur, the variables, pred and the used part of before and clearing the
     * change flags. PredSets come back empty, since activate refills a task's set before reading
     * it.
     */
    private void extend() {
	// Returns at once while a free slot remains.
	if(length < pred.length)
	    return;

	// Each old array is kept in a local so its contents can be copied after the field points to
	// the new one.
	int[] type              = this.type;
	this.type               = new int[2*this.length];
	int[] dur               = this.dur;
	this.dur                = new int[2*this.length];
	Variable[] start        = this.start;
	this.start              = new Variable[2*this.length];
	Variable[] duration     = this.duration;
	this.duration           = new Variable[2*this.length];
	int[] pred              = this.pred;
	this.pred               = new int[2*this.length];
	boolean[][] before      = this.before;
	this.before             = new boolean[2*this.length][2*this.length];
	this.durationUpdated    = new boolean[2*this.length];
	this.startChanged       = new boolean[2*this.length];
	this.durationChanged    = new boolean[2*this.length];
	this.pset               = new PredSet[2*this.length];

	for(int i=0;i<this.length;i++) {
	    this.type[i]         = type[i];
	    this.dur[i]          = dur[i];
	    this.start[i]        = start[i];
	    this.duration[i]     = duration[i];
	    this.pred[i]         = pred[i];
	    for(int j=0;j<this.length;j++)
		this.before[i][j] = before[i][j];
	    for(int j=this.length;j<2*this.length;j++)
		this.before[i][j] = false;
	    this.durationUpdated[i] = false;
	    this.startChanged[i] = false;
	    this.durationChanged[i] = false;
	    this.pset[i] = new PredSet(2*length);
	}
	
	// New slots start with no predecessor and a cleared before row.
	for(int i=this.length;i<2*this.length;i++) {
	    this.pred[i]         = -1;
	    this.pset[i] = new PredSet(2*length);
	    for(int j=0;j<2*this.length;j++)
		this.before[i][j] = false;
	}
	
    };

    /**
     * Appends one task in slot length and registers the constraint on its variables. The snapshot
     * is trailed first, so backtracking restores the old length and hides the task from later
     * passes. Throws Error for a type outside primeSetup or a negative dur; with four prime
     * setups, type 4 is rejected.
     */
    public void addTask(int    type,
			int    dur,
			Variable start,
			Variable duration) {
	
	storeAtLastCP();
	
	// A full array set is doubled before the slot is written.
	if(this.length == this.pred.length)
	    extend();
	
	this.type[this.length] = type;
	if(type >= 0 && type < this.primeSetup.length) {
	    this.dur[this.length] = dur;
	    if(dur < 0)
		throw new Error("addTask(int type, int dur " +
				"Variable start, Variable duration) " +
				"has negative duration!");
	    this.start[this.length] = start;
	    this.duration[this.length] = duration;
	    this.pred[this.length] = -1;
	    // The new row and column of before are cleared because the slot may still hold entries of
	    // a task dropped by backtracking, and every existing PredSet grows to cover the new index.
	    for(int i=0;i<this.length;i++) {
		before[this.length][i] = false;
		before[i][this.length] = false;
		pset[i].setSize(this.length + 1);
	    }
	    before[this.length][this.length] = false;
	    pset[this.length].setSize(this.length + 1);
	    this.durationUpdated[this.length] = false;
	    this.startChanged[this.length] = false;
	    this.durationChanged[this.length] = false;
	    this.length++;
	} else {
	    throw new Error("addTask(int type, int dur " +
			    "Variable start, Variable duration) " +
			    "has unknown type!");
	}
	
	// wake up when something happens
	start.add(this);
	duration.add(this);
	
    };

    /**
     * Fixpoint loop: each pass refreshes before, detects predecessors, then bounds each duration
     * by its possible setups, and a further pass runs only when some duration update reported a
     * change.
     */
    public void activate() throws InconsistencyException {
	// The snapshot is taken before pred or before change, so backtracking undoes this activation.
	storeAtLastCP();
	// propagate messages
	boolean anyChanged = false;
	// Copies each variable's inChangedVars flag so the first pass recomputes only pairs touching a
	// changed task.
	for(int i=0;i<this.length;i++) {
	    startChanged[i] = start[i].inChangedVars;
	    durationChanged[i] = duration[i].inChangedVars;
	    anyChanged |= durationChanged[i];
	}
	
	boolean changed = true;
	while(changed) {
	    changed = false;
	    // update before array
	    for(int i=0;i<this.length;i++) {
		for(int j=0;j<this.length;j++) {
		    if(i != j) {
			if(!this.before[i][j]) {
			    // Only pairs with a changed start, or a changed duration of j, are recomputed;
			    // start[i] max 3, start[j] min 1 and duration[j] min 4 give 3 < 5, so before[i][j]
			    // becomes true.
			    if(startChanged[i] 
			       || startChanged[j]
			       || durationChanged[j]) {
				// update information
				this.before[i][j] =
				    this.start[i].max() < 
				    this.start[j].min() + this.duration[j].min();
			    }
			}
		    }
		}
	    }
	    // all predecessors
	    for(int task1=0;task1<this.length;task1++) {
		// A predecessor, once found, is never recomputed here; only backtracking can undo it.
		if(this.pred[task1] < 0) {
		    for(int task2=0;task2<this.length;task2++) {
			// gap is the room between task2's earliest end and task1's latest start; start1 max
			// 10, start2 min 2 and duration2 min 5 give gap 3.
			int gap = this.start[task1].max() 
			    - this.start[task2].min() 
			    - this.duration[task2].min();
			if(gap >= 0 && this.before[task2][task1]) {
			    // check other tasks between task2 and task1
			    boolean found = true;
			    for(int task3=0;task3<this.length;task3++) {
				if(task3 != task1 && task3 != task2) {
				    // task3 could sit between the two if its shortest duration fits the gap and
				    // its start window overlaps that interval; one such task keeps task2 from
				    // being the predecessor.
				    if(   this.duration[task3].min()  <= gap
				       && this.start[task3].min()    <= this.start[task1].max()
				       && this.start[task3].max()    >= 
				       this.start[task2].min() + this.duration[task2].min()) {
					found = false;
					break;
				    }
				}
			    }
			    // If several task2 qualify, the one with the highest index is kept, as later
			    // matches overwrite pred.
			    if(found) {
				// task2 is predecessor
				pred[task1] = task2;
			    }
			}
		    }
		}
	    }
	    // saturate posssible predecessors
	    for(int task1=0;task1<this.length;task1++) {
		if(pred[task1] < 0) {
		    // Starts from every task index below size, then removes task1 itself and the tasks
		    // ruled out below.
		    pset[task1].fill();
		    pset[task1].del(task1);
		    for(int task2=0;task2<this.length;task2++) {
			if(this.before[task1][task2]) {
			    // task1 must be in first set
			    this.pset[task1].del(task2);
			} else if(this.before[task2][task1]) {
			    // task2 has a predecessor -- no way
			    boolean ok = false;
			    // task2 is removed only when some task3 lies between task2 and task1 in the before
			    // relation.
			    for(int task3=0;task3<this.length;task3++) {
				if(this.before[task2][task3] &&
				   this.before[task3][task1]) {
				    ok = true;
				    break;
				}
			    }
			    if(ok) {
				// task2 && all later ones cannot be
				// in first set any more
				this.pset[task1].del(task2);
			    }
			}
		    }	
		    if(pset[task1].isEmpty()) {
			// guaranteed that the task is the first one in 
			// the view of the resource
			// do the communication
			if(duration[task1].equal(dur[task1] + primeSetup[type[task1]])) {
			    // A true result marks the task as updated and requests another pass.
			    this.durationUpdated[task1] = true;
			    changed = true;
			}
		    } else {
			// primeSetup seeds both bounds because task1 could still be the first task.
			int setuplow = primeSetup[type[task1]], 
			    setuphigh = primeSetup[type[task1]];
			// Walks set bits word by word and skips zero words; predtask is pos*32+shift, so pos 1
			// and shift 3 give task 35.
			for(int pos = 0;pos<pset[task1].bitarray.length;pos++) {
			    if(pset[task1].bitarray[pos] != 0) {
				for(int shift = 0;
				    shift < PredSet.WORD_NBITS;
				    shift++) {
				    int predtask 
					= pos * PredSet.WORD_NBITS + shift;
				    if((this.pset[task1].bitarray[pos] & 
					(1 << shift)) != 0) {
					// Tracks the smallest and largest setup from any candidate's type into task1's
					// type.
					if(setuplow > setup[type[predtask]][type[task1]])
					    setuplow = setup[type[predtask]][type[task1]];
					if(setuphigh < setup[type[predtask]][type[task1]])
					    setuphigh = setup[type[predtask]][type[task1]];
				    }
				}
			    }
			}
			// Duration is bounded by dur plus the setup range; in main, type 2 with dur 3 and
			// candidates of types 0 and 1 gives setups 2 and 2 plus prime 3, so 5 to 6.
			if(duration[task1].greaterEqual(dur[task1] + setuplow) ||
			   duration[task1].lessEqual(dur[task1] + setuphigh)) {
			    this.durationUpdated[task1] = true;
			    changed = true;
			}
		    }
		} else {
		    // A known predecessor fixes the setup; type 1 with dur 2 after type 0 gives 2 plus
		    // setup[0][1] = 1, so 3.
		    if(duration[task1].equal(dur[task1]
					      + setup[type[this.pred[task1]]][type[task1]])) {
			this.durationUpdated[task1] = true;
			changed = true;
		    }
		}
	    }
	    boolean change = false;
	    // Later passes recompute before only for tasks whose duration changed in this pass, since
	    // this constraint never updates starts.
	    for(int i=0;i<this.length;i++) {
	      this.startChanged[i] = false;
	      this.durationChanged[i] = this.durationUpdated[i];
	      change |= this.durationChanged[i];
	      this.durationUpdated[i] = false;
	    }
	}
    };

    /**
     * Trails at most one snapshot per choice-point level, holding the state from before the first
     * change at that level.
     */
    public void storeAtLastCP() {
	// cp below cs.cpCounter means nothing has been trailed since the latest choice point; the
	// Container keeps the old cp so undoing it puts that level back.
	if(this.cp < cs.cpCounter) {
	    cs.trail(new Container(this.length, 
					    this.pred, this.before, 
					    this.cp));	    
	    this.cp = cs.cpCounter;
	}
    };

    /**
     * Prints primeSetup, each setup row, then a <type, dur, start, duration> tuple for each task
     * in use.
     */
    public String toString() {
	String out;
	out = "setUpTime: ["; 
	for(int i=0;i<this.primeSetup.length;i++) {
	    if(i>0) out = out + ", ";
	    out = out + this.primeSetup[i];
	}
	out += "] [";
	for(int i=0;i<this.setup.length;i++) {
	    out += "[";
	    for(int j=0;j<this.setup[i].length;j++) {
		if(j>0) out = out + ", ";
		out = out + this.setup[i][j];
	    }
	    out += "]";
	}
	out += "] || ";
	for(int i=0;i<this.length;i++) {
	    if(i>0) out = out + ", ";
	    out = out + "<" + this.type[i] + ", " 
		+ this.dur[i] 
		+ ", " + this.start[i]
		+ ", " + this.duration[i] + ">";
	}
	return out;
    };
    
    /**
     * Demo with four tasks, one of each type, on the setup table below; an optional first argument
     * replaces 12 as the upper bound of every start.
     */
    public static void main(String[] args) throws Exception {
	int upperbound = 12;

	if(args != null && args.length>0)
	    upperbound = Integer.parseInt(args[0]);

	Date start_date = new Date();
	
	CS cs = new CS();
	
	// primeSetup[t] and setup[a][b] give, for example, 1 for type 0 placed first and 12 for type 0
	// right after type 3.
	int[]   primeSetup = {1,2,3,4};
	int[][] setup = new int[4][4];
	setup[0][0] = 0;
	setup[0][1] = 1;
	setup[0][2] = 2;
	setup[0][3] = 3;
	setup[1][0] = 2;
	setup[1][1] = 0;
	setup[1][2] = 2;
	setup[1][3] = 4;
	setup[2][0] = 6;
	setup[2][1] = 3;
	setup[2][2] = 0;
	setup[2][3] = 3;
	setup[3][0] = 12;
	setup[3][1] = 8;
	setup[3][2] = 4;
	setup[3][3] = 0;
	int[] type = {0,1,2,3};
	int[] dur  = {1,2,3,4};
	Variable[] start = new Variable[4];
	Variable[] duration = new Variable[4];
	start[0] = new Variable(0,upperbound);
	duration[0] = new Variable(0,100);
	start[1] = new Variable(0,upperbound);
	duration[1] = new Variable(0,100);
	start[2] = new Variable(0,upperbound);
	duration[2] = new Variable(0,100);
	start[3] = new Variable(0,upperbound);
	duration[3] = new Variable(0,100);

	// Tasks are added one at a time, so the two initial slots are doubled once, when the third
	// task arrives.
	SetUpTime settime = new SetUpTime(cs, primeSetup, setup);
	settime.addTask(type[0],dur[0],start[0],duration[0]);
	settime.addTask(type[1],dur[1],start[1],duration[1]);
	settime.addTask(type[2],dur[2],start[2],duration[2]);
	settime.addTask(type[3],dur[3],start[3],duration[3]);
	
	System.out.println("start 0:    " + start[0].dom.toString());
	System.out.println("duration 0: " + duration[0].dom.toString());
	System.out.println("start 1:    " + start[1].dom.toString());
	System.out.println("duration 1: " + duration[1].dom.toString());
	System.out.println("start 2:    " + start[2].dom.toString());
	System.out.println("duration 2: " + duration[2].dom.toString());
	System.out.println("start 3:    " + start[3].dom.toString());
	System.out.println("duration 3: " + duration[3].dom.toString());
	System.out.println("");

	// Resource and WeightedSum add further constraints on the same variables; the sum weights the
	// eight task variables by 1 and obj by -1 with constant 0, and obj is what the minimal and
	// maximal searches use.
	Resource res = new Resource(cs, start, duration);

	Variable obj = new Variable(0,100);

	double[] vec = { 1, 1, 1, 1, 1, 1, 1, 1, -1 };
	Variable[] vars = { duration[0],
			    duration[1],
			    duration[2],
			    duration[3],
			    start[0],
			    start[1],
			    start[2],
			    start[3],
			    obj };

	WeightedSum ws = new WeightedSum(cs, vec, vars, 0);

	try {
	    // Initial propagation before search; an inconsistency ends the program.
	    cs.propagate();
	} catch(InconsistencyException e) {
	    System.out.println("INCONSISTENCY DETECTED !");
	    System.out.println("");
	    System.exit(0);
	}
	
	System.out.println("start 0:    " + start[0].dom.toString());
	System.out.println("duration 0: " + duration[0].dom.toString());
	System.out.println("start 1:    " + start[1].dom.toString());
	System.out.println("duration 1: " + duration[1].dom.toString());
	System.out.println("start 2:    " + start[2].dom.toString());
	System.out.println("duration 2: " + duration[2].dom.toString());
	System.out.println("start 3:    " + start[3].dom.toString());
	System.out.println("duration 3: " + duration[3].dom.toString());
	System.out.println("objective: " + obj.dom.toString());
	System.out.println("");

	int count = 0;
	
	// Search for solution
	StdLabel labeling = new StdLabel(cs,
					 new Variable[]{start[0],
							start[1],
							start[2],
							start[3]});
	
	// Only starts are labeled; durations change only through propagation.
	boolean solnFound = labeling.nextSolution();
	while(solnFound) {
	    
	    System.out.println("");
	    System.out.println("SOLUTION " + count);
	    System.out.println("start 0:    " + start[0].dom.toString());
	    System.out.println("duration 0: " + duration[0].dom.toString());
	    System.out.println("start 1:    " + start[1].dom.toString());
	    System.out.println("duration 1: " + duration[1].dom.toString());
	    System.out.println("start 2:    " + start[2].dom.toString());
	    System.out.println("duration 2: " + duration[2].dom.toString());
	    System.out.println("start 3:    " + start[3].dom.toString());
	    System.out.println("duration 3: " + duration[3].dom.toString());
	    System.out.println("");
	    
	    solnFound = labeling.nextSolution();
	    count++;
	    
	}

	// The time covers creation, initial propagation and the full enumeration.
	Date afterSearch_date = new Date();
	System.out.println("Creation & Propagation & Search: " 
			   + (afterSearch_date.getTime() 
			      - start_date.getTime())
			   + " millisec.");

	Date start_date1 = new Date();

	solnFound = labeling.nextMinimalSolution(obj);	
	count = 0;
	while(solnFound) {
	    
	    System.out.println("");
	    System.out.println("MINIMAL SOLUTION " + count);
	    System.out.println("start 0:    " + start[0].dom.toString());
	    System.out.println("duration 0: " + duration[0].dom.toString());
	    System.out.println("start 1:    " + start[1].dom.toString());
	    System.out.println("duration 1: " + duration[1].dom.toString());
	    System.out.println("start 2:    " + start[2].dom.toString());
	    System.out.println("duration 2: " + duration[2].dom.toString());
	    System.out.println("start 3:    " + start[3].dom.toString());
	    System.out.println("duration 3: " + duration[3].dom.toString());
	    System.out.println("objective : " + obj.dom.toString());
	    System.out.println("");
	    
	    // Each solution opens its own window, and closing any of them exits the JVM.
	    JFrame frame = new JFrame("Solution " + count);
	    frame.addWindowListener(new WindowAdapter () {
		    public void windowClosing(WindowEvent e) {
			System.exit (0);
		    }
		});
	    // Bars receives the lower bound of each start and duration, with one colour per task.
	    Applet a = new Bars(new int[]{start[0].dom.min(),
					  start[1].dom.min(), 
					  start[2].dom.min(),
					  start[3].dom.min()},
				new int[]{duration[0].dom.min(), 
					  duration[1].dom.min(), 
					  duration[2].dom.min(),
					  duration[3].dom.min()},
				new Color[]{Color.yellow, Color.green, 
					    Color.blue, Color.red});
	    frame.getContentPane().add("Center",a);	
	    a.init();
	    frame.pack();
	    // The width comes from the max field of Bars, read after init.
	    frame.setSize(new Dimension(((Bars)a).max,100));
	    frame.show();


	    solnFound = labeling.nextMinimalSolution(obj);
	    count++;
	}

	Date stop_date1 = new Date();
	System.out.println("minimal Solutions: " 
			   + (stop_date1.getTime() 
			      - start_date1.getTime())
			   + " millisec.");

	Date start_date2 = new Date();

	// Same output and display as the minimal search, driven by nextMaximalSolution on obj.
	solnFound = labeling.nextMaximalSolution(obj);	
	count = 0;
	while(solnFound) {
	    
	    System.out.println("");
	    System.out.println("MAXIMAL SOLUTION " + count);
	    System.out.println("start 0:    " + start[0].dom.toString());
	    System.out.println("duration 0: " + duration[0].dom.toString());
	    System.out.println("start 1:    " + start[1].dom.toString());
	    System.out.println("duration 1: " + duration[1].dom.toString());
	    System.out.println("start 2:    " + start[2].dom.toString());
	    System.out.println("duration 2: " + duration[2].dom.toString());
	    System.out.println("start 3:    " + start[3].dom.toString());
	    System.out.println("duration 3: " + duration[3].dom.toString());
	    System.out.println("objective : " + obj.dom.toString());
	    System.out.println("");

	    JFrame frame = new JFrame("Solution " + count);
	    frame.addWindowListener(new WindowAdapter () {
		    public void windowClosing(WindowEvent e) {
			System.exit (0);
		    }
		});
	    Applet a = new Bars(new int[]{start[0].dom.min(),
					  start[1].dom.min(), 
					  start[2].dom.min(),
					  start[3].dom.min()},
				new int[]{duration[0].dom.min(), 
					  duration[1].dom.min(), 
					  duration[2].dom.min(),
					  duration[3].dom.min()},
				new Color[]{Color.yellow, Color.green, 
					    Color.blue, Color.red});
	    frame.getContentPane().add("Center",a);	
	    a.init();
	    frame.pack();
	    frame.setSize(new Dimension(((Bars)a).max,100));
	    frame.show();
	    
	    solnFound = labeling.nextMaximalSolution(obj);
	    count++;
	}

	Date stop_date2 = new Date();
	System.out.println("maximal Solutions: " 
			   + (stop_date2.getTime() 
			      - start_date2.getTime())
			   + " millisec.");

    };

};
