package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.monitor.interfaces.UseMonitorInterface;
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
 * This class implements an insertion strategy that reports reads of instance and static fields to the use monitor.
 */
public final class UseProbeInserter extends DefUseProbeInserter
{
	protected InvokeInstruction reportUseMethodInvoke;
	protected InvokeInstruction reportStaticUseMethodInvoke;

	public UseProbeInserter()
	{
		super(UseMonitorInterface.class);
	}

	/**
	 * Initializes the inserter for instrumenting.
	 */
	@Override
	public void init(ClassGen newjclass)
	{
		super.init(newjclass);

		// Prepare handles to common method invocations
		Map<String, InvokeInstruction> invokes = getInvokeInstructions();
		reportUseMethodInvoke = invokes.get("reportUse");
		reportStaticUseMethodInvoke = invokes.get("reportStaticUse");
	}

	/**
	 * Called if a class-init instrumentation is appropriate.
	 * 
	 * @param mgen
	 *            The class-init method.
	 */
	public void instrumentClassInit(MethodGen mgen)
	{
		instrumentMethod(mgen);
	}

	/**
	 * Instruments the field uses (GETFIELD and GETSTATIC) in the specified method.
	 * 
	 * @param mgen
	 *            The method that must be instrumented.
	 */
	public void instrumentMethod(MethodGen mgen)
	{

		InstructionList ilist = mgen.getInstructionList();
		InstructionHandle curHandle = ilist.getStart();
		InstructionFactory iFact = new InstructionFactory(cpgen);
		LineNumberTable lineNumberTable = mgen.getLineNumberTable(cpgen);

		// Loop through entire list
		while (curHandle != null)
		{
			int opcode = curHandle.getInstruction().getOpcode();
			boolean isStatic = false;

			// Instrument field uses
			if (opcode == Constants.GETFIELD || (isStatic = (opcode == Constants.GETSTATIC)))
			{
				FieldInstruction getInstr = (FieldInstruction) curHandle.getInstruction();
				String fieldName = getInstr.getFieldName(cpgen);
				// Fields whose names start with "+" are skipped. Such names cannot come from Java
				// source, and the field this inserter reads below, "+insect_use_instanceNum+", is
				// one of them.
				if (!fieldName.startsWith("+"))
				{
					int srcLine = lineNumberTable.getSourceLine(curHandle.getPosition());
					InstructionList probeList = new InstructionList();

					if (!isStatic)
					{
						// The stack starts as [obj] and ends as [obj] for the original GETFIELD.
						// In between, reportUse receives (monitor, obj, value, instanceNum, line,
						// probeId).
						probeList.append(InstructionConstants.DUP); // object
						probeList.append(getMonitorObjectInstance());
						probeList.append(InstructionConstants.SWAP);

						probeList.append(InstructionConstants.DUP); // (receiver for getfield)
						probeList.append(InstructionConstants.DUP); // (push insect instanceNum)

					}
					else
					{
						// Static reads have no receiver and no instance number. reportStaticUse
						// receives (monitor, value, line, probeId).
						probeList.append(getMonitorObjectInstance());
					}

					// The field is read an extra time here, so the probe can report the value
					// without disturbing the original read.
					probeList.append(getInstr); // get field value

					// convert non-object value to an Object, if necessary
					probeList.append(Util.getWrapperCodeForType(getInstr.getFieldType(cpgen), iFact));

					if (!isStatic)
					{
						// The wrapped value takes one slot, so SWAP brings the last copy of obj
						// back to the top for the instanceNum read.
						probeList.append(InstructionConstants.SWAP);
						probeList.append(iFact.createGetField(getInstr.getClassName(cpgen), FIELDNAME_INSTANCENUM, Type.INT));
					}

					probeList.append(new PUSH(cpgen, srcLine));
					probeList.append(new PUSH(cpgen, getProbeId(fieldName)));

					probeList.append((isStatic ? reportStaticUseMethodInvoke : reportUseMethodInvoke));
					Util.insertProbe(probeList, ilist, curHandle);
				}
			}

			curHandle = curHandle.getNext();
		}

		/*
		 * Recompute instruction positions and the maximum stack size
		 */
		ilist.setPositions();

		// Each probe pushes several extra values, up to seven above the original receiver, so the
		// old maximum stack size is no longer valid.
		mgen.setMaxStack();
	}

	/**
	 * Called if a constructor instrumentation is appropriate.
	 * 
	 * @param mgen
	 *            The ctor method.
	 */
	@Override
	public void instrumentConstructor(MethodGen mgen)
	{
		super.instrumentConstructor(mgen);

		instrumentMethod(mgen);
	}
}
