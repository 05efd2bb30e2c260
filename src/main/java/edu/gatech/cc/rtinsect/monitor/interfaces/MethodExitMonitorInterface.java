package edu.gatech.cc.rtinsect.monitor.interfaces;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.MonitorObject;

/**
 * A Throwable argument statically typed as Throwable binds to the thrown overload; cast it to
 * Object to report it as a returned reference instead.
 */
public interface MethodExitMonitorInterface extends MonitorObject {

	static final String REPORT_ALL = "all";

	static final String REPORT_RETURN = "return";

	static final String REPORT_THROWN = "thrown";

	static final String REPORT_NONE = "none";

	/**
	 * Reports method exit together with the returned reference.
	 * */
	@InsectJInvoke(REPORT_RETURN)
	public void reportExit(int probeId, Object returnReference);

	/**
	 * Reports method exit together with the thrown reference.
	 * */
	@InsectJInvoke(REPORT_THROWN)
	public void reportExit(int probeId, Throwable thrown);

	/**
	 * Reports method exit with only the probe id, without returned or
	 * thrown reference.
	 * */
	@InsectJInvoke(REPORT_NONE)
	public void reportExit(int probeId);

}
