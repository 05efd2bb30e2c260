package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.MonitorObject;
import edu.gatech.cc.rtinsect.util.Util;

import org.apache.bcel.Constants;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

/**
 * Gives each instance of the class a sequence number. Subclasses report defs and uses against that
 * number.
 */
public abstract class DefUseProbeInserter 
extends AbstractProbeInserter
{
    ///////////////////////////////////////////////////////////////////////////
    // Constants

    protected static final String FIELDNAME_COUNTER = "+insect_use_counter+";
    protected static final String FIELDNAME_INSTANCENUM = 
                                        "+insect_use_instanceNum+";

    /* Flags for reporting the instance number, the field id and
     * the source line.
     */
    public static final int MODE_REPORT_INSTANCENUM = 0x0001;
    /**
     * Distinct bits, so the modes can be OR'd together.
     */
    public static final int MODE_REPORT_FIELDID     = 0x0002;
    public static final int MODE_REPORT_SRCLINE     = 0x0004;

    /** Whether this inserter added the counter to the current class and so numbers its instances. */
    private boolean numbersInstances;

    public DefUseProbeInserter(Class<? extends MonitorObject> monitorClass) {
        super(monitorClass);
    }

    /**
     * Initialize the defuse probe inserter.  Sets the fields inserted
     * into the class.
     * @param newjclass
     */     
    @Override
    public void init(ClassGen newjclass) {
        super.init(newjclass);

        /* Add the instance counter to the tracked class if one is not set. */
        numbersInstances = jclass.containsField(FIELDNAME_COUNTER) == null;
        if (numbersInstances) {
            jclass.addField(new FieldGen(
                    (Constants.ACC_PUBLIC | Constants.ACC_STATIC),
                    Type.INT, FIELDNAME_COUNTER, cpgen).getField());
        }

        /* Add the instance number to the tracked class.  This is the count
         * of the tracked instance.
         */
        if (jclass.containsField(FIELDNAME_INSTANCENUM) == null) {
            // This is a final per-instance field, written once in each constructor from the static
            // counter.
            jclass.addField(new FieldGen(
                    (Constants.ACC_PUBLIC | Constants.ACC_FINAL),
                    Type.INT, FIELDNAME_INSTANCENUM, cpgen).getField());
        }
    }

    /**
     * Instrument the constructor with the instance number field.
     * @param mgen
     */    
    @Override
    public void instrumentConstructor(MethodGen mgen) {
        // Another def/use inserter that added the counter already numbers this class's instances.
        if (!numbersInstances) {
            return;
        }
        InstructionList ilist = mgen.getInstructionList();
        InstructionFactory iFact = new InstructionFactory(cpgen);

        InstructionHandle firstHandle = 
            Util.findFirstInstructionHandle(mgen, cpgen);

        /* Increment the instance counter and store it in the 
         * instance number field. */
        InstructionList probeList = new InstructionList();
        // Stack: this, counter + 1, counter + 1. One copy goes to the static counter and the other
        // to this instance. With the counter at 0, the first instance gets 1 and the counter
        // becomes 1.
        probeList.append(InstructionFactory.createThis());
        probeList.append(iFact.createGetStatic(mgen.getClassName(), 
                                               FIELDNAME_COUNTER, 
                                               Type.INT));

        probeList.append(new PUSH(cpgen, 1));
        probeList.append(InstructionConstants.IADD);
        probeList.append(InstructionConstants.DUP);
        probeList.append(iFact.createPutStatic(mgen.getClassName(), 
                                               FIELDNAME_COUNTER, 
                                               Type.INT));                
        probeList.append(
            iFact.createPutField(mgen.getClassName(), 
                                 FIELDNAME_INSTANCENUM, 
                                 Type.INT));

        // The assignment goes at the handle found by Util for this constructor, so it runs
        // whenever the constructor body runs.
        Util.insertProbe(probeList, ilist, firstHandle);
        // The line table may now start at the probe, which has a position only once set.
        ilist.setPositions();
    }
}
