package de.fendedor.first.cs;

/**
 * Class Label is the super-class of all labeling models.
 * Each class implementing some labeling model has to
 * extend Label.
 * <br> Invariant --
 */
public abstract class Label {

// --------------------------------------------------------------------
//  Attributes
// --------------------------------------------------------------------

  CS              cs;
  /**
   * level indexes cp; bt asks that level's choice to be undone on the next step.
   */
  int             level;
  boolean         bt;
  boolean         optimal;
  /**
   * This is set by interrupt() and read by the search loop.
   */
  boolean         interrupted;
  Variable[]      var;
  /**
   * entry records the state before the search, and reset() returns to it.
   */
  ChoicePoint     entry;
  ChoicePoint[]   cp;


// ----------------------------------------------------------------
//  Constructor allowing setting up of attributes
// ----------------------------------------------------------------

    public Label(CS cs)
     { this.cs = cs;
       this.level = 0;
       this.bt = false;
       this.optimal = false;
       this.interrupted = false;
     }

// ----------------------------------------------------------------
//  Abstract labeling method
// ----------------------------------------------------------------

    /**
     * Abstract method to search for next solution.
     * Once there is no (more) solution,
     * nextSolution() returns false. Backtracking will
     * automatically undo the instantiations already made and
     * return the constraint system to the state before
     * calling nextSolution(). If nextSolution() returns true,
     * the variables in the array var will be instantiated and
     * the other variables in the constraint system usually not.
     * method reset() or commit() has to be called on this label
     * instance before recalling nextSolution().
     * Require --
     * Ensure --
     * Invariant --
     */
    public abstract boolean nextSolution() throws InterruptedException;

    /**
     * Method to search for next solution which minimizes the
     * value of the function variable func.
     * If nextMinimalSolution() returns true,
     * the variables in the array var will be instantiated and
     * the other variables in the constraint system usually not.
     * method reset() or commit() has to be called on this label
     * instance before recalling nextMinimalSolution().
     * Require --
     * Ensure --
     * Invariant --
     */
    public boolean nextMinimalSolution(Variable func) throws InterruptedException
      { throw new UnsupportedOperationException("nextMinimalSolution()");
      }

    /**
     * Method to search for next solution which maximizes the
     * value of the function variable func.
     * If nextMaximalSolution() returns true,
     * the variables in the array var will be instantiated and
     * the other variables in the constraint system usually not.
     * method reset() or commit() has to be called on this label
     * instance before recalling nextMaximalSolution().
     * Require --
     * Ensure --
     * Invariant --
     */
    public boolean nextMaximalSolution(Variable func) throws InterruptedException
      { throw new UnsupportedOperationException("nextMaximalSolution()");
      }


// ----------------------------------------------------------------
//  Module implementation
// ----------------------------------------------------------------

    /**
     * This method undo all instantiations made during a search.
     * Require -- 
     * Ensure --
     * Invariant --
     */
    public void reset()
     { this.entry.backtrack();
       // entry must exist, so reset() only works after a search has created it. level doubles as
       // the loop counter over cp.
       this.level = 0;
       while (this.level < this.cp.length)
        { this.cp[this.level].reset();
          this.level = this.level + 1;
        }
       this.level = 0;
       this.bt = false;
       this.optimal = false;
     }

  /** 
   * Method checks whether a given constraint system can be solved
   * without computing an explicit solution.
   * @return  true if it can be solved,
   *          false otherwise
   */
  public boolean isSolvable() throws InterruptedException
    { if(nextSolution())
      { this.reset();
        return true;
      }
      return false;
    }

  /**
   * Like reset(), this needs entry to exist.
   */
  public void commit()
    { this.entry.commit();
    }

  /**
   * This only sets a flag. The search stops when it next checks it (JSLabel does so at the top of
   * each step). reset() does not clear it.
   */
  public void interrupt()
    { this.interrupted = true; 
    }

}
