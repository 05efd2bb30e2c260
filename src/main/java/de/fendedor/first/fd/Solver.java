package de.fendedor.first.fd;

import java.util.List;

/**
 * Factory for domains, variables, expressions and labelings, plus constraint posting. The examples
 * load implementations by class name with newInstance, so an implementation needs a public
 * no-argument constructor.
 */
public interface Solver {
    public final static int DEBUG = 0;

    public Domain newDomain(int a, int b);

    /**
     * Constant expression with value i, used to compare variables and expressions against fixed
     * numbers.
     */
    public X newX(int i);

    public Labeling newLabeling(Var a);

    public Labeling newLabeling(Var a, int val);

    public Labeling newLabeling(Var[] a);

    /**
     * The examples pass a Vector whose elements are all Var.
     */
    public Labeling newLabeling(List a);

    public Var newVar();

    public Var newVar(int a);

    public Var newVar(int a, int b);

    public Var newVar(Domain a);

    /**
     * Post a constraint X == Y and propagate it.
     *
     * @return <code>false</code> if the propagation caused an inconsistency
     **/
    public boolean eq(X x, X y);

    /**
     * Post a constraint X != Y and propagate it.
     *
     * @return <code>false</code> if the propagation caused an inconsistency
     **/
    public boolean neq(X x, X y);

    /**
     * Post a constraint X < Y and propagate it.
     *
     * @return <code>false</code> if the propagation caused an inconsistency
     **/
    public boolean lt(X x, X y);

    /**
     * Post a constraint X > Y and propagate it.
     *
     * @return <code>false</code> if the propagation caused an inconsistency
     **/
    public boolean gt(X x, X y);

    /**
     * Post a constraint X <= Y and propagate it.
     *
     * @return <code>false</code> if the propagation caused an inconsistency
     **/
    public boolean leq(X x, X y);

    /**
     * Post a contraint X >= Y and propgate it.
     *
     * @param x
     *            X
     * @param y
     *            Y
     * @return <code>false</code> if the propagation caused an inconsistency
     **/
    public boolean geq(X x, X y);

    /**
     * Constrains a variable in a way that its final value matches one of the
     * values contained in domain and does a propagation of this constraint.
     *
     * @return <code>false</code> if the propagation caused an inconsistency
     **/
    public boolean in(Var x, Domain d);

    public boolean alldifferent(Var[] a);

    /**
     * Posts sum(a) == s, e.g. {ruler[j], d} summing to ruler[i].
     */
    public boolean sum(Var[] a, Var s);

}
