/*
 * Checked exception that Var.getVal may throw before a value is determined; causes become text
 * through FDException.
 */
package de.fendedor.first.fd;

public class UninstantiatedException extends FDException {
    public UninstantiatedException() {
    }

    public UninstantiatedException(String s) {
	super(s);
    }

    public UninstantiatedException(Throwable cause) {
	super(cause);
    }
}
