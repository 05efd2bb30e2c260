/*
 * Prints each reported branch or switch outcome together with the probe's context from getContext.
 * It keeps no state, so processData has nothing to summarize. The reportBranch overloads differ
 * only in whether a distance is printed, and whether it is formatted with %f or %d.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface;

public final class SimpleBranchMonitor extends AbstractMonitorObject implements
		BranchMonitorInterface, MonitorObject {

	public SimpleBranchMonitor(Class classType, int probeCount,
			Class<? extends MonitorObject> monitorClass) {
		super(classType, probeCount, monitorClass);

	}
	@Override
	public void processData() {
		//Do nothing
	}

	@Override
	public void reportBranch(boolean branchTaken, float distance, int probeID) {
		// The ternary adds "not " only when branchTaken is false. Example: probe 7, taken,
		// distance 2.5 ends with "taken with distance 2.500000", because %f prints six decimals.
		System.out.printf(
				"Branch %d with context \"%s\" is and is %staken with distance %f\n",
				probeID, getContext(probeID), (branchTaken ? "" : "not "),
				distance);

	}

	@Override
	public void reportBranch(boolean branchTaken, int distance, int probeID) {
		System.out.printf(
				"Branch %d with context \"%s\" is and is %staken with distance %d\n",
				probeID, getContext(probeID), (branchTaken ? "" : "not "),
				distance);

	}

	@Override
	public void reportBranch(boolean branchTaken, int probeID) {
		System.out.printf("Branch %d with context \"%s\" is %staken\n",
				probeID, getContext(probeID), (branchTaken ? "" : "not "));

	}

	@Override
	public void reportSwitch(int caseId, int switchValue, int switches,
			int probeID) {
		// Only probeID and switchValue are printed; caseId and switches are ignored.
		System.out.println(probeID + " Switch, taken: " + switchValue);
	}

}
