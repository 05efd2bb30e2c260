/*
 * Checked exception for this package; wrapping a cause keeps only cause.toString(), not the cause
 * itself.
 */
package de.fendedor.first.fd;

public class FDException extends Exception {
    public FDException() {
    }

    public FDException(String s) {
	super(s);
    }

    public FDException(Throwable cause) {
	super(cause.toString());
    }
}
