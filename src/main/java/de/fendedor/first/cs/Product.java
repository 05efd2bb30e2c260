/*
 * Bounds propagation for a*b=c over integer variables: the constructor registers the constraint on
 * all three variables, and activate narrows their bounds. When a or b is fixed, c and the other
 * factor are bounded from that value. For zero, c is forced to 0. When neither is fixed, pruning
 * happens only if all three minima are positive. Any failure while narrowing is tagged with this
 * constraint and rethrown.
 */
package de.fendedor.first.cs;

public class Product extends Constraint {
  public static final int DEBUG=0;

  Variable a;
  Variable b;
  Variable c;

  public Product(CS cs, Variable a, Variable b, Variable c) {
    super(cs);
    this.a=a;
    a.add(this);
    this.b=b;
    b.add(this);
    this.c=c;
    c.add(this);
  }

  public void activate() throws InconsistencyException {
    try {
      int newval;
       if (a.instantiated()) {
	int av=a.min();
	if      (av==0)         c.equal(av);
	else if (av>0) {
	  // For a fixed positive a, c lies in [a*bmin, a*bmax] and b in [cmin/a, cmax/a] with integer
	  // division, and each bound is applied only when it is tighter. Example: a=3, b in [1,4], c
	  // in [0,20] bounds c to [3,12].
	  if ((newval=av*b.min())>c.min()) c.greaterEqual(newval);
	  if ((newval=av*b.max())<c.max()) c.lessEqual   (newval);

	  if ((newval=c.min()/av)>b.min()) b.greaterEqual(newval);
	  if ((newval=c.max()/av)<b.max()) b.lessEqual(newval);
	}	  
	else { // (av<0)
	  // A negative factor reverses the order: a=-2 with b in [1,3] bounds c to [-6,-2], and
	  // dividing c by a swaps which c bound gives b's lower bound.
	  if ((newval=av*b.max())>c.min()) c.greaterEqual(newval);
	  if ((newval=av*b.min())<c.max()) c.lessEqual   (newval);

	  if ((newval=c.max()/av)>b.min()) b.greaterEqual(newval);
	  if ((newval=c.min()/av)<b.max()) b.lessEqual(newval);
	}
      }
      else if (b.instantiated()) {
	int bv=b.min();
	if      (bv==0)         c.equal(bv);
	else if (bv>0) {
	  if ((newval=bv*a.min())>c.min()) c.greaterEqual(newval);
	  if ((newval=bv*a.max())<c.max()) c.lessEqual   (newval);

	  if ((newval=c.min()/bv)>a.min()) a.greaterEqual(newval);
	  if ((newval=c.max()/bv)<a.max()) a.lessEqual(newval);
	}	  
	else { // (bv<0)
	  if ((newval=bv*a.max())>c.min()) c.greaterEqual(newval);
	  if ((newval=bv*a.min())<c.max()) c.lessEqual   (newval);

	  if ((newval=c.max()/bv)>a.min()) a.greaterEqual(newval);
	  if ((newval=c.min()/bv)<a.max()) a.lessEqual(newval);
	}
      }
      else if (   a.min()>0 && b.min()>0
	       && c.min()>0) {
	// special case, only obvious inferences
	if ((newval=a.min()*b.min())>c.min()) c.greaterEqual(newval);
	// With every minimum positive, c lies between the product of the minima and the product of the
	// maxima, e.g. a in [1,5] and b in [2,3] give c in [2,15].
	if ((newval=a.max()*b.max())<c.max()) c.lessEqual   (newval);

	// Each factor is bounded by dividing c's bounds by the other factor's opposite extremes.
	if ((newval=c.min()/b.max())>a.min()) a.greaterEqual(newval);
	if ((newval=c.max()/b.min())<a.max()) a.lessEqual(newval);
	if ((newval=c.min()/a.max())>b.min()) b.greaterEqual(newval);
	if ((newval=c.max()/a.min())<b.max()) b.lessEqual(newval);
      }
    }
    catch (InconsistencyException e) { throw e.setConstraint(this); }
  }

  /** {@inheritDoc} */
  public int hashCode() {
    // XOR is symmetric, so Product(a,b,c) and Product(b,a,c) hash alike, while equals still
    // compares by position.
    return a.hashCode() ^ b.hashCode() ^ c.hashCode();
  }

  /** {@inheritDoc} */
  public boolean equals(Object o) {
    if (   (o == null)
	|| !(o instanceof Product))
      return false;
    Product product=(Product)o;
    return    a.equals(product.a)
           && b.equals(product.b)
           && c.equals(product.c);
  }

  public String toString() {
    return a + "*" + b + "#=" + c;
  }

  public static void main(String[] args) {
    try {
      CS cs=new CS();
      int  amin=Integer.parseInt(args[0]);
      int  amax=Integer.parseInt(args[1]);
      int  bmin=Integer.parseInt(args[2]);
      int  bmax=Integer.parseInt(args[3]);
      int  cmin=Integer.parseInt(args[4]);
      int  cmax=Integer.parseInt(args[5]);
      Variable   a=new Variable(amin,amax);
      Variable   b=new Variable(bmin,bmax);
      Variable   c=new Variable(cmin,cmax);
      Variable[] v=new Variable[] {a,b,c};
      Product product=new Product(cs, a, b, c);
      cs.propagate();
      // Labels once for each of the six orders of a, b and c, printing every solution. Any
      // exception, including a missing argument, prints the usage line.
      for (int i=0;i<3;i++)
	for (int j=0;j<3;j++)
	  if (i!=j)
	    for (int k=0;k<3;k++)
	      if (k!=i && k!=j) {
		Variable[] w=new Variable[] {v[i], v[j], v[k]};
		System.out.println("LABEL " + v[i] + " " + v[j] + " " + v[k]);
		Label label=new StdLabel(cs, w);
		while (label.nextSolution())
		  System.out.println(product);
	      }
    }
    catch (Exception e) {
      System.err.println(e + "\nUsage: java Product <Amin> <Amax> <Bmin> <Bmax> <Cmin> Cmax>");
    };
  }
}
