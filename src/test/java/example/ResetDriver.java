package example;

import edu.gatech.cc.rtinsect.monitor.concrete.ResetClassMonitor;

/** Runs Simple and Probed, resets their classes, and shows their static state before and after. */
public class ResetDriver {
	public static void main(String[] args) {
		Simple.main(args);
		Probed.main(args);
		System.out.println(Simple.simple != null);
		System.out.println(Probed.counter);
		ResetClassMonitor.resetAllClasses();
		System.out.println(Simple.simple != null);
		System.out.println(Probed.counter);
	}
}
