/*
 * Rewrites class bytecode with configurable probe inserters, either offline over directories of
 * class files (main) or at load time as a Java agent (premain, then transform for each loaded
 * class). All state is static and comes from an XML file: the settings element sets flags and the
 * dump directory, the instrument element builds globalMatch, and each probe element adds an
 * inserter. Configuration must therefore be loaded before any class is instrumented. Each class is
 * first filtered by JRE prefix and by globalMatch, then parsed with BCEL and passed through every
 * inserter in configuration order. Its old stack map frames are then dropped, and for class
 * version 51 or later new frames are computed with ASM; the result is optionally written to the
 * dump directory.
 */
package edu.gatech.cc.rtinsect;

import org.apache.xerces.parsers.DOMParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

import edu.gatech.cc.rtinsect.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.bcel.Constants;
import org.apache.bcel.Repository;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.StackMap;
import org.apache.bcel.classfile.Unknown;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.LDC;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.SyntheticRepository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The main class to be called when instrumenting classes.
 * 
 * This class is used to configure and run the instrumentation framework for
 * Java classes, either offline on class files (main) or at class load time as
 * a Java agent (premain).
 * 
 * Instrumentation parameters are read from an XML configuration file.
 */
public class RuntimeInstrumentor implements ClassFileTransformer {
  /**
   * Prefix tried by loadProbe when a probe's class attribute does not load as written; "Foo"
   * becomes "edu.gatech.cc.rtinsect.inserters.Foo".
   */
  private static final String insertersPackage = RuntimeInstrumentor.class.getPackage().getName() +
      ".inserters.";
  /**
   * Relative path, so by default dumps land under the working directory; replaced only through
   * setDumpDir.
   */
  private static File dumpDir = new File("instrumented");
  private static boolean dumpFiles = false;

  /**
   * Stays null when the configuration has no instrument element; then every non-JRE class and
   * method is instrumented.
   */
  private static Match globalMatch;

  /**
   * Class names starting with any of these prefixes are never instrumented, matched on the dotted
   * name by isJRE.
   */
  private static Collection<String> jrePrefixes = new ArrayList<String>();
  static {
  jrePrefixes.add("java.");
  jrePrefixes.add("sun.");
  jrePrefixes.add("jdk.");
  }

  /**
   * Fallback prefix for a monitor attribute that is not a loadable fully qualified class name.
   */
  private static final String monitorsPackage = RuntimeInstrumentor.class
      .getPackage().getName() + ".monitor.concrete.";

  /**
   * Inserters run over each class in the order their probe elements appear in the configuration,
   * since loadConfig adds them in document order.
   */
  private static Collection<AbstractProbeInserter> probeInserters =
    new LinkedList<AbstractProbeInserter>();

  /**
   * Matches one line of the instrument element: a class name, then optionally a method name and a
   * parenthesised argument list. For "com.foo.Bar run(int, java.lang.String)", group 1 is
   * "com.foo.Bar", group 3 is "run" and group 4 is "int, java.lang.String"; for "com.foo.Bar"
   * alone, groups 3 and 4 are null.
   */
  private static String REGEX =
      "([\\.$a-zA-Z0-9_-]+)\\s*" + //class path
      "(([<>a-zA-Z0-9_-]*)\\s*" +  //method
      "\\(([ \\,\\.\\t\\[\\]$a-zA-Z0-9_-]*)\\))?";
  /**
   * Compiled once and shared, because loadInstrumentationSet resets one Matcher from it for every
   * line.
   */
  private static Pattern pattern = Pattern.compile(REGEX);

  public static final String RUNTIME_JAR = "runtime.jar";

  private static boolean verbose = false;

  /**
   * Set from the oldclassload attribute by loadSettings.
   */
  public static boolean useOldClassLoad = false;

