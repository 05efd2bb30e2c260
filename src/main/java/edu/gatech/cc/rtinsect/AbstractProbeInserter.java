package edu.gatech.cc.rtinsect;

import edu.gatech.cc.rtinsect.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

/**
 * Base of the probe inserters, driven by {@link RuntimeInstrumentor}: one inserter handles many
 * classes, each begun by {@link #init(ClassGen)} and ended by {@link #finish()} and
 * {@link #insertReflectionMethods()}.
 * 
 * Each instrumented class gets one monitor object per inserter, made at the start of its static
 * initializer and kept in a static field that the synthetic method "+monitor$..." returns. The
 * probes' contexts, method names and descriptors go into the class as synthetic methods that
 * return them as arrays indexed by probe id; {@link AbstractMonitorObject} reads them.
 */
public abstract class AbstractProbeInserter {
  static final String CONTEXTS = "+contexts";
  static final String METHOD_NAMES = "+names";
  static final String METHOD_SIGNATURES = "+signatures";
  private static final String MONITOR = "+monitor";
  private static final Type[] CREATE_ARGS = { Type.CLASS, Type.INT, Type.CLASS };

  protected ClassGen jclass;
  protected ConstantPoolGen cpgen;

  private final Class<? extends MonitorObject> monitorInterface;
  private Class<? extends MonitorObject> monitorClass;
  private Class<? extends MonitorObjectFactory> factoryClass;
  private String arguments = "";
  private String monitorArguments = "";

  private Map<String, InvokeInstruction> invokes;
  private String methodName;
  private String methodSignature;
  private List<String> contexts;
  private List<String> methodNames;
  private List<String> methodSignatures;
  private Map<String, Integer> ids;

  public AbstractProbeInserter(Class<? extends MonitorObject> monitorInterface) {
    this.monitorInterface = monitorInterface;
  }

  /** The name of the synthetic method that returns the table <code>kind</code> of a monitor. */
  static String tableMethodName(String kind, Class<?> monitor) {
    return kind + "$" + monitor.getName().replace('.', '_');
  }

  /** Starts on a new class and forgets all that was recorded for the last one. */
  public void init(ClassGen newjclass) {
    jclass = newjclass;
    cpgen = newjclass.getConstantPool();
    invokes = Util.getInvokeInstructions(monitorInterface, monitorInterface, cpgen);
    methodName = null;
    methodSignature = null;
    contexts = new ArrayList<String>();
    methodNames = new ArrayList<String>();
    methodSignatures = new ArrayList<String>();
    ids = new HashMap<String, Integer>();
  }

  public abstract void instrumentMethod(MethodGen mgen);

  public abstract void instrumentConstructor(MethodGen mgen);

  public abstract void instrumentClassInit(MethodGen mgen);

  /** The method that the next probe ids are recorded for. */
  public void setCurrentMethod(MethodGen mgen) {
    methodName = mgen.getName();
    methodSignature = mgen.getSignature();
  }

  protected void setArguments(String arguments) {
    this.arguments = arguments;
  }

  protected String getArguments() {
    return arguments;
  }

  public void setMonitorArguments(String monitorArguments) {
    this.monitorArguments = monitorArguments;
  }

  public void registerMonitor(Class<? extends MonitorObject> monitorClass) {
    this.monitorClass = monitorClass;
  }

  public void setFactoryClass(Class<? extends MonitorObjectFactory> factoryClass) {
    this.factoryClass = factoryClass;
  }

  public InvokeInstruction getInvokeInstruction(String key) {
    return getInvokeInstructions().get(key);
  }

  /** The invoke instructions of the monitor interface, resolved in the current class by init. */
  public Map<String, InvokeInstruction> getInvokeInstructions() {
    return invokes;
  }

  /** A new probe id in the current method. */
  protected int getProbeId() {
    contexts.add("");
    methodNames.add(methodName);
    methodSignatures.add(methodSignature);
    return contexts.size() - 1;
  }

  /** The probe id of <code>context</code> in the current method; the same context gives the same id. */
  protected int getProbeId(String context) {
    String key = methodName + methodSignature + "\n" + context;
    Integer id = ids.get(key);
    if (id == null) {
      id = getProbeId();
      contexts.set(id, context);
      ids.put(key, id);
    }
    return id;
  }

  /** Pushes the monitor object of the class being instrumented. */
  protected InstructionList getMonitorObjectInstance() {
    return new InstructionList(new InstructionFactory(cpgen).createInvoke(jclass.getClassName(),
        tableMethodName(MONITOR, monitorInterface), monitorType(), Type.NO_ARGS,
        Constants.INVOKESTATIC));
  }

