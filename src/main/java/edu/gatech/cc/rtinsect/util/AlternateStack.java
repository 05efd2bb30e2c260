package edu.gatech.cc.rtinsect.util;

import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.Type;

/**
 * Edits to an operand stack placed around instruction handles; the After variants act after the
 * given instruction and the Before variants act before it. Call calcStack() once a batch of edits
 * is done.
 */
public interface AlternateStack {

    /** 
     * Removes the items on the stack after the given instruction.
     * If there are items on the stack at that instruction
     * before the pop, type tells how much it should affect.
     * 
     * @param af    The instruction handle to place the stack alteration after.
     * @param type  What should be popped from the stack.
     * @see #popBefore(InstructionHandle, Type)
     */
    public void popAfter(final InstructionHandle af, final Type type);

    /** 
     * Pushes the given type onto the stack after the given instruction.
     * If there are items on the stack at that instruction
     * before the push, type tells how much it should affect.
     * 
     * @param af    The instruction handle to place the stack alteration after.
     * @param type  What should be pushed onto the stack.
     * @see #pushBefore(InstructionHandle, Type)
     */
    public void pushAfter(final InstructionHandle af, final Type type);

    /** 
     * Removes the items on the stack before the given instruction.
     * 
     * @param bf    The instruction handle to place the stack alteration before.
     * @param type  What should be popped from the stack.
     * @see #popAfter(InstructionHandle, Type)
     */
    public void popBefore(final InstructionHandle bf, final Type type);

    /** 
     * Pushes the given type onto the stack before the given instruction.
     * 
     * @param bf    The instruction handle to place the stack alteration before.
     * @param type  What should be pushed onto the stack.
     */
    public void pushBefore(final InstructionHandle bf, final Type type);
    
    /**
     * Recalculates the stack; call this after modifying the stack.
     */
    public void calcStack();
}
