package se.sics.jasper;

/**
 * Stand-in for SICStus Prolog's Java interface (see SICStus): a Prolog term, kept as its text. A
 * fresh variable is '$v'(N), which the driver maps to one Prolog variable, so its value is read
 * from the Prolog process.
 */
public class SPTerm {
  protected final SICStus sp;
  String text;

  /** A fresh variable. */
  public SPTerm(SICStus sp) {
    this.sp = sp;
    this.text = "'$v'(" + sp.newVariable() + ")";
  }

  public SPTerm(SICStus sp, int value) {
    this.sp = sp;
    this.text = Integer.toString(value);
  }

  /** The atom <code>atom</code>. */
  public SPTerm(SICStus sp, String atom) {
    this.sp = sp;
    this.text = quote(atom);
  }

  /** The compound <code>functor(args...)</code>. */
  public SPTerm(SICStus sp, String functor, SPTerm[] args) {
    this.sp = sp;
    this.text = compound(functor, args);
  }

  SPTerm(SICStus sp, String text, boolean raw) {
    this.sp = sp;
    this.text = text;
  }

  static String quote(String atom) {
    return "'" + atom.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }

  static String compound(String functor, SPTerm[] args) {
    StringBuilder b = new StringBuilder(quote(functor)).append('(');
    for (int i = 0; i < args.length; i++)
      b.append(i == 0 ? "" : ",").append(args[i].text);
    return b.append(')').toString();
  }

  public SPTerm putEmptyList() {
    text = "[]";
    return this;
  }

  /** Makes this term the list [head|tail]. */
  public SPTerm consList(SPTerm head, SPTerm tail) {
    String rest = tail.text;
    text = rest.equals("[]") ? "[" + head.text + "]"
        : rest.startsWith("[") ? "[" + head.text + "," + rest.substring(1)
        : "[" + head.text + "|" + rest + "]";
    return this;
  }

  /** The integer this term is bound to now. */
  public long getInteger() throws SPException {
    String value = sp.value(this);
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      throw new SPException("not an integer: " + value);
    }
  }

  /** The term as it stands now, as Prolog writes it. */
  public String toString() {
    try {
      return sp.value(this);
    } catch (SPException e) {
      return text;
    }
  }
}
