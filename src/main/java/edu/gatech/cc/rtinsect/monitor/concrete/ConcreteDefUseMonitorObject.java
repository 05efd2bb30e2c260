package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.AbstractMonitorObject;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.monitor.interfaces.DefMonitorInterface;
import edu.gatech.cc.rtinsect.monitor.interfaces.UseMonitorInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConcreteDefUseMonitorObject
  extends AbstractMonitorObject
  implements DefMonitorInterface, UseMonitorInterface
{
  public ConcreteDefUseMonitorObject( Class monitoredClass,
                                         final int probe_count,
                                         Class<? extends MonitorObject> mon)
  {
    super(monitoredClass,probe_count, mon);
  }
  
  /**
   * Static, so one map is shared by every instance and monitored class. It maps a field definition
   * to the source lines that read it.
   */
  private static HashMap<FieldDef,List<Integer>> defFieldMap = new HashMap<FieldDef,List<Integer>>();
  
  static class FieldDef
  {
    FieldDef()
    {
      field = "";
      instanceNum = 0;
    }
    
    FieldDef(String field, int instance, int srcLine)
    {
      this.field = field;
      this.instanceNum = instance;
      this.srcLine = srcLine;
    }
    
    FieldDef(String field, int instance)
    {
      this.field = field;
      this.instanceNum = instance;
    }
    
    String field;
    int instanceNum;
    int srcLine = 0;
    
    @Override
    public int hashCode()
    {
      // Only field and instanceNum take part in hashing and equality; srcLine does not.
      return field.hashCode() ^ instanceNum;
    }
    
    @Override
    public boolean equals(final Object obj)
    {
      FieldDef fd = (FieldDef)obj;
      if (instanceNum == fd.instanceNum && field.equals(fd.field))
        return true;
      else
        return false;
    }
    
    @Override
    public String toString() {
      return field + " instance: " + instanceNum +" defSrcLine: "+srcLine;
    }
    
  }
  
  public void reportDef(Object newValue,Object oldValue, int srcLine, int probeId)
  {
  }

  /**
   * Reused as the lookup key in reportUse so a use allocates no key when the entry exists. Only
   * field and instanceNum are set, which are all that equality reads.
   */
  static FieldDef staticLookUpObject = new FieldDef();
  
  public void reportUse(Object value, int srcLine, int probeId)
  {
  }


  public void processData()
  {
    // done is static, so the shared map is printed once per process even though every instance
    // calls this method. Shutdown hooks run at the same time, so done is tested and set under one
    // lock.
    synchronized (ConcreteDefUseMonitorObject.class) {
      if (done)
        return;
    
      done = true;
    }
    
    for(Map.Entry<FieldDef,List<Integer>> entry : defFieldMap.entrySet())
      {
        System.out.print(entry.getKey()+" is read on these lines:");
        for(int srcLine : entry.getValue())
          {
            System.out.print(" ");
            System.out.print(srcLine);
          }
        System.out.println();
      }
  }
  static boolean done = false;

  public void reportDef(Object object,int instanceNum, Object oldValue, Object newValue, int srcLine,
      int probeId)
  {
    // A new definition of the same field and instance replaces the old one, its line and its list
    // of reading lines; put alone would keep the old key with the old line.
    FieldDef def = new FieldDef(getContext(probeId),instanceNum,srcLine);
    defFieldMap.remove(def);
    defFieldMap.put(def, new ArrayList<Integer>());
  }

  public void reportUse(Object object, Object value, int instanceNum, int srcLine,
      int probeId)
  {
    staticLookUpObject.field = getContext(probeId);
    staticLookUpObject.instanceNum = instanceNum;
    List<Integer> l = defFieldMap.get(staticLookUpObject);
    if (l == null)
      {
        // A use with no recorded definition gets a fresh key with defSrcLine -1. The lookup object
        // cannot be stored because the next use overwrites it.
        defFieldMap.put(new FieldDef(staticLookUpObject.field, instanceNum,-1), l = new ArrayList<Integer>());
      }
    l.add(srcLine);
  }
}
