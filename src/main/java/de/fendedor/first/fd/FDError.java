/*
 * Unchecked error for this package; the cause constructor keeps only its text.
 */
package de.fendedor.first.fd;

public class FDError extends Error {
    public FDError() {
    }

    public FDError(String s) {
	super(s);
    }

    public FDError(Throwable cause) {
	super(cause.toString());
    }
}
