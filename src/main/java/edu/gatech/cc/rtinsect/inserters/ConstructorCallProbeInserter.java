/*
 * Searches each ordinary method for INVOKESPECIAL calls to a method named "<init>" and prints each
 * one to standard output, changing no bytecode. Static initializers and constructors are left
 * alone. The inner constraint resolves names through the enclosing inserter's cpgen.
 */
package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.ConstructorCallMonitorInterface;

import java.util.Iterator;

import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.util.InstructionFinder;

/**
 * Finds constructor calls in methods and prints the matching instructions.
 */
public class ConstructorCallProbeInserter
extends AbstractProbeInserter
{
    public ConstructorCallProbeInserter() {
        super(ConstructorCallMonitorInterface.class);
    }

    public void instrumentClassInit(MethodGen mg) {
        /* Override; do nothing */
    }

    public void instrumentConstructor(MethodGen mg) {
        /* Override; do nothing */
    }

    /**
     * INVOKESPECIAL also calls private and super methods, so this filter keeps only calls whose
     * target name is "<init>".
     */
    class ConstructorCallConstraint implements InstructionFinder.CodeConstraint {
        @Override
        public boolean checkCode(InstructionHandle[] match) {
            // The pattern is a single instruction, so each match holds one handle.
            InstructionHandle handle = match[0];
            Instruction insn = handle.getInstruction();

            if (insn instanceof InvokeInstruction) {            
                InvokeInstruction invokeInsn = (InvokeInstruction)insn;
                if (invokeInsn.getMethodName(cpgen).equals("<init>")) {
                    return true;
                }
            }
            return false;
        }        
    }

    public void instrumentMethod(MethodGen mg) {
        InstructionList insns = mg.getInstructionList();
        InstructionFinder finder = new InstructionFinder(insns);

        String pattern = "INVOKESPECIAL";       
        // The raw iterator yields one InstructionHandle array per match, cast below.
        Iterator iter = finder.search(pattern, new ConstructorCallConstraint());

        while (iter.hasNext()) {
            InstructionHandle[] match = (InstructionHandle[])iter.next();
            // Prints the handle's text form only; no probe is inserted.
            System.out.println(match[0]);
        }
    }
}
