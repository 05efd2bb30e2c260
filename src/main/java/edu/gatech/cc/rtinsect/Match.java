package edu.gatech.cc.rtinsect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.bcel.classfile.Utility;

/**
 * The classes and methods named by the &lt;instrument&gt; lines of the configuration. A line with
 * a class alone selects all its methods; "a.b.C foo(int, String)" selects one method by name and
 * argument types, each type given by its full or its simple name.
 */
public class Match {
  /** Per class, the selected methods as "name(arg,arg)", or null for all of them. */
  private final Map<String, Set<String>> classes = new HashMap<String, Set<String>>();

  public void parse(String cls, String method, String args) {
    if (method == null || method.equals("")) {
      classes.put(cls, null);
      return;
    }
    if (!classes.containsKey(cls)) {
      classes.put(cls, new HashSet<String>());
    }
    Set<String> methods = classes.get(cls);
    if (methods != null) {
      methods.add(method + "(" + args.replaceAll("\\s", "") + ")");
    }
  }

  public boolean matches(String cls) {
    return classes.containsKey(cls);
  }

  public boolean match(String cls, String method, String signature) {
    if (!classes.containsKey(cls)) {
      return false;
    }
    Set<String> methods = classes.get(cls);
    if (methods == null) {
      return true;
    }
    StringBuilder full = new StringBuilder();
    StringBuilder simple = new StringBuilder();
    for (String arg : Utility.methodSignatureArgumentTypes(signature, false)) {
      String sep = full.length() == 0 ? "" : ",";
      full.append(sep).append(arg);
      simple.append(sep).append(arg.substring(arg.lastIndexOf('.') + 1));
    }
    return methods.contains(method + "(" + full + ")")
        || methods.contains(method + "(" + simple + ")");
  }
}
