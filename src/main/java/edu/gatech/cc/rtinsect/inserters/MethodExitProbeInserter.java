/*
 * Reports each exit from a method, constructor or static initializer by inserting a probe before
 * every return instruction and every athrow in the body. setArguments sets the static flags, and
 * init then picks the report methods from them, so setArguments must come first. Probes pass the
 * returned or thrown value only when its flag is on, and use the plain "none" report otherwise. An
 * exception that leaves the body through anything other than an athrow here passes no probe.
 */
package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.MethodExitMonitorInterface;
import edu.gatech.cc.rtinsect.util.Util;

import java.util.Map;

import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.ReturnInstruction;
import org.apache.bcel.generic.Type;

/**
 * Inserts the calls needed for the MethodExitProbe.
 */
public class MethodExitProbeInserter extends AbstractProbeInserter {

    /**
     * Static and shared by all instances; read both when init picks the reports and while
     * instrumenting.
     */
    public static boolean GET_RETURN_OBJECT = false;

    public static boolean GET_THROWN_OBJECT = false;

    private InvokeInstruction reportThrownMethod;

    private InvokeInstruction reportReturnMethod;

    private InvokeInstruction reportNoneMethod;

    public MethodExitProbeInserter() {
        super(MethodExitMonitorInterface.class);
    }

    @Override
    public void init(ClassGen newjclass) {
        super.init(newjclass);
        Map<String, InvokeInstruction> invokes =
                getInvokeInstructions();
        // Without the flag each field falls back to the "none" report.
        reportReturnMethod =
                invokes.get(GET_RETURN_OBJECT ? "return" : "none");
        reportThrownMethod =
                invokes.get(GET_THROWN_OBJECT ? "thrown" : "none");
        reportNoneMethod =
                invokes.get("none");
    }

    @Override
    protected void setArguments(String arguments) {
        // Unknown values raise IllegalArgumentException, and an empty string is stored as "none".
        if (arguments.equals("all")) {
            GET_RETURN_OBJECT = true;
            GET_THROWN_OBJECT = true;
        } else if (arguments.equals("return")) {
            GET_RETURN_OBJECT = true;
        } else if (arguments.equals("thrown")) {
            GET_THROWN_OBJECT = true;
        } else if (arguments.equals("") || arguments.equals("none")) {
            arguments = "none";
        } else {
            throw new IllegalArgumentException(
                    "Only allowed arguments for MethodExitProbe are: ["
                            + "all|return|"
                            + "thrown" + '|'
                            + "none" + ']');
        }
        super.setArguments(arguments);
    }

    public void instrumentMethod(MethodGen mgen) {
        InstructionFactory factory = new InstructionFactory(cpgen);
        // One PUSH serves every probe in the method, so all exits report the same probe id.
        PUSH idPush = new PUSH(cpgen, getProbeId());

        InstructionHandle curHandle;
        InstructionList ilist = mgen.getInstructionList();
        // Each probe is inserted ahead of the current handle, and the walk continues from that
        // handle's next, so inserted code is never visited again.
        for (curHandle = ilist.getStart(); curHandle != null;
                curHandle = curHandle.getNext()) {

            if (curHandle.getInstruction() instanceof ReturnInstruction) {
                InstructionList probeList = new InstructionList();
                Type returnType = mgen.getReturnType();
                if (GET_RETURN_OBJECT && !returnType.equals(Type.VOID)) {
                    // Trace with value v: DUP2 or DUP for a two- or one-slot value gives v v,
                    // boxing gives v b, then v b m, v m b, v m b id and v m id b; the report
                    // consumes m id b and leaves v for the return.
                    probeList.append(InstructionFactory.createDup(returnType.getSize()));
                    probeList.append(Util.getWrapperCodeForType(returnType, factory));
                    probeList.append(getMonitorObjectInstance());
                    probeList.append(InstructionConstants.SWAP);
                    probeList.append(idPush);
                    probeList.append(InstructionConstants.SWAP);
                    probeList.append(reportReturnMethod);
                } else {
                    // With no value reported, only the monitor and id are pushed, and the operand
                    // stack below them is left untouched.
                    probeList.append(getMonitorObjectInstance());
                    probeList.append(idPush);
                    probeList.append(reportNoneMethod);
                }
                Util.insertProbe(probeList, ilist, curHandle);
            } else if (curHandle.getInstruction() instanceof ATHROW) {
                InstructionList probeList = new InstructionList();
                if (GET_THROWN_OBJECT) {
                    // Same shape for exception e: the stack becomes e m id e after the swaps, and
                    // the report leaves e for athrow.
                    probeList.append(InstructionConstants.DUP);
                    probeList.append(getMonitorObjectInstance());
                    probeList.append(InstructionConstants.SWAP);
                    probeList.append(idPush);
                    probeList.append(InstructionConstants.SWAP);
                    probeList.append(reportThrownMethod);
                } else {
                    probeList.append(getMonitorObjectInstance());
                    probeList.append(idPush);
                    probeList.append(reportNoneMethod);
                }
                Util.insertProbe(probeList, ilist, curHandle);
            }
        }
        ilist.setPositions();
    }

    /**
     * Static initializers are instrumented here too, unlike in the entry and call inserters.
     */
    public void instrumentClassInit(MethodGen mgen) {
        instrumentMethod(mgen);
    }

    public void instrumentConstructor(MethodGen mgen) {
        instrumentMethod(mgen);
    }
}
