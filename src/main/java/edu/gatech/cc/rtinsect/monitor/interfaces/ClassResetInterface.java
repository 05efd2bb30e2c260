package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.MonitorObject;

/**
 * Marker interface of a monitor that is reset together with the monitored class.
 */
public interface ClassResetInterface extends MonitorObject {

}
