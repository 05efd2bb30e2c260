package edu.gatech.cc.rtinsect.util;

/**
 * Unchecked, so callers need no throws clause; it is package-private, so only this package can
 * name it.
 */
class ClassFormatException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a <code>ClassFormatException</code> without a detail message.
     *
     * @see    java.lang.Exception#Exception()
     */
    public ClassFormatException() {
    }

    /**
     * Constructs a <code>ClassFormatException</code> with the specified
     * detail message.  A detail message is a String that describes 
     * this particular exception
     *
     * @param s       the detail message
     *
     * @see    java.lang.Exception#Exception(String)
     */
    public ClassFormatException(String s) {
        super(s);
    }

}
