/*
 * Extends the pair with a third final element c; the second constructor builds from an existing
 * pair, and toString lists all three.
 */
package edu.gatech.cc.rtinsect.util;

public class Tuple3<A,B,C> extends Tuple<A,B> {
    final public C c;

    public Tuple3(A a, B b, C c) {
        super(a,b);
        this.c = c;
    }

    public Tuple3(Tuple<A,B> t, C c) {
        super(t.a, t.b);
        this.c = c;
    }

    public C get3() {
        return c;
    }

    @Override public String toString() {
        return "<"+a.toString()+", "+b.toString()+", "+c.toString()+">";
    }
}
