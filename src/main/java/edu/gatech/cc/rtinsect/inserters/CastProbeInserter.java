package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.CastMonitorInterface;
import edu.gatech.cc.rtinsect.util.Util;

import java.util.Map;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.LineNumberTable;
import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.CHECKCAST;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ClassGenException;
import org.apache.bcel.generic.ConversionInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LocalVariableGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.Type;

/**
 * Reports every primitive conversion and every CHECKCAST in a method to the cast monitor. Each
 * probe is keyed by its source line.
 */
public final class CastProbeInserter 
extends AbstractProbeInserter
{
    private InvokeInstruction checkCastInvoke;
    private InvokeInstruction castInvoke;

    private static final Type NUMBER = Type.getType(Number.class);
    
    /**
     * Constructor. Set the monitor interface for this
     * probe inserter.
     */
    public CastProbeInserter() {
        super(CastMonitorInterface.class);
    }

    /**
     * Walks the whole instruction list once. Probes are spliced in around the handle being
     * visited, so the handle stays valid and the walk continues from it.
     */
    private void instrument(MethodGen mgen) {
        LineNumberTable lineNumberTable = mgen.getLineNumberTable(cpgen);
        InstructionList il = mgen.getInstructionList();

        /* Cycle through all the instructions in the method. */
        for (InstructionHandle h = il.getStart();
             h != null;
             h = h.getNext())
        {
            /* Get the current instruction, insert the proper monitor
             * probes, and cycle to the next instruction
             */
            Instruction instr = h.getInstruction();
            
            /* 
             * Chained JVM conversions, as in "(float)((char)'a')", only result
             * in a bytecode instruction sequence of the form "i2c i2f", and no
             * intermediate instructions can come between the two. Thus, if we
             * see a cast instruction, see if it is a chained case, and if so,
             * handle it that way; otherwise just handle as a simple, single
             * conversion case.
             */
            if (instr instanceof ConversionInstruction) {
                ConversionInstruction cast = (ConversionInstruction)instr;
                Type source = sourceType(cast);
                Type dest = null;
                
                // Two conversions in a row are reported as one cast, from the first instruction's
                // source type to the second one's result type.
                Instruction next = h.getNext().getInstruction();
                boolean doubleCast;
                
                if (doubleCast = (next instanceof ConversionInstruction)) {
                    dest = ((ConversionInstruction)next).getType(cpgen);
                } else {
                    dest = cast.getType(cpgen);
                }
                
                // The key joins the line, the source signature and the destination signature. For
                // example, an int-to-float conversion on line 12 gives "12 I2F".
                int probeId = getProbeId(String.format( "%d %s2%s",
                        lineNumberTable.getSourceLine(h.getPosition()),
                        source.getSignature(),
                        dest.getSignature()));
                
                /* 
                 * Local variable holding the boxed value from before the
                 * conversion, so it can be reported after the conversion.
                 */
                LocalVariableGen localVar = 
                    mgen.addLocalVariable("+cast" + probeId, NUMBER, null, 
                                          null);
                // The slot holds the boxed source value. This lets it survive the conversion and
                // be passed to the monitor afterwards.
                int index = localVar.getIndex();
                
                InstructionList pre = new InstructionList();
                // The duplicate is one or two slots to match the source type, so a long or double
                // is copied whole. The original value stays on the stack for the conversion
                // itself.
                pre.append(InstructionFactory.createDup(source.getSize()));
                pre.append(Util.getWrapperCodeForType(source, cpgen));
                InstructionHandle start = 
                    pre.append(InstructionFactory.createStore(NUMBER, index));
                		
                InstructionList post = new InstructionList();
                // Stack after this list: monitor, boxed result, boxed source, probe id. The
                // converted value is left underneath, so the code that follows still sees it.
                post.append(InstructionFactory.createDup(dest.getSize()));
                // A char is an int on the stack; boxed as Integer it is the Number the monitor takes.
                post.append(Util.getWrapperCodeForType(dest == Type.CHAR ? Type.INT : dest, cpgen));
                post.append(getMonitorObjectInstance());
                post.append(InstructionConstants.SWAP);
                InstructionHandle end = 
                    post.append(InstructionFactory.createLoad(NUMBER, index));
                post.append(new PUSH(cpgen, probeId));
                post.append(castInvoke);
                
                // The local's live range runs from the store in the pre-list to the load in the
                // post-list.
                localVar.setStart(start);
                localVar.setEnd(end);
                // The pre-list has to run ahead of the (first) conversion, because it copies the
                // value before it changes type; the post-list follows the last one, where the walk
                // goes on.
                InstructionHandle last = doubleCast ? h.getNext() : h;
                Util.insertProbe(pre, il, h);
                il.append(last, post);
                h = last;
            } else if (instr instanceof CHECKCAST) {
                // The probe sits before the CHECKCAST, so the object is reported even if the cast
                // then throws. The DUP keeps the reference for the cast.
                InstructionList probe = new InstructionList(
                        InstructionConstants.DUP);
                probe.append(getMonitorObjectInstance());
                probe.append(InstructionConstants.SWAP);
                InstructionList loadClass =                
                    Util.pushClassObject(((CHECKCAST)instr).getLoadClassType(cpgen), 
                                         cpgen, true);
                Util.isNullCreate(jclass, loadClass, 
                                  (ReferenceType)Type.getType(Class.class));
                probe.append(loadClass);
                // CHECKCAST probes are keyed by the line number alone, e.g. "12".
                probe.append(new PUSH(cpgen, getProbeId(Integer.toString(
                        lineNumberTable.getSourceLine(h.getPosition())))));
                probe.append(checkCastInvoke);
                Util.insertProbe(probe, il, h);
            }               
        }
    }
    
    /**
     * Initialize the instance and look up the monitor invokes.
     * @param newjclass
     */
    @Override
    public void init(ClassGen newjclass) {
        // The invokes are looked up by name. A name the monitor interface lacks gives null from
        // the map.
        super.init(newjclass);
        
        Map<String, InvokeInstruction> invokes = getInvokeInstructions();
        checkCastInvoke = invokes.get("checkcast");
        castInvoke = invokes.get("cast");
    }
    
    /**
     * Instrument the method.
     * @param mgen
     */
    @Override
    public void instrumentClassInit(MethodGen mgen) {
        instrument(mgen);
    }

    /**
     * Instrument the method.
     * @param mgen
     */
    @Override
    public void instrumentConstructor(MethodGen mgen) {
        instrument(mgen);
    }

    /**
     * Instrument the method.
     * @param mgen
     */
    @Override
    public void instrumentMethod(MethodGen mgen) {
        instrument(mgen);
    }

    /* 
     * Map a conversion instruction to the primitive type it converts from.
     */
    private BasicType sourceType(ConversionInstruction instr) {
        // Covers all fifteen JVM conversion opcodes. Anything else raises ClassGenException.
        switch (instr.getOpcode()) {
        case Constants.I2L:
        case Constants.I2F:
        case Constants.I2D:
        case Constants.I2B:
        case Constants.I2C:
        case Constants.I2S: return Type.INT;
        case Constants.L2I: 
        case Constants.L2F: 
        case Constants.L2D: return Type.LONG;
        case Constants.F2I: 
        case Constants.F2L: 
        case Constants.F2D: return Type.FLOAT;
        case Constants.D2I: 
        case Constants.D2L: 
        case Constants.D2F: return Type.DOUBLE;
        default: break;
        }

        throw new ClassGenException("Unknown type " + instr.getOpcode());
    }
}
