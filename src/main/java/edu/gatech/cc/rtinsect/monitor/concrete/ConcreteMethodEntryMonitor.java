/*
 * Prints one line per method entry as it fires, naming the method by the name and signature
 * registered for the probe, joined with no space between them. When given a receiver, an overload
 * prefixes its runtime class and UniqueObjectTable id, or the monitored class name if the receiver
 * is null. Overloads given arguments add one tab-indented line per argument. Nothing is gathered
 * for processData.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface;
import edu.gatech.cc.rtinsect.util.UniqueObjectTable;

public class ConcreteMethodEntryMonitor 
  extends AbstractMonitorObject 
  implements MethodEntryMonitorInterface
{
  public ConcreteMethodEntryMonitor(Class monitoredClass,
                                    final int probeCount,
                                    Class<? extends MonitorObject> mon)
  {
    super(monitoredClass, probeCount, mon);
  }
   
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int, java.lang.Object)
   */
  public void reportEntry(int probeId, Object _this)
  {
    // A null receiver prints the monitored class name, a dot, then the method name and signature,
    // with no table id.
    if (_this != null)
      System.out.println(_this.getClass().getName()
                         + '['+UniqueObjectTable.getID(_this)+"]."
                         + getMethodName(probeId,MethodEntryMonitorInterface.class)
                         + getMethodSignature(probeId, MethodEntryMonitorInterface.class));
    else
      System.out.println(getMonitoredClass().getName()
                         + '.' + getMethodName(probeId,MethodEntryMonitorInterface.class)
                         + getMethodSignature(probeId, MethodEntryMonitorInterface.class));
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int, java.lang.Object[])
   */
  public void reportEntry(int probeId, Object[] arguments)
  {
    // With no receiver this overload prints no class at all, only the method name and signature.
    System.out.println(getMethodName(probeId, MethodEntryMonitorInterface.class)
                       + getMethodSignature(probeId, MethodEntryMonitorInterface.class));
    // Each argument is printed by its runtime class and table id, a null one as null.
    for (Object arg : arguments)
      System.out.println("\t" + (arg == null ? null : arg.getClass().getName()+'['+UniqueObjectTable.getID(arg)+']'));
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int)
   */
  public void reportEntry(int probeId)
  {
    System.out.println(getMethodName(probeId, MethodEntryMonitorInterface.class)
                       + getMethodSignature(probeId, MethodEntryMonitorInterface.class));
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface#reportEntry(int, java.lang.Object, java.lang.Object[])
   */
  public void reportEntry(int probeId, Object _this, Object[] arguments)
  {
    // Same receiver line as the receiver-only overload, followed by the argument lines below.
    if (_this != null)
      System.out.println(_this.getClass().getName()
                         + '['+UniqueObjectTable.getID(_this)+"]."
                         + getMethodName(probeId,MethodEntryMonitorInterface.class)
                         + getMethodSignature(probeId, MethodEntryMonitorInterface.class));
    else
      System.out.println(getMonitoredClass().getName()
                         + '.' + getMethodName(probeId,MethodEntryMonitorInterface.class)
                         + getMethodSignature(probeId, MethodEntryMonitorInterface.class));
    // arguments must be non-null to iterate; a null element prints as "null".
    for (Object arg : arguments)
      System.out.println("\t" + (arg == null ? null : arg.getClass().getName()+'['+UniqueObjectTable.getID(arg)+']'));
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.MonitorObject#processData()
   */
  public void processData()
  {
    
  }
}
