/*
 * Records which outcomes each branch probe has produced and prints a coverage report. The
 * constructor gives each probe a row and sums the expected outcome count from each probe's context
 * into total. The report methods fill the rows as the instrumented code runs. processData then
 * walks the rows in probe order and compares the outcomes seen with total.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface;

import java.io.PrintStream;

/**
 * A simple branch coverage monitor.
 */
public class BranchCoverageMonitor 
  extends AbstractMonitorObject 
  implements BranchMonitorInterface, MonitorObject
{
  /**
   * One row per probe id, null until that probe first reports; branch rows hold taken at 0 and not
   * taken at 1, switch rows one slot per case.
   */
  protected boolean coverageData[][];
  /**
   * Expected outcomes over all probes, fixed in the constructor whether or not a probe ever fires.
   */
  protected int total = 0;
  
  /**
   * @param monitoredClass The class this class is associated with
   * @param probe_count Number of injected probes
   * @param monitoring_interface The interface to use when collecting the
   * probe ids
   */
  public BranchCoverageMonitor(Class monitoredClass,
                               final int probe_count,
                               Class<? extends MonitorObject> monitoring_interface)
  {
    super(monitoredClass,probe_count, monitoring_interface);
    coverageData = new boolean[probe_count][];
    for (int i = 0; i < probe_count; i++)
      {
        String context = getContext(i,BranchMonitorInterface.class);
        // Example: a context "a:b:4" has three fields and adds 4, while one with two or fewer
        // fields adds 2.
        String[] fields = context.split(":");
        if (fields.length > 2)
          total += Integer.valueOf(fields[2]);
        else
          total += 2; /* assume if w/o a specified number of cases, then
                         it is an if statement */
      }
  }
  
  /**
   * Prints out the branch coverage information
   */
  public void processData()
  {
    PrintStream out = getOutput();
    out.println("Branch coverage for class: " + monitoredClass);
    String last = null;
    
    int cov = 0;
    for (int id = 0; id < probeCount; id++)
      {
        String sig = getMethodName(id, BranchMonitorInterface.class)
          + ' ' 
          + getMethodSignature(id, BranchMonitorInterface.class);
        
        // Only a change from the previous probe's method prints a header, so repeats are
        // suppressed only when adjacent in id order.
        if (!sig.equals(last))
          {
            out.println(sig);
            last = sig;
          }
        
        out.print(getContext(id, BranchMonitorInterface.class));
        out.print(" [");
        
        boolean[] bs = coverageData[id];
        // A probe that never fired prints "[]" and adds nothing to cov, while its outcomes still
        // count in total.
        if (bs == null)
          bs = new boolean[0];
        for (int b = 0; b < bs.length; b++)
          {
            if (b != 0)
              out.print(',');
            if (bs[b])
              {
                out.print('X');
                cov++;
              }
            else
              {
                out.print('O');
              }
          }
        out.println("] ");
      }
    // Three of four outcomes seen prints "3/4 0.75"; with no probes total is 0 and the float
    // division prints NaN.
    out.println("Class branch coverage: " + cov + '/' + total + " " + (cov/(float)total));
    
  }
  
  /**
   * Defaults to {@link java.lang.System#out java.lang.System.out}
   * @return the stream the coverage information is printed to
   */
  public PrintStream getOutput()
  {
    // processData fetches the stream once through this method, so an override redirects the whole
    // report.
    return System.out;
  }
  
  public void reportBranch(boolean taken, float distance, int probe_id)
  {
    boolean[] p;
    if ((p = coverageData[probe_id]) == null)
      p = coverageData[probe_id] = new boolean[2];
    p[taken ? 0 : 1] = true;
  }
  
  public void reportBranch(boolean taken, int distance, int probe_id)
  {
    boolean[] p;
    if ((p = coverageData[probe_id]) == null)
      p = coverageData[probe_id] = new boolean[2];
    p[taken ? 0 : 1] = true;
  }
  
  public void reportBranch(boolean taken, int probe_id)
  {
    boolean[] p;
    if ((p = coverageData[probe_id]) == null)
      p = coverageData[probe_id] = new boolean[2];
    p[taken ? 0 : 1] = true;
  }
  
  public void reportSwitch(int caseVal, int caseID, int totCases, int probe_id)
  {
    boolean[] p;
    // The row is sized by the first report at this probe, and later calls reuse it.
    if ((p = coverageData[probe_id]) == null)
      p = coverageData[probe_id] = new boolean[totCases];
    p[caseID] = true;
  }
}
