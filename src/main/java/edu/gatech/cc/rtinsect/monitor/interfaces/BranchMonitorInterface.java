/*
 * Declares the branch and switch callbacks, each bound by @InsectJInvoke to one name constant. The
 * three reportBranch overloads differ by whether a distance is passed and whether it is an int or
 * a float. In every method the probe id is the last argument.
 */
package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

public interface BranchMonitorInterface extends MonitorObject
{
  static final String BRANCH = "branch";

  static final String SWITCH = "switch";

  static final String BRANCH_INT_DISTANCE = "branchIntDistance";

  static final String BRANCH_FLOAT_DISTANCE = "branchFloatDistance";

  @InsectJInvoke(BRANCH)
  public void reportBranch(boolean branchTaken, int probeId);

  @InsectJInvoke(SWITCH)
  public void reportSwitch(int caseId, int switchValue, int switches, int probeId);
  
  @InsectJInvoke(BRANCH_FLOAT_DISTANCE)
  public void reportBranch(boolean branchTaken, float distance, int probeId);
  
  @InsectJInvoke(BRANCH_INT_DISTANCE)
  public void reportBranch(boolean branchTaken, int distance, int probeId);
}
