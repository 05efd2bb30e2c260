package de.fendedor.first.cs;

/**
 * Label, das stets eine Variable mit dem kleinsten Minimum auf dieses Minimum setzt.
 */
public class OrderLabel extends Label {
  static final int DEBUG = 0;

  /**
   * next[l] is the index of the variable to try next at level l.
   */
  private int min[], max[], next[];

  /**
   * Erzeugt ein Label mit normalen Einstellungen.
   *
   * @param cs zu Variablenmenge, dessen Domains instantiiert werden sollen
   * @param var Variablenmenge, dessen Domains instantiiert werden sollen
   */
  public OrderLabel(CS cs, Variable var[]) {
    super(cs);

    this.var = var;

    entry = null;
    cp = new ChoicePoint[this.var.length];

    min = new int[this.var.length];
    max = new int[this.var.length];
    next = new int[this.var.length];

    for (int i = 0; i < this.var.length; i++)
      if (var[i].cs != cs) {
        throw new Error("Variables from different CS or Variable ("+var[i]+") not part of any Constraint.");
      }
  }

  /**
   * Each level fixes one variable to its minimum, choosing in index order among unfixed variables
   * with the smallest minimum. level and bt persist, so the next call resumes by backtracking.
   */
  public boolean nextSolution() {
    boolean success = false;

    if (entry == null) {
      entry = new ChoicePoint(cs);
      entry.set();

      for (int i = 0; i < var.length; i++)
        cp[i] = new ChoicePoint(cs);
    }

    while (level >= 0 && level <= var.length) {
      // Step back one level with bt set, so the next call tries the next candidate there.
      if (success || level == var.length) {
        level--;
        bt = true;
        return true;
      }

      // On backtrack, the saved state is restored and next[level] keeps its place. Otherwise,
      // state is saved and the scan restarts.
      if (bt)
        cp[level].backtrack();
      else {
        cp[level].set();
        next[level] = 0;
      }

      // Zaehle die bereits instantiierten Variablen
      // und bestimme das kleinste Minimum der uebrigen
      int var_set = 0;
      int var_min = Integer.MAX_VALUE-1;
      for (int i = 0; i < this.var.length; i++) {
        if (var[i].instantiated()) var_set++;
        else if (var[i].min() < var_min) var_min = var[i].min();
      }

      // Wahlpunkt bereits komplett gelabelt ==> succeed
      if (var_set == this.var.length) {
        bt = false;
        success = true;
        continue;
      }

      // Suche die naechste Variable mit kleinstem Minimum, deren Belegung konsistent ist
      while (next[level] < this.var.length) {
        // Only unfixed variables whose minimum equals the smallest minimum are candidates.
        if (var[next[level]].instantiated() || var[next[level]].min() > var_min) {
          next[level]++;
          continue;
        }

        try {
          var[next[level]].equal(var[next[level]].min());
          cs.activate();
        }
        catch(InconsistencyException e) {
          // Undo the failed assignment before trying the next variable.
          cp[level].backtrack();
          next[level]++;
          continue;
        }
        break;
      }

      // No candidate is left at this level, so clear it and go up.
      if (next[level] == this.var.length) {
        cp[level].backtrack();
        cp[level].reset();
        next[level] = 0;
        level--;
        bt = true;
        continue;
      }

      // Move past the chosen variable so backtracking here tries the next one.
      next[level]++;
      level++;
      bt = false;
    }

    reset();
    return false;
  }

  /**
   * Sucht die naechste Loesung mit minimalem Wert von v, indem der Wertebereich
   * von v nach jeder gefundenen Loesung halbiert wird.
   */
  public boolean nextMinimalSolution(Variable v) {
    // Searches by halving v's range after each solution found.
    int old_min = v.dom.min();
    int new_max = v.dom.max();
    int new_min = v.dom.min();
    int prev_min = new_min - 1;
    int old_max = new_max + 1;

    if (entry == null) {
      entry = new ChoicePoint(cs);
      entry.set();

      for (int i = 0; i < var.length; i++)
        cp[i] = new ChoicePoint(cs);
    }

    while (true) {
      // Zahl der instantiierten Variablen bzw. der uebersprungenen Ebenen
      int var_set = 0;

      while (level >= 0 && level <= var.length) {
        if (level == var.length) {
          if (optimal) {
            level = var.length - var_set;
            level--;
            bt = true;
            return true;
          }

          // Loesung gefunden: Suchraum fuer v verkleinern
          new_max = v.dom.max();
          // For example, with old_min 0 and a solution having v max 9, the search continues with v
          // in [0,4].
          new_min = (old_min + new_max) / 2;

          reset();

          try {
            v.greaterEqual(old_min);
            v.lessEqual(new_min);

            cs.activate();
          }
          catch(InconsistencyException e) {
            break;
          }
          // optimal once the range can no longer be split.
          optimal = old_min >= new_max;
        }

        if (bt)
          cp[level].backtrack();
        else {
          cp[level].set();
          next[level] = 0;
        }

        // Zaehle die bereits instantiierten Variablen
        // und bestimme das kleinste Minimum der uebrigen
        var_set = 0;
        int var_min = Integer.MAX_VALUE-1;
        for (int i = 0; i < this.var.length; i++) {
          if (var[i].instantiated()) var_set++;
          else if (var[i].min() < var_min) var_min = var[i].min();
        }

        // Wahlpunkt bereits komplett gelabelt ==> succeed
        if (var_set == this.var.length) {
          // var_set records how many levels propagation already filled, and level jumps to the
          // end.
          var_set = var.length - level;
          level = var.length;
          bt = false;
          continue;
        }

        // Suche die naechste Variable mit kleinstem Minimum, deren Belegung konsistent ist
        while (next[level] < this.var.length) {
          if (var[next[level]].instantiated() || var[next[level]].min() > var_min) {
            next[level]++;
            continue;
          }

          try {
            var[next[level]].equal(var[next[level]].dom.min());
            cs.activate();
          }
          catch(InconsistencyException e) {
            next[level]++;
            cp[level].backtrack();
            continue;
          }
          break;
        }

        if (next[level] == this.var.length) {
          cp[level].backtrack();
          cp[level].reset();
          next[level] = 0;
          level--;
          bt = true;
          continue;
        }

        next[level]++;
        level++;
        bt = false;
      }

      // Keine Loesung im unteren Teil: im oberen Teil weitersuchen
      if (!optimal) {
        // No solution was found up to new_min, so restore the entry state and search (new_min,
        // new_max].
        entry.backtrack();
        old_min = new_min + 1;

        // Stops when the bounds repeat, so the same range is never searched twice.
        if (prev_min != new_min || old_max != new_max) {
          prev_min = new_min;
          old_max = new_max;

          try {
            v.greater(new_min);
            v.lessEqual(new_max);

            cs.activate();
          }
          catch(InconsistencyException e) {
            reset();
            return false;
          }
          optimal = old_min >= new_max;
          level = 0;
          bt = false;
          continue;
        }
      }

      reset();
      return false;
    }
  }
}
