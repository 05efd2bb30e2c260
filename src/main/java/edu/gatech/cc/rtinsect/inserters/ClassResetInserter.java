package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.ClassResetInterface;
import edu.gatech.cc.rtinsect.util.Util;

import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.MethodGen;

/**
 * Its only effect is the reset method added in init. The per-method hooks insert nothing.
 */
public class ClassResetInserter
    extends AbstractProbeInserter
{	
    /**
     * Constructor. Set the monitor interface for this
     * probe inserter.
     */
    public ClassResetInserter() {
        super(ClassResetInterface.class);
    }

    /**
     * Instrument the new class by adding a reset method.
     * @param newjclass
     */
    @Override
    public void init(ClassGen newjclass) {
        super.init(newjclass);
        // The method is added once per class, when the inserter is first set up for it.
        Util.addResetMethod(newjclass);
    }

    @Override
    public void instrumentClassInit(MethodGen mgen) {
        /* Do nothing */
    }

    @Override
    public void instrumentConstructor(MethodGen mgen) {
        /* Do nothing */
    }

    @Override
    public void instrumentMethod(MethodGen mgen) {
        /* Do nothing */
    }
}
