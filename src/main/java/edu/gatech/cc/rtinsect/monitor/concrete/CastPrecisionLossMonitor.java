package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.CastMonitorInterface;

/**
 * Builds a text report of numeric casts that changed the value. processData prints it.
 */
public final class CastPrecisionLossMonitor 
  extends AbstractMonitorObject 
  implements CastMonitorInterface, MonitorObject
{
  public CastPrecisionLossMonitor(Class cls, final int probeCount, Class<? extends MonitorObject> intf)
  {
    super(cls, probeCount, intf);
  }

  /**
   * Reference casts are accepted and ignored.
   */
  public void reportCheckCast(Object before, Class castType, int probeId)
  {
  }

  /**
   * This monitor will print out all the cases were a precision loss occurs because:
   * <p>
   * 1) (int|short|byte|char) &lt;- (long|double|float) (precision loss)
   * <br>
   * 2) long &lt;- double (precision loss)
   * <br>
   * 3) (int|short|byte|char) &lt;- double (precision loss)
   * <br>
   * 4) float &lt;- double (precision loss)
   * <p>
   */
  private StringBuilder builder = new StringBuilder();
  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.MonitorObject#processData()
   */
  public void processData()
  {
    // The builder is never cleared, so each call prints everything collected so far.
    System.out.println(builder);
  }

  /* (non-Javadoc)
   * @see edu.gatech.cc.rtinsect.monitor.interfaces.CastMonitorInterface#reportCast(java.lang.Number, java.lang.Number, int)
   */
  public void reportCast(Number after, Number before, int probeID)
  {
    // The value is compared in both long and double form. 3.7 cast to int gives 3 and differs as a
    // double. A long of 2^53+1 cast to double differs only as a long.
    // NaN differs from itself, but a NaN that stays NaN loses nothing.
    if (before.longValue() != after.longValue() ||
        before.doubleValue() != after.doubleValue()
        && !(Double.isNaN(before.doubleValue()) && Double.isNaN(after.doubleValue())))
      {
        builder.append("Precision loss in : ");
        builder.append(getMonitoredClass().toString());
        builder.append(" ");
        builder.append(getMethodSignature(probeID));
        builder.append('\n');
        builder.append("Before cast: ");
        builder.append(before);
        builder.append(" after: ");
        builder.append(after);
        builder.append('\n');
      }
  }
}
