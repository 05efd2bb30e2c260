/*
 * Instruments each class initializer, constructor and method so that conditional branches and
 * switches report their outcome to a branch monitor. instrumentBody walks a method's instructions
 * and dispatches by opcode. For comparisons it stores a distance (the operands' difference, or the
 * tested value) in a per-method local before the jump, and probes at the fall-through and at the
 * target report the outcome, that distance and a probe id keyed by source line and kind. When
 * other conditional jumps share a target, a lastBranch local records which jump ran, and each
 * probe reports only for its own jump. init must run first, since every report looks up its call
 * in invokes.
 */
package edu.gatech.cc.rtinsect.inserters;

import edu.gatech.cc.rtinsect.AbstractProbeInserter;
import edu.gatech.cc.rtinsect.monitor.interfaces.BranchMonitorInterface;
import edu.gatech.cc.rtinsect.util.Util;
import gnu.trove.TIntIntHashMap;

import java.util.Map;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.LineNumberTable;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.IF_ICMPNE;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InstructionTargeter;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.Type;
import org.apache.bcel.generic.UnconditionalBranch;

@Deprecated
public class OldBranchProbeInserter extends AbstractProbeInserter
{

	/*******************************  Context Data  *********************************/
	private LineNumberTable lineNumberTable;
	/**
	 * Monitor calls by name ("branch", "switch", "branchIntDistance", "branchFloatDistance"),
	 * filled by init and read whenever a probe is built.
	 */
	private Map<String, InvokeInstruction> invokes;
	/**
	 * Method being instrumented; addLocal adds its locals and their zero setup here.
	 */
	private MethodGen curMethod;

	public OldBranchProbeInserter()
	{
		super(BranchMonitorInterface.class);
	}

	/**
	 * Local indices in curMethod, or -1 while not yet created; each is created lazily on first
	 * need and reset per method by instrumentBody.
	 */
	private int distanceInt = -1;
	private int distanceFloat = -1;
	private int lastBranch = -1;

	@Override
	public void init(ClassGen newjclass)
	{
		super.init(newjclass);
		// getInvokeInstructions is called after super.init, so invokes is filled once the
		// superclass setup for newjclass has run.
		invokes = getInvokeInstructions();
	}

	/**
	 * Class initializers, constructors and ordinary methods all go through instrumentBody the same
	 * way.
	 */
	public void instrumentClassInit(MethodGen mgen)
	{
		instrumentBody(mgen);
	}

	public void instrumentConstructor(MethodGen mgen)
	{
		instrumentBody(mgen);
	}

	public void instrumentMethod(MethodGen mgen)
	{
		instrumentBody(mgen);
	}

