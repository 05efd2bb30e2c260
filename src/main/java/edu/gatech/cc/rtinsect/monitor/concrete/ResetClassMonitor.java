package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.ClassResetInterface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A monitor that collects the reset methods of monitored classes and
 * invokes them on request.
 */
public final class ResetClassMonitor
  extends AbstractMonitorObject
  implements MonitorObject, ClassResetInterface
{
  /**
   * Repository of reset methods.
   */
  public static HashMap<Class,Method> resetMethods = new HashMap<Class,Method>();
  
  public ResetClassMonitor(Class monitoredClass,
                           final int probeCount,
                           Class<? extends MonitorObject> monitoringInterface)
  {
    super(monitoredClass, probeCount, monitoringInterface);
  }
  
  /**
   * Registers the class's public no-argument method "+clreset" and always returns null, so no
   * monitor instance comes from here. Any lookup failure prints a message and leaves the class
   * unregistered.
   */
  public static ResetClassMonitor create(Class monitoredClass,
                                         final int probeCount,
                                         Class<? extends MonitorObject> monitoringInterface)
  {
    try 
      {
        // Registering the same class again replaces the stored method.
        resetMethods.put(monitoredClass, monitoredClass.getMethod("+clreset"));
      }
    catch (Exception e) 
      { 
        System.out.println(monitoredClass.getName()+" does not have a reset method");
      }
    return null;
  }
  
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.MonitorObject#processData()
   */
  public void processData()
  {
    
  }
  
  /**
   * Resets the monitored class
   * @param cls the class whose reset method is invoked
   */
  public static void resetClass(Class cls)
  {
    try 
      { 
        // The method is invoked with a null receiver. An unregistered class makes get return null,
        // which the first handler catches. An exception thrown inside the reset method arrives
        // wrapped by invoke and goes to the second handler.
        resetMethods.get(cls).invoke(null);
      }
    catch (NullPointerException e)
      {
        System.err.println(cls + " does not have a reset method");
      }
    catch (Exception e)
      { 
        System.err.println("Could not invoke reset method in class "
                           + cls);
        e.printStackTrace();
      }
  }
  
  public static void resetAllClasses()
  {
    Object[] noargs = new Object[0];
    // HashMap order is unspecified, so classes are reset in no fixed order. A failure in one class
    // is printed and the rest still run.
    for (Map.Entry<Class,Method> entry : resetMethods.entrySet())
      try 
        { 
          entry.getValue().invoke(null, noargs);
        }
      catch (Exception e)
        { 
          System.err.println("Could not invoke reset method in class "
                             + entry.getKey());
          e.printStackTrace();
        }
  }
}
