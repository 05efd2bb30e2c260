/*
 * Declares two callbacks: one for reference casts, which receives the object and the target Class,
 * and one for numeric casts, which receives both operands as Number.
 */
package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

public interface CastMonitorInterface extends MonitorObject
{

  static final String CHECKCAST = "checkcast";

  @InsectJInvoke(CHECKCAST)
  void reportCheckCast(Object toBeCast, Class castOf, int probeId);

  static final String CAST = "cast";

  @InsectJInvoke(CAST)
  void reportCast(Number toBeCast, Number castOf, int probeId);

}
