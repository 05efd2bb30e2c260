/*
 * Walks a BCEL InstructionList through ListIterator-style calls, with the current handle as the
 * cursor; null means the cursor sits before the first handle. next and previous move the cursor
 * and return the handle now current, and remove and set act on that handle. The insert methods
 * pass the list and the current handle to Util.insertProbe.
 */
package edu.gatech.cc.rtinsect.util;

import java.util.ListIterator;

import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.TargetLostException;

/** Instruction List Iterator
 * 
 * This class act a lot like a ListIterator, but for BCEL lists
 */
public class InstructionListIterator implements ListIterator {
    private final InstructionList list;
    private InstructionHandle current;
    
    public InstructionListIterator(InstructionList list) {
        this.list = list;
        this.current = null;
    }
    
    public InstructionHandle getCurrent() {
        return current;
    }
    
    public Instruction getCurrentInstruction() {
        return current.getInstruction();
    }
    
    public InstructionList getList() {
        return list;
    }
    
    public boolean hasNext() {
        if (current == null) { 
            if (list.getStart() != null)
                return true;
        } else { 
            if (current.getNext() != null)
                return true;
        }
            
        return false;
    }
    
    /**
     * From before-start this yields the first handle; past the end it returns null and leaves the
     * cursor null, so a following next() restarts at the first handle.
     */
    public InstructionHandle next() {
        if (current == null)
            return current = list.getStart();
        else
            return current = current.getNext();
    }
    
    public Instruction nextInstruction() {
        return next().getInstruction();
    }
    
    public boolean hasPrevious() {
        if (current == null)  
            return false;
        else 
            if (current.getPrev() != null)
                return true;
        
        return false;
    }
    
    public InstructionHandle previous() {
        // Stepping back from the first handle makes current null, the before-start state.
        return current = current.getPrev();
    }
    
    public Instruction previousInstruction() {
        return previous().getInstruction();
    }
    
    public int nextIndex() {
        // Unlike ListIterator this moves the cursor, and the result is the handle's byte offset as
        // set by setPositions, not an ordinal index.
        list.setPositions(false);

        return next().getPosition();
    }
    
    public int previousIndex() {
        list.setPositions(false);
        
        return previous().getPosition();
    }

    /**
     * The iterator steps back before deleting, so current never refers to the removed handle and
     * next() returns the instruction that followed it. If branches still target the handle,
     * TargetLostException is rethrown unchecked.
     */
    public void remove() {
        try {
            InstructionHandle del = current;
            current = del.getPrev();

            list.delete(del);
        } catch (TargetLostException e) {
            throw new RuntimeException(e);
        }
    }
    
    public void set(Object o) {
        current.setInstruction((Instruction)o);
    }
    
    public void add(Object o) {
        // Both add and append put instructions at the end of the list, not at the cursor.
        append((Instruction)o);
    }
    
    public void append(Instruction instruction) {
        list.append(instruction);
    }
    
    public void append(InstructionList instructions) {
        list.append(instructions);
    }
    
    public void insert(Instruction instruction) {
        Util.insertProbe(new InstructionList(instruction), list, current);
    }
    
    public void insert(InstructionList instructions) {
        Util.insertProbe(instructions, list, current);
    }
}
