package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.ClassCoverageMonitorInterface;
import edu.gatech.cc.rtinsect.util.Util;

import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;

/**
 * Reports only when a class's static initializer runs. Constructors and ordinary methods are left
 * untouched.
 */
public class ClassCoverageProbeInserter 
extends AbstractProbeInserter
{
    private InvokeInstruction reportClassInit;

    public ClassCoverageProbeInserter() {
        super(ClassCoverageMonitorInterface.class);
    }

    @Override
    public void init(ClassGen newjclass) {
        super.init(newjclass);
        // The invoke needs the class's constant pool, so it is resolved per class.
        reportClassInit = getInvokeInstruction("report class init");
    }

    public void instrumentClassInit(MethodGen mgen) {        
        InstructionList insns = mgen.getInstructionList();

        /* Insert the class init report probe before the static initializer's final return. */
        InstructionList patch = new InstructionList();
        patch.append(getMonitorObjectInstance());        
        // The probe id here takes no key, so each class gets one id for its initialization.
        patch.append(new PUSH(cpgen, getProbeId()));
        patch.append(reportClassInit);
        Util.insertProbe(patch, insns, insns.getEnd());

        // The patch pushes two values, so the max stack and locals are recomputed.
        mgen.setMaxLocals();
        mgen.setMaxStack();
    }

    public void instrumentConstructor(MethodGen mgen) {
        /* Override and insert nothing */
    }

    public void instrumentMethod(MethodGen mgen) {   
        /* Override and insert nothing */
    }

}
