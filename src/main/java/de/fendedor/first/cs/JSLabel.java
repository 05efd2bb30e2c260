package de.fendedor.first.cs;

/**
 * Class JSLabel is used to label variables in a schedule. 
 * <br> Inv --
 */
// Caution! This variable node heuristic only works if no setups are
//          necessary between different tasks!
public class JSLabel extends Label {

// ----------------------------------------------------------------------
//  Attributes
// ----------------------------------------------------------------------

    final static int DEBUG = 0;
    /**
     * taskNo and jobNo fix every table size; length = jobNo * taskNo is the number of end
     * variables, and so the deepest search level.
     */
    private int taskNo;
    private int jobNo;
    private int length;
    /**
     * start and duration are indexed [job][task]. job and task are indexed [task slot][job slot]
     * and give, for each slot, the job and task numbers used to look up start and duration.
     */
    private Variable[][] start;
    private int duration[][];
    private int job[][];
    private int task[][];
    /**
     * next[l] is the index into var of the candidate being tried on search level l.
     */
    private int[] next;
    private int[] res;

// ----------------------------------------------------------------------
//  Constructor
// ----------------------------------------------------------------------

    /**
     * Construct instance of job shop labeling process.
     * <br> Require -- <br> Ensure -- <br> Invariant --
     * @param startVars
     *        array of task start times.
     * @param jobs
     *        array of job numbers.
     * @param tasks
     *        array of task numbers of jobs.
     */
    public JSLabel(CS cs,
                   int jobNo, int taskNo,
                   Variable[][] startVars, int[][] durations,
                   Variable[][] endVars,
                   int[][] jobs, int[][] tasks) {
        // startVars and durations must be at least [jobNo][taskNo]; endVars, jobs and tasks must
        // be at least [taskNo][jobNo].
        super(cs);
        this.cs         = cs;
        this.taskNo     = taskNo;
        this.jobNo      = jobNo;
        this.length     = jobNo * taskNo;
        this.start      = new Variable[jobNo][taskNo];
        this.duration   = new int[jobNo][taskNo];
        this.var        = new Variable[taskNo * jobNo];
        this.job        = new int[taskNo][jobNo];
        this.task       = new int[taskNo][jobNo];
        for(int i = 0; i < taskNo; i++)
         for(int j = 0; j < jobNo; j++)
         {
           // endVars is flattened row by row: slot (i, j) goes to i*jobNo+j, so with jobNo 3,
           // endVars[1][2] lands at 5.
           this.var[i*jobNo+j] = endVars[i][j];
           this.start[j][i] = startVars[j][i];
           // Each start variable is renamed from its indices, job first, for example "2x0".
           this.start[j][i].setName((j) + "x" + (i));
           this.duration[j][i] = durations[j][i];
           this.job[i][j] = jobs[i][j];
           this.task[i][j] = tasks[i][j];
         }
        this.next       = new int[length];
        this.res        = new int[length];
         for(int i = 0; i < length; i++)
         {
           this.res[i]  = 0;
           this.next[i] = 0;
         }
        this.entry      = null;
        // There is one choice point per level. Each level fixes one end variable, so the depth
        // never exceeds length.
        this.cp         = new ChoicePoint[length];
        this.level      = 0;
        this.optimal    = false;
        this.bt         = false;
    }

    /**
     * Retrieve constraint system associated with this label.
     * <br> Require --
     * <br> Ensure --
     * <br> Invariant --
     * @return  constraint system.
     */
    public CS getCS() {
        return this.cs;
    }

// ----------------------------------------------------------------------
//  accessors
// ----------------------------------------------------------------------

