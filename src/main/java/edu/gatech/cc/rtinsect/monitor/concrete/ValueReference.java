/*
 * Captures one value for a trace based on its declared class. Primitives, arriving boxed, and
 * Strings are kept as values. Any other reference is stored only as a class-name-plus-id string
 * from UniqueObjectTable, with value left null. toString prints whichever of the two forms was
 * kept.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.util.UniqueObjectTable;
import edu.gatech.cc.rtinsect.util.Util;

import java.io.Serializable;

public class ValueReference implements Serializable {
	private String className;
	private Object value;

	private String objectRef;//classname[identifier] for reference values other than String, where identifier is from UniqueObjectTable.getID()

	private static final long serialVersionUID = 1889796460896255802L;

	public ValueReference(Class classType, Object possibleReference) {
		className = classType.getName();
		// The choice depends on the declared class, not the runtime type. Example: Integer.class
		// is not primitive, so an Integer becomes "java.lang.Integer[id]", while int.class keeps
		// the value itself.
		if (!classType.isPrimitive() && classType != String.class) {
			value = null;
			objectRef = className+"["+UniqueObjectTable.getID(possibleReference)+"]";
		} else {
			value = possibleReference;
			objectRef = null;
		}
	}

	/**
	 * True exactly when the constructor took the reference branch, unless setObjectRef has changed
	 * the field since.
	 */
	public boolean referencesObject() {
		if (objectRef != null)
			return true;
		return false;
	}
	public Class getClassObject(){
		return Util.getClassForNameNoException(className);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getObjectRef() {
		return objectRef;
	}

	public void setObjectRef(String objectRef) {
		this.objectRef = objectRef;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	public String toString(){
		// A null String leaves both fields null, so in that case toString returns null.
		return value!=null?value.toString():objectRef;
	}

}
