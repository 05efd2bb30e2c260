package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

/**
 * Four entry forms, each selected by its key; "all" and "none" are also keys in
 * MethodExitMonitorInterface. An argument statically typed Object[] binds to the args overload, so
 * cast it to Object to report an array as the instance.
 */
public interface MethodEntryMonitorInterface extends MonitorObject
{

  static final String REPORT_ALL = "all";

  static final String REPORT_THIS = "this";

  static final String REPORT_ARGS = "args";

  static final String REPORT_NONE = "none";

  /**
   * Reports method entry with both the instance reference and the parameter objects.
   */
  @InsectJInvoke(REPORT_ALL)
  public void reportEntry(int probeId, Object instanceReference, Object[] parameterObjects);

  /**
   * Reports method entry with only the instance reference.
   */
  @InsectJInvoke(REPORT_THIS)
  public void reportEntry(int probeId, Object instanceReference);

  /**
   * Reports method entry with only the parameter objects.
   */
  @InsectJInvoke(REPORT_ARGS)
  public void reportEntry(int probeId, Object[] parameterObjects);

  /**
   * Reports method entry with neither the instance reference nor the parameter objects.
   */
  @InsectJInvoke(REPORT_NONE)
  public void reportEntry(int probeId);

}
