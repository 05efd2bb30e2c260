/*
 * Declares the two callbacks for executed basic blocks, each bound by @InsectJInvoke to its name
 * constant. reportBlockVars also receives arrays of variable names, their values and their
 * classes.
 */
package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

public interface BasicBlockMonitorInterface extends MonitorObject
{

  static final String BLOCK_INVOKE = "block";

  @InsectJInvoke(BLOCK_INVOKE)
  public void reportBlock(int probeId);

  static final String BLOCK_INVOKE_VARS = "block_vars";
  
  @InsectJInvoke(BLOCK_INVOKE_VARS)
  public void reportBlockVars(int probeId, String[] variableNames, Object[] variableValues, Class[] variableValueClasses);
  
}
