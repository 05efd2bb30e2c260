/*
 * Declares the use callbacks. The static overload gets only the value, source line and probe id.
 * The instance overload adds the owning object and an instance number.
 */
package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

public interface UseMonitorInterface extends MonitorObject {

	static final String USE = "reportUse";
	static final String STATICUSE = "reportStaticUse";
	/**
	 * STATICUSE is bound to the three-argument overload, the one that takes no owning object.
	 */
	@InsectJInvoke(STATICUSE)
	void reportUse(Object value, int srcLine, int probeId);

	@InsectJInvoke(USE)
	void reportUse(Object object, Object value, int instanceNum, int srcLine,
			int probeId);

}
