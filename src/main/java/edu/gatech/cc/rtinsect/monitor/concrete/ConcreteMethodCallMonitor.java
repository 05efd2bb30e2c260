/*
 * Prints a line for each instrumented call, return and exception as it happens, each starting with
 * the probe id and a closing parenthesis. Receivers and returned references are shown by class
 * name plus their UniqueObjectTable id, while call arguments print through their own string form.
 * An unexpected exception ends the process after its line is printed, and processData has nothing
 * to flush because all output is immediate.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodCallMonitorInterface;
import edu.gatech.cc.rtinsect.util.UniqueObjectTable;

public final class ConcreteMethodCallMonitor 
  extends AbstractMonitorObject 
  implements MethodCallMonitorInterface
{
  
  public ConcreteMethodCallMonitor(Class monitoredClass,
                                   final int probeCount,
                                   Class<? extends MonitorObject> mon)
  {
    super(monitoredClass,probeCount,mon);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodCallMonitorInterface#reportCall(int, java.lang.Class, java.lang.Object, java.lang.String, java.lang.Class, java.lang.Class[], java.lang.Object[])
   */
  public void reportCall(int probeID,
                         Class staticType,
                         Object instance,
                         String methodName,
                         Class returnType,
                         Class[] parameterTypes,
                         Object[] parameterValues)
  {
    // instance must be non-null, since its runtime class is read here; the line has the form
    // "probeID) ClassName[id].methodName".
    System.out.println(probeID + ") " 
                       + instance.getClass().getName()
                       + '[' + UniqueObjectTable.getID(instance) + "]."
                       + methodName);
    // Each argument goes on its own tab-indented line, and a null argument prints as "null"
    // through string concatenation; parameterValues itself must be non-null to iterate.
    for (Object o : parameterValues)
      System.out.println("\t" + o);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodCallMonitorInterface#reportStaticCall(int, java.lang.Class, java.lang.String, java.lang.Class, java.lang.Class[], java.lang.Object[])
   */
  public void reportStaticCall(int probeID, 
                               Class staticType, 
                               String methodName,
                               Class returnType, 
                               Class[] parameterTypes,
                               Object[] parameterValues)
  {
    // A static call has no receiver, so the declared staticType names the class and no table id is
    // printed.
    System.out.println(probeID + ") " 
                       + staticType.getName()
                       + '.'
                       + methodName);
    for (Object o : parameterValues)
      System.out.println("\t" + o);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodCallMonitorInterface#reportReturn(java.lang.Object, int, java.lang.Class)
   */
  public void reportReturn(Object returnValue,int probeID, Class returnType)
  {
    // No newline yet: the value printed below finishes this same line.
    System.out.print(probeID + ") ");
    // Primitive results and null print by value. References print the declared returnType, not the
    // runtime class, plus the object's table id.
    if (returnType.isPrimitive() || returnValue == null)
      System.out.println(returnValue);
    else
      System.out.println(returnType.getName()+'[' 
                         + UniqueObjectTable.getID(returnValue) 
                         + ']');
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodCallMonitorInterface#reportExpectedException(java.lang.Throwable, java.lang.Class, int)
   */
  public void reportExpectedException(Throwable t,Class throwableType,int probeID)
  {
    // The throwable prints through its toString, and throwableType does not appear in the output.
    System.out.println(probeID + ") Got Expected Exception: " + t);
  }
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.MethodCallMonitorInterface#reportUnexpectedException(java.lang.Throwable, int)
   */
  public void reportUnexpectedException(Throwable t, int probeId)
  {
    getContext(probeId,ConcreteMethodCallMonitor.class);
    String methodName = getMethodName(probeId,ConcreteMethodCallMonitor.class);
    System.out.println(probeId+") Got Unexpected Exception: "+t+" in method: "+methodName);
    // Status 1 ends the whole JVM here, so nothing after the unexpected exception runs or is
    // reported.
    System.exit(1);
  }  
  
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.MonitorObject#processData()
   */
  public void processData()
  {
    /* Nothing to do */
    
  }
  
}
