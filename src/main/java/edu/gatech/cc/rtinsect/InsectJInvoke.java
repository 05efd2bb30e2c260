package edu.gatech.cc.rtinsect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that inserted code may call. The value is the key under which
 * {@link edu.gatech.cc.rtinsect.util.Util#getInvokeInstructions} files its invoke instruction.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InsectJInvoke {
  String value();
}
