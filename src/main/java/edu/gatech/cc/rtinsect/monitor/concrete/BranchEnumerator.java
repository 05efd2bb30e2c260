package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodExitMonitorInterface;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntProcedure;

import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * For each method execution, this records the branch outcomes as a bit string in the order they
 * were reported. The strings are grouped by the probe id passed on exit.
 */
public final class BranchEnumerator 
  extends AbstractMonitorObject 
  implements BranchMonitorInterface, 
             MonitorObject,
             MethodExitMonitorInterface,
             MethodEntryMonitorInterface
{
  /**
   * Next bit position in currentTrace. Each reportEntry sets it to 0 and each exit restores it.
   */
  private int index;
  /**
   * Empty until the first reportEntry, so that a static initializer, which has no entry probe,
   * records the outcomes reported before it exits.
   */
  private BitSet currentTrace = new BitSet();
  /**
   * The traces and bit positions of the executions that called the current one: each entry pushes
   * them and each exit restores them.
   */
  private LinkedList<BitSet> callerTraces = new LinkedList<BitSet>();
  private LinkedList<Integer> callerIndexes = new LinkedList<Integer>();
  
  private TIntObjectHashMap<List<BitSet>> branchTraces = new TIntObjectHashMap<List<BitSet>>();
  
  public BranchEnumerator ( Class monitoredClass,
                          final int probe_count,
                          Class<? extends MonitorObject> monitoring_interface)
  {
    super(monitoredClass,probe_count, monitoring_interface);
  }
  
  /**
   * Holds one enumerator per monitored class for the life of the process. Later create calls for
   * the same class return the cached one and ignore their other arguments.
   */
  private static HashMap<Class,BranchEnumerator> cache = new HashMap<Class,BranchEnumerator>(500);
  
  public static BranchEnumerator create ( Class monitoredClass,
                                       final int probe_count,
                                       Class<? extends MonitorObject> 
                                       monitoring_interface)
  {
   BranchEnumerator mon = cache.get(monitoredClass);
    
    if (mon == null)
      {
        mon = new BranchEnumerator(monitoredClass,probe_count,monitoring_interface);
        cache.put(monitoredClass,mon);
      }
    
    return mon;
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.MonitorObject#processData()
   */
  public void processData()
  {
    // Visits each exit probe id that has at least one stored trace.
    branchTraces.forEach(
        new TIntProcedure()
        {

          public boolean execute(int id)
          {
            System.out.println(getMethodSignature(id, MethodExitMonitorInterface.class));
            for (BitSet trace : branchTraces.get(id))
              {
                System.out.print('\t');
                System.out.println(trace.toString());
              }
            return true;
          }
        }
    );
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportBranch(boolean, float, int)
   */
  public void reportBranch(boolean taken, float distance, int probe_id)
  {
    // Taken sets the bit and not-taken clears it; distance is ignored. BitSet.toString lists only
    // set bits, so taken, not taken, taken prints {0, 2}.
    currentTrace.set(index++, taken);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportBranch(boolean, int, int)
   */
  public void reportBranch(boolean taken, int distance, int probe_id)
  {
    currentTrace.set(index++, taken);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportBranch(boolean, int)
   */
  public void reportBranch(boolean taken, int probe_id)
  {
    currentTrace.set(index++, taken);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface#reportSwitch(int, int, int, int)
   */
  public void reportSwitch(int caseVal, int caseID, int totCases, int probe_id)
  {
    // A switch adds one bit, set for any caseID other than 0.
    currentTrace.set(index++, caseID > 0);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodExitMonitorInterface#reportExit(int, java.lang.Object)
   */
  public void reportExit(int probeId, Object return_object)
  {
   // The return value and any thrown exception are ignored. Every exit stores the trace the same
   // way.
   reportExit(probeId);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodExitMonitorInterface#reportExit(int, java.lang.Throwable)
   */
  public void reportExit(int probeId, Throwable e)
  {
    reportExit(probeId);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodExitMonitorInterface#reportExit(int)
   */
  public void reportExit(int probeId)
  {
    List<BitSet> traces = branchTraces.get(probeId);
    if (traces == null)
      {
        traces = new LinkedList<BitSet>();
        branchTraces.put(probeId, traces);
      }
    traces.add(currentTrace);
    if (callerTraces.isEmpty())
      {
        // A static initializer has no entry probe, and no caller's trace to return to.
        currentTrace = new BitSet();
        index = 0;
      }
    else
      {
        currentTrace = callerTraces.pop();
        index = callerIndexes.pop();
      }
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int, java.lang.Object, java.lang.Object[])
   */
  public void reportEntry(int probeId, Object _this, Object[] arguments)
  {
    reportEntry(probeId);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int, java.lang.Object)
   */
  public void reportEntry(int probeId, Object _this)
  {
    reportEntry(probeId);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int, java.lang.Object[])
   */
  public void reportEntry(int probeId, Object[] arguments)
  {
    reportEntry(probeId);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int)
   */
  public void reportEntry(int probeId)
  {
    // Starts a new trace, keeping the caller's. Every entry overload ends up here.
    callerTraces.push(currentTrace);
    callerIndexes.push(index);
    index = 0;
    currentTrace = new BitSet();
  }
}
