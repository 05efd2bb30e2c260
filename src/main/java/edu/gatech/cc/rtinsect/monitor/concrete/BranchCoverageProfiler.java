package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface;

import java.io.PrintStream;

/**
 * A simple branch profiler that counts how often each branch is taken.
 */
public class BranchCoverageProfiler 
  extends AbstractMonitorObject 
  implements BranchMonitorInterface, MonitorObject
{
  /**
   * Per-probe hit counters. A row is allocated on the first report, so null means the probe never
   * fired.
   */
  private int profileData[][];
  
  /**
   * @param monitoredClass The class this class is associated with
   * @param probe_count Number of injected probes
   * @param monitoring_interface The interface to use when collecting the
   * probe ids
   */
  public BranchCoverageProfiler(Class monitoredClass,
                               final int probe_count,
                               Class<? extends MonitorObject> monitoring_interface)
  {
    super(monitoredClass,probe_count, monitoring_interface);
    profileData = new int[probe_count][];
  }
  
  /**
   * Prints out the branch profile information
   */
  public void processData()
  {
    PrintStream out = getOutput();
    out.println("Branch profile for class: " + monitoredClass);
    String last = null;
    
    int tot = 0;
    // cov adds hit counts, not slots, so it can exceed tot. A branch taken 5 times and not taken
    // once adds 2 to tot and 6 to cov.
    long cov = 0;
    for (int id = 0; id < probeCount; id++)
      {
        String sig = getMethodName(id) + ' ' + getMethodSignature(id);
        
        if (!sig.equals(last))
          {
            out.println(sig);
            last = sig;
          }
        
        out.print(getContext(id));
        out.print(" [");
        
        int[] bs = profileData[id];
        if (bs != null)
          {
            tot += bs.length;
            for (int b = 0; b < bs.length; b++)
              {
                if (b != 0)
                  out.print(',');
                out.print(bs[b]);
                cov += bs[b];
              }
            
            out.println("] ");
          }
        else
          {
            // An unreached probe prints "U" and is counted as two possible outcomes, even when it
            // is a switch.
            out.println("U]");
            tot += 2; /* If branch not executed, then unknown but there are 2
                         possible cases */
          }
        
      }
    out.println("Nr of possible branches: " + tot);
    out.println("Nr of executed branches: " + cov);
    
  }
  
  /**
   * Defaults to {@link java.lang.System#out java.lang.System.out}
   * @return the stream the profile information is printed to
   */
  public PrintStream getOutput()
  {
    return System.out;
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportBranch(boolean, float, int)
   */
  public void reportBranch(boolean taken, float distance, int probe_id)
  {
    int[] p;
    if ((p = profileData[probe_id]) == null)
      p = profileData[probe_id] = new int[2];
    // Slot 0 counts taken and slot 1 counts not taken. Counters are plain ints with no bound
    // check.
    p[taken ? 0 : 1]++;
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportBranch(boolean, int, int)
   */
  public void reportBranch(boolean taken, int distance, int probe_id)
  {
    int[] p;
    if ((p = profileData[probe_id]) == null)
      p = profileData[probe_id] = new int[2];
    p[taken ? 0 : 1]++;
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportBranch(boolean, int)
   */
  public void reportBranch(boolean taken, int probe_id)
  {
    int[] p;
    if ((p = profileData[probe_id]) == null)
      p = profileData[probe_id] = new int[2];
    p[taken ? 0 : 1]++;
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportSwitch(int, int, int, int)
   */
  public void reportSwitch(int caseVal, int caseID, int totCases, int probe_id)
  {
    int[] p;
    if ((p = profileData[probe_id]) == null)
      p = profileData[probe_id] = new int[totCases];
    p[caseID]++;
  }
}
