package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.monitor.interfaces.DefMonitorInterface;
import edu.gatech.cc.rtinsect.util.Util;

import java.util.Map;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.LineNumberTable;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.FieldInstruction;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

/**
 * Reports each field write with the old and new value, the source line and a per-field probe id.
 */
public final class DefProbeInserter 
extends DefUseProbeInserter
{
    protected InvokeInstruction reportStaticDefMethodInvoke;
    protected InvokeInstruction reportDefMethodInvoke;

    /**
     * Construct the def probe inserter. Set the monitor interface.
     */
    public DefProbeInserter() {
        super(DefMonitorInterface.class);
    }

    /**
     * Instrument the static class initialization method.
     * @param mgen
     */        
    public void instrumentClassInit(MethodGen mgen) {
        instrument(mgen);
    }

    /**
     * Initialize the inserter and look up the report invokes.
     * @param newjclass
     */        
    @Override
    public void init(ClassGen newjclass) {
        super.init(newjclass);
        
        Map<String, InvokeInstruction> invokes = getInvokeInstructions();
        reportDefMethodInvoke = invokes.get("reportDef");
        reportStaticDefMethodInvoke = invokes.get("reportStaticDef");
    }

    /**
     * Instrument a method.
     * @param mgen
     */        
    public void instrumentMethod(MethodGen mgen) {
        instrument(mgen);
    }

    /**
     * Instruments every PUTFIELD and PUTSTATIC in the method, skipping the fields this tool adds
     * itself.
     */
    private void instrument(MethodGen mgen) {
        InstructionList ilist = mgen.getInstructionList();
        // In a constructor only what follows the super() or this() call is probed: before it, the
        // object cannot be read.
        InstructionHandle curHandle = Util.findFirstInstructionHandle(mgen, cpgen);
        InstructionFactory iFact = new InstructionFactory(cpgen);
        LineNumberTable lineNumberTable = mgen.getLineNumberTable(cpgen);

        /* Loop through all the instructions in this method */
        while (curHandle != null) {
            
            int opcode = curHandle.getInstruction().getOpcode();
            boolean isStatic = false;
            
            /*
             * Track either a PUTFIELD or PUTSTATIC, distinguishing between
             * the two with respect to how much of the stack we must operate.
             */
            if ((opcode == Constants.PUTFIELD)  ||
                (isStatic = (opcode == Constants.PUTSTATIC)))
            {
                FieldInstruction putInstr = 
                            (FieldInstruction)curHandle.getInstruction();
                String fieldName = putInstr.getFieldName(cpgen);

                /* Don't instrument compiler generated fields. */
                if (fieldName.startsWith("+")) {
                    curHandle = curHandle.getNext();
                    continue;
                }

                int srcLine = 
                    lineNumberTable.getSourceLine(curHandle.getPosition());

                Type fieldType = putInstr.getFieldType(cpgen);                
                InstructionList probeList = new InstructionList();                

                if (isStatic) {
                    // Stack: new value, monitor, boxed new, boxed old, line, id. The unboxed new
                    // value stays below for the PUTSTATIC.
                    probeList.append(
                        InstructionFactory.createDup(fieldType.getSize()));                             
                    probeList.append(Util.getWrapperCodeForType(fieldType, 
                                                                iFact));
                    probeList.append(getMonitorObjectInstance());
                    probeList.append(InstructionConstants.SWAP);
               
                    probeList.append(iFact.createFieldAccess(
                        putInstr.getClassName(cpgen),
                        putInstr.getFieldName(cpgen),
                        fieldType, Constants.GETSTATIC));
                    probeList.append(Util.getWrapperCodeForType(fieldType, 
                                                                iFact));
                    probeList.append(new PUSH(cpgen, srcLine));
        
                    // The id is keyed by the field name only, so all writes to one field share an
                    // id. The line tells them apart.
                    probeList.append(new PUSH(cpgen, getProbeId(fieldName)));
                    probeList.append(reportStaticDefMethodInvoke);                
                } else {
                    // The new value is parked in a local because it may take two slots. That makes
                    // it awkward to duplicate beneath the object reference.
                    int newValue = mgen.addLocalVariable(
                        "<newValue>", fieldType,
                        curHandle, curHandle.getNext()).getIndex();

                    probeList.append(
                        InstructionFactory.createStore(fieldType, newValue));                

                    // Stack from here: ref, monitor, ref, instance number, boxed old, boxed new,
                    // line, id. The leftover ref and the reloaded new value then feed the original
                    // PUTFIELD.
                    probeList.append(InstructionConstants.DUP);
                    probeList.append(getMonitorObjectInstance());
                    probeList.append(InstructionConstants.SWAP);
                
                    boolean oldValue = true;
                                     
                    if (oldValue) {
                        /* put reference of old value onto the stack */
                        probeList.append(InstructionConstants.DUP);
                        probeList.append(InstructionConstants.DUP);
                        probeList.append(iFact.createGetField(
                            putInstr.getClassName(cpgen),
                            FIELDNAME_INSTANCENUM, Type.INT));

                        /* move the instance number below the object reference */
                        probeList.append(InstructionConstants.SWAP);
                    
                        probeList.append(iFact.createFieldAccess(
                            putInstr.getClassName(cpgen),
                            putInstr.getFieldName(cpgen),
                            fieldType, Constants.GETFIELD));

                        probeList.append(Util.getWrapperCodeForType(fieldType, 
                                                                    iFact));
                    } else {
                        /* put a null as a place holder */
                        probeList.append(InstructionConstants.ACONST_NULL);
                    }

                    /* put new value onto the stack */
                    probeList.append(
                        InstructionFactory.createLoad(fieldType, newValue));         
                    probeList.append(Util.getWrapperCodeForType(fieldType, 
                                                                iFact));
                    probeList.append(new PUSH(cpgen, srcLine));

                    probeList.append(new PUSH(cpgen, getProbeId(fieldName)));

                    probeList.append(reportDefMethodInvoke);
                    // Reloads the parked value, so the stack again holds ref and value, as
                    // PUTFIELD expects.
                    probeList.append(
                        InstructionFactory.createLoad(fieldType, newValue));         
                }

                Util.insertProbe(probeList, ilist, curHandle);
            }    
            curHandle = curHandle.getNext();
        }
        
        /*
         * Recompute instruction positions and the maximum stack size
         * after inserting the probes.
         */
        ilist.setPositions();
        mgen.setMaxStack();
    }

    /**
     * Instrument the constructor.
     */        
    @Override
    public void instrumentConstructor(MethodGen mgen) {
        // The superclass first adds the instance-number assignment, unless another def/use inserter
        // already did. The def walk then skips that write because the field name starts with "+".
        super.instrumentConstructor(mgen);
        instrument(mgen);
    }
}
