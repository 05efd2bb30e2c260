package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

/**
 * Interface of a monitor that observes the constructor calls made for the monitored class.
 */
public interface ConstructorCallMonitorInterface extends MonitorObject
{

  /**
   * Same string as MethodCallMonitorInterface.REPORT_VIRTUAL_CALL. A class implementing both has
   * two reportCall overloads under this key, told apart by their parameter lists.
   */
  static final String CONSTRUCTOR_REPORT = "virtual";

  /**
   * Called whenever a constructor call is executed for the monitored class. The arguments to
   * this method are the probeId for this call point; the object being constructed; the
   * parameter classes for this constructor, in the order of the parameters, and the parameter
   * objects themselves.
   */
  @InsectJInvoke(CONSTRUCTOR_REPORT)
  void reportCall(int probeId, Object instance, Class[] parameterClasses, Object[] parameterObjects);

}
