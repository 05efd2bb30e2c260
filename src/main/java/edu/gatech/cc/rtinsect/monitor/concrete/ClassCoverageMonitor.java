package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.ClassCoverageMonitorInterface;

/**
 * Prints a line when the monitored class's initialization probe fires. It keeps no state, so
 * processData has nothing to print.
 */
public class ClassCoverageMonitor 
  extends AbstractMonitorObject 
  implements ClassCoverageMonitorInterface, MonitorObject
{
  private Class cls;
  
  /**
   * @param monitoredClass The class this class is associated with
   * @param probe_count Number of injected probes
   * @param monitoring_interface The interface to use when collecting the
   * probe ids
   */
  public ClassCoverageMonitor(Class monitoredClass, int probe_count,
                              Class<? extends MonitorObject> monitoring_interface)
  {
    super(monitoredClass, probe_count, monitoring_interface);
    cls = monitoredClass;
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.ClassCoverageMonitorInterface#reportClassInit(int)
   */
  public void reportClassInit(int probe_id)
  {
    // Printed on every report, so a probe that fires twice prints twice.
    System.out.println(cls.getName() + " covered");
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.MonitorObject#processData()
   */
  public void processData()
  {
    
  }
}
