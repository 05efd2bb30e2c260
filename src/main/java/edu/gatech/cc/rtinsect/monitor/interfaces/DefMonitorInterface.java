/*
 * Declares the definition callbacks. The four-argument overload, bound to STATICDEF, gets only the
 * new and old values. The instance overload adds the owning object and an instance number. Both
 * end with the source line and the probe id.
 */
package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

public interface DefMonitorInterface extends MonitorObject {

	static final String DEF = "reportDef";
	static final String STATICDEF = "reportStaticDef";

	@InsectJInvoke(STATICDEF)
	void reportDef(Object newValue, Object oldValue, int srcLine, int probeId);

	@InsectJInvoke(DEF)
	void reportDef(Object object, int instanceNum, Object oldValue,
			Object newValue, int srcLine, int probeId);

}
