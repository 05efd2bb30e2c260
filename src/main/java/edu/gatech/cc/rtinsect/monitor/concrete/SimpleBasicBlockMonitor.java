/*
 * Tracks which basic-block probes of a monitored class have run and prints a coverage summary.
 * Each report call marks its probe's slot in a boolean array, which is sized from probeCount once
 * the superclass constructor has run. processData walks every slot, prints the context and method
 * of each slot that was never marked, and then prints the share of slots that were marked.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.BasicBlockMonitorInterface;

public class SimpleBasicBlockMonitor extends AbstractMonitorObject implements BasicBlockMonitorInterface {
  protected boolean[] coverageInfo;

  public SimpleBasicBlockMonitor(Class parent, int probeCount, Class<? extends MonitorObject> monitorClass) {
    super(parent, probeCount, monitorClass);
    // The array must be created after super(...) so that probeCount can be read; a probeId outside
    // 0..probeCount-1 makes both report methods throw ArrayIndexOutOfBoundsException.
    coverageInfo = new boolean[this.probeCount];
  }

  public void reportBlock(int probeId) {
    coverageInfo[probeId] = true;
  }

  public void reportBlockVars(int probeId, String[] names, Object[] values, Class[] types) {
    coverageInfo[probeId] = true;
    String context = getContext(probeId);
    // context has the form "startLine/endLine"; the parsed values are not used further
    String[] lineNumbers = context.split("/");
    // These calls still throw NumberFormatException when a part is not an integer; if the context
    // holds no slash, the line after this one throws ArrayIndexOutOfBoundsException.
    Integer.parseInt(lineNumbers[0]);
    Integer.parseInt(lineNumbers[1]);
  }

  public void processData() {
    int cov = 0;
    System.out.println("Coverage for Class: " + monitoredClass);
    System.out.println("Not covered lines: ");
    for (int i = 0; i < probeCount; i++) {
      if (coverageInfo[i])
        cov++;
      else
        System.out.println(monitoredClass + ".java:" + getContext(i) + " method: " + getMethodName(i) + getMethodSignature(i));
    }
    // Example: 3 of 4 slots marked gives 0.75, printed as 75.0%. With zero probes the result is
    // 0.0/0, which is NaN.
    double coverage = (double) cov / coverageInfo.length;
    System.out.println("Class " + monitoredClass + " is covered for " + coverage * 100 + "%");

  }
}