  private ObjectType monitorType() {
    return new ObjectType(monitorInterface.getName());
  }

  /**
   * Makes the class's monitor object at the start of its static initializer: by the factory if
   * the configuration names one, else by the monitor's static create(Class, int, Class) where it
   * has one, else by its constructor.
   */
  public void finish() {
    InstructionFactory factory = new InstructionFactory(cpgen);
    InstructionList get = new InstructionList();
    if (monitorClass == null && factoryClass == null) {
      get.append(InstructionConstants.ACONST_NULL);
    } else {
      InstructionList make = new InstructionList();
      java.lang.reflect.Method create = monitorClass == null ? null : createMethod();
      if (factoryClass != null) {
        make.append(factory.createNew(factoryClass.getName()));
        make.append(InstructionConstants.DUP);
        make.append(factory.createInvoke(factoryClass.getName(), "<init>", Type.VOID,
            Type.NO_ARGS, Constants.INVOKESPECIAL));
        pushCreateArguments(make);
        make.append(factory.createInvoke(MonitorObjectFactory.class.getName(),
            "createMonitorObject", new ObjectType(MonitorObject.class.getName()), CREATE_ARGS,
            Constants.INVOKEINTERFACE));
      } else if (create != null) {
        pushCreateArguments(make);
        make.append(factory.createInvoke(monitorClass.getName(), "create",
            new ObjectType(create.getReturnType().getName()), CREATE_ARGS,
            Constants.INVOKESTATIC));
      } else {
        make.append(factory.createNew(monitorClass.getName()));
        make.append(InstructionConstants.DUP);
        pushCreateArguments(make);
        make.append(factory.createInvoke(monitorClass.getName(), "<init>", Type.VOID,
            CREATE_ARGS, Constants.INVOKESPECIAL));
      }
      make.append(factory.createCheckCast(monitorType()));
      get.append(Util.loadStoredObject(jclass, Util.storeObjectInCache(jclass, make, monitorType())));
    }
    get.append(InstructionConstants.ARETURN);
    addMethod(tableMethodName(MONITOR, monitorInterface), monitorType(), get);
  }

  private void pushCreateArguments(InstructionList il) {
    il.append(Util.pushClassObject(jclass, true));
    il.append(new PUSH(cpgen, contexts.size()));
    il.append(Util.pushClassObject(monitorType(), cpgen, true));
  }

  private java.lang.reflect.Method createMethod() {
    try {
      java.lang.reflect.Method create = monitorClass.getMethod("create", Class.class, int.class,
          Class.class);
      return java.lang.reflect.Modifier.isStatic(create.getModifiers()) ? create : null;
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /** Adds the tables of contexts, method names and descriptors, indexed by probe id. */
  public void insertReflectionMethods() {
    addTable(CONTEXTS, contexts);
    addTable(METHOD_NAMES, methodNames);
    addTable(METHOD_SIGNATURES, methodSignatures);
  }

  private void addTable(String kind, List<String> values) {
    InstructionList il = new InstructionList();
    il.append(new PUSH(cpgen, values.size()));
    il.append(new InstructionFactory(cpgen).createNewArray(Type.STRING, (short) 1));
    InvokeInstruction addToArray = Util.getInvokeInstruction(Util.class, Util.class, cpgen,
        Util.ADDTOARRAY);
    for (int start = 0, end; start < values.size(); start = end) {
      String value = values.get(start);
      for (end = start + 1; end < values.size() && value.equals(values.get(end)); end++)
        ;
      il.append(InstructionConstants.DUP);
      il.append(new PUSH(cpgen, start));
      il.append(new PUSH(cpgen, end));
      il.append(new PUSH(cpgen, value));
      il.append(addToArray);
    }
    il.append(InstructionConstants.ARETURN);
    addMethod(tableMethodName(kind, monitorInterface), new ArrayType(Type.STRING, 1), il);
  }

  /** Adds a public static synthetic method without arguments, replacing one of the same name. */
  private void addMethod(String name, Type returnType, InstructionList il) {
    MethodGen mgen = new MethodGen(Constants.ACC_PUBLIC | Constants.ACC_STATIC | Util.ACC_SYNTHETIC,
        returnType, Type.NO_ARGS, new String[0], name, jclass.getClassName(), il, cpgen);
    mgen.setMaxStack();
    mgen.setMaxLocals();
    Method old = jclass.containsMethod(name, mgen.getSignature());
    if (old != null) {
      jclass.replaceMethod(old, mgen.getMethod());
    } else {
      jclass.addMethod(mgen.getMethod());
    }
  }
}