  //@formatter:off
  /* START - Attribute Constants */
  public static final String ATTRIBUTE_INSERTER_ARGUMENTS = "arguments";
  public static final String ATTRIBUTE_MONITOR_ARGUMENTS = "monitor-arguments";
  public static final String ATTRIBUTE_CLASS = "class";
  public static final String ATTRIBUTE_DUMP = "dump";
  public static final String ATTRIBUTE_FACTORY = "factory";
  public static final String ATTRIBUTE_FILES = "files";
  public static final String ATTRIBUTE_METHOD = "method";
  public static final String ATTRIBUTE_MONITOR = "monitor";
  public static final String ATTRIBUTE_NAME = "class";
  public static final String ATTRIBUTE_OUTPUTDIR = "dumpdir";
  public static final String ATTRIBUTE_TYPE = "type";

  public static final String ATTRIBUTE_VERBOSE = "verbose";

  public static final String ATTRIBUTE_OLDCLASSLOAD = "oldclassload";

  public static final String ELEMENT_EXCLUDE = "exclude";
  public static final String ELEMENT_FILTER = "filter";
  public static final String ELEMENT_INCLUDE = "include";
  public static final String ELEMENT_INSTRUMENT = "instrument";
  public static final String ELEMENT_PROBE = "probe";
  public static final String ELEMENT_ROOT = "insectconfig";
  public static final String ELEMENT_SETTINGS = "settings";
  /* END - Attribute Constants */
  //@formatter:on

  private byte[] instrumentClass(String classname, byte[] bytes) {
    // JVM and class-file names use '/' separators, while isJRE and globalMatch work on dotted
    // names.
    String fixedName = classname.replace('/', '.');

    // Don't instrument JRE
    if (RuntimeInstrumentor.isJRE(fixedName)) {
      if (verbose) {
        System.out.println(fixedName + " is part of JRE, so not instrumented");
      }
      // Returning null tells the JVM to keep the original bytes, as the ClassFileTransformer
      // contract defines.
      return null;
    }

    // Don't instrument if not in instrument set
    if (globalMatch != null && !globalMatch.matches(fixedName)) {
      if (verbose) {
        System.out.println(fixedName + " is not in instrumentation list");
      }
      return null;
    }

    if (verbose) {
      System.out.println("Modifying: " + fixedName + " ");
    }
    JavaClass jclass = null;
    byte[] result = null;
    try {
      jclass = new ClassParser(new ByteArrayInputStream(bytes), classname)
          .parse();
      if (jclass.isInterface()) {
        // Interfaces are returned unchanged before any inserter sees them.
        return null;
      }

      jclass = RuntimeInstrumentor.instrumentClass(jclass);
      result = jclass.getBytes();
      // Major version 51 class files must carry StackMapTable frames for the verifier, and the
      // static instrumentClass removes them, so they are rebuilt here.
      if (jclass.getMajor() >= 51) {
        result = computeFrames(result);
      }
      if (dumpFiles) {
        // Dumping happens on both paths; in offline mode it is the only place the rewritten bytes
        // go, because instrumentPath ignores the return value.
        dumpClass(classname, result, fixedName);
      }

      if (verbose) {
        System.out.println("Modification: " + fixedName + " done");
      }
    } catch (Throwable t) {
      if (verbose) {
        System.out.println("(error)");
      }
      System.err.println("Error instrumenting class: " + classname);
      t.printStackTrace(System.err);
      return null;
    }
    return result;
  }

