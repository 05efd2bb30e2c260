package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

/**
 * Interface of a monitor that observes static initialization of the monitored class, i.e.
 * its <code>&lt;clinit&gt;</code> code.
 */
public interface ClassCoverageMonitorInterface extends MonitorObject
{

  /**
   * No instance or arguments are passed, since static initialization has no receiver. The key
   * contains spaces and is used exactly as written.
   */
  static final String REPORT_CLASS_INIT = "report class init";

  /**
   * Called when static class initialization code of the monitored class is executed.
   */
  @InsectJInvoke(REPORT_CLASS_INIT)
  public void reportClassInit(int probeId);

}
