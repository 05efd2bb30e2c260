package edu.gatech.cc.rtinsect.util;

import edu.gatech.cc.rtinsect.InsectJInvoke;
import edu.gatech.cc.rtinsect.RuntimeInstrumentor;
import gnu.trove.TIntObjectHashMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.BranchHandle;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.IFNONNULL;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.INVOKESTATIC;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InstructionTargeter;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LDC;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.PUTSTATIC;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.Type;

/**
 * This file has numerous methods for dealing with BCEL in relation to Insect.
 */
public class Util
{
	/** Mask for "synthetic" flag */
	public static final int	ACC_SYNTHETIC		= Constants.ACC_SYNTHETIC;

	/** Mask for "enum" flag */
	public static final int	ACC_ENUM			= Constants.ACC_ENUM;

	/**
	 * Gets the instructions to wrap a primitive
	 * 
	 * @param type
	 *            the type to wrap
	 * @param cpgen
	 *            used for creating instructions
	 * @return a list of the instructions to wrap the primitive type
	 */
	public static InstructionList getWrapperCodeForType(Type type,
	        ConstantPoolGen cpgen)
	{
		return getWrapperCodeForType(type, new InstructionFactory(cpgen));
	}

	/**
	 * Replicate the 4 values on top of the stack.
	 * 
	 * @return the instructions that duplicate the top 4 stack words
	 */
	public static InstructionList createDUP4()
	{
		// Duplicates four stack words by rotating pairs. With a b c d (d on top), DUP2_X2 gives c
		// d a b c d and POP2 gives c d a b. The next DUP2_X2 gives a b c d a b, the one after
		// gives a b a b c d a b, POP2 gives a b a b c d, and the last DUP2_X2 gives a b c d a b c
		// d. The six steps only work in this order.
		InstructionList list = new InstructionList();
		list.append(InstructionConstants.DUP2_X2);
		list.append(InstructionConstants.POP2);
		list.append(InstructionConstants.DUP2_X2);
		list.append(InstructionConstants.DUP2_X2);
		list.append(InstructionConstants.POP2);
		list.append(InstructionConstants.DUP2_X2);
		return list;
	}

	/**
	 * Gets the wrapper class name for a primitive type, useful for constructing
	 * wrapper objects for primitive types. If it is not a primitive, return
	 * object
	 * 
	 * @param type
	 *            The basic type to wrap, may include non-primitive
	 * @return The name of the primitive type, or object of not primitive
	 * 
	 * @see Class
	 */
	public static String getWrapperName(Type type)
	{
		switch (type.getType())
		{
			case Constants.T_CHAR:
				return "java.lang.Character";
			case Constants.T_DOUBLE:
				return "java.lang.Double";
			case Constants.T_FLOAT:
				return "java.lang.Float";
			case Constants.T_LONG:
				return "java.lang.Long";
			case Constants.T_INT:
				return "java.lang.Integer";
			case Constants.T_SHORT:
				return "java.lang.Short";
			case Constants.T_BYTE:
				return "java.lang.Byte";
			case Constants.T_BOOLEAN:
				return "java.lang.Boolean";
			case Constants.T_ARRAY:
			case Constants.T_OBJECT:
			default:
				return "java.lang.Object";
		}
	}

	/**
	 * Gets the instructions to wrap a primitive
	 * 
	 * @param type
	 *            the type to wrap
	 * @param factory
	 *            used for creating instructions
	 * @return a list of the instructions to wrap the primitive type
	 */
	public static InstructionList getWrapperCodeForTypeOld(Type type,
	        InstructionFactory factory)
	{
		InstructionList list = new InstructionList();
		String wrapperType = Util.getWrapperName(type);
		if (type instanceof BasicType)
		{
			switch (type.getSize())
			{
				case 0:
					break;
				case 1:
					list.append(factory.createNew(wrapperType));
					// After NEW the stack is value, wrapper. DUP_X1 gives wrapper value wrapper
					// and SWAP gives wrapper wrapper value. The constructor then consumes one
					// reference and the value and leaves the initialized wrapper.
					list.append(InstructionConstants.DUP_X1);
					list.append(InstructionConstants.SWAP);
					list.append(factory.createInvoke(wrapperType, "<init>",
					        Type.VOID, new Type[] { type }, Constants.INVOKESPECIAL));
					break;
				case 2:
					list.append(factory.createNew(wrapperType));
					// For a two-word value v, NEW and DUP give v w w. DUP2_X2 copies the two
					// references below v (w w v w w) and POP2 drops the originals, leaving w w v
					// for the constructor.
					list.append(InstructionConstants.DUP);
					list.append(InstructionConstants.DUP2_X2);
					list.append(InstructionConstants.POP2);
					list.append(factory.createInvoke(wrapperType, "<init>",
					        Type.VOID, new Type[] { type }, Constants.INVOKESPECIAL));
					break;
			}
		}
		return list;
	}

	/**
	 * Gets the instructions to wrap a primitive
	 * 
	 * @param type
	 *            the type to wrap
	 * @param factory
	 *            used for creating instructions
	 * @return a list of the instructions to wrap the primitive type
	 */
	public static InstructionList getWrapperCodeForType(Type type,
	        InstructionFactory factory)
	{
		InstructionList list = new InstructionList();
		String wrapperType = getWrapperName(type);
		if (type instanceof BasicType)
		{
			switch (type.getSize())
			{
				case 0:
					break;
				default:
					// valueOf takes the primitive and returns its wrapper, boxing the value in one
					// instruction. Void, which has size 0, and reference types produce an empty
					// list.
					list.append(factory.createInvoke(wrapperType, "valueOf",
					        new ObjectType(wrapperType), new Type[] { type },
					        Constants.INVOKESTATIC));
			}
		}
		return list;
	}

	/**
	 * <p>
	 * Get the code to unwrap an object to return it's basic type value, such as
	 * a Boolean to a boolean. This doesn't check anything other than if it is
	 * primitive type, or a double/long
	 * </p>
	 * 
	 * <p>
	 * Assumes that the type of the object is already set on the stack. The way
	 * this works is to call the unwrap method defined by java in their wrapper
	 * classes, such as Boolean.booleanValue().
	 * </p>
	 * 
	 * @param type
	 *            The type to unwrap to.
	 * @return the InstructionList that will do the unwrapping
	 * @see Constants#CLASS_TYPE_NAMES
	 * @see Constants#TYPE_NAMES
	 */
	public static InstructionList getUnwrapCodeForType(BasicType type,
	        InstructionFactory factory)
	{
		// The names come from the type code, so int gives Integer.intValue(). No cast is emitted,
		// so the reference on the stack must already be of that wrapper class.
		return new InstructionList(factory
		        .createInvoke(Constants.CLASS_TYPE_NAMES[type.getType()],
		                Constants.TYPE_NAMES[type.getType()] + "Value", type,
		                Type.NO_ARGS, Constants.INVOKEVIRTUAL));
	}