  private static JavaClass instrumentClass(JavaClass jclass) {
    // One ClassGen is shared by all inserters, so each inserter sees the methods and constants
    // that earlier inserters added.
    ClassGen clsGen = new ClassGen(jclass);
    String className = clsGen.getClassName();
    
    // Each probe inserter instruments the class in turn
    for (AbstractProbeInserter inserter : probeInserters) {
      // Call order per inserter: init, then setCurrentMethod before each instrument call, then the
      // static initializer, then finish and finally insertReflectionMethods.
      inserter.init(clsGen);
      // The method array is fetched anew for each inserter, so later inserters work on the methods
      // already replaced by earlier ones.
      for (Method method : clsGen.getMethods()) {
        String methodName = method.getName();

        // Skip methods whose names start with '+'
        if (methodName.startsWith("+")) {
          continue;
        }

        // No native or abstract method can be instrumented
        if (method.isNative() || method.isAbstract()) {
          continue;
        }

        // Skip finalize()
        if (methodName.equals("finalize") && method.getSignature().equals("()V")) {
          continue;
        }

        // The class and method filter applies only inside this loop; the static initializer block
        // further down is instrumented whatever globalMatch says.
        if (globalMatch == null || globalMatch.match(className, methodName, method.getSignature())) {
          // Drop LocalVariableTypeTable attributes from the code
          Attribute[] attributes = method.getCode().getAttributes();
          ArrayList<Attribute> newAttrs = new ArrayList<Attribute>();
          for (Attribute attr : attributes) {
            if (!(attr instanceof Unknown) 
                || !((Unknown) attr).getName().equals("LocalVariableTypeTable")) {
              newAttrs.add(attr);
            }
          }
          if (newAttrs.size() != attributes.length) {
            method.getCode().setAttributes(newAttrs.toArray(new Attribute[newAttrs.size()]));
          }

          MethodGen mgen = new MethodGen(method, className, clsGen.getConstantPool());
          // A null instruction list means there is nothing to rewrite, so the method is left as it
          // is.
          if (mgen.getInstructionList() == null) {
            continue;
          }

          inserter.setCurrentMethod(mgen);
          // <clinit> is left to the dedicated block after the loop; setCurrentMethod has already
          // been called for it, but it is not replaced here.
          if (methodName.equals("<clinit>")) {
            continue;
          } else if (methodName.equals("<init>")) {
            inserter.instrumentConstructor(mgen);
          } else {
            inserter.instrumentMethod(mgen);
          }
          // Inserted probes can push more operands and add locals, so the limits are recomputed
          // before the method is written back.
          mgen.setMaxStack();
          mgen.setMaxLocals();
          clsGen.replaceMethod(method, mgen.getMethod());
        } else {
          if (verbose) {
            // Builds the argument list for the log line; the trailing ", " is cut off, so "(int,
            // long)" prints as "int, long" and no arguments print as an empty string.
            StringBuffer args = new StringBuffer();
            for (String arg : Utility.methodSignatureArgumentTypes(method.getSignature(), false)) {
              args.append(arg);
              args.append(", ");
            }
            System.out.printf("Not instrumented: %s.%s(%s)\n", className,
                method.getName(), args.length() > 0 ? args.substring(0, args.length() - 2) : "");
          }
        }
      }

      // Instrument the static initializer, if present
      Method clinit = Util.getClassInitMethod(clsGen);
      // Unlike the other methods, the static initializer is not checked for a null instruction
      // list or for globalMatch.
      if (clinit != null) {
        MethodGen mgen = new MethodGen(clinit, className, clsGen.getConstantPool());
        inserter.setCurrentMethod(mgen);
        inserter.instrumentClassInit(mgen);
        mgen.setMaxStack();
        mgen.setMaxLocals();
        clsGen.replaceMethod(clinit, mgen.getMethod());
      }
      inserter.finish();
      inserter.insertReflectionMethods();
    }

    // BCEL does not recompute StackMapTable frames, so they are dropped; classes of version 51 and
    // later, which need them, get new ones from computeFrames.
    for (Method method : clsGen.getMethods()) {
      // Native and abstract methods have no Code attribute, so they have no frames to drop.
      if (method.getCode() != null) {
        ArrayList<Attribute> attrs = new ArrayList<Attribute>();
        for (Attribute attr : method.getCode().getAttributes()) {
          if (!(attr instanceof StackMap)) {
            attrs.add(attr);
          }
        }
        method.getCode().setAttributes(attrs.toArray(new Attribute[attrs.size()]));
      }
    }
    return clsGen.getJavaClass();
  }

