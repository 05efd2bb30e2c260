package edu.gatech.cc.rtinsect;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the concrete monitors. The probe tables that an inserter recorded (context, method name
 * and descriptor per probe id) are read from the methods that
 * {@link AbstractProbeInserter#insertReflectionMethods()} added to the monitored class, so they
 * are there in every JVM that runs the instrumented class. {@link #processData()} runs once when
 * the JVM exits.
 */
public abstract class AbstractMonitorObject implements MonitorObject {
  protected Class monitoredClass;
  protected int probeCount;
  private final Class<? extends MonitorObject> monitorInterface;
  private final Map<String, String[]> tables = new HashMap<String, String[]>();

  public AbstractMonitorObject(Class monitoredClass, int probeCount,
      Class<? extends MonitorObject> monitorInterface) {
    this.monitoredClass = monitoredClass;
    this.probeCount = probeCount;
    this.monitorInterface = monitorInterface;
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        processData();
      }
    });
  }

  public Class getMonitoredClass() {
    return monitoredClass;
  }

  public String getClassName() {
    return monitoredClass.getName();
  }

  public String getContext(int probeId) {
    return getContext(probeId, monitorInterface);
  }

  public String getContext(int probeId, Class<? extends MonitorObject> monitor) {
    return table(AbstractProbeInserter.CONTEXTS, monitor)[probeId];
  }

  public String getMethodName(int probeId) {
    return getMethodName(probeId, monitorInterface);
  }

  public String getMethodName(int probeId, Class<? extends MonitorObject> monitor) {
    return table(AbstractProbeInserter.METHOD_NAMES, monitor)[probeId];
  }

  public String getMethodSignature(int probeId) {
    return getMethodSignature(probeId, monitorInterface);
  }

  public String getMethodSignature(int probeId, Class<? extends MonitorObject> monitor) {
    return table(AbstractProbeInserter.METHOD_SIGNATURES, monitor)[probeId];
  }

  /**
   * The table the inserter for <code>monitor</code> recorded; a concrete monitor class stands for
   * this monitor's own interface.
   */
  private synchronized String[] table(String kind, Class<? extends MonitorObject> monitor) {
    String name = AbstractProbeInserter.tableMethodName(kind,
        monitor.isInterface() ? monitor : monitorInterface);
    String[] table = tables.get(name);
    if (table == null) {
      try {
        java.lang.reflect.Method method = monitoredClass.getMethod(name);
        // A class that is not public refuses the call unless the method is made accessible.
        method.setAccessible(true);
        table = (String[]) method.invoke(null);
      } catch (Exception e) {
        throw new IllegalStateException(getClassName() + " has no probe table " + name, e);
      }
      tables.put(name, table);
    }
    return table;
  }
}
