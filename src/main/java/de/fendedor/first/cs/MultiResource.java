package de.fendedor.first.cs;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Constraint zur Zuweisung von Aufgaben auf Ressourcen und zu ihrer Plazierung
 * in der Zeit.
 *
 * Zu jeder Aufgabe <i>i</i> werden die Variablen s<sub>i</sub> (Start),
 * d<sub>i</sub> (Dauer) und r<sub>i</sub> (Ressource) angegeben.
 * <br>
 * <br>Fuer jede moegliche Ressource k und jede Aufgabe i, die k belegen kann,
 * werden die Hilfsvariablen s(k,i) mit dem Wertebereich von s<sub>i</sub> und
 * d(k,i) mit dem Wertebereich von d<sub>i</sub> vereinigt mit {0} erzeugt.
 * Fuer jede Ressource k wird ein {@link Resource}-Constraint ueber die
 * s(k,*) und d(k,*) gesetzt.
 * <br>
 * <br>{@link #activate} gleicht die Wertebereiche der Hilfsvariablen mit denen
 * von s<sub>i</sub>, d<sub>i</sub> und r<sub>i</sub> ab:
 * <br>d(k,i) = 0 entfernt k aus r<sub>i</sub>, d(k,i) != 0 setzt r<sub>i</sub> = k
 * und d<sub>i</sub> = d(k,i).
 * <br>Ist k nicht mehr in r<sub>i</sub> enthalten, so wird d(k,i) = 0 gesetzt;
 * ist r<sub>i</sub> = k, so wird 0 aus d(k,i) entfernt.
 */
public class MultiResource extends Constraint {
  static final int DEBUG = 0;

  /**
   * Index i in all three arrays is task i. The constructor reads start.length tasks and later
   * loops use resource.length, so the three arrays must have the same length.
   */
  Variable start[], duration[], resource[];
  /**
   * Reverse lookups from a task variable to its task index, used by activate to sort a changed
   * variable into its queue.
   */
  HashMap startTask, durationTask, resourceTask;

  /**
   * Indexed [internal resource][task]. An entry is null exactly when the task's resource domain
   * did not contain that resource at construction.
   */
  VarD resDuration[][];
  VarS resStart[][];

  /**
   * Maps a resource value to its internal index, and resInternExtern maps back. For example, if
   * resList is [2,5], then 2 maps to 0 and 5 maps to 1.
   */
  HashMap resExternIntern;
  int resInternExtern[];

  /**
   * Auxiliary d(k,i) is the duration of task i on resource k, and 0 means the task is not placed
   * on k. The field resource holds the internal index, not the resource value.
   */
  static class VarD extends Variable {
    /**
     * Set to the owning MultiResource. activate only reacts to auxiliaries whose constraint is
     * itself.
     */
    Constraint constraint;
    int task, resource;
    private final MultiResource p;

    VarD(MultiResource p, Domain dom, int task, int resource) {
      super(dom);

      this.p = p;
      this.constraint = p;
      this.task = task; this.resource = resource;
      setName("d("+resource+","+task+")");
    }
  }

  /**
   * Auxiliary s(k,i) is the start of task i if it runs on resource k. The field resource holds the
   * internal index.
   */
  static class VarS extends Variable {
    Constraint constraint;
    int task, resource;
    private final MultiResource p;

    VarS(MultiResource p, Domain dom, int task, int resource) {
      super(dom);

      this.p = p;
      this.constraint = p;
      this.task = task; this.resource = resource;
      setName("s("+resource+","+task+")");
    }
  }

  /**
   * Auxiliaries are created only for resource values found in some task's domain at construction.
   */
  public MultiResource(CS cs, Variable[] start, Variable[] duration, Variable[] resource) {

    super(cs);
    this.start = start;
    this.startTask = new HashMap();

    this.duration = duration;
    this.durationTask = new HashMap();

    this.resource = resource;
    this.resourceTask = new HashMap();

    for (int i = 0; i < start.length; i++) {
      Integer task = new Integer(i);

      start[i].add(this);
      this.startTask.put(start[i], task);

      duration[i].add(this);
      this.durationTask.put(duration[i], task);

      resource[i].add(this);
      this.resourceTask.put(resource[i], task);
    }

    // Every value in this union is a candidate of at least one task, so each Resource constraint
    // below gets at least one task.
    Domain dom = new Domain();
    for (int i = 0; i < resource.length; i++)
      dom.unite(resource[i].dom);

    Integer resList[] = (Integer[])dom.toIntegerList().toArray(new Integer[0]);

    resDuration = new VarD[resList.length][];
    resStart = new VarS[resList.length][];
    resExternIntern = new HashMap();
    resInternExtern = new int[resList.length];

    // Fuer jede m.gl. Resource
    for (int res = 0; res < resList.length; res++) {
      resExternIntern.put(resList[res], new Integer(res));
      resInternExtern[res] = resList[res].intValue();
      resDuration[res] = new VarD[resource.length];
      resStart[res] = new VarS[resource.length];
      int varNum = 0;

      // Suche alle Tasks, die diese Ressource belegen koennen.
      for (int task = 0; task < resource.length; task++) {
        // Bei Task m.gl.: Neue Variable dur(res,task), Wertebereich duration(task) und 0
        // Neue Variable start(res,task), Wertebereich start(task)
        if (resource[task].dom.contains(resInternExtern[res])) {
          varNum++;
          Domain dom3 = (Domain)duration[task].dom.clone();
          // Adding 0 lets d(k,i)=0 express that task i does not use k. For example, duration {3,4}
          // gives {0,3,4}.
          dom3.add(0);
          resDuration[res][task] = new VarD(this, dom3, task, res);
          // Also registered with this constraint, so narrowing by the Resource constraint triggers
          // activate.
          resDuration[res][task].add(this);

          // No 0 is added here, because the start window is the same whether or not the task ends
          // up on k.
          Domain dom2 = (Domain)start[task].dom.clone();
          resStart[res][task] = new VarS(this, dom2, task, res);
          resStart[res][task].add(this);
        }

        // Bei Task n.m.gl.: Setze Eintraege null
        else {
          resDuration[res][task] = null;
          resStart[res][task] = null;
        }
      }

      // Erzeuge neue Variablenlisten mit den Startwerten und den zugehoerigen Dauerwerten
      Variable startVars[] = new Variable[varNum];
      Variable durationVars[] = new Variable[varNum];
      int nextVar = 0;

      // Only tasks that can use this resource take part, in ascending task order.
      for (int task = 0; task < resource.length; task++) {
        if (resDuration[res][task] != null) {
          startVars[nextVar] = resStart[res][task];
          durationVars[nextVar] = resDuration[res][task];
          nextVar++;
        }
      }

      // Erzeuge Ressourcenbeschraenkungen
      new Resource(cs, startVars, durationVars);
    }
  }


  public void activate() throws InconsistencyException {
    try {
      // Zu bearbeitende Variablen, nach Typ getrennt: Dauer, Ressource, Start
      // sowie die Hilfsvariablen d(k,i).
      HashSet dManip = new HashSet(), rManip = new HashSet(), sManip = new HashSet();
      HashSet dResAct = new HashSet();

      // Sortiere geaenderte Variablen nach Typ an.
      for (Iterator i = cs.getChangedVars().iterator(); i.hasNext();) {
        Variable x = (Variable)i.next();

        // Hilfsvariable d(k,i)
        if (x instanceof VarD) {
          VarD d = (VarD)x;

          // Only fixed d(k,i) are queued, because an open one has nothing to pass on.
          if (d.constraint == this) remember(d, dResAct);
          continue;
        }

        // Hilfsvariable s(k,i)
        if (x instanceof VarS) {
          VarS s = (VarS)x;

          // The task's start variable is queued instead, so the start phase handles it like a
          // changed start.
          if (s.constraint == this) remember(s, sManip);
          continue;
        }

        // A variable goes into the first matching queue only.
        if (durationTask.containsKey(x)) {
          dManip.add(x);
          continue;
        }

        if (resourceTask.containsKey(x)) {
          rManip.add(x);
          continue;
        }

        if (startTask.containsKey(x)) {
          sManip.add(x);
        }
      }

      // Repeat until every queue is empty. No phase adds to its own queue, so removing through its
      // own iterator while others grow stays valid.
      while (!(dResAct.size() == 0 &&
               dManip.size() == 0 && rManip.size() == 0 && sManip.size() == 0)) {
        // Gleiche die Startwerte der Tasks mit den Startwerten s(k,i) ab.
        for (Iterator i = sManip.iterator(); i.hasNext();) {
          Variable x = (Variable)i.next();
          i.remove();
          Integer task = (Integer)startTask.get(x);
          int taskStart = task.intValue();

          int minTogMod = x.min(), maxTogMod = x.max();
          // The bounds are seeded crossed so the first usable candidate sets both. If no resource
          // stays usable, start is raised to its max and then lowered to its min, which cannot
          // hold unless start is already fixed.
          int minNew = maxTogMod, maxNew = minTogMod;
          for (int res = 0; res < resStart.length; res++) {
            Variable resD = resDuration[res][taskStart];
            Variable resS = resStart[res][taskStart];

            if (resD == null)
              continue;

            // d(k,i) is fixed to 0, so the task is not on k and this window does not count.
            if (resD.max() <= 0)
              continue;

            // Beschneide Werte unterhalb der unteren Grenze
            int min = resS.min();
            // A window lying entirely below the task's start means the task cannot run on k.
            // Otherwise the window is clipped, and minNew takes the unclipped min so this
            // candidate blocks any raise of the task's lower bound.
            if (min < minTogMod)
              if (resS.max() < minTogMod) {
                resD.equal(0);
                dResAct.add(resD);
              }
              else {
                resS.greaterEqual(minTogMod);
                minNew = min;
              }
            else
              if (min < minNew) minNew = min;

            // und oberhalb der oberen Grenze
            int max = resS.max();
            if (max > maxTogMod)
              if (resS.min() > maxTogMod) {
                resD.equal(0);
                dResAct.add(resD);
              }
              else {
                resS.lessEqual(maxTogMod);
                maxNew = max;
              }
            else
              if (max > maxNew) maxNew = max;
          }

          // Start becomes the span of the candidate windows inside it. For example, start [0,10]
          // with windows [3,8] and [5,9] gives [3,9].
          if (minNew > minTogMod)
            x.greaterEqual(minNew);

          if (maxNew < maxTogMod)
            x.lessEqual(maxNew);
        }

        // Folge instantiierten d(k,i)-Werten
        for (Iterator i = dResAct.iterator(); i.hasNext();) {
          VarD d = (VarD)i.next();
          i.remove();
          // d.resource is an internal index, while the task's resource domain holds external
          // values.
          int realRes = resInternExtern[d.resource];

          // Only fixed d(k,i) are queued, so min is its value.
          if (d.min() == 0) {
            // Entferne Ressource aus resource-Tasks
            Variable x = resource[d.task];
            // The variable is requeued only when the call returns true.
            if (x.remove(realRes)) {
              rManip.add(x);
            }
          }
          else {
            // Setze die Ressource des Tasks auf diesen Wert
            Variable x = resource[d.task];

            if (x.equal(realRes))
              rManip.add(x);

            // und die Dauer des Tasks auf den d-Wert.
            Variable y = duration[d.task];

            // A positive d(k,i) is the task's duration on k.
            if (y.equal(d.min()))
              dManip.add(y);
          }
        }

        // Folge gesetzte resource-Werte.
        for (Iterator i = rManip.iterator(); i.hasNext();) {
          Variable x = (Variable)i.next();
          i.remove();
          Integer task = (Integer)resourceTask.get(x);
          int taskRes = task.intValue();

          {
            // Falls gesetzter Wert gefunden: Entferne 0 aus zugehoerigem d-Wert.
            int xRes = x.min();
            if (xRes == x.max()) {
              int resRes = ((Integer)resExternIntern.get(new Integer(xRes))).intValue();
              VarD dur = resDuration[resRes][taskRes];

              // The task runs on this resource, so its duration there cannot be 0.
              if (dur.remove(0)) {
                remember(dur, dResAct);
              }
            }
          }

          {
            // Setze die d-Werte aller nicht mehr moeglichen Ressourcen auf 0
            for (int res = 0; res < resInternExtern.length; res++) {
              if (x.contains(resInternExtern[res]))
                continue;

              VarD dur = resDuration[res][taskRes];
              // dur is null for resources the task could not use at construction.
              if (dur != null && dur.equal(0))
                remember(dur, dResAct);
            }
          }
        }

        // Beschneide d(k,i)-Wertebereiche auf die Dauer des Tasks und 0
        for (Iterator i = dManip.iterator(); i.hasNext();) {
          Variable x = (Variable)i.next();
          i.remove();
          Integer task = (Integer)durationTask.get(x);
          int taskInt = task.intValue();

          // 0 is added to the clone, not to the task's duration domain. Auxiliaries keep 0 as the
          // "not on k" value.
          Domain constraint = (Domain)x.dom.clone();
          constraint.add(0);

          for (int res = 0; res < resDuration.length; res++) {
            if (resDuration[res][taskInt] != null)
              if (resDuration[res][taskInt].intersect(constraint)) {
                remember(resDuration[res][taskInt], dResAct);
              }
          }
        }
      }
    }
    catch(InconsistencyException e) {
      // Ties the failure to this constraint before passing it on.
      throw e.setConstraint(this);
    }
  }

  /**
   * Merkt die Hilfsvariable d(k,i) nur vor, wenn sie instantiiert ist.
   */
  private void remember(VarD x, Collection s) {
    if (x.instantiated()) {
      s.add(x);
    }
  }

  /**
   * Merkt statt der Hilfsvariablen s(k,i) die Startvariable des Tasks vor.
   */
  private void remember(VarS x, Collection s) {
    // Only the task index matters, so the task's start variable stands in for s(k,i).
    s.add(start[x.task]);
  }

  /**
   * Prints a grid with time rows and resource columns, showing the task number in each occupied
   * slot. Every task must be fixed; otherwise it prints one message and returns.
   */
  public void print(PrintStream s) {
    int minTime = Integer.MAX_VALUE, maxTime = Integer.MIN_VALUE;

    TreeMap resourceMap = new TreeMap();
    for (int task = 0; task < start.length; task++) {
      // Extrahiere die Startwerte
      int reqStart = start[task].min();

      if (reqStart != start[task].max()) {
        s.println("CANT PRINT MULTIRESOURCE. UNINSTANTIATED: "+start[task]);
        return;
      }

      if (reqStart < minTime) minTime = reqStart;

      // Extrahiere die Dauer
      int reqDuration = duration[task].min();

      if (reqDuration != duration[task].max()) {
        s.println("CANT PRINT MULTIRESOURCE. UNINSTANTIATED: "+duration[task]);
        return;
      }

      // Falls Maxzeit, notiere sie
      reqDuration += reqStart;
      if (reqDuration > maxTime) maxTime = reqDuration;

      // Extrahiere Ressourcentyp, erzeuge neue Map, falls erster Eintrag
      int reqResource = resource[task].min();

      if (reqResource != resource[task].max()) {
        s.println("CANT PRINT MULTIRESOURCE. UNINSTANTIATED: "+resource[task]);
        return;
      }

      Integer res = new Integer(reqResource);
      TreeMap taskMap;

      if (resourceMap.containsKey(res))
        taskMap = (TreeMap)resourceMap.get(res);
      else {
        taskMap = new TreeMap();
        resourceMap.put(res, taskMap);
      }

      // Trage passend die Eintraege ein, melde doppelte Eintraege auf selber Resource
      for (int time = reqStart; time < reqDuration; time++) {
        // If another task already holds this resource at this time, an Error is thrown.
        Object old = taskMap.put(new Integer(time), new Integer(task));
        if (old != null) {
          int oldTask = ((Integer)old).intValue();
          throw new Error("ILLEGAL STATE: RESOURCE "+res+" ALREADY OCCUPIED AT "+time+" BY "+
                          "["+start[oldTask]+","+duration[oldTask]+","+
                          resource[oldTask]+"]");
        }
      }
    }

    // Ausgabe
    Iterator scan = resourceMap.keySet().iterator();
    s.print("\t");
    while (scan.hasNext()) {
      Integer res = (Integer)scan.next();
      s.print("("+res+")\t");
    }
    s.println();

    // The upper bound is inclusive, so the row for the latest end time stays empty. With no tasks,
    // minTime exceeds maxTime and no rows are printed.
    for (int time = minTime; time <= maxTime; time++) {
      s.print("("+time+")\t");
      for (Iterator resources = resourceMap.keySet().iterator(); resources.hasNext();) {
        Integer res = (Integer)resources.next();
        Integer task = (Integer)((TreeMap)resourceMap.get(res)).get(new Integer(time));
        if (task != null) s.print(task+"\t");
        else s.print("\t");
      }
      s.println();
    }
  }

  public String toString() {
    return getClass().getName()+'@'+Integer.toHexString(hashCode());
  }

  /**
   * Shared by every label call, so it counts across recursion levels and calls.
   */
  static int solution = 0;

  /**
   * Labels start variables one per level from index cur, printing after each value. Returns early
   * once more than counter solutions have been counted.
   */
  static void label(
    CS cs, Variable start[], Variable duration[], Variable resource[], Variable[] vars,
    int cur, int counter) throws Exception {
    if (cur >= start.length) return;

    StdLabel l = new StdLabel(cs, new Variable[] { start[cur] });
    while (l.nextSolution()) {
      System.out.println("("+start[cur]+")");
      for (int i = 0; i < duration.length; i++)
        System.out.println("["+duration[i]+","+resource[i]+","+vars[i]+"]");

      label(cs, start, duration, resource, vars, cur+1, counter);
      if (++solution > counter) return;
    }
    l.reset();
  }

  /**
   * Arguments are the problem number, the task count, the number of solutions to print, and the
   * labeling order.
   */
  public static void main(String[] arg) throws Exception {
    int problem = 1, size = 5, solutions = 1;
    String order = "dsr";

    if (arg.length > 0)
      problem = Integer.parseInt(arg[0]);

    if (arg.length > 1)
      size = Integer.parseInt(arg[1]);

    if (arg.length > 2)
      solutions = Integer.parseInt(arg[2]);

    if (arg.length > 3)
      order = arg[3].toLowerCase();

    CS cs = new CS();
    Variable s[] = new Variable[size];
    Variable d[] = new Variable[size];
    Variable r[] = new Variable[size];
    Variable vars[] = new Variable[3*size];

    // Bsp. #1: size Aufgaben, Ressourcen von 0 bis 4 ohne i%5.
    // Fuer gerade i: Start in 0 bis 3*size, Duration in 1 bis 2
    // Fuer ungerade i: Start in 0 bis 3*size, Duration in 7 bis 10
    if (problem == 1) {
      for (int i = 0; i < size; i++) {
        s[i] = new Variable(0, size*3);

        if (i % 2 == 0) {
          d[i] = new Variable(1, 2);
        }
        else {
          d[i] = new Variable(7, 10);
        }

        Domain dom = new Domain(0, 4);
        // Task i cannot use resource i%5. For example, task 7 gets {0,1,3,4}.
        dom.remove(i%5);
        r[i] = new Variable(dom);
      }
    }

    // Bsp. #2: size Aufgaben mit fest vorgegebenen Ressourcenwertebereichen.
    // Fuer gerade i: Start in 0 bis 10, Duration in 1 bis 2
    // Fuer ungerade i: Start in 0 bis 10, Duration in 6 bis 9
    if (problem == 2) {
      for (int i = 0; i < size; i++) {
        s[i] = new Variable(0, 10);

        if (i % 2 == 0)
          d[i] = new Variable(1, 2);
        else
          d[i] = new Variable(6,9);

        int[][] domains = {{-1,0,2,2},{-1,-1,1,1}};
        r[i] = new Variable(new Domain(domains[i % domains.length]));
      }
    }

    // Bsp. #3: size Aufgaben, Ressourcen von 0 bis 4 ohne i%5.
    // Start in 0 bis 3*size, Duration in 5 bis 10
    // Ungerade i starten im Anschluss an die vorhergehende Aufgabe
    if (problem == 3) {
      if (size % 2 != 0) throw new Error("test 3 requires n be even!");

      for (int i = 0; i < size; i++) {
        s[i] = new Variable(0, size*3);
        d[i] = new Variable(5, 10);

        Domain dom = new Domain(0, 4);
        dom.remove(i%5);
        r[i] = new Variable(dom);

        if (i % 2 == 1) new Sum(cs, s[i-1], d[i-1], 0, s[i]);
      }
    }

    // Bereite Labeling vor
    for (int i = 0; i < size; i++) {
      // Each task fills three slots from 3*i, following the first three characters of order. For
      // example, "dsr" gives D0,S0,R0,D1,... A shorter order makes substring throw, and a
      // character other than s, d or r leaves a slot null.
      int n = 3*i;

      for (int j = 0; j < 3; j++) {
        if (order.substring(j,j+1).equals("s")) {
          vars[n++] = s[i]; s[i].setName("S"+i);
        }

        if (order.substring(j,j+1).equals("d")) {
          vars[n++] = d[i]; d[i].setName("D"+i);
        }

        if (order.substring(j,j+1).equals("r")) {
          vars[n++] = r[i]; r[i].setName("R"+i);
        }
      }
    }

    // Constraint, Propagierung
    MultiResource res = new MultiResource(cs, s, d, r);
    // Narrows the domains once before labeling starts.
    cs.propagate();

    StdLabel l = new StdLabel(cs, vars);

    for (int i = 0; i < solutions; i++) {
      if (!l.nextSolution())
        break;
      for (int j = 0; j < size; j++)
        System.out.println("["+s[j]+","+d[j]+","+r[j]+"]");

      System.out.println("");

      res.print(System.out);
    }
  }
}
