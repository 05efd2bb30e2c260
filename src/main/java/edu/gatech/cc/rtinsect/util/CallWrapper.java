/*
 * Rewrites the call sites in a class so that each eligible call goes through a private static
 * forwarding method added to that same class. The constructor runs the whole pass. wrap visits the
 * methods that existed before any wrapper was added, and wrapMethod swaps each eligible invoke for
 * an INVOKESTATIC on a wrapper, building the wrapper the first time its target appears. The
 * wrappers built are kept for getWrapperMethods. All generated code shares the class's
 * ConstantPoolGen, so new constants land in the class's own pool.
 */
package edu.gatech.cc.rtinsect.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DUP;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.INVOKESTATIC;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;

public class CallWrapper {
    private final ConstantPoolGen cpgen;
    private final ClassGen jclass;
    private final InstructionFactory factory;
    /**
     * Keyed by owner class, method name and descriptor joined with "+", so each distinct call
     * target gets one wrapper however many sites call it; values are the finished methods already
     * added to jclass.
     */
    private Map<String, Method> wrapperMethods = new HashMap<String, Method>();

    public CallWrapper(ClassGen jclass) {
        if (jclass == null)
            throw new NullPointerException("jclass can't be null");

        this.jclass = jclass;
        this.cpgen = jclass.getConstantPool();
        this.factory = new InstructionFactory(cpgen);
        
        // Rewriting happens during construction, so getWrapperMethods has its full result as soon
        // as the object exists.
        wrap();
    }
    
    public Method[] getWrapperMethods() {
        return wrapperMethods.values().toArray(new Method[wrapperMethods.size()]);
    }
    
    private void wrap() {
        // The array is taken before any wrapper is added, so wrappers created below are not
        // themselves visited.
        Method currentMethods[] = jclass.getMethods();
        
        for (Method method : currentMethods) {
            MethodGen mgen = new MethodGen(method, jclass.getClassName(), cpgen);
            
            wrapMethod(mgen);
            
            jclass.replaceMethod(method, mgen.getMethod());
        }
    }
    
    private void wrapMethod(MethodGen mgen) {
        InstructionList il = mgen.getInstructionList();
        // Abstract and native methods have no code to rewrite.
        if (il == null)
            return;
        InstructionHandle current = il.getStart();
        
        while (current != null) {
            Instruction instr = current.getInstruction();
            
            //skip anything that isn't a call
            if (!(instr instanceof InvokeInstruction)) {
                current = current.getNext();
                continue;
            } 
                    
            InvokeInstruction invoke = (InvokeInstruction)instr;
                       
            //constructor and superclass calls through invokespecial are left alone, since only
            //code of a subclass may make them
            if (invoke instanceof INVOKESPECIAL && 
                (invoke.getMethodName(cpgen).equals("<init>")
                 || !invoke.getClassName(cpgen).equals(jclass.getClassName()))) {
                current = current.getNext();
                continue;
            }
            
            //prevent getting our wrapper methods
            if (invoke.getMethodName(cpgen).startsWith("+")) {
                current = current.getNext();
                continue; 
            }
            
            // Example: invokevirtual Foo.bar(I)J yields key Foo+bar+(I)J and name
            // +wrapper+Foo+bar. Overloads share the name but differ in descriptor, which the JVM
            // keeps apart, and the key keeps their wrappers separate.
            String wrapperSig = invoke.getClassName(cpgen) + 
                                        "+" + invoke.getMethodName(cpgen) +
                                        "+" + invoke.getSignature(cpgen);
            String wrapperMethodName = "+wrapper+" + invoke.getClassName(cpgen) + 
                                        "+" + invoke.getMethodName(cpgen);
            boolean staticCall = instr instanceof INVOKESTATIC;
            boolean constructorCall = invoke.getMethodName(cpgen).equals("<init>");
            
            Type returnType = invoke.getReturnType(cpgen);
            Type args[] = invoke.getArgumentTypes(cpgen);
            // A non-static call gains a leading slot for the receiver, so the static wrapper takes
            // exactly the values already on the operand stack at the call site.
            Type wrapperArgs[] = new Type[args.length + (staticCall ? 0 : 1)];
            
            //prepend the class type
            if (!staticCall && !constructorCall) {
                wrapperArgs[0] = invoke.getClassType(cpgen);
                System.arraycopy(args, 0, wrapperArgs, 1, args.length);
            } else {
                wrapperArgs = args;
            }

            if (!wrapperMethods.containsKey(wrapperSig)) {
                String argNames[] = new String[wrapperArgs.length];
                
                if (!staticCall && !constructorCall)
                    argNames[0] = "instance";
                
                for (int i = !staticCall && !constructorCall ? 1 : 0; i < argNames.length; i++) 
                    argNames[i] = "arg" + i;
                
                //create method + instructionlist
                InstructionList wil = new InstructionList();
                MethodGen wrapperMethod = 
                    new MethodGen(Constants.ACC_PRIVATE | Constants.ACC_STATIC, returnType, 
                                  wrapperArgs, argNames, wrapperMethodName,
                                  jclass.getClassName(), wil, cpgen);
                
                if (constructorCall) {
                    wil.append(factory.createNew(invoke.getClassName(cpgen)));
                    wil.append(new DUP());
                }
                
                // Parameters are loaded in order and long or double take two slots; for (LFoo;JI)
                // this emits aload 0, lload 1, iload 3.
                int index = 0;
                
                for (Type arg : wrapperArgs) { 
                    wil.append(InstructionFactory.createLoad(arg, index));
                    index += arg.getSize();
                }
                
                // The original invoke runs inside the wrapper on the reloaded values, and its
                // result goes back through the return instruction matching its type.
                wil.append(invoke);
                wil.append(InstructionFactory.createReturn(returnType));

                //pack it all up into a new method
                wrapperMethod.setMaxLocals();
                wrapperMethod.setMaxStack();
                Method newWrapperMethod = wrapperMethod.getMethod();
                wrapperMethods.put(wrapperSig, newWrapperMethod);
                jclass.addMethod(newWrapperMethod);
            }
            
            //create call to the wrapper that was just created
            //or already exists
            InvokeInstruction wrapperCall = factory.createInvoke(jclass.getClassName(),
                                                                 wrapperMethodName, 
                                                                 returnType, 
                                                                 wrapperArgs, 
                                                                 Constants.INVOKESTATIC);
            
            //and now replace the old with the new
            InstructionHandle tempHandle = current.getNext();
            // Replacing the instruction on the same handle keeps branches and exception ranges
            // that target it valid; next was saved first so the loop resumes after this site.
            current.setInstruction(wrapperCall);
            current = tempHandle;
        }
    }
}