	/**
	 * Gets the first instruction handle after an init block has been called
	 * inside an <init> method. It is legal for code inside a constructor to
	 * completely exclude the super call to init. If that is the result, then
	 * just step past it.
	 * 
	 * <p>
	 * If the method is not an init constructor, then cheat and just return it
	 * </p>
	 * 
	 * @param mgen
	 *            The method gen correspondent to the constructor
	 * @return The first instruction handle after the super.<init> call happens.
	 */
	public static InstructionHandle findFirstInstructionHandle(MethodGen mgen,
	        ConstantPoolGen cpgen)
	{
		InstructionHandle curHandle = mgen.getInstructionList().getStart();

		if (mgen.getName().equals("<init>"))
		{
			int count = 0;
			while (curHandle != null)
			{
				Instruction inst = curHandle.getInstruction();

				int pstack = inst.produceStack(cpgen);
				int cstack = inst.consumeStack(cpgen);
				count += pstack - cstack;

				// count is the net stack depth from the start of the method. Only the
				// INVOKESPECIAL that consumes the receiver and its arguments brings it back to
				// zero. A nested "new X()" argument leaves the depth above zero after its own
				// INVOKESPECIAL, so it is not taken for the super or this call.
				if (count == 0 && inst instanceof INVOKESPECIAL)
				{
					curHandle = curHandle.getNext(); // move to next
					return curHandle;
				}
				else if (inst instanceof GOTO) // follow unconditional jumps
				{
					curHandle = ((GOTO) inst).getTarget();
				}
				else
					curHandle = curHandle.getNext();
			}
			// The loop only ends here once curHandle is null, so null is returned when no matching
			// call is found.
			return curHandle; // returns end
		}
		else
			// defaults to start
			return curHandle;
	}

	/**
	 * Inserts the instructions in probelist at targetHandle and fixes all
	 * necessary parts of the instruction list.
	 * 
	 * @param probeList
	 *            The list of the instructions you want to insert
	 * @param targetList
	 *            The list you want to insert into
	 * @param targetHandle
	 *            The handle you want to insert before
	 * @see org.apache.bcel.generic.InstructionList#insert(InstructionHandle,InstructionList)
	 */
	public static void insertProbe(InstructionList probeList,
	        InstructionList targetList, InstructionHandle targetHandle)
	{
		InstructionHandle probeHandle = targetList.insert(targetHandle, probeList);

		// Branches that jumped to targetHandle now jump to the probe, so the probe runs on every
		// path into targetHandle. Exception ranges and handler entries still point at
		// targetHandle, so the probe lies outside them.
		InstructionTargeter[] iTargs = targetHandle.getTargeters();

		if (iTargs != null)
		{
			for (int j = 0; j < iTargs.length; j++)
			{
				if (!(iTargs[j] instanceof CodeExceptionGen))
				{
					iTargs[j].updateTarget(targetHandle, probeHandle);
				}
			}
		}
	}

	/**
	 * Gets the Method that corresponds to the class initialization method
	 * <clinit>, creating an empty one if the class has none.
	 * 
	 * @param jclass
	 * @return the class initialization method
	 */
	public static Method getClassInitMethod(ClassGen jclass)
	{
		Method me = null;
		int i = 0;
		// All methods are scanned, not just up to the first match, so that duplicates are
		// detected.
		for (Method m : jclass.getMethods())
		{
			if (m.getName().equals("<clinit>"))
			{
				me = m;
				i++;
			}
		}

		if (i > 1)
			throw new RuntimeException("Duplicate <clinit> found");

		if (me == null)
		{
			// When the class has no initializer, one holding only RETURN is added to jclass.
			// Callers therefore always get a method, and the class is changed even if nothing else
			// is added.
			me = new MethodGen(Constants.ACC_STATIC, Type.VOID, Type.NO_ARGS,
			        new String[0], "<clinit>", jclass.getClassName(),
			        new InstructionList(InstructionConstants.RETURN),
			        jclass.getConstantPool()).getMethod();
			jclass.addMethod(me);
		}

		return me;

	}

	/**
	 * This method allows you to get a bcel invoke instruction for an abstract
	 * method (that could be implemented by multiple different classes). It does
	 * this by matching a method signature of a class against another class. Say
	 * for example that the implementing class may be a final class. You may
	 * want this function if want to use a generic function from another class
	 * and cannot guaruntee which class will be the source of the potential call
	 * 
	 * @param definingClass
	 *            The class that defines the method, such as it's superclass
	 *            class or interface.
	 * @param implementingClass
	 *            The class that implements the for which the method will be
	 *            called.
	 * @param cpgen
	 *            constantpoolgen for getting the actual instruction
	 * @param name
	 *            The name of the invocation, in the case that a defining class
	 *            has defined two method lookups
	 * @return The instruction to execute the method <name> on implementing
	 *         class.
	 */
	public static <T> InvokeInstruction getInvokeInstruction(
	        Class<? extends T> definingClass,
	        Class<? extends T> implementingClass, ConstantPoolGen cpgen,
	        String name)
	{
		return getInvokeInstructions(definingClass, implementingClass, cpgen)
		        .get(name);
	}