    /**
     * Search for next solution for labeling.
     * <br> Require -- 
     * <br> Ensure -- Labeling is performed simulatating backtrack search.
     * <br> Invariant --
     * @return  true if a next solution is found, false otherwise
     */
    @Override
    public boolean nextSolution() throws InterruptedException
      { boolean foundSolution = false;
        // initialization
        if(this.entry == null)
        {
          // entry is set once, before any choice, so reset() can undo the whole search from it.
          this.entry = new ChoicePoint(cs);   // potential 
          this.entry.set();                   //   bottleneck
          for(int i = 0; i < this.length; i++){
            this.cp[i] = new ChoicePoint(cs);
          }
        }
        // labeling
        while(true)
        { 
          if(this.level < 0)
          { // search space exhausted
            this.reset();
            return false;
          }
          // The flag is cleared before throwing so the label can search again later.
          if(this.interrupted)
          { this.interrupted = false;
            throw new InterruptedException("JSLabel.nextSolution()"); 
          }
          if(foundSolution || this.level == this.length)
            break;
          // After a solution or a dead end, bt makes this level undo its previous choice instead
          // of saving a new state.
          if(this.bt)
            this.cp[this.level].backtrack();
          else
            this.cp[this.level].set(); 
          // count already instantiated variables
          int uninst = 0;
          // find horizon of schedule
          int horizon = Integer.MAX_VALUE-1;
          // horizon is the smallest earliest finish (start min + duration) among unsolved slots.
          // Mins 3 and 6 with durations 4 and 2 give 7 and 8, so horizon is 7.
          for(int i = 0; i < this.taskNo; i++)
           for(int j = 0; j < this.jobNo; j++)
           {
            // uninst counts instantiated end variables; when it reaches length, every variable is
            // fixed.
            if(this.var[i*this.jobNo+j].instantiated()) // already solved?
             { uninst++;   // yes!
             }
            else 
             { if(horizon > this.start[this.job[i][j]][this.task[i][j]].min()+this.duration[this.job[i][j]][this.task[i][j]])
                 horizon = this.start[this.job[i][j]][this.task[i][j]].min()+this.duration[this.job[i][j]][this.task[i][j]];
             }
           }
          if(uninst == this.length)
           { this.bt = false;
             foundSolution = true;
             continue; 
           }
          // search for next task to solve (may be solved immediately,
          // depending on the size of the current horizon)
          nextTask:
          while(this.next[this.level] < this.length)
          { if(this.var[this.next[this.level]].instantiated())
             { // next variable already solved!
               this.next[this.level]++;
               continue;
             } 
            // minimum value has to be less than horizon
            if(this.var[this.next[this.level]].min() >= horizon)
             { // beyond horizon!
               this.next[this.level]++;
               continue;
             }
            // all tasks with lower indices have to be instantiated
            int jobN = this.job[this.next[this.level] / this.jobNo][this.next[this.level] % this.jobNo];
            int taskN = this.task[this.next[this.level] / this.jobNo][this.next[this.level] % this.jobNo];
            // A task is eligible only when every earlier task of the same job has a fixed start.
            for(int i = 0; i < taskN; i++)
              if(!this.start[jobN][i].instantiated())
              { // predecessors not yet solved
                this.next[this.level]++;
                continue nextTask;
              }
            // Each choice fixes the end variable to its minimum. A failing activate is undone to
            // the level's saved state, and the next candidate is tried.
            try
              { this.var[this.next[this.level]].equal(this.var[this.next[this.level]].min());
                this.cs.activate();           // may throw inconsistency exception!
              }
            catch(InconsistencyException e)
              { this.cp[this.level].backtrack();      // try next variable
                this.next[this.level]++;
                continue;
              }
            break;
          }   
          // Every candidate failed: clear this level, rewind its cursor and go up one level in
          // backtracking mode.
          if(this.next[this.level] == this.length)
          { // all variables have been tried without success
            this.cp[this.level].backtrack(); // undo choices on this level
            this.cp[this.level].reset();
            this.next[this.level] = 0;
            this.level--;
            this.bt = true;
            continue;
          }
          // found next solveable var!
          this.next[this.level]++;
          this.level++;
          this.bt = false;
        }

        // Step back to the last choosing level, so the next call undoes that choice and searches
        // on.
        this.level--;
        this.bt = true;  // next search will begin with backtracking!
        int uninstantiated = 0;
        return true;
      }

}
