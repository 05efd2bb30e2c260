/*
 * Declares the callbacks around a call site: virtual and static calls with owner class, method
 * name, return type and parameters, then either the return value or an exception, reported as
 * expected or unexpected. Each method is bound by @InsectJInvoke to one of the five name
 * constants.
 */
package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

public interface MethodCallMonitorInterface extends MonitorObject
{
  /**
   * This is the same string, "virtual", as CONSTRUCTOR_REPORT in ConstructorCallMonitorInterface.
   */
  static final String REPORT_VIRTUAL_CALL = "virtual";

  static final String REPORT_STATIC_CALL = "static";

  static final String REPORT_RETURN = "return";

  static final String REPORT_EXPECTED_EXCEPTION = "expected_exception";

  static final String REPORT_UNEXPECTED_EXCEPTION = "unexpected_exception";

  @InsectJInvoke(REPORT_VIRTUAL_CALL)
  void reportCall(int probeId, Class ownerClass, Object instance, String methodName, Class returnType, Class[] parameterClasses,
      Object[] parameterObjects);

  @InsectJInvoke(REPORT_STATIC_CALL)
  void reportStaticCall(int probeId, Class ownerClass, String methodName, Class returnType, Class[] parameterClasses,
      Object[] parameterObjects);

  /**
   * Unlike the call methods, here the probe id is the second argument and the return type comes
   * last.
   */
  @InsectJInvoke(REPORT_RETURN)
  void reportReturn(Object returnReference, int probeId, Class returnType);

  /**
   * Only the expected variant also receives a Class, named throwClass.
   */
  @InsectJInvoke(REPORT_EXPECTED_EXCEPTION)
  void reportExpectedException(Throwable exception, Class throwClass, int probeId);

  @InsectJInvoke(REPORT_UNEXPECTED_EXCEPTION)
  void reportUnexpectedException(Throwable exception, int probeId);

}
