/*
 * Prints "Returning: " with the class and method name when an exit probe fires. Exits carrying a
 * return value or a throwable delegate to the single-argument form, so all three print the same
 * line.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodExitMonitorInterface;

public class ConcreteMethodExitMonitor 
  extends AbstractMonitorObject 
  implements MethodExitMonitorInterface
{
  
  public ConcreteMethodExitMonitor(Class monitoredClass,
                                   final int probeCount,
                                   Class<? extends MonitorObject> mon)
  {
    super(monitoredClass, probeCount, mon);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodExitMonitorInterface#reportExit(int, java.lang.Object)
   */
  public void reportExit(int probeId, Object return_object)
  {
    // The return value is dropped; only the probe id reaches the printed line.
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
    String className = getClassName();
    // Only the name is printed, with no signature, so overloads of one method print identical
    // lines.
    String methodName = getMethodName(probeId, MethodExitMonitorInterface.class);
    
    System.out.println("Returning: " + className + "." + methodName);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.MonitorObject#processData()
   */
  public void processData()
  {
  }

}
