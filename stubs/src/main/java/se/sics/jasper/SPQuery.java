package se.sics.jasper;

/**
 * Stand-in for SICStus Prolog's Java interface (see SICStus): an open query. Queries nest and are
 * ended innermost first, by cut or close.
 */
public class SPQuery {
  private final SICStus sp;
  private boolean open = true;

  SPQuery(SICStus sp) {
    this.sp = sp;
  }

  public boolean nextSolution() throws SPException {
    return open && sp.send("next").equals("true");
  }

  /** Keeps the current solution's bindings, drops the alternatives and ends the query. */
  public void cut() throws SPException {
    end("cut");
  }

  /** Undoes all that happened since the query was opened and ends it. */
  public void close() {
    try {
      end("close");
    } catch (SPException e) {
      throw new IllegalStateException(e);
    }
  }

  private void end(String how) throws SPException {
    if (open) {
      open = false;
      sp.send(how);
    }
  }
}
