/*
 * Records one call in an execution trace: the class and method, the receiver as a
 * class-name-plus-id string, and each parameter and the return value wrapped as ValueReference.
 * The constructor takes a sequence number from a static counter under a lock on the class, and
 * compareTo orders elements by that number. toString dereferences returnReference, so setReturn or
 * setReturnReference must be called before it.
 */
package edu.gatech.cc.rtinsect.monitor.concrete;

import edu.gatech.cc.rtinsect.util.UniqueObjectTable;

import java.io.Serializable;
import java.util.ArrayList;

public class TraceElement implements Serializable, Comparable<TraceElement> {

	private String className;
	private String methodName;
	private int probeID;
	private String objectRef; //classname[identifier] if non static method, where identifier is from UniqueObjectTable.getID()
	private ArrayList<ValueReference> parameterReferences;

	private ValueReference returnReference;


	private static final long serialVersionUID = 6117249491193803217L;

	private long position;

	public void setReturn(Class returnClass, Object returnValue) {
		returnReference = new ValueReference(returnClass, returnValue);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getObjectRef() {
		return objectRef;
	}

	public void setObjectRef(String objectRef) {
		this.objectRef = objectRef;
	}

	public ArrayList<ValueReference> getParameterReferences() {
		return parameterReferences;
	}

	public void setParameterReferences(
			ArrayList<ValueReference> parameterReferences) {
		this.parameterReferences = parameterReferences;
	}

	public ValueReference getReturnReference() {
		return returnReference;
	}

	public void setReturnReference(ValueReference returnReference) {
		this.returnReference = returnReference;
	}

	public int getProbeID() {
		return probeID;
	}

	public void setProbeID(int probeID) {
		this.probeID = probeID;
	}

	/**
	 * Shared by all instances and threads, and only read and incremented inside the synchronized
	 * block, so each constructed element gets its own number starting at 0.
	 */
	private static long tracePosition = 0;

	public TraceElement(String className, String methodName, Object object,
			Class[] parameterClasses, Object[] parameterObjects, int probeID) {
		super();
		this.className = className;
		this.methodName = methodName;
		this.probeID = probeID;
		// Locking the class object makes the read-and-increment atomic; without the lock, two
		// threads could give two elements the same position.
		synchronized (TraceElement.class) {
			this.position = tracePosition++;
		}
		// A null object marks a static call, and isStatic relies on objectRef being null exactly
		// in that case.
		if (object == null)
			objectRef = null;
		else
			objectRef = object.getClass().getName()+"["+UniqueObjectTable.getID(object)+"]";
		
		parameterReferences = new ArrayList<ValueReference>();
		// parameterObjects must be at least as long as parameterClasses, or this loop throws
		// ArrayIndexOutOfBoundsException; any extra objects are ignored.
		for (int i = 0; i < parameterClasses.length; i++) {
			Class parameterClass = parameterClasses[i];
			Object parameterObject = parameterObjects[i];
			parameterReferences.add(new ValueReference(parameterClass,
					parameterObject));
		}
	}

	/**
	 * Example: position 5, a return referencing Foo[2], receiver Bar[1], method m and parameters 3
	 * and Baz[4] give "5) Foo[2] = Bar[1].m [3, Baz[4]]". A primitive or String return adds no "x
	 * = " prefix.
	 */
	public String toString() {
		return position
				+ ") "
				+ (returnReference.referencesObject() ? returnReference.getObjectRef()
						+ " = " : "") + (objectRef != null ? objectRef : className)
				+ "." + methodName + " " + parameterReferences;
	}

	public boolean isStatic() {
		if (objectRef == null)
			return true;
		return false;
	}

	@Override
	public int compareTo(TraceElement e) {
		return (int) (position - e.getPosition());
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

}