	private void instrumentBody(MethodGen mgen)
	{
		curMethod = mgen;
		// Local indices belong to one method, so they are cleared here; otherwise a later method
		// would store into a slot it never declared.
		distanceInt = -1;
		distanceFloat = -1;
		lastBranch = -1;
		lineNumberTable = mgen.getLineNumberTable(cpgen);
		InstructionList il = mgen.getInstructionList();
		// getNext is read after each instrumentation, so probes inserted after handle are visited
		// too; the IF_ICMPNE that skipUnlessLast adds is filtered out in instrumentIntBranch.
		for (InstructionHandle handle = il.getStart(); handle != null; handle = handle.getNext())
		{
			Instruction instr = handle.getInstruction();
			switch (instr.getOpcode())
			{
				case Constants.IF_ICMPEQ:
				case Constants.IF_ICMPNE:
				case Constants.IF_ICMPLT:
				case Constants.IF_ICMPGE:
				case Constants.IF_ICMPGT:
				case Constants.IF_ICMPLE:
					instrumentIntBranch(il, handle);
					break;
				case Constants.IF_ACMPEQ:
				case Constants.IF_ACMPNE:
				case Constants.IFNONNULL:
				case Constants.IFNULL:
					instrumentTargets(il, handle);
					break;
				// Single-operand tests against zero: the int may come from LCMP, FCMPx or DCMPx,
				// or be a plain int; instrumentFloatBranch tells these apart by the previous
				// instruction.
				case Constants.IFEQ:
				case Constants.IFNE:
				case Constants.IFLT:
				case Constants.IFGE:
				case Constants.IFGT:
				case Constants.IFLE:
					instrumentFloatBranch(il, handle);
					break;
				case Constants.LOOKUPSWITCH:
				case Constants.TABLESWITCH:
					instrumentSwitch(il, handle);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Assumes handle is an IFEQ, IFNE, IFLT, IFGE, IFGT, or IFLE to instrument.
	 */
	@SuppressWarnings("unused")
	private void instrumentFloatBranch(InstructionList il, InstructionHandle handle)
	{
		BranchInstruction branch = (BranchInstruction) handle.getInstruction();
		InstructionHandle target = branch.getTarget();

		// Instruction that pushed the tested int; its opcode selects how the distance is computed.
		InstructionHandle prev = handle.getPrev();

		// check is true when another conditional branch also jumps to this target. Then reaching
		// the target does not prove this branch was taken, so lastBranch records which jump ran
		// last, by its position: two jumps on one line share a probe id.
		boolean check = false;
		InstructionTargeter[] targeters = target.getTargeters();
		if (targeters != null)
		{
			for (InstructionTargeter targeter : targeters)
			{
				// The assignment leaves check true only when the loop breaks on another
				// conditional jump, so a lone targeter ends with it false.
				if ((check = targeter != branch && targeter instanceof BranchInstruction && !(targeter instanceof UnconditionalBranch)))
				{
					break;
				}
			}
		}

		// One lastBranch local serves every shared-target branch of the method.
		if (check && lastBranch < 0)
		{
			lastBranch = addLocal("<lastBranch>", Type.INT);
		}
		// This jump's key in lastBranch
		int jump = handle.getPosition();

		if (distanceFloat < 0)
		{
			distanceFloat = addLocal("<disFloat>", Type.FLOAT);
		}

		String context = Integer.toString(lineNumberTable.getSourceLine(handle.getPosition()));
		int probeId;
		switch (prev.getInstruction().getOpcode())
		{
			case Constants.LCMP:
			{
				probeId = getProbeId(context + ":L");
				InstructionList distanceList = new InstructionList();
				// The duplicated longs are subtracted, e.g. 10L and 3L give 7.0f. The probe goes
				// before prev so LCMP still consumes the original operands.
				distanceList.append(Util.createDUP4());
				distanceList.append(InstructionConstants.LSUB);
				distanceList.append(InstructionConstants.L2F);
				distanceList.append(InstructionFactory.createStore(Type.FLOAT, distanceFloat));
				if (check)
				{
					distanceList.append(new PUSH(cpgen, jump));
					distanceList.append(InstructionFactory.createStore(Type.INT, lastBranch));
				}
				Util.insertProbe(distanceList, il, prev);
				break;
			}
			case Constants.FCMPL:
			case Constants.FCMPG:
			{
				probeId = getProbeId(context + ":F");
				InstructionList distanceList = new InstructionList();
				distanceList.append(InstructionConstants.DUP2);
				distanceList.append(InstructionConstants.FSUB);
				distanceList.append(InstructionFactory.createStore(Type.FLOAT, distanceFloat));
				if (check)
				{
					distanceList.append(new PUSH(cpgen, jump));
					distanceList.append(InstructionFactory.createStore(Type.INT, lastBranch));
				}
				Util.insertProbe(distanceList, il, prev);
				break;
			}
			case Constants.DCMPL:
			case Constants.DCMPG:
			{
				probeId = getProbeId(context + ":D");
				InstructionList distanceList = new InstructionList();
				distanceList.append(Util.createDUP4());
				distanceList.append(InstructionConstants.DSUB);
				distanceList.append(InstructionConstants.D2F);
				distanceList.append(InstructionFactory.createStore(Type.FLOAT, distanceFloat));
				if (check)
				{
					distanceList.append(new PUSH(cpgen, jump));
					distanceList.append(InstructionFactory.createStore(Type.INT, lastBranch));
				}
				Util.insertProbe(distanceList, il, prev);
				
				break;
			}
			default:
			{
				// No compare precedes, so the tested int itself is the distance, e.g. -5 stores
				// -5.0f. The probe goes before handle, where that int is on the stack.
				probeId = getProbeId(context + ":U");
				InstructionList distanceList = new InstructionList();
				distanceList.append(InstructionConstants.DUP);
				distanceList.append(InstructionConstants.I2F);
				distanceList.append(InstructionFactory.createStore(Type.FLOAT, distanceFloat));
				if (check)
				{
					distanceList.append(new PUSH(cpgen, jump));
					distanceList.append(InstructionFactory.createStore(Type.INT, lastBranch));
				}
				Util.insertProbe(distanceList, il, handle);
				
				break;
			}
		}

		// The fall-through probe sits at next, so it runs only when the jump is not taken.
		InstructionList fallThroughList = new InstructionList();
		// With check set, the report is skipped unless lastBranch holds this jump's position.
		InstructionHandle next = handle.getNext();
		BranchInstruction skip = skipUnlessLast(fallThroughList, check, jump, next);
		appendReport(fallThroughList, false, Type.FLOAT, distanceFloat, probeId, "branchFloatDistance");
		insertProbe(fallThroughList, il, next, skip, false); // Fall-through

		InstructionList targetList = new InstructionList();
		skip = skipUnlessLast(targetList, check, jump, target);
		appendReport(targetList, true, Type.FLOAT, distanceFloat, probeId, "branchFloatDistance");
		insertProbe(targetList, il, target, skip, true); // Target
	}

	/**
	 * Adds a local to the current method, set to zero at its start: a target probe may read it on
	 * a path that another branch took, and the verifier requires it set on every path.
	 */
	private int addLocal(String name, Type type)
	{
		// createNull yields a zero constant for INT and FLOAT, and insert puts the setup at the
		// very start of the list, ahead of every probe.
		int index = curMethod.addLocalVariable(name, type, null, null).getIndex();
		InstructionList init = new InstructionList(InstructionFactory.createNull(type));
		init.append(InstructionFactory.createStore(type, index));
		curMethod.getInstructionList().insert(init);
		return index;
	}

	/**
	 * Appends the report of one outcome of a branch: whether it was taken, its distance from the
	 * local of the given type, and its probe id.
	 */
	private void appendReport(InstructionList list, boolean taken, Type type, int distance,
			int probeId, String key)
	{
		// Stack order is monitor, taken flag, distance, probe id, matching the arguments of the
		// monitor call appended last.
		list.append(getMonitorObjectInstance());
		list.append(new PUSH(cpgen, taken));
		list.append(InstructionFactory.createLoad(type, distance));
		list.append(new PUSH(cpgen, probeId));
		list.append(invokes.get(key));
	}

	/**
	 * With check set, appends a test that jumps to skipTo unless lastBranch holds the position of
	 * the jump, and returns that test.
	 */
	private BranchInstruction skipUnlessLast(InstructionList list, boolean check, int jump,
			InstructionHandle skipTo)
	{
		if (!check)
			return null;
		list.append(new PUSH(cpgen, jump));
		list.append(InstructionFactory.createLoad(Type.INT, lastBranch));
		BranchInstruction skip = new IF_ICMPNE(skipTo);
		list.append(skip);
		return skip;
	}

	/**
	 * Util.insertProbe moves every jump to at onto the probe, the probe's own skip too; the skip
	 * is pointed back at at. A target probe is for jumps only: code that runs into at from the
	 * instruction before it jumps over the probe.
	 */
	private void insertProbe(InstructionList probe, InstructionList il, InstructionHandle at,
			BranchInstruction skip, boolean target)
	{
		// Captured before insertion, because afterwards at.getPrev() is the probe's last
		// instruction.
		InstructionHandle before = at.getPrev();
		Util.insertProbe(probe, il, at);
		if (skip != null)
			skip.setTarget(at);
		Instruction last = before == null ? null : before.getInstruction();
		// When the preceding instruction can fall into at, a GOTO past the probe keeps
		// fall-through code from reporting a taken jump; a GOTO or switch before at cannot fall
		// through, so none is added.
		if (target && last != null && !(last instanceof UnconditionalBranch) && !(last instanceof Select))
			il.append(before, new GOTO(at));
	}

	/**
	 * Assumes handle is an IF_ICMPEQ, IF_ICMPNE, IF_ICMPLT, IF_ICMPGE, IF_ICMPGT, or IF_ICMPLE to instrument.
	 */
	@SuppressWarnings("unused")
	private void instrumentIntBranch(InstructionList il, InstructionHandle handle)
	{
		BranchInstruction branch = (BranchInstruction) handle.getInstruction();
		InstructionHandle target = branch.getTarget();
		
		// Skip comparisons against lastBranch that this inserter added itself
		if (handle.getPrev().getInstruction() instanceof ILOAD)
		{
			ILOAD load = (ILOAD) handle.getPrev().getInstruction();
			if (load.getIndex() == lastBranch)
			{
				return;
			}
		}

		boolean check = false;
		InstructionTargeter[] targeters = target.getTargeters();
		if (targeters != null)
		{
			for (InstructionTargeter targeter : targeters)
			{
				if ((check = targeter != branch && targeter instanceof BranchInstruction && !(targeter instanceof UnconditionalBranch)))
				{
					break;
				}
			}
		}

		if (check && lastBranch < 0)
		{
			lastBranch = addLocal("<lastBranch>", Type.INT);
		}
		// This jump's key in lastBranch
		int jump = handle.getPosition();

		if (distanceInt < 0)
		{
			distanceInt = addLocal("<disInt>", Type.INT);
		}

		String context = Integer.toString(lineNumberTable.getSourceLine(handle.getPosition()));
		// Modify context so the last instruction appears
		switch (handle.getInstruction().getOpcode())
		{
			case Constants.IF_ICMPEQ:
				context += ":IEQ";
				break;
			case Constants.IF_ICMPNE:
				context += ":INE";
				break;
			case Constants.IF_ICMPLT:
				context += ":ILT";
				break;
			case Constants.IF_ICMPGE:
				context += ":IGE";
				break;
			case Constants.IF_ICMPGT:
				context += ":IGT";
				break;
			case Constants.IF_ICMPLE:
				context += ":ILE";
				break;
		}

		int probeId = getProbeId(context);

		InstructionList distanceList = new InstructionList();
		// DUP2 copies both operands and ISUB stores first minus second, e.g. 3 and 8 store -5;
		// inserted before handle, so the branch still compares the originals.
		distanceList.append(InstructionConstants.DUP2);
		distanceList.append(InstructionConstants.ISUB);
		distanceList.append(InstructionFactory.createStore(Type.INT, distanceInt));
		if (check)
		{
			distanceList.append(new PUSH(cpgen, jump));
			distanceList.append(InstructionFactory.createStore(Type.INT, lastBranch));
		}
		Util.insertProbe(distanceList, il, handle);

		InstructionList fallThroughList = new InstructionList();
		InstructionHandle next = handle.getNext();
		BranchInstruction skip = skipUnlessLast(fallThroughList, check, jump, next);
		appendReport(fallThroughList, false, Type.INT, distanceInt, probeId, "branchIntDistance");
		insertProbe(fallThroughList, il, next, skip, false); // Fall-through

		InstructionList targetList = new InstructionList();
		skip = skipUnlessLast(targetList, check, jump, target);
		appendReport(targetList, true, Type.INT, distanceInt, probeId, "branchIntDistance");
		insertProbe(targetList, il, target, skip, true); // Target
	}

	/**
	 * Assumes handle is a TABLESWITCH or LOOKUPSWITCH to instrument.
	 */
	private void instrumentSwitch(InstructionList il, InstructionHandle handle)
	{
		Select switchInstr = (Select) handle.getInstruction();
		// One outcome per case plus the default, e.g. three cases give 4.
		int size = switchInstr.getIndices().length + 1;
		// E.g. "17:S:4"; branchDegree reads the 4 back from the third part.
		int probeId = getProbeId(lineNumberTable.getSourceLine(handle.getPosition()) + ":S:" + size);

		// Builds a map from each case value to its 1-based case index, e.g. cases 5, 9, 12 map to
		// 1, 2, 3. It is stored once in the class cache and loaded on each run, so it is not
		// rebuilt per execution.
		InstructionList mapping = new InstructionList();
		InstructionFactory fac = new InstructionFactory(cpgen);
		mapping.append(fac.createNew((ObjectType) Type.getType(TIntIntHashMap.class)));
		mapping.append(InstructionConstants.DUP);
		mapping.append(new PUSH(cpgen, size));
		mapping.append(fac.createInvoke(TIntIntHashMap.class.getCanonicalName(), "<init>", Type.VOID, new Type[] { Type.INT }, Constants.INVOKESPECIAL));
		int caseIndex = 0;
		for (int pos : switchInstr.getMatchs())
		{
			mapping.append(InstructionConstants.DUP);
			mapping.append(new PUSH(cpgen, pos));
			mapping.append(new PUSH(cpgen, ++caseIndex));
			mapping.append(fac.createInvoke(TIntIntHashMap.class.getCanonicalName(), "put", Type.INT, new Type[] { Type.INT, Type.INT }, Constants.INVOKEVIRTUAL));
			mapping.append(InstructionConstants.POP);
		}
		int mappingId = Util.storeObjectInCache(jclass, mapping, (ReferenceType) Type.getType(TIntIntHashMap.class));

		// Stack trace with value v: [v] → [v v m] → [v m v] → [v m v v map] → [v m v map v]; get
		// leaves [v m v idx], size and probeId follow, and the call leaves v for the switch. A
		// value with no case gets Trove's 0 from get.
		InstructionList l = new InstructionList();
		l.append(InstructionConstants.DUP);
		l.append(getMonitorObjectInstance());
		l.append(InstructionConstants.SWAP);
		l.append(InstructionConstants.DUP);
		l.append(Util.loadStoredObject(jclass, mappingId));
		l.append(InstructionConstants.SWAP);
		l.append(fac.createInvoke(TIntIntHashMap.class.getCanonicalName(), "get", Type.INT, new Type[] { Type.INT }, Constants.INVOKEVIRTUAL));
		l.append(new PUSH(cpgen, size));
		l.append(new PUSH(cpgen, probeId));
		l.append(invokes.get("switch"));
		Util.insertProbe(l, il, handle);
	}

	/**
	 * Reference and null tests have no numeric distance, so both probes report only the taken flag
	 * and probe id, and no lastBranch test is used.
	 */
	private void instrumentTargets(InstructionList il, InstructionHandle handle)
	{
		BranchInstruction branch = (BranchInstruction) handle.getInstruction();
		InstructionHandle target = branch.getTarget();

		int probeId = getProbeId(Integer.toString(lineNumberTable.getSourceLine(handle.getPosition())) + ":B");

		InstructionList fallThroughList = new InstructionList();
		fallThroughList.append(getMonitorObjectInstance());
		fallThroughList.append(new PUSH(cpgen, false));
		fallThroughList.append(new PUSH(cpgen, probeId));
		fallThroughList.append(invokes.get("branch"));
		insertProbe(fallThroughList, il, handle.getNext(), null, false); // Fall-through

		InstructionList targetList = new InstructionList();
		targetList.append(getMonitorObjectInstance());
		targetList.append(new PUSH(cpgen, true));
		targetList.append(new PUSH(cpgen, probeId));
		targetList.append(invokes.get("branch"));
		insertProbe(targetList, il, target, null, true); // Target
	}

	/**
	 * Number of outcomes a probe context stands for: "17:S:4" gives 4, while two-part contexts
	 * such as "42:IGT" or "42:F" give 2. A non-numeric third part throws NumberFormatException.
	 */
	public static int branchDegree(String context)
	{
		String[] split = context.split(":");
		if (split.length == 3)
		{
			return Integer.parseInt(split[2]);
		}
		else
		{
			return 2;
		}
	}

}
