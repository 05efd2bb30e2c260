package se.sics.jasper;

/**
 * Stand-in for SICStus Prolog's Java interface (see SICStus): a goal that raised an error, or a
 * Prolog process that could not be reached.
 */
public class SPException extends Exception {
  public SPException(String message) {
    super(message);
  }
}
