/*
 * Checks Util, InstructionListIterator and CallWrapper against small BCEL instruction lists, and
 * against classes that Util.parseClass loads into ClassGen, including the nested classes declared
 * here. Each test builds its own lists and constant pool, so no state passes between tests.
 */
package edu.gatech.cc.rtinsect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.AbstractMap;
import java.util.Map;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldInstruction;
import org.apache.bcel.generic.ICONST;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.NOP;
import org.apache.bcel.generic.TABLESWITCH;
import org.junit.Test;

/** The bytecode helpers of the instrumenter core. */
public class UtilTest {

    /**
     * Has only an abstract method, so there is no method body to wrap.
     */
    abstract static class Shape {
        abstract int sides();
    }

    /**
     * Its toString calls super.toString, an invokespecial that the wrapper must keep.
     */
    static class Named {
        public String toString() {
            return super.toString();
        }
    }

    @Test
    public void parsesNestedClassesAndClassesInJars() throws Exception {
        // Parses a nested JDK class, whose name keeps the $, and a class from the BCEL library.
        assertEquals("java.util.AbstractMap$SimpleEntry", Util.parseClass(AbstractMap.SimpleEntry.class).getClassName());
        assertEquals("org.apache.bcel.generic.InstructionList", Util.parseClass(InstructionList.class).getClassName());
    }

    @Test
    public void descriptorsOfNestedAndArrayTypes() throws Exception {
        ConstantPoolGen cp = new ConstantPoolGen();
        // The field's type is Map.Entry, so its descriptor uses slashes and the $ of the nested
        // type.
        FieldInstruction get = (FieldInstruction) Util.getStaticField(Map.Entry.class, "A", "f", cp);
        assertEquals("Ljava/util/Map$Entry;", get.getSignature(cp));
        // getMethodSig gives the method name and its parameter types, with arrays in dotted
        // descriptor form and no return type; main is declared in this class only for this lookup.
        assertEquals("main([Ljava.lang.String;)", Util.getMethodSig(UtilTest.class.getMethod("main", String[].class)));
    }

    public static void main(String[] args) {
    }

    @Test
    public void redirectMovesOnlyTheSwitchTargetsThatPointAtTheOldTarget() {
        InstructionList il = new InstructionList();
        InstructionHandle dflt = il.append(new NOP()), kase = il.append(new NOP()), moved = il.append(new NOP());
        // insert puts the switch at the front, with its only case pointing at kase and its default
        // at dflt. Redirecting from kase to moved must move the case and leave the default alone.
        InstructionHandle sw = il.insert(new TABLESWITCH(new int[] { 0 }, new InstructionHandle[] { kase }, dflt));
        Util.redirect(sw, kase, moved, il);
        TABLESWITCH t = (TABLESWITCH) sw.getInstruction();
        assertSame(dflt, t.getTarget());
        assertSame(moved, t.getTargets()[0]);
    }

    @Test
    public void iteratorRemoveGoesOnWithTheNextInstruction() {
        InstructionList il = new InstructionList();
        il.append(new NOP());
        il.append(new NOP());
        il.append(new ICONST(1));
        InstructionListIterator it = new InstructionListIterator(il);
        // The two NOPs stand next to each other, so the loop removes both only if remove leaves
        // the iterator ready for the next instruction; ICONST alone remains, giving length 1.
        while (it.hasNext())
            if (it.nextInstruction() instanceof NOP)
                it.remove();
        assertEquals(1, il.getLength());
    }

    @Test
    public void callWrapperSkipsAbstractMethodsAndKeepsSuperCalls() throws Exception {
        // Must not fail on a class whose only method is abstract and has no code.
        new CallWrapper(Util.parseClass(Shape.class));
        ClassGen named = Util.parseClass(Named.class);
        new CallWrapper(named);
        Method toString = named.containsMethod("toString", "()Ljava/lang/String;");
        InvokeInstruction call = null;
        // Keeps the last invoke instruction in toString; if there is none, call stays null and the
        // test fails.
        for (InstructionHandle h : new InstructionList(toString.getCode().getCode()).getInstructionHandles())
            if (h.getInstruction() instanceof InvokeInstruction)
                call = (InvokeInstruction) h.getInstruction();
        // The super call must still be invokespecial after wrapping.
        assertEquals(Const.INVOKESPECIAL, call.getOpcode());
    }
}
