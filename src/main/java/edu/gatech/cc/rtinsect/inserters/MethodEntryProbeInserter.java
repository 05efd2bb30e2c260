/*
 * Inserts a call at the start of each method and constructor body that reports entry to the
 * monitor with the probe id, optionally followed by the receiver and an array of the arguments.
 * setArguments must run before init: it sets the two static flags and stores the option string.
 * init then picks the report method named by that string, so the values pushed in instrumentMethod
 * match its parameters.
 */
package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodEntryMonitorInterface;
import edu.gatech.cc.rtinsect.util.Util;

import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

/**
 * Inserts the calls needed for the MethodEntryProbe.
 */
public class MethodEntryProbeInserter extends AbstractProbeInserter {

    /**
     * Static, so these are shared by every instance; setArguments only ever sets them to true.
     */
    public static boolean GET_CALL_OBJECT = false;

    public static boolean GET_ARG_OBJECTS = false;

    private InvokeInstruction reportMethod;

    public MethodEntryProbeInserter() {
        super(MethodEntryMonitorInterface.class);
    }

    @Override
    protected void setArguments(String arguments) {
        // "all" sets both flags, and an empty string is stored as "none" so init's lookup uses
        // that name; any other value is rejected.
        if (arguments.equals("all")) {
            GET_ARG_OBJECTS = true;
            GET_CALL_OBJECT = true;
        } else if (arguments.equals("args")) {
            GET_ARG_OBJECTS = true;
        } else if (arguments.equals("this")) {
            GET_CALL_OBJECT = true;
        } else if (arguments.equals("") || arguments.equals("none")) {
            arguments = "none";
        } else {
            throw new IllegalArgumentException(
                    "Only allowed arguments for MethodEntryProbe are: "
                    + "[all|args|this|none]");
        }

        super.setArguments(arguments);
    }

    @Override
    public void init(ClassGen newjclass) {
        super.init(newjclass);
        reportMethod = getInvokeInstruction(getArguments());
    }

    public void instrumentMethod(MethodGen mgen) {
        boolean isStatic = mgen.isStatic();

        InstructionHandle insertHandle;
        // When the receiver is requested, the probe goes where Util.findFirstInstructionHandle
        // points rather than at the very first instruction.
        if (GET_CALL_OBJECT)
            insertHandle = Util.findFirstInstructionHandle(mgen, cpgen);
        else
            insertHandle = mgen.getInstructionList().getStart();

        InstructionList patch = new InstructionList();
        patch.append(getMonitorObjectInstance());
        patch.append(new PUSH(cpgen, getProbeId()));

        if (GET_CALL_OBJECT) {
            // Static methods have no receiver, so null fills its slot and keeps the report's
            // argument list the same shape.
            if (isStatic)
                patch.append(InstructionFactory.createNull(Type.OBJECT));
            else
                patch.append(InstructionConstants.ALOAD_0);
        }
        if (GET_ARG_OBJECTS)
            patch.append(Util.pushArrayOfArguments(mgen, cpgen));

        patch.append(reportMethod);

        InstructionList ilist = mgen.getInstructionList();
        Util.insertProbe(patch, ilist, insertHandle);
        ilist.setPositions();
        mgen.setMaxStack();
        mgen.setMaxLocals();
    }

    public void instrumentClassInit(MethodGen mgen) {
        // do nothing
    }

    /**
     * Constructors are reported the same way; static initializers are not instrumented.
     */
    public void instrumentConstructor(MethodGen mgen) {
        instrumentMethod(mgen);
    }
}
