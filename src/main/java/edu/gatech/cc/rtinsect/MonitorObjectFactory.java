package edu.gatech.cc.rtinsect;

/**
 * The interface for classes that can be used by the "factory" attribute of
 * &lt;probe&gt; elements in the XML configuration file to provide different
 * monitor objects than those provided by the default configuration.
 * 
 * @see AbstractProbeInserter#setFactoryClass(Class)
 */
public interface MonitorObjectFactory {
  /**
   * Returns a monitor object for the specified type, index, and monitor object
   * class.
   * 
   * @param type                The type that the monitor object monitors.
   * @param index               The index of the object creation in the method
   *                            it is in. 
   * @param monitorObjectType   The class of the monitor object. The Factory can
   *                            use {@link Class#asSubclass(Class)} on it to
   *                            create a more specific type. 
   * @return                    A new monitor object of the given type. 
   * @see Class#asSubclass(Class)
   */
  public MonitorObject createMonitorObject(Class type, int index,
      Class<? extends MonitorObject> monitorObjectType);
}