  /**
   * Computes the StackMapTable frames of the bytes that BCEL wrote with ASM. Common superclasses
   * are looked up in the class files of BCEL's Repository rather than by loading classes.
   */
  private static byte[] computeFrames(byte[] bytes) {
    // COMPUTE_FRAMES makes ASM rebuild every frame and the max values, and it calls
    // getCommonSuperClass whenever two reference types meet at a branch target.
    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
      @Override
      protected String getCommonSuperClass(String type1, String type2) {
        try {
          JavaClass class1 = Repository.lookupClass(type1.replace('/', '.'));
          JavaClass class2 = Repository.lookupClass(type2.replace('/', '.'));
          // If either class is a supertype of the other, that one is the answer; a pair involving
          // an interface is otherwise merged to Object.
          if (class2.instanceOf(class1)) {
            return type1;
          } else if (class1.instanceOf(class2)) {
            return type2;
          } else if (class1.isInterface() || class2.isInterface()) {
            return "java/lang/Object";
          }
          // Walks up from type1 until type2 is an instance of that class. For java/util/ArrayList
          // and java/util/LinkedList, this gives AbstractList, whose name is then turned back into
          // java/util/AbstractList.
          do {
            class1 = class1.getSuperClass();
          } while (!class2.instanceOf(class1));
          return class1.getClassName().replace('.', '/');
        } catch (ClassNotFoundException e) {
          // A class that BCEL's Repository cannot find aborts frame computation; the caller's
          // Throwable handler then keeps the original class.
          throw new RuntimeException(e);
        }
      }
    };
    // SKIP_FRAMES ignores any frames still present in the input, so only the computed frames are
    // written.
    new ClassReader(bytes).accept(writer, ClassReader.SKIP_FRAMES);
    return writer.toByteArray();
  }
  
  /**
   * Replaces class literals loaded with LDC by pushing the class name and
   * calling Util.classForName.
   */
  @SuppressWarnings("unused")
  private static void fixInstructions(MethodGen mgen) {
    ConstantPoolGen cpgen = mgen.getConstantPool();
    InstructionList il = mgen.getInstructionList();
    for (InstructionHandle h = il.getStart(); h != null; h = h.getNext()) {
      switch (h.getInstruction().getOpcode()) {
        case Constants.LDC:
        case Constants.LDC_W:
          // BCEL's LDC_W extends LDC, so the cast holds for both.
          LDC ldc = (LDC) h.getInstruction();
          Constant c = cpgen.getConstant(ldc.getIndex());
          if (c instanceof ConstantClass) {
            ConstantClass cc = (ConstantClass) c;
            int nameIndex = cc.getNameIndex();
            ConstantUtf8 name = (ConstantUtf8) cpgen.getConstant(nameIndex);
            String clsName = name.getBytes().replace('/', '.');
            h.setInstruction(new PUSH(cpgen, clsName).getInstruction());
            il.append(h, Util.getInvokeInstruction(Util.class, 
                Util.class, cpgen, Util.CLASSFORNAME));
          }
          break;
      }
    }
  }
  
  /**
   * Checks if a class is a native JRE class that cannot and should not be 
   * instrumented.
   * 
   * @param className The fully qualified name of the class in question
   * @return          true if the class is a JRE class
   */
  private static boolean isJRE(String className) {
    // A plain prefix test on the dotted name, so "java.util.List" and "sun.misc.Unsafe" match
    // while "javax.swing.JFrame" does not.
    for (String prefix : jrePrefixes) {
      if (className.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  private static void dumpClass(String classname, byte[] bytes,
      String fixedName) {
    // classname still has '/' separators, so the output mirrors the package layout: "com/foo/Bar"
    // becomes instrumented/com/foo/Bar.class.
    File targetFile = new File(dumpDir + "/" + classname + ".class");
    try {
      if (verbose) {
        System.out.println("Dumping " + fixedName + " to class file");
      }
      // Creates the package directories below dumpDir before writing.
      targetFile.getParentFile().mkdirs();
      java.nio.file.Files.write(targetFile.toPath(), bytes);
    } catch (IOException io) {
      // Couldn't write the class file
      System.err.println("Could not write class file: " + targetFile);
      io.printStackTrace();
    }
  }

  private static void loadConfig(Document document) {
    NodeList nodes = document.getElementsByTagName(RuntimeInstrumentor.ELEMENT_SETTINGS);
    // Only the first settings and instrument elements are used; item(0) is null when one is
    // absent, and both loaders return early on null.
    loadSettings((Element) nodes.item(0));
    nodes = document.getElementsByTagName(RuntimeInstrumentor.ELEMENT_INSTRUMENT);
    loadInstrumentationSet((Element) nodes.item(0));

    // Every probe element is loaded, in document order, which fixes the order in which inserters
    // run.
    nodes = document.getElementsByTagName(RuntimeInstrumentor.ELEMENT_PROBE);
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      loadProbe((Element) nodes.item(i));
    }
  }

  private static void loadConfig(String filename) throws SAXException,
      IOException {
    DOMParser parser = new DOMParser();
    // Do not resolve external entities or DTDs
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // A missing file raises FileNotFoundException, and a malformed one raises SAXException;
    // parseArguments reports both.
    parser.parse(new InputSource(new FileInputStream(filename)));
    loadConfig(parser.getDocument());
  }

  private static void loadInstrumentationSet(Element classSet) {
    if (classSet == null) {
      return;
    }
    // The element's text is read line by line, with one class or method pattern per line.
    BufferedReader buffer = new BufferedReader(new StringReader(classSet
        .getTextContent()));
    // A new Match replaces any earlier one, so when several XML files are loaded only the last
    // instrument element takes effect.
    globalMatch = new Match();
    try {
      String line;
      Matcher m = pattern.matcher("");
      while ((line = buffer.readLine()) != null) {
        line = line.trim();
        if (line.equals("")) {
          continue; // ignore blank line
        }
        m.reset(line);
        if (m.matches()) {
          // Groups 3 and 4 are null for a class-only line, and Match.parse receives them as they
          // are.
          globalMatch.parse(m.group(1), m.group(3), m.group(4));
        } else {
          System.out.println("Not a valid class or method declaration: " + line);
        }
      }
    } catch (IOException e) {
    }
  }

  private static void loadProbe(Element probeElement) {
    // getAttribute returns an empty string for a missing attribute, which is why absence is tested
    // with equals("") further down.
    String inserterName = probeElement.getAttribute(ATTRIBUTE_CLASS);
    String monitorName = probeElement.getAttribute(ATTRIBUTE_MONITOR);
    String arguments = probeElement.getAttribute(ATTRIBUTE_INSERTER_ARGUMENTS);
    String monitorArguments = probeElement.getAttribute(ATTRIBUTE_MONITOR_ARGUMENTS);
    String factoryName = probeElement.getAttribute(ATTRIBUTE_FACTORY);
    // Dynamically instantiate the probe inserter
    AbstractProbeInserter inserter = (AbstractProbeInserter) Util.getInstanceOf(inserterName);
    if (inserter == null) {
       inserter = (AbstractProbeInserter) Util.getInstanceOf(insertersPackage
          + inserterName);
    }

    if (inserter == null) {
      System.err.println("Error: ProbeInserter '" + inserterName
          + "' could not be loaded.");
      return;
    } else if (verbose) {
      System.out.println("Using ProbeInserter: " + inserterName);
    }

    // The inserter is added before its monitor is checked, and it is removed again on each monitor
    // failure below.
    probeInserters.add(inserter);
    inserter.setArguments(arguments);
    inserter.setMonitorArguments(monitorArguments);

    // Register monitor object class, if any is specified
    if (!monitorName.equals("")) {
      Class<?> clazz = null;

      // Check if class is loadable
      try {
        // The class is initialized through the system class loader, so monitor classes must be on
        // the application class path, and their static initializers run here.
        clazz = Class.forName(monitorName, true, ClassLoader.getSystemClassLoader());
      } catch (ClassNotFoundException e) {
        // Check in monitor.concrete if there
        try {
          clazz = Class.forName(monitorsPackage + monitorName, true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e2) {
          System.err.println("Can't find monitor object class: " + monitorName);
          probeInserters.remove(inserter);
          return;
        }
      }

      // Register monitor object class
      try {
        // asSubclass throws ClassCastException when the class does not implement MonitorObject.
        Class<? extends MonitorObject> abstractMonitorClass = clazz
            .asSubclass(MonitorObject.class);
        inserter.registerMonitor(abstractMonitorClass);
      } catch (ClassCastException e) {
        System.err.println("Monitor object class \"" + 
            clazz.getCanonicalName() + "\""
            + "is not a subclass of AbstactMonitorObject: " + monitorName);
        probeInserters.remove(inserter);
        return;
      }
    }

    // Register monitor object factory, if any is specified
    if (!factoryName.equals("")) {
      Class<?> clazz = null;
      try {
        clazz = Class.forName(factoryName, true,
            ClassLoader.getSystemClassLoader());
      } catch (ClassNotFoundException e) {
        System.err.println("Can't find monitor object factory class: " + factoryName);
        return;
      }
      try {
        Class<? extends MonitorObjectFactory> abstractMonitorClass = clazz
            .asSubclass(MonitorObjectFactory.class);
        inserter.setFactoryClass(abstractMonitorClass);
      } catch (ClassCastException e) {
        System.err.println("Monitor Object Factory class is not a subclass of MonitorObjectFactory: " +
            factoryName);
      }
    }
  }

  private static void loadSettings(Element settings) {
    if (settings == null) {
      return;
    }
    setDumpDir(settings.getAttribute(ATTRIBUTE_OUTPUTDIR));
    // parseBoolean gives false for a missing attribute, so each of these flags is reset whenever a
    // settings element exists.
    verbose = Boolean.parseBoolean(settings.getAttribute(ATTRIBUTE_VERBOSE));
    dumpFiles = Boolean.parseBoolean(settings.getAttribute(ATTRIBUTE_DUMP));
    useOldClassLoad = Boolean.parseBoolean(settings.getAttribute(ATTRIBUTE_OLDCLASSLOAD));
  }

  public static void main(String[] args) {
    RuntimeInstrumentor ri = new RuntimeInstrumentor();
    // Offline runs always dump by default, but a settings element loaded later sets dumpFiles from
    // its dump attribute, which is false when that attribute is absent.
    dumpFiles = true;
    // At least one XML file and one path are expected; offlineArgumentError exits the process.
    if (args.length < 2) {
      offlineArgumentError();
    }

    // Arguments are handled strictly in order, and each path is instrumented at once, so an XML
    // file only affects the paths listed after it.
    for (String a : args) {
      if (a.endsWith(".xml")) {
        parseArguments(a); // if it's an xml file, add the XML config file
      } else {
        ri.instrumentPath(a);
      }
    }
  }

  private static void offlineArgumentError() {
    System.out
        .println("Usage: java -cp probes.jar -jar rtinsect.jar [XMLFILE] [FOLDER|CLASSFILE]*");
    System.out
        .println("Instruments all given class files and class files in directories");
    System.exit(1);
  }

  private static void onlineArgumentError() {
    System.out
        .println("Usage: -javaagent:superinsect.jar=\"[OPTION]... [XMLFILE]...\"");
    System.out.println("Instruments the current java program");
  }

  /**
   * Parse the arguments given for the instrumentation process
   * 
   * @param arguments
   * @see #onlineArgumentError()
   * @see #offlineArgumentError()
   */
  private static void parseArguments(String arguments) {
    if (arguments == null || arguments.length() == 0) {
      return;
    }
    // Tokens are split on whitespace; an unrecognised token is kept and joined with the next one,
    // so a path containing spaces can still end in ".xml". For "-v my config.xml", "-v" turns on
    // verbose output, then "my" is held and rejoined into "my config.xml", which is loaded.
    StringTokenizer tok = new StringTokenizer(arguments);
    try {
      String token = "";
      boolean reuse = false;
      while (tok.hasMoreTokens()) {
        if (reuse) {
          token += " " + tok.nextToken();
          reuse = false;
        } else {
          token = tok.nextToken();
        }
        if (token.equals("-v") || token.equals("--verbose")) {
          verbose = true;
        } else if (token.endsWith(".xml")) {
          loadConfig(token);
        } else if (token.equals("-o") || token.equals("--output")) {
          // Takes the following token as the directory; since options are handled in order, this
          // overrides a dumpdir set by an XML file read earlier.
          setDumpDir(tok.nextToken());
        } else {
          reuse = true;
        }
      }
    } catch (FileNotFoundException e) {
      System.err.println("Could not find XML file: ");
      System.err.println(e.getMessage());
    } catch (IOException e) {
      e.printStackTrace();
      onlineArgumentError();
    } catch (SAXException e) {
      System.err.println("Error in XML file:");
      System.err.println(e);
    }
  }

  public static void premain(String agentArguments,
      Instrumentation instrumentation) {
    try {
      // The agent argument string uses the same syntax as parseArguments; the transformer is
      // registered only if parsing did not throw.
      parseArguments(agentArguments);
      instrumentation.addTransformer(new RuntimeInstrumentor());
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  private static void setDumpDir(String dirname) {
    if (dirname == null || dirname.equals("")) {
      return;
    }
    File dir = new File(dirname);
    // An existing non-directory path is rejected; a missing one is created with its parents.
    if (dir.exists() && !dir.isDirectory()) {
      throw new RuntimeException(
          "The given dump directory is not a directory: " + dir);
    }
    if (!dir.exists()) {
      dir.mkdirs();
    }
    dumpDir = dir;
  }

  /**
   * Instruments all class files within a particular base path.
   * 
   * @param baseDir the path where to look for classes
   * 
   */
  private void instrumentPath(String baseDir) {
    File baseDirDir = new File(baseDir);
    baseDir = baseDirDir.getAbsolutePath();
    // The classes that instrumenting needs to look up are found in the given folder too.
    Repository.setRepository(SyntheticRepository.getInstance(
        new ClassPath(Repository.getRepository().getClassPath(), baseDir)));
    System.out.println("Base directory: " + baseDir);
    if (!baseDirDir.exists()) {
      System.err.println(baseDir + " does not exist.");
    }
    // A path that does not exist also fails this check, so the method returns after both messages.
    if (!baseDirDir.isDirectory()) {
      System.err.println(baseDir + " is not a directory.");
      return;
    }
    // Lets through directories, so the walk can descend, and files ending in ".class".
    FileFilter filter = new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        if (!pathname.isDirectory() && !pathname.getName().endsWith(".class")) {
          return false;
        }
        return true;
      }
    };
    // Breadth-first traversal: subdirectories are appended to the queue and handled after the
    // current directory.
    LinkedList<File> dirs = new LinkedList<File>();
    dirs.add(baseDirDir);
    while (dirs.size() > 0) {
      File curDir = dirs.remove(0);
      for (File f : curDir.listFiles(filter)) {
        if (f.isDirectory()) {
          dirs.add(f);
        } else {
          try {
            FileInputStream fis = new FileInputStream(f.getAbsoluteFile());
            byte[] bytes = new byte[(int) f.length()];
            fis.read(bytes);
            fis.close();
            String path = f.getAbsolutePath();
            // trim it to be relative, without the separator and ".class"
            path = path.substring(baseDir.length() + 1, path.length() - 6);
            instrumentClass(path, bytes);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  public byte[] transform(ClassLoader loader, String className,
      Class redefiningClass, ProtectionDomain domain, byte[] bytes)
      throws IllegalClassFormatException {
    // The JVM calls this for every class it loads; classes filtered out or failing get null and
    // load unchanged.
    return instrumentClass(className, bytes);
  }
}
