/*
 * Instruments each invokevirtual, invokestatic, invokespecial and invokeinterface in constructors
 * and methods so the monitor learns of each call before it runs, of its result after it returns,
 * and of each exception caught by a handler whose range covers it. The one exception is a call to
 * Object's constructor from inside a constructor. init must run first: it records the class's
 * superclass names and takes the report instructions from the monitor interface's map. For each
 * call, instrumentBody patches the covering handlers and spills the arguments and receiver into
 * fresh locals above getMaxLocals so they can be reported and reloaded. It then inserts the call
 * report and appends the return report after the invoke, with the probe keyed by the call's source
 * line.
 */
package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodCallMonitorInterface;
import edu.gatech.cc.rtinsect.util.Util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.bcel.Constants;
import org.apache.bcel.Repository;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LineNumberTable;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;
import org.apache.bcel.util.InstructionFinder;

/**
 * Inserts the calls needed for the MethodCallProbe.
 */
public class MethodCallProbeInserter extends AbstractProbeInserter {

    /**
     * Report for calls that have a receiver, which it takes as an extra value after the declaring
     * class.
     */
    private InvokeInstruction reportVirtualCall;

    /**
     * Used for invokestatic and for every <init> call, neither of which passes a receiver to the
     * monitor.
     */
    private InvokeInstruction reportStaticCall;

    /**
     * Receives monitor, reported value, probe id and class, in that stack order.
     */
    private InvokeInstruction reportReturn;

    /**
     * Called at the start of a handler with the caught exception, its catch class and the probe
     * id.
     */
    private InvokeInstruction reportExpectedException;

    private InvokeInstruction reportUnexpectedException;

    /**
     * Names of all superclasses of the class being instrumented; they let a constructor's
     * super(...) call be told apart from new X() of an unrelated class.
     */
    private HashSet<String> superClasses;

    public MethodCallProbeInserter() {
        super(MethodCallMonitorInterface.class);
    }

