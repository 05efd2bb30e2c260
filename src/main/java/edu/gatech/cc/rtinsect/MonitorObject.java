package edu.gatech.cc.rtinsect;

/**
 * The interface every monitor interface extends. A monitor object is made once per instrumented
 * class and receives that class's probe reports.
 */
public interface MonitorObject {
  /**
   * Called once when the JVM exits, to report what the monitor collected.
   */
  public void processData();
}