	/**
	 * Just does the same thing as {@link #getInvokeInstruction(Class, Class, ConstantPoolGen, String)}
	 * except that instead of returning 1 invokinstruction, it returns a full map.
	 * 
	 * 
	 * @param definingClass
	 * @param implementingClass
	 * @param cpgen
	 * @return the invoke instructions keyed by their {@link InsectJInvoke} value
	 */
	public static <T> Map<String, InvokeInstruction> getInvokeInstructions(
	        Class<? extends T> definingClass,
	        Class<? extends T> implementingClass, ConstantPoolGen cpgen)
	{
		java.lang.reflect.Method[] methods = definingClass.getMethods();

		HashMap<String, InvokeInstruction> invokes = new HashMap<String, InvokeInstruction>();
		InstructionFactory factory = new InstructionFactory(cpgen);

		for (java.lang.reflect.Method method : methods)
		{
			InsectJInvoke anno = method.getAnnotation(InsectJInvoke.class);
			if (anno != null)
			{
				try
				{
					// The implementing method is looked up by the same name and parameter types.
					// If it is absent, the stack trace is printed and the key is left out, so
					// getInvokeInstruction returns null for that name. Annotations that share a
					// value overwrite each other.
					java.lang.reflect.Method implementingMethod = implementingClass
					        .getMethod(method.getName(), method
					                .getParameterTypes());

					invokes.put(anno.value(), getInvokeInstruction(
					        implementingMethod, factory));

				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
			}
		}
		return invokes;

	}

	/**
	 * <p>
	 * Get the BCEL type that corresponds to a Class object.
	 * </p>
	 * 
	 * <p>
	 * BCEL Type is implemented differently than the Java Class type. The
	 * built-in types correspond to a fixed number of primitive built-in types
	 * and then 1 object type which will then need to be further disseminated to
	 * return the name of the class.
	 * </p>
	 * 
	 * <p>
	 * Java, however, is very expansive and has different classes for each type.
	 * This means that there is only one class (which is an object type), but
	 * many objects (which a few of them are primitive classes).
	 * </p>
	 * 
	 * <p>
	 * In summary, this gets the corresponding type.
	 * </p>
	 * 
	 * @param cl
	 * @return the BCEL type for cl
	 */
	public static Type getType(Class cl)
	{
		if (cl == null)
		{
			throw new IllegalArgumentException("Class must not be null");
		}
		if (cl.isArray())
		{
			// For arrays Class.getName is already in descriptor form, such as "[I".
			return Type.getType(cl.getName());
		}
		else if (cl.isPrimitive())
		{
			if (cl == Integer.TYPE)
			{
				return Type.INT;
			}
			else if (cl == Void.TYPE)
			{
				return Type.VOID;
			}
			else if (cl == Double.TYPE)
			{
				return Type.DOUBLE;
			}
			else if (cl == Float.TYPE)
			{
				return Type.FLOAT;
			}
			else if (cl == Boolean.TYPE)
			{
				return Type.BOOLEAN;
			}
			else if (cl == Byte.TYPE)
			{
				return Type.BYTE;
			}
			else if (cl == Short.TYPE)
			{
				return Type.SHORT;
			}
			else if (cl == Byte.TYPE)
			{
				return Type.BYTE;
			}
			else if (cl == Long.TYPE)
			{
				return Type.LONG;
			}
			else if (cl == Character.TYPE)
			{
				return Type.CHAR;
			}
			else
			{
				throw new IllegalStateException("Ooops, what primitive type is "
				        + cl);
			}
		}

		return new ObjectType(cl.getName());
	}

	/**
	 * Constructs an invoke instruction that would execute
	 * <code>method</code>. This is done by loading the return type,
	 * parameter types, class name, etc. Also switches between invokeinterface,
	 * invokevirtual, and invokestatic depending on what modifier the method
	 * uses.
	 * 
	 * @param method
	 *            The method to represent with an invoke instruction
	 * @param factory
	 *            The factory to make the insruction.
	 * @return An instruction to execute method.
	 */
	public static InvokeInstruction getInvokeInstruction(
	        java.lang.reflect.Method method, InstructionFactory factory)
	{
		Class[] classParams = method.getParameterTypes();
		Type[] params = new Type[classParams.length];
		for (int i = 0; i < params.length; i++)
		{
			params[i] = getType(classParams[i]);
		}

		// first determine if the method is static
		short opcode;

		// Static takes priority. Otherwise an interface owner needs INVOKEINTERFACE, and every
		// other owner gets INVOKEVIRTUAL.
		if (Modifier.isStatic(method.getModifiers()))
		{
			opcode = Constants.INVOKESTATIC;
		}
		else if (Modifier.isInterface(method.getDeclaringClass().getModifiers()))
		{
			opcode = Constants.INVOKEINTERFACE;
		}
		else
		{
			opcode = Constants.INVOKEVIRTUAL;
		}

		// The owner named in the emitted call is the method's declaring class. For an inherited
		// method that is the superclass, not the class it was looked up on.
		return factory.createInvoke(method.getDeclaringClass().getName(),
		        method.getName(), getType(method.getReturnType()), params,
		        opcode);
	}

	/**
	 * Gets the instructions to access a static field
	 * 
	 * @param type
	 *            type of the field
	 * @param jclass
	 *            the class that has the field
	 * @param fieldName
	 *            the name of the field
	 * @param cpgen
	 *            used for creating instruction
	 * @return an instruction that will access a static field
	 */
	public static Instruction getStaticField(Class type, String jclass,
	        String fieldName, ConstantPoolGen cpgen)
	{
		InstructionFactory factory = new InstructionFactory(cpgen);
		return factory.createFieldAccess(jclass, fieldName, Type.getType(type),
		        Constants.GETSTATIC);
	}

	/**
	 * Adds the instructions to a class that will initialize any fields that are
	 * in the class.
	 */
	public static void addClassInitInstructions(ClassGen jclass,
	        InstructionList il)
	{
		addClassInitInstructions(jclass, il, true);
	}

	/**
	 * Adds the instructions to a class that will initialize any fields that are
	 * in the class. If <code>before</code> is true they are placed at the
	 * start of the class initializer, otherwise before its final instruction.
	 */
	public static void addClassInitInstructions(ClassGen jclass,
	        InstructionList il, boolean before)
	{
		Method initMethod = getClassInitMethod(jclass);
		MethodGen classInitGen;
		InstructionList clInitList;

		if (initMethod == null)
		{
			clInitList = new InstructionList();
			clInitList.append(InstructionFactory.createReturn(Type.VOID));
			classInitGen = new MethodGen(Constants.ACC_STATIC, Type.VOID,
			        Type.NO_ARGS, new String[0], "<clinit>", jclass
			                .getClassName(), clInitList, jclass
			                .getConstantPool());
		}
		else
		{
			classInitGen = new MethodGen(initMethod, jclass.getClassName(), jclass
			        .getConstantPool());
			clInitList = classInitGen.getInstructionList();
		}

		if (before)
		{
			/*
			 * Initialization in case constructors are called before the class
			 * has been initialized; in case that occurs, we will assign values
			 */
			clInitList.insert(il);
		}
		else
		{
			// The code goes in before the final instruction. Branches that targeted that
			// instruction are moved to the start of the inserted code, so every path through the
			// initializer runs it.
			InstructionHandle handle = clInitList.insert(clInitList.getEnd(), il);

			// update all the return statements
			InstructionTargeter[] ts = clInitList.getEnd().getTargeters();
			if (ts != null)
				for (InstructionTargeter t : ts)
				{
					t.updateTarget(clInitList.getEnd(), handle);
				}

		}

		// Recomputed because the inserted code changes the stack and locals the initializer needs.
		classInitGen.setMaxLocals();
		classInitGen.setMaxStack();

		if (initMethod == null)
			jclass.addMethod(classInitGen.getMethod());
		else
			jclass.replaceMethod(initMethod, classInitGen.getMethod());

	}

	public static InstructionList pushClassObject(ClassGen jclass,
	        boolean allowLDC)
	{
		return pushClassObject(new ObjectType(jclass.getClassName()), jclass
		        .getConstantPool(), allowLDC);
	}

	/**
	 * Push a reference to a java.lang.Class for type, such that it can be passed
	 * as an argument.
	 * 
	 * @param type
	 * @param cpgen
	 *            Constant pool gen to get instructions from
	 */
	public static InstructionList pushClassObject(Type type,
	        ConstantPoolGen cpgen, boolean allowLDC)
	{
		InstructionList patch = new InstructionList();
		InstructionFactory factory = new InstructionFactory(cpgen);

		if (type instanceof ObjectType)
		{
			if (!RuntimeInstrumentor.useOldClassLoad && allowLDC)
			{
				// LDC of a class constant loads the Class directly. The other branch loads it by
				// name through getClassForNameNoException, found via its "classForName"
				// annotation.
				patch.append(new LDC(cpgen.addClass((ObjectType) type)));
				System.err.println(type);
			}
			else
			{
				patch.append(new PUSH(cpgen, ((ObjectType) type).getClassName()
				        .replace('/', '.')));
				patch.append(getInvokeInstruction(Util.class, Util.class, cpgen,
				        CLASSFORNAME));
			}
		}
		else if (type instanceof BasicType)
		{
			// boolean, char, ... etc
			patch.append(factory.createFieldAccess(
			        Constants.CLASS_TYPE_NAMES[type.getType()], "TYPE", Type
			                .getType(Class.class), Constants.GETSTATIC));
		}
		else if (type instanceof ArrayType)
		{
			// Replacing slashes turns an array signature into a name such as
			// "[Ljava.lang.String;", which is the form Class.forName accepts for array classes.
			patch.append(new PUSH(cpgen, type.getSignature().replace('/', '.')));
			patch.append(getInvokeInstruction(Util.class, Util.class, cpgen,
			        CLASSFORNAME));
		}
		else
		{
			throw new IllegalArgumentException(
			        "Can only process BasicType and ObjectType");
		}
		return patch;
	}

	/**
	 * @see {@link #pushArrayOfClassObjects(Type[], ClassGen, boolean)}
	 */
	public static InstructionList pushArrayOfClassObjects(Type[] types,
	        ClassGen jclass)
	{
		return pushArrayOfClassObjects(types, jclass, true);
	}

	/**
	 * Gets the instructions to push an array of types, useful for passing class
	 * arguments for a call to Class.getMethod().
	 * 
	 * @param types
	 *            An array of the types to encode into the array
	 * @param jclass
	 *            the jclass that will execute the code
	 * @param cache
	 *            If true, a static field will be added that will cache the
	 *            return results of this call such that successive calls to it
	 *            will retrieve the old values
	 * @return an instruction list that pushes the class objects onto the stack
	 *         (as an array reference);
	 */
	public static InstructionList pushArrayOfClassObjects(Type[] types,
	        ClassGen jclass, boolean cache)
	{
		ConstantPoolGen cpgen = jclass.getConstantPool();
		InstructionList patch = new InstructionList();
		InstructionFactory factory = new InstructionFactory(jclass);
		patch.append(new PUSH(cpgen, types.length));
		// Each element is filled with DUP, index, Class and AASTORE, which leaves the array
		// reference on the stack after every step.
		patch.append(factory.createNewArray(Type.getType(Class.class), (short) 1));
		for (int i = 0; i < types.length; i++)
		{
			patch.append(InstructionConstants.DUP);
			patch.append(new PUSH(cpgen, i));
			patch.append(Util.pushClassObject(types[i], cpgen, true));
			patch.append(InstructionConstants.AASTORE);
		}

		if (cache)
		{
			// With caching, the array is only built on its first execution, and each call to this
			// method adds another static field to jclass.
			isNullCreate(jclass, patch, new ArrayType(Type.getType(Class.class), 1));
		}

		return patch;
	}

	/**
	 * <p>
	 * Gets the instructions to push an array of arguments, meaning that you
	 * generate reference types for all the primitives, and pass an array of
	 * reference objects (since primitive arrays aren't objects)
	 * </p>
	 * 
	 * <p>
	 * This is useful if you want to call a method over java reflection with
	 * dynamic/universal arguments. An example of this use could be with
	 * {@link java.lang.reflect.Method#invoke(Object, Object...)}.
	 * </p>
	 * 
	 * <p>
	 * <b>Usage</b>
	 * </p>
	 * 
	 * <p>
	 * Execute this AFTER all the instructions that create the reference to the
	 * Method object (and the object it is invoking) from Class. It is CRITICAL
	 * that the arguments do NOT have anything added on top of them after execute
	 * before the Method.invoke, must be at the top before invocation. If other
	 * other objects are added on the stack (aside from the arguments) then you
	 * must allocate/deallocate the array (using new, dup, push and
	 * {@link #addClassInitInstructions(ClassGen, InstructionList)}
	 * </p>
	 * 
	 * @param mgen
	 *            The method with which the arguments are to be extracted.
	 * @return an instruction which will push the arguments onto the stack before
	 *         a call to Method.invoke(Object, Object... args);
	 */
	public static InstructionList pushArrayOfArguments(MethodGen mgen,
	        ConstantPoolGen cpgen)
	{
		InstructionList patch = new InstructionList();

		InstructionFactory factory = new InstructionFactory(cpgen);

		Type[] args = mgen.getArgumentTypes();

		// create the array reference to hold the values
		patch.append(new PUSH(cpgen, args.length));
		patch.append(factory.createNewArray(Type.OBJECT, (short) 1));

		// now transform the arguments for the method
		int offset = mgen.isStatic() ? 0 : 1;

		// Slot 0 holds this for instance methods, and long and double take two slots. For an
		// instance method (int, long, String) the loads use slots 1, 2 and 4.
		for (int i = 0; i < args.length; i++)
		{
			Type arg = args[i];
			patch.append(InstructionConstants.DUP);
			patch.append(new PUSH(cpgen, i));
			patch.append(InstructionFactory.createLoad(arg, offset));
			// Primitives are boxed with valueOf so that each element is an Object; references pass
			// through unchanged.
			patch.append(getWrapperCodeForType(arg, factory));
			patch.append(InstructionConstants.AASTORE);
			offset += arg.getSize();
		}

		return patch;
	}

	/**
	 * Gets the instructions to load an array of arguments onto the stackfor the
	 * method represented the <code>invoke</code> instruction. This is useful
	 * when passing a variable number of arguments to a method. Note that there
	 * is a bit of trickery since you can't store an array of primitives so they
	 * must be wrapped.
	 * 
	 * @see #pushArrayOfArguments(MethodGen, ConstantPoolGen)
	 * @param invoke
	 *            The instruction to get the arguments for.
	 * @param cpgen
	 *            The constant pool generator to use.
	 * @return The instruction list for pushing the array of objects onto the
	 *         stack.
	 */
	public static InstructionList pushArrayOfArguments(InvokeInstruction invoke,
	        ConstantPoolGen cpgen)
	{
		InstructionList patch = new InstructionList();

		InstructionFactory factory = new InstructionFactory(cpgen);

		Type[] args = invoke.getArgumentTypes(cpgen);

		// create the array reference to hold the values
		patch.append(new PUSH(cpgen, args.length));
		patch.append(factory.createNewArray(Type.OBJECT, (short) 1));

		// now transform the arguments for the method
		int offset = invoke instanceof INVOKESTATIC ? 0 : 1;

		// The loads read the current method's local slots as if they were laid out like the
		// invoked method's parameters. The result only holds the call's arguments where those
		// slots actually contain them, for example in a method with the same parameter list.
		for (int i = 0; i < args.length; i++)
		{
			Type arg = args[i];
			patch.append(InstructionConstants.DUP);
			patch.append(new PUSH(cpgen, i));
			patch.append(InstructionFactory.createLoad(arg, offset));
			patch.append(getWrapperCodeForType(arg, factory));
			patch.append(InstructionConstants.AASTORE);
			offset += arg.getSize();
		}

		return patch;
	}

	/**
	 * Gets an instance of an object name <code>className</code>
	 * 
	 * @param className
	 *            The object name to get an instance of
	 * @return An instance of className, or null if not possible
	 */
	public static Object getInstanceOf(String className)
	{
		try
		{
			// Uses the system class loader and the public no-argument constructor; any load or
			// instantiation failure gives null.
			Class objectClass = Class.forName(className, true, ClassLoader
			        .getSystemClassLoader());
			return objectClass.newInstance();
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
		catch (InstantiationException e)
		{
			return null;
		}
		catch (IllegalAccessException e)
		{
			return null;
		}
	}

	/**
	 * Returns true if <code>invokeInstr</code> is a call on the method
	 * <code>methodName</code>.
	 * 
	 * @param invokeInstr
	 *            the instruction to be checked
	 * @param className
	 *            the name of the class containing the method
	 * @param methodName
	 *            the name of the method
	 * @param argsType
	 *            the type of the method's arguments
	 * @param cpgen
	 *            the constant pool
	 * @return true if the method invoked by <code>invokeInstr</code> is the
	 *         method <code>methodName</code>
	 */
	public static boolean isInvokedMethod(InvokeInstruction invokeInstr,
	        String className, String methodName, Type[] argsType,
	        ConstantPoolGen cpgen)
	{
		String targetClassName = invokeInstr.getClassName(cpgen);
		String targetMethodName = invokeInstr.getMethodName(cpgen);
		Type[] targetArgsType = invokeInstr.getArgumentTypes(cpgen);

		// The return type is not compared, so calls that differ only in return type also match.
		if (targetClassName.equals(className)
		        && targetMethodName.equals(methodName)
		        && Arrays.equals(targetArgsType, argsType))
			return true;
		else
			return false;
	}

	/**
	 * Parses a class file and returns a ClassGen instance
	 * 
	 * This method uses the ClassParser from BCEL, but requires a Class object
	 * rather than merely a class name.
	 * 
	 * @param cls
	 *            the class to parsed
	 * @return a ClassGen representation of the class
	 * @throws IOException
	 *             if an error occurs while loading the class file
	 */
	public static ClassGen parseClass(Class cls) throws IOException
	{
		// Classes from the bootstrap loader report a null loader, so the system loader is used to
		// find their class file.
		ClassLoader loader = cls.getClassLoader();
		if (loader == null)
			loader = ClassLoader.getSystemClassLoader();
		String filename = cls.getName().replace('.', '/');
		byte[] bytes;
		try (InputStream stream = loader.getResourceAsStream(filename + ".class"))
		{
			bytes = stream.readAllBytes();
		}
		JavaClass jclass = new ClassParser(new ByteArrayInputStream(bytes),
		        filename + ".class").parse();
		return new ClassGen(jclass);
	}

	/**
	 * Gets all the methods of a BCEL representation of a class given a method
	 * name
	 */
	public static ArrayList<Method> getMethodsNamed(String name, JavaClass jc)
	{
		ArrayList<Method> matchingMethods = new ArrayList<Method>();
		
		for (Method m : jc.getMethods())
		{
			if (m.getName().equals(name))
			{
				matchingMethods.add(m);
			}
		}
		
		return matchingMethods;
	}

	/**
	 * This method returns a list of instruction (to be added to the calling
	 * method) which loads the arguments of the method m onto the stack
	 * 
	 * This method is useful if you want to capture a method's arguments to
	 * another method via a method call.
	 * 
	 * @param m
	 *            the method whose arguments are to be pushed onto the stack
	 * @param factory
	 *            the factory used to generate the instruction
	 * @return a list of instructions to push the arguments of m onto a the
	 *         stack
	 */
	public static InstructionList pushMethodArgumentsOntoStack(Method m,
	        InstructionFactory factory)
	{
		InstructionList insns = new InstructionList();
		int offset = m.isStatic() ? 0 : 1;
		Type[] argumentTypes = m.getArgumentTypes();

		for (int i = 0; i < argumentTypes.length; i++)
		{
			// The slot layout is the same: a static (long, int) method loads slots 0 and 2.
			insns.append(InstructionFactory.createLoad(argumentTypes[i], i + offset));
			if (argumentTypes[i].getSize() == 2)
				offset++;
		}
		return insns;
	}

	/**
	 * Gets the return type and argument types, as a readable string, given a
	 * method signature.
	 * 
	 * @param declaration
	 * @return the return type followed by the argument types
	 */
	public static String methodSignature2Declaration(String declaration)
	{
		return Utility.methodSignatureReturnType(declaration) + " "
		        + Utility.methodSignatureArgumentTypes(declaration);
	}

	/**
	 * Gets all the methods in a class's super classes that have not been
	 * overridden by a subclass. Interfaces and abstract classes yield an empty
	 * list; constructors, class initializers and final methods are never
	 * included.
	 * 
	 * @param cg
	 * @return the non-overridden super class methods
	 */
	public static ArrayList<Method> nonOverRiddenSuperClassMethods(ClassGen cg)
	        throws ClassNotFoundException
	{
		return nonOverRiddenSuperClassMethods(cg.getJavaClass());
	}

	public static ArrayList<Method> nonOverRiddenSuperClassMethods(JavaClass jc)
	        throws ClassNotFoundException
	{
		ArrayList<String> methodSignatures = new ArrayList<String>();
		ArrayList<Method> methods = new ArrayList<Method>();

		// Interfaces and abstract classes return an empty list at once.
		if (jc.isInterface() || jc.isAbstract())
			return methods;

		// initialize variables to the values that the current class already overrides
		for (Method m : jc.getMethods())
			methodSignatures.add(m.getName() + m.getSignature());

		// getSuperClasses lists the nearest superclass first, so the first non-final occurrence of
		// a signature is the most derived one. The key includes the return type, so methods that
		// differ only in return type count as different.
		for (JavaClass superClass : jc.getSuperClasses())
			for (Method m : superClass.getMethods())
			{
				String methodName = m.getName();
				String signature = methodName + m.getSignature();

				if (methodName.equals("<init>") || methodName.equals("<clinit>"))
					continue;

				/* 
				 * A final method is recorded so that the same signature higher
				 * up the hierarchy is not reported, but it is never itself
				 * included
				 */
				if (m.isFinal())
				{
					methodSignatures.add(signature);
				}
				else if (!methodSignatures.contains(signature))
				{
					methodSignatures.add(signature);
					methods.add(m);
				}
			}

		return methods;
	}

	/**
	 * Inserts a set of objects in an iterator.
	 * 
	 * @param iter
	 *            the iterator to get the objects from
	 * @return a set of objects
	 */
	public static <T> Set<T> insertInSet(Iterator<T> iter)
	{
		HashSet<T> set = new HashSet<T>();
		while (iter.hasNext())
		{
			set.add(iter.next());
		}
		return set;
	}

	/**
	 * Inserts the objects of an iterator in a list.
	 * 
	 * @param iter
	 *            the iterator to get the objects from
	 * @return a list of objects
	 */
	public static <T> List<T> insertInList(Iterator<T> iter)
	{
		ArrayList<T> list = new ArrayList<T>();
		while (iter.hasNext())
		{
			list.add(iter.next());
		}
		return list;
	}

	/**
	 * Redirects all jumps from a branch handle to
	 * once targeting <code>oldTarget</code>
	 * to targeting <code>newTarget</code>
	 * 
	 * @param retarget
	 *            the instruction handle that is a branching instruction whose
	 *            target must be redirected
	 * @param oldTarget
	 *            the old target of the branch
	 * @param newTarget
	 *            the new target of the branch
	 * @param il
	 *            instruction list on which <code>oldTarget</code> is found
	 */
	public static void redirect(InstructionHandle retarget,
	        InstructionHandle oldTarget, InstructionHandle newTarget,
	        InstructionList il)
	{
		if (retarget.getInstruction() instanceof BranchInstruction)
		{
			BranchInstruction branchReTarget = (BranchInstruction) retarget
			        .getInstruction();
			if (branchReTarget.getTarget() == oldTarget)
				branchReTarget.setTarget(newTarget);
			// setTarget only changes a Select's default target; the loop covers the case targets.
			if (branchReTarget instanceof Select)
			{
				Select selectReTarget = (Select) branchReTarget;
				InstructionHandle[] targets = selectReTarget.getTargets();
				for (int i = 0; i < targets.length; i++)
				{
					if (targets[i] == oldTarget)
						selectReTarget.setTarget(i, newTarget);
				}
			}
		}

		// If retarget falls through into oldTarget, a GOTO newTarget is appended right after it,
		// so the fall-through path is redirected too.
		if (retarget.getNext() == oldTarget)
		{
			il.append(retarget, new GOTO(newTarget));
		}
	}

	private static int curId = 0; // this assumes that each cache runs sequentially
	final private static String cacheFieldName = "+cachedObject";

	public static final String resetName = "+clreset";

	private static TIntObjectHashMap<ReferenceType> cacheMap;

	/**
	 * Stores the object that is currently on top of the stack in a new static
	 * cache field of the class. This can cause NullPointerExceptions if ever
	 * the cached object is used/retrieved before it is set
	 * 
	 * <p>
	 * This method assumes that the only branches that point to this set of
	 * instruction are those that also have the object as it's top element on
	 * the stack
	 * </p>
	 * 
	 * <p>
	 * The objects will be added to the class file and added as a static instance
	 * variable
	 * </p>
	 * 
	 * @param jclass
	 *            the class to store the reference in
	 * @param list
	 *            the instruction list (with handles) to get the reference
	 * @param type
	 *            the type that should be stored
	 * @return returns an integer that references this index. This index will be
	 *         referenced in calls to {@link #loadStoredObject(ClassGen, int)}
	 */
	public static int storeObjectInCache(ClassGen jclass, InstructionList list,
	        ReferenceType type)
	{
		int id = createCacheField(jclass, type, true);

		InstructionFactory fac = new InstructionFactory(jclass
		        .getConstantPool());

		// The list must leave one reference of type on the stack for PUTSTATIC to store. The whole
		// list, store included, is then moved to the start of <clinit>, the only place a final
		// static field may be assigned.
		list.append(fac.createFieldAccess(jclass.getClassName(), cacheFieldName
		        + id, type, Constants.PUTSTATIC));
		addClassInitInstructions(jclass, list);

		return id;
	}

	/**
	 * If is null, create, otherwise, retrieve existing field.
	 */
	public static void isNullCreate(ClassGen jclass, InstructionList list,
	        ReferenceType type)
	{
		// The field cannot be final because the store runs in whatever method receives list, not
		// in <clinit>.
		int id = createCacheField(jclass, type, false); // still create a field, but don't make it final

		InstructionFactory fac = new InstructionFactory(jclass
		        .getConstantPool());

		// get address
		InstructionList testNull = new InstructionList();
		testNull.append(fac.createFieldAccess(jclass.getClassName(), cacheFieldName
		        + id, type, Constants.GETSTATIC));
		// The branch target is set below, once the final load exists.
		BranchHandle nonNull = testNull.append(new IFNONNULL(null));

		// The resulting code is GETSTATIC field; IFNONNULL L; original code; PUTSTATIC field; L:
		// GETSTATIC field. The first run builds and stores the object, and later runs jump
		// straight to the load. Both paths leave the field value on the stack.
		list.insert(testNull);
		list.append(fac.createFieldAccess(jclass.getClassName(), cacheFieldName
		        + id, type, Constants.PUTSTATIC));
		nonNull.setTarget(list.append(fac.createFieldAccess(
		        jclass.getClassName(), cacheFieldName + id, type,
		        Constants.GETSTATIC)));
	}

	/**
	 * Adds a private static cache field to the class, final only if
	 * <code>finalField</code> is set.
	 * 
	 * @param jclass
	 * @param type
	 * @return the id of the new cache field
	 */
	private static int createCacheField(ClassGen jclass, ReferenceType type,
	        boolean finalField)
	{
		if (cacheMap == null)
			cacheMap = new TIntObjectHashMap<ReferenceType>();

		int mod = Constants.ACC_PRIVATE | Constants.ACC_STATIC;
		if (finalField)
			mod |= Constants.ACC_FINAL;

		// Ids come from one counter shared by all classes and start at 1, so 0 is never issued and
		// loadStoredObject rejects it. Names such as "+cachedObject3" contain '+', which no Java
		// source identifier can, so they cannot clash with declared fields.
		int id = ++curId;
		cacheMap.put(id, type);
		jclass.addField(new FieldGen(mod, type, cacheFieldName + id,
		        jclass.getConstantPool()).getField());
		return id;
	}

	/**
	 * For a particular stored object, will retrieve it from a stored location
	 * from any point.
	 * 
	 * @param jclass
	 *            The class to get the value from
	 * @param id
	 *            The id that was supplied by
	 *            {@link #storeObjectInCache(ClassGen, InstructionList, ReferenceType)}
	 * @return An instruction list which will when executed, will leave the
	 *         before stored object on the stack
	 */
	public static InstructionList loadStoredObject(ClassGen jclass, int id)
	{
		// cacheMap does not record which class an id was created for, so the caller must pass the
		// class that stored it.
		if (id != 0 && cacheMap != null && cacheMap.containsKey(id))
		{
			return new InstructionList(new InstructionFactory(jclass
			        .getConstantPool()).createFieldAccess(jclass
			        .getClassName(), cacheFieldName + id, cacheMap.get(id),
			        Constants.GETSTATIC));
		}

		throw new NoSuchElementException("Id " + id + " is not a valid id");
	}

	/**
	 * Adds a function that will reset all static fields to their initial values.
	 * Assignments to final static fields are replaced by pops, and an existing
	 * reset method is replaced.
	 * 
	 * @param jclass
	 * @return an invoke of the reset method, or null if the class has no static
	 *         fields
	 */
	public static InvokeInstruction addResetMethod(ClassGen jclass)
	{
		Method clinit = getClassInitMethod(jclass);
		ConstantPoolGen cpgen = jclass.getConstantPool();

		// The reset method is a copy of <clinit>, made public, static and synthetic, so calling it
		// runs the static initializer code again.
		MethodGen clreset = new MethodGen(clinit, jclass.getClassName(), cpgen);
		clreset.setAccessFlags(Constants.ACC_PUBLIC | Constants.ACC_STATIC
		        | Util.ACC_SYNTHETIC);
		clreset.setName(resetName);
		InstructionList il = clreset.getInstructionList();

		// Only static fields of jclass count. If there are none, null is returned, although
		// getClassInitMethod may already have added an empty <clinit> to the class.
		Set<String> finalFields = new HashSet<String>();
		boolean sawStaticField = false;

		for (Field field : jclass.getFields())
		{
			if (field.isStatic())
			{
				sawStaticField = true;

				if (field.isFinal())
					finalFields.add(field.getName());
			}
		}

		// if it contains no static fields, well, then we don't need any of this
		if (!sawStaticField)
			return null;

		// The other static fields go back to their default values first, as before the class
		// was initialized, since the initializer need not assign them.
		InstructionList defaults = new InstructionList();
		InstructionFactory factory = new InstructionFactory(cpgen);
		for (Field field : jclass.getFields())
		{
			if (field.isStatic() && !field.isFinal())
			{
				defaults.append(InstructionFactory.createNull(field.getType()));
				defaults.append(factory.createPutStatic(jclass.getClassName(), field.getName(),
				        field.getType()));
			}
		}
		il.insert(defaults);
		clreset.setMaxStack();

		// find all the putstatics corresponding
		for (InstructionHandle handle = il.getStart(); handle != null; handle = handle
		        .getNext())
		{
			Instruction inst = handle.getInstruction();
			// A final static field may not be assigned outside <clinit>, so each store to one
			// becomes a pop of the same width (POP for one word, POP2 for long or double). This
			// keeps the stack balanced. Fields are matched by name only.
			if (inst.getOpcode() == Constants.PUTSTATIC)
			{
				PUTSTATIC putStatic = (PUTSTATIC) inst;
				if (finalFields.contains(putStatic.getFieldName(cpgen)))
					handle.setInstruction(InstructionFactory
					        .createPop(putStatic.consumeStack(cpgen)));
			}
		}

		boolean replace = false;
		// An existing no-argument reset method is replaced rather than duplicated.
		for (Method method : jclass.getMethods())
		{
			if (resetName.equals(method.getName())
			        && method.getArgumentTypes().length == 0)
			{
				jclass.replaceMethod(method, clreset.getMethod());
				replace = true;
				break;
			}
		}

		if (!replace)
			jclass.addMethod(clreset.getMethod());

		return new InstructionFactory(cpgen).createInvoke(jclass
		        .getClassName(), resetName, Type.VOID, Type.NO_ARGS,
		        Constants.INVOKESTATIC);
	}

	public static Class getClass(Type type)
	{
		switch (type.getType())
		{
			case Constants.T_BOOLEAN:
				return Boolean.TYPE;
			case Constants.T_CHAR:
				return Character.TYPE;
			case Constants.T_FLOAT:
				return Float.TYPE;
			case Constants.T_DOUBLE:
				return Double.TYPE;
			case Constants.T_BYTE:
				return Byte.TYPE;
			case Constants.T_SHORT:
				return Short.TYPE;
			case Constants.T_INT:
				return Integer.TYPE;
			case Constants.T_LONG:
				return Long.TYPE;
			case Constants.T_VOID:
				return Void.TYPE;
			case Constants.T_OBJECT:
				try
				{
					// A class name that cannot be resolved gives null.
					return Class.forName(((ObjectType) type).getClassName());
				}
				catch (ClassNotFoundException e)
				{
					return null;
				}
			case Constants.T_ARRAY:
				ArrayType arrayType = (ArrayType) type;
				// An array class is obtained by creating an empty array of the right rank. For
				// int[][] this is Array.newInstance(int.class, new int[2]), an int[0][0] whose
				// class is int[][].
				return Array.newInstance(
				        getClass(arrayType.getBasicType()),
				        (int[]) Array.newInstance(Integer.TYPE, arrayType
				                .getDimensions())).getClass();
			default:
				// Any other type code maps to void.class.
				return Void.TYPE;
		}
	}

	/**
	 * Converts a signature into a list of argument classes.
	 * 
	 * This method provides an easy convert from java signature representation
	 * to java classes.
	 * 
	 * @param signature
	 *            the signature of the method
	 * @return an array of class objects.
	 */
	public static Class[] getArgumentClasses(String signature)
	{
		Type[] types = Type.getArgumentTypes(signature);
		Class[] args = new Class[types.length];
		int i = 0;
		for (Type type : types)
		{
			args[i++] = getClass(type);
		}

		return args;
	}

	public static Class getReturnClass(String signature)
	{
		return getClass(Type.getReturnType(signature));
	}

	/**
	 * Loads the class by name and looks up the method, declared first and then
	 * public inherited ones. This is not terribly fast (it's all reflection)
	 * but it is quite easier.
	 * 
	 * @param className
	 *            The absolute name (using dots) of the class to call method on
	 * @param methodSig
	 *            The absolute signature of the method (with method name)
	 * @return the matching method, or null if none is found.
	 */
	@SuppressWarnings("unchecked")
	public static java.lang.reflect.Method getMethod(String className,
	        String methodSig)
	{
		Class cls = null;

		try
		{
			cls = getClassForName(className);
		}
		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}

		String methodName = getMethodName(methodSig);
		String sig = getMethodSig(methodSig);

		try
		{
			// getDeclaredMethod also finds non-public methods of the class itself, and the
			// fallback finds inherited public ones. If neither matches, null is returned.
			return cls.getDeclaredMethod(methodName, Util
			        .getArgumentClasses(sig));
		}
		catch (Exception e) // not declared here, try the public methods
		{
			try
			{
				return cls.getMethod(methodName, Util.getArgumentClasses(sig));
			}
			catch (SecurityException e1)
			{
				e1.printStackTrace();
			}
			catch (NoSuchMethodException e1)
			{
			}
		}

		return null;
	}

	private static HashMap<String, Class> types = new HashMap<String, Class>();

	private static HashMap<String, String> primConvert = new HashMap<String, String>();

	static
	{
		types.put("double", Double.TYPE);
		types.put("long", Long.TYPE);
		types.put("int", Integer.TYPE);
		types.put("float", Float.TYPE);
		types.put("short", Short.TYPE);
		types.put("byte", Byte.TYPE);
		types.put("char", Character.TYPE);
		types.put("boolean", Boolean.TYPE);

		HashMap<Class, Class> wrappers = new HashMap<Class, Class>();
		wrappers.put(Double.TYPE, Double.class);
		wrappers.put(Long.TYPE, Long.class);
		wrappers.put(Integer.TYPE, Integer.class);
		wrappers.put(Float.TYPE, Float.class);
		wrappers.put(Short.TYPE, Short.class);
		wrappers.put(Byte.TYPE, Byte.class);
		wrappers.put(Character.TYPE, Character.class);
		wrappers.put(Boolean.TYPE, Boolean.class);

		primitiveTypes = Collections.unmodifiableMap(wrappers);

		// Pairs each type name with its short descriptor by index, for example "int" with "I", so
		// the two arrays must stay aligned. SHORT_TYPE_NAMES is the shorter one.
		for (int i = 0; i < Constants.SHORT_TYPE_NAMES.length; i++)
		{
			primConvert.put(Constants.TYPE_NAMES[i], Constants.SHORT_TYPE_NAMES[i]);
		}
	}

	public static Class getClassForName(String clType)
	        throws ClassNotFoundException
	{
		// types starts with the primitive names, which Class.forName cannot load, and also keeps
		// every class found by name.
		Class cls = types.get(clType);
		if (cls == null)
		{
			cls = Class.forName(clType);
			types.put(clType, cls);
		}
		return cls;
	}

	@InsectJInvoke(CLASSFORNAME)
	public static Class getClassForNameNoException(String clType)
	{
		Class cls = types.get(clType);
		if (cls == null)
		{
			try
			{
				cls = Class.forName(clType);
			}
			catch (ClassNotFoundException e)
			{
				// strip the leading array dimensions and load the component type
				int dim = 0;
				// Counts the leading '[' characters. "[[java.lang.String" gives dim 2, loads
				// java.lang.String and returns the String[][] class. This result is not stored in
				// types. If the component cannot be loaded either, the first exception is printed
				// and the JVM exits.
				for (int i = 0, l = clType.length(); i < l
				        && clType.charAt(i) == '['; i++, dim++)
					;

				try
				{
					cls = Class.forName(clType.substring(dim));
				}
				catch (ClassNotFoundException e1)
				{
					e.printStackTrace();
					System.exit(1);
					return null;
				}
				return Array.newInstance(cls, new int[dim]).getClass();
			}
			types.put(clType, cls);
		}
		return cls;
	}

	public static String getMethodSig(String methodSig)
	{
		// For "foo(I)V" this gives "(I)". getMethodName gives "foo", and getMethodReturnSig gives
		// ")V", which keeps the closing parenthesis.
		return methodSig.substring(methodSig.indexOf('('), methodSig.indexOf(')') + 1);
	}

	public static String getMethodName(String methodSig)
	{
		return methodSig.substring(0, methodSig.indexOf('('));
	}

	public static String getMethodReturnSig(String methodSig)
	{
		return methodSig.substring(methodSig.indexOf(')'), methodSig.length());
	}

	public static final Map<Class, Class> primitiveTypes;

	public static Class getWrapperClass(Class cls)
	{
		if (!cls.isPrimitive())
		{
			return cls;
		}
		else
		{
			// void.class is primitive but has no entry in the map, so it maps to null.
			return primitiveTypes.get(cls);
		}
	}

	/**
	 * Gets a method signature from a method object. This will be in the format:
	 * <methodName>(<argSigs>)
	 * 
	 * @param m
	 * @return the method name followed by its argument signature
	 */
	public static String getMethodSig(java.lang.reflect.Method m)
	{
		StringBuilder b = new StringBuilder(m.getName());
		b.append('(');
		// Primitives are written as their descriptor letter and other types as L, the dotted name
		// and ';'. foo(int, String) becomes "foo(ILjava.lang.String;)", with no return type.
		for (Class param : m.getParameterTypes())
		{
			if (param.isPrimitive())
			{
				b.append(primConvert.get(param.getName()));
			}
			else if (param.isArray())
			{
				// An array class's name is already its descriptor, such as "[Ljava.lang.String;".
				b.append(param.getName());
			}
			else
			{
				b.append('L');
				b.append(param.getName());
				b.append(';');
			}
		}
		b.append(')');

		return b.toString();
	}

	/**
	 * Converts a class into a readable type name, writing array types as the
	 * component class name followed by one "[]" per dimension.
	 * 
	 * @param type
	 * @return the readable type name
	 */
	public static String printType(Class type)
	{
		StringBuffer buf = new StringBuffer();
		Class base = type;

		// Each array level adds "[]" after the component name, so String[][] gives
		// "java.lang.String[][]".
		for (base = type; base.isArray(); base = base.getComponentType())
		{
			buf.append("[]");
		}

		return base.getName() + buf.toString();
	}

	public static final String CLASSFORNAME = "classForName";

	public static final String ADDTOARRAY = "ADDTOARRAY";

	/**
	 * Sets the elements of <code>arr</code> from <code>start</code>
	 * (inclusive) to <code>end</code> (exclusive) to <code>add</code>.
	 * 
	 * @param arr
	 * @param start
	 * @param end
	 * @param add
	 */
	@InsectJInvoke(ADDTOARRAY)
	public static void addToArray(String[] arr, int start, int end, String add)
	{
		// Annotated so that it can be looked up under ADDTOARRAY. When start is not below end
		// nothing changes.
		for (int i = start; i < end; i++)
			arr[i] = add;
	}
}
