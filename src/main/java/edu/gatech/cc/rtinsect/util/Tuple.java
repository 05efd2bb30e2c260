package edu.gatech.cc.rtinsect.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

/**
 * An immutable pair of references; toString needs both elements to be non-null.
 */
public class Tuple<A,B> {
    final public A a;
    final public B b;

    public Tuple(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A get1() {
        return a;
    }

    public B get2() {
        return b;
    }

    @Override public String toString() {
        return "<"+a.toString()+", "+b.toString()+">";
    }

    /**
     * Takes two equal-length lists and pairs up their elements by position,
     * ie zip([a,b], [c,d]) = [<a, c>, <b, d>].
     * @param listA  The list supplying the first tuple elements
     * @param listB  The list supplying the second tuple elements
     * @return a new list of tuples
     */
    @SuppressWarnings("unchecked")
    public static <A,B> List<Tuple<A,B>> zip(List<A> listA, List<B> listB) {
        if (listA==null||listB==null) throw new NullPointerException("Lists can't be null");
        int length = listA.size();
        if (listB.size()!=length)
            throw new IllegalArgumentException("List sizes are not equal");

        ArrayList<Tuple<A,B>> newList = new ArrayList<Tuple<A,B>>(length);

        // Index access is used only when both lists are random access; otherwise get(i) on a
        // linked list costs O(i), making the loop O(n²).
        if (listA instanceof RandomAccess && listB instanceof RandomAccess) {
            for (int i=0;i<length;i++) newList.add(new Tuple<A,B>(listA.get(i), listB.get(i)));
            return newList;
        }

        // The sizes were checked equal above, so iter.next() never runs out.
        Iterator iter = listA.iterator();

        for (Object b : listB){
            newList.add(new Tuple<A,B>((A) iter.next(), (B) b));
        }

        return newList;
    }

    /**
     * Splits a list of tuples into two new lists, each one containing a
     * tuple element in the same order. Reverses the zip function above.
     * @param list The list of tuples to unzip
     * @return A Tuple<List<A>, List<B>> where A and B correspond to the
     *         tuple elements
     */
    public static <A,B> Tuple<List<A>,List<B>> unzip(List<Tuple<A,B>> list) {
        // Both lists are presized to the input and keep its order; a null list throws
        // NullPointerException.
        ArrayList<A> listA = new ArrayList<A>(list.size());
        ArrayList<B> listB = new ArrayList<B>(list.size());

        for (Tuple<A,B> tuple : list) {
            listA.add(tuple.a);
            listB.add(tuple.b);
        }

        return new Tuple<List<A>,List<B>>(listA,listB);
    }
}