    @Override
    public void init(ClassGen newjclass) {
        super.init(newjclass);
        superClasses = new HashSet<String>();
        try {
            // The class in hand looks its superclasses up where the instrumenter finds classes.
            JavaClass instrumented = newjclass.getJavaClass();
            instrumented.setRepository(Repository.getRepository());
            for (JavaClass superClass : instrumented.getSuperClasses()) {
                superClasses.add(superClass.getClassName());
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        Map<String, InvokeInstruction> invokeInsns =
                getInvokeInstructions();

        reportVirtualCall = invokeInsns.get("virtual");
        reportStaticCall = invokeInsns.get("static");
        reportReturn = invokeInsns.get("return");
        reportExpectedException = invokeInsns.get("expected_exception");
        reportUnexpectedException = invokeInsns.get("unexpected_exception");
    }

    public void instrumentClassInit(MethodGen mgen) {
        // do nothing
    }

    public void instrumentConstructor(MethodGen mgen) {
        instrumentBody(mgen);
    }

    public void instrumentMethod(MethodGen mgen) {
        instrumentBody(mgen);
    }

    private void instrumentBody(MethodGen mgen) {
        CodeExceptionGen[] exceptionGens = mgen.getExceptionHandlers();
        LineNumberTable table = mgen.getLineNumberTable(cpgen);
        InstructionList insns = mgen.getInstructionList();

        InstructionFactory factory = new InstructionFactory(cpgen);

        InstructionFinder finder = new InstructionFinder(insns);
        // Each alternative is a single instruction, so every match array holds one handle and
        // match[0] is the invoke.
        String pattern = "invokevirtual | invokestatic | invokespecial"
            + " | invokeinterface";

        Iterator instructionIter = finder.search(pattern);

        while (instructionIter.hasNext()) {
            InstructionHandle[] match = (InstructionHandle[]) instructionIter.next();
            // Get InvokeInstruction.
            InvokeInstruction invoke =
                    (InvokeInstruction) match[0].getInstruction();

            // don't instrument Object's ctor
            if (mgen.getName().equals("<init>")
                    && invoke.getClassName(cpgen).equals("java.lang.Object")
                    && invoke.getMethodName(cpgen).equals("<init>")) {
                continue;
            }

            // Constructor calls are treated as static because their receiver may not yet be
            // initialized, and the JVM does not allow such a reference to be passed to a method.
            // The receiver stays on the stack under the arguments and is reported only after
            // <init> returns.
            boolean isStatic = invoke.getOpcode() == Constants.INVOKESTATIC
                    || invoke.getMethodName(cpgen).equals("<init>");

            int pcOfInvoke = match[0].getPosition();
            // The probe is keyed by the call's source line number, given as a string.
            int probeID =
                    getProbeId(Integer.toString(table.getSourceLine(pcOfInvoke)));

            // Run through the list of exception handlers.
            // If the invocation is inside the range of
            // an exception handler, insert a call to
            // report expected exception immediately
            // inside the handler.
            boolean insertHandler = true;
            // Each handler covering this call gets its own patch, inserted ahead of the current
            // handler start, and the handler is then repointed at it. Several calls in one range
            // therefore stack several patches at that handler, each reporting with its own probe
            // id.
            for (CodeExceptionGen gen : exceptionGens) {
                if (genContainsHandle(gen, match[0])) {
                    insertHandler = false;
                    InstructionList patch = new InstructionList();
                    // On handler entry the stack holds just the exception; DUP keeps a copy for
                    // the original handler code, and SWAP leaves exception, monitor, exception
                    // before the catch class and id are pushed.
                    patch.append(InstructionConstants.DUP);
                    patch.append(getMonitorObjectInstance());
                    patch.append(InstructionConstants.SWAP);
                    patch.append(Util.pushClassObject(gen.getCatchType(),
                                                      cpgen,
                                                      true));
                    patch.append(new PUSH(cpgen, probeID));
                    patch.append(reportExpectedException);
                    InstructionHandle patchStart = patch.getStart();
                    insns.insert(gen.getHandlerPC(), patch);

                    gen.setHandlerPC(patchStart);
                }
            }
            // Insert call just before the invocation.
            InstructionList beforePatch = new InstructionList();
            Type[] arguments = invoke.getArgumentTypes(cpgen);

            // local variables that contain arguments and
            // implicit this
            int index = mgen.getMaxLocals();
            // Arguments come off the stack last-first, so the last argument takes the lowest new
            // slot. With maxLocals 5 and arguments (int, long), the long goes to 5-6, the int to 7
            // and the receiver to 8.
            for (int j=arguments.length-1; j >= 0; j--) {
                Type arg = arguments[j];
                beforePatch.append(InstructionFactory.createStore(arg, index));
                index += arg.getSize();
            }
            if (!isStatic)
                beforePatch.append(InstructionFactory
                        .createStore(invoke.getClassType(cpgen), index));

            // Call report stack: monitor, probe id, declaring class, receiver (virtual only),
            // method name, return class, array of argument classes, array of boxed argument
            // values.
            beforePatch.append(getMonitorObjectInstance());
            beforePatch.append(new PUSH(cpgen, probeID));

            beforePatch.append(Util.pushClassObject(invoke.getClassType(cpgen),
                    cpgen, true));

            if (!isStatic)
                beforePatch.append(InstructionFactory
                        .createLoad(invoke.getClassType(cpgen), index));
            beforePatch.append(new PUSH(cpgen, invoke.getMethodName(cpgen)));
            // expecting retType
            beforePatch.append(Util.pushClassObject(invoke.getReturnType(cpgen), cpgen, true));

            beforePatch.append(Util.pushArrayOfClassObjects(invoke.getArgumentTypes(cpgen), jclass, false));
            // copyIndex walks back down from the receiver slot. With the receiver at 8, an int arg 0
            // loads from 8-1=7 and a long arg 1 from 7-2=5.
            int copyIndex = index;
            // The Object[] is as long as the argument count; each value is loaded from its spilled
            // slot and boxed before AASTORE.
            beforePatch.append(new PUSH(cpgen, arguments.length));
            beforePatch.append(factory.createNewArray(Type.OBJECT, (short) 1));
            for (int i=0; i < arguments.length; ++i) {
                Type type = arguments[i];
                copyIndex -= type.getSize();
                beforePatch.append(InstructionConstants.DUP);
                beforePatch.append(new PUSH(cpgen, i));
                beforePatch.append(InstructionFactory.createLoad(type, copyIndex));

                // Do boxing if necessary
                beforePatch.append(Util.getWrapperCodeForType(type, factory));
                beforePatch.append(InstructionConstants.AASTORE);
            }

            // The report consumes everything pushed since the monitor, leaving only what lay below
            // the call's operands; for a constructor call that includes the uninitialized
            // receiver.
            beforePatch.append(isStatic?reportStaticCall:reportVirtualCall);

            //bring objRef and arguments to stack
            if (!isStatic)
                beforePatch.append(InstructionFactory
                        .createLoad(invoke.getClassType(cpgen), index));
            // index walks back down the same way copyIndex did, so the receiver and then the
            // arguments are reloaded in their original order and the invoke finds its operands
            // unchanged.
            for (int k=0; k < arguments.length; ++k) {
                Type arg = arguments[k];
                index -= arg.getSize();
                beforePatch.append(InstructionFactory.createLoad(arg, index));
            }

            // Jumps to the invoke, such as those of a condition passed as argument, reach the report.
            Util.insertProbe(beforePatch, insns, match[0]);

            // Insert call just after the invocation.
            InstructionList afterPatch = new InstructionList();
            // The return report always receives one value. It is null for void methods. For this()
            // or super() in a constructor it is this, which is initialized once <init> returns;
            // for new X() it is the new object that NEW left on the stack.
            if (invoke.getReturnType(cpgen) == Type.VOID && !invoke.getMethodName(cpgen).equals("<init>"))
                afterPatch.append(InstructionConstants.ACONST_NULL);
            else if (invoke.getMethodName(cpgen).equals("<init>")
                     && mgen.getName().equals("<init>")
                     && (invoke.getClassName(cpgen).equals(mgen.getClassName())
                         || superClasses.contains(invoke.getClassName(cpgen)))) {
                afterPatch.append(InstructionFactory.createThis());
            }
            else {
                // Duplicating the result keeps the caller's value on the stack while a copy, boxed
                // if primitive, goes to the report.
                afterPatch.append(InstructionFactory.createDup(invoke.getReturnType(cpgen).getSize()));
                afterPatch.append(Util.getWrapperCodeForType(
                        invoke.getReturnType(cpgen), cpgen));
            }

            // for a ctor, report the constructed type instead
            Type returnType = invoke.getReturnType(cpgen);
            if (invoke.getMethodName(cpgen).equals("<init>"))
                returnType = invoke.getClassType(cpgen);
            // After the SWAP the monitor sits below the reported value, giving monitor, value,
            // probe id, class.
            afterPatch.append(getMonitorObjectInstance());
            afterPatch.append(InstructionConstants.SWAP);
            afterPatch.append(new PUSH(cpgen, probeID));
            afterPatch.append(Util.pushClassObject(returnType, cpgen, true));
            afterPatch.append(reportReturn);

            // Placed directly after the invoke, so it runs only when the call returns normally.
            insns.append(invoke, afterPatch);

            // Recomputed for every call, because each spill adds locals above the previous maximum
            // and the next call's spill must start above them.
            mgen.setMaxLocals();
            mgen.setMaxStack();
        }
    }

    @Override
    protected void setArguments(String arguments) {
        super.setArguments(arguments);
    }

    /**
     * Walks from the range start up to and including the end handle, which BCEL keeps inclusive.
     */
    private boolean genContainsHandle(CodeExceptionGen gen,
                                      InstructionHandle handle) {
        // The handle test comes before the end test, so a call at the end handle still counts as
        // covered.
        InstructionHandle current = gen.getStartPC();
        while (current != null) {
            if (current == handle) {
                return true;
            }
            if (current == gen.getEndPC()) {
                return false;
            }
            current = current.getNext();
        }
        // Reached only if the list runs out before the end handle is met.
        return false;
    }
}
