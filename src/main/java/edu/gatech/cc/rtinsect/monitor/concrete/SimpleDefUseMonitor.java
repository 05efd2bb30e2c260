/*
 * Prints each reported variable definition or use together with the probe's context. It keeps no
 * state, so processData does nothing. The static and instance overloads print the same text,
 * except that static definitions carry the "static" label. The object, instance number and source
 * line arguments are never printed.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.DefMonitorInterface;
import edu.gatech.cc.rtinsect.monitor.interfaces.UseMonitorInterface;

public final class SimpleDefUseMonitor extends AbstractMonitorObject implements
		MonitorObject, DefMonitorInterface, UseMonitorInterface {

	public SimpleDefUseMonitor(Class classType, int probeCount,
			Class<? extends MonitorObject> monitorClass) {
		super(classType, probeCount, monitorClass);

	}
	@Override
	public void processData() {
		//Do nothing
	}

	@Override
	public void reportUse(Object value, int srcLine, int probeID) {
		System.out.println("Report Use: " + getContext(probeID)
				+ " value: " + value);

	}

	@Override
	public void reportUse(Object object, Object value, int instanceNum,
			int srcLine, int probeID) {
		System.out.println("Report Use: " + getContext(probeID) + " value: "
				+ value);

	}

	@Override
	public void reportDef(Object newValue, Object oldValue, int srcLine,
			int probeID) {
		System.out.println("Report static Def: " + getContext(probeID)
				+ " oldVal: " + oldValue + " newValue: " + newValue);

	}

	/**
	 * Here oldValue comes before newValue, the reverse of the static overload, so callers must
	 * follow each signature exactly.
	 */
	@Override
	public void reportDef(Object object, int instanceNum, Object oldValue,
			Object newValue, int srcLine, int probeID) {
		System.out.println("Report Def: " + getContext(probeID) + " oldVal: "
				+ oldValue + " newValue: " + newValue);

	}

}
