/*
 * Adds a fourth final element d to Tuple3; it can be built from four values, from a Tuple3 plus d,
 * or from a pair plus c and d.
 */
package edu.gatech.cc.rtinsect.util;

public class Tuple4<A,B,C,D> extends Tuple3<A,B,C> {
    final public D d;

    public Tuple4(A a, B b, C c, D d) {
        super(a,b,c);
        this.d = d;
    }

    public Tuple4(Tuple3<A,B,C> t, D d) {
        super(t.a, t.b, t.c);
        this.d = d;
    }

    public Tuple4(Tuple<A,B> t, C c, D d) {
        super(t.a, t.b, c);
        this.d = d;
    }

    public D get4() {
        return d;
    }

    @Override public String toString() {
        return "<"+a.toString()+", "+b.toString()+", "+c.toString()+", "+d.toString()+">";
    }
}
