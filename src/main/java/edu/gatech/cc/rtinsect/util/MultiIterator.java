/*
 * Chains several iterators into one, draining each in the order given.
 */
package edu.gatech.cc.rtinsect.util;

import java.util.Iterator;

public class MultiIterator<T> implements Iterator<T> {
    private final Iterator<T>[] iterators;
    private int id=0;
    
    @SuppressWarnings("unchecked") 
    public MultiIterator(Iterator<T>... iterators) {
        this.iterators = iterators.clone();
    }

    public boolean hasNext() {
        // Advances id past exhausted iterators, so next and remove act on the iterator that
        // hasNext last found nonempty.
        while (!iterators[id].hasNext()) {
            if (id >= iterators.length-1) return false;
            id = id+1;
        }
        return true;
    }

    public T next() {
        return iterators[id].next();
    }

    public void remove() {
        iterators[id].remove();
    }
}
