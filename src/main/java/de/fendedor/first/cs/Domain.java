package de.fendedor.first.cs;

import java.util.ArrayList;
import java.util.List;

/**
* This class handles finite integer domains. A domain is a set of integer values:<br>
* - ranging from MINDOM to MAXDOM<br>
* - not necessarily contiguous<br>
* - expressed in a canonical manner as a list of sorted contiguous disjoint intervals
*   described by pairs of end-points<br>
* For instance {MINDOM..3,5,8..20,30..MAXDOM} is a possible domain.
*/
public class Domain {
    final static int DEBUG  = 0;

    /**
    * Type for representing contiguous intervals.
    */
    public static class Interval {
        /**
         * These fields are public and changed in place by Domain, so a node must belong to one
         * domain only. clone and unite build new nodes rather than sharing them.
         */
        public int min;
        public int max;
        public Interval prev;
        public Interval next;

        /**
        * Creates an interval.
        * @param min smallest bound
        * @param max largest bound
        * @param prev previous interval in the domain
        * @param next next interval in the domain
        */
        public Interval(int min, int max, Interval prev, Interval next) {
            // min <= max is checked only here. Domain methods that later change min or max in
            // place must keep it. A singleton has min == max.
            if (min > max) {
                throw new Error("Interval(): ! "+min+" <= "+max);
            }
            this.min = min;
            this.max = max;
            this.prev = prev;
            this.next = next;
        }

        /**
        * Creates an interval.
        * @param min smallest bound
        * @param max largest bound
        */
        public Interval(int min, int max) {
            this(min, max, null, null);
        }

        /**
        * Creates a singleton interval.
        * @param value the only value of the interval
        */
        public Interval(int value) {
            this(value, value, null, null);
        }

        /**
        * Returns a printable version of the interval.
        * @return a printable version of the interval
        */
        public String toString() {
            String str = ""+min;
            if (max != min) str += ".."+max;
            return str;
        }
    }

    /**
    * Smallest possible value in a domain;
    */
    public final static int MINDOM = -Integer.MAX_VALUE;
    /**
    * Largest possible value in a domain;
    */
    public final static int MAXDOM = Integer.MAX_VALUE - 1;
    /**
    * Domain representing all possible values.
    */
    public final static Domain ALL = new Domain(MINDOM, MAXDOM);

    /**
    * Pointers to the first interval.
    */
    public Interval first;
    /**
    * Pointers to the last interval.
    */
    public Interval last;
    

    /**
    * Creates the empty domain.
    */
    public Domain() {
        // The empty domain has first and last both null. Every method that empties the domain
        // clears both.
        first = last = null; 
    }

    /**
    * Creates a singleton domain.
    * @param value value of the singleton
    */
    public Domain(int value) {
        // One node serves as both first and last.
        first = last = new Interval(value);
    }

    /**
    * Creates an interval domain.
    * @param min smallest value
    * @param max largest value
    */
    public Domain(int min, int max) {
        first = last = new Interval(min, max);
    }

    /**
    * Creates an general domain.
    * @param bounds intervals (if any) of the domain (the ends of a singleton
    * interval are equal); the values are sorted in increasing order, and they specify the bounds
    * of each interval in ascending order for instance {a,b,c,d,e,f} represents 
    * {a..b,c..d,e..f} according to which a <= b, c <= d, e <= f, b < c - 1, d < e - 1
    */
    public Domain(int[] bounds) {
        Interval interval;

        // #elements must be even.
        if ((bounds.length % 2) != 0) {
            throw new Error("no interval pairs given!");
        }
        // intervals must be ordered, etc.
        for (int i=0; i<bounds.length-1; i++) {
            // Even i checks a pair a..b with a <= b. Odd i checks the gap to the next pair,
            // requiring c > b+1, so at least one value separates intervals and the form stays
            // canonical. {1,3,4,6} is rejected because 4 <= 3+1. An empty array gives the empty
            // domain.
            if (((i % 2) == 0 && bounds[i+1] < bounds[i])
                                    ||
                ((i % 2) != 0 && bounds[i+1] <= bounds[i]+1)) {
                throw new Error("interval borders ("+i+": "+bounds[i]+", "+(i+1)+": "+
                                                                        bounds[i+1]+") invalid!");
            }
        }

        // The first pair sets both first and last. Each later pair is appended and linked back.
        for (int i = 0; i<bounds.length; i+=2) {
            if(i==0)
                first = last = interval = new Interval(bounds[0], bounds[1]);
            else {
                interval = new Interval(bounds[i], bounds[i+1]);
                last.next = interval;
                last.next.prev = last;
                last = interval;
            }
        }
    }

    /**
    * Inserts a given value into the Domain.
    * @param value value to be inserted
    * @return whether the domain has changed
    */
    public final boolean add(int value) {
        return add(value, null);
    }

    /**
    * Inserts a given value into the Domain, and sends in case of a change
    * a notification to the variable by specifying the old state of the Domain 
    * (beforeChanged). A value adjacent to an existing interval extends that interval,
    * which is glued to its neighbour if they become contiguous.<br>
    * @param value value to be inserted
    * @param var if var is not null a notification is send by specifying the old state of the Domain 
    * @return whether the domain has changed
    */
    public final boolean add(int value, Variable var) {
        Interval itv = first;

        // Reaching an interval means value is at least two above every earlier interval, so the
        // first check that applies decides.
        while (itv != null) {
            // value sits in a gap with at least one missing value on each side, so a new singleton
            // is inserted before itv. itv.min-1 cannot underflow while itv.min is at least MINDOM.
            if (value < itv.min - 1) {
                if (var != null) {var.beforeChanged();}
                Interval itv1 = new Interval(value);
                itv1.prev = itv.prev;
                itv1.next = itv;
                if (itv.prev != null) {
                    itv.prev.next = itv1;
                }
                itv.prev = itv1;
                if (itv == first) {
                    first = itv1;
                }
                return true;
            }
            if (value == itv.min - 1) {  
                if (var != null) {var.beforeChanged();}
                itv.min--;
                if (itv.prev != null && itv.min == itv.prev.max + 1) {
                    itv.prev.max = itv.max;
                    itv.prev.next = itv.next;
                    if (itv == last) {
                        last = itv.prev;
                    } else {
                        itv.next.prev = itv.prev;
                    }
                }
                return true;
            }
            // value lies within itv and is already present: no change and no notification.
            if (value <= itv.max) {
                return false;
            }
            // Extends itv upward. If itv now touches the next interval, next absorbs itv and itv
            // is unlinked. Example: {1..3,5..7} add 4 gives {1..7}.
            if (value == itv.max + 1) {  
                if (var != null) {var.beforeChanged();}
                itv.max++;
                if (itv.next != null && itv.max == itv.next.min - 1) {
                    itv.next.min = itv.min;
                    itv.next.prev = itv.prev;
                    if (itv == first) {
                        first = itv.next;
                    } else {
                        itv.prev.next = itv.next;
                    }
                }
                return true;
            }
            itv = itv.next;
        }        
        // value lies at least two above the last interval, or the domain is empty, so it is
        // appended as a singleton.
        if (var != null) {var.beforeChanged();}
        Interval itv2 = new Interval(value);
        if (last != null) {
            last.next = itv2;
        } else {
            first = itv2;
        }
        itv2.prev = last;
        last = itv2;
        return true;
    }

    /**
    * Tells whether a given value can be removed from the Domain. 
    * @param value value to be removed
    * @return whether the domain has changed
    */
    public final boolean remove(int value) {
        return remove(value, null);
    }

    /**
    * Tells whether a given value can be removed from the Domain. If so a notification
    * is send to the variable by specifying the old state of the Domain.
    * @param value value to be removed
    * @param var if var is not null a notification is send by specifying the old state of the Domain 
    * @return whether the domain has changed
    */
    public final boolean remove(int value, Variable var) {
        Interval itv;
        
        itv = first;
        while (itv != null) {
            // Every earlier interval ended below value, so value falls in a gap and is not in the
            // domain.
            if (value < itv.min) return false;
            // A one-value interval is unlinked entirely. This is the only case here that can leave
            // the domain empty.
            if (value == itv.min && value == itv.max) {
                if (var != null) {var.beforeChanged();}
                // the domain may become empty
                if (itv.prev != null) {
                    itv.prev.next = itv.next;
                    if (itv.next != null) {
                        itv.next.prev = itv.prev;
                    } else {
                        last = itv.prev;
                    }
                    return true;
                }
                first = itv.next;
                if (first != null) {
                    first.prev = null;
                } else {
                    last = null;
                }
                return true;
            }
            if (value == itv.min) {
                if (var != null) {var.beforeChanged();}
                itv.min++;
                return true;
            }
            if (value == itv.max) {
                if (var != null) {var.beforeChanged();}
                itv.max--;
                return true;
            }
            // value is strictly inside itv, so both halves are non-empty. Example: {1..9} remove 4
            // gives {1..3,5..9}.
            if (value < itv.max) {
                if (var != null) {var.beforeChanged();
                }
                Interval itv2 = new Interval(value + 1, itv.max, itv, itv.next);
                itv.max = value - 1;
                itv.next = itv2;
                if (itv2.next != null) {
                    itv2.next.prev = itv2;
                } else {
                    last = itv2;
                }
                return true;
            }
            itv = itv.next;
        }
        return false;
    }

    /**
    * Tells whether the domain can be assigned to a given value; the domain becomes empty if 
    * <code>value</code> is not in the domain.
    * @param value value to assign
    * @return whether the domain has changed
    */
    public final boolean equal(int value) {
        return equal(value, null);
    }


    /** 
    * {..., value, ...} ==> {value}
    * @param value value to assign
    * @param var if var!=null a notification is send to var
    * @return whether the domain has changed
    */
    final public boolean equal(int value, Variable var) {
        // the already singleton of 'value'
        if (first != null && first==last && first.min==value && value == first.max)
          return false;

        Interval i = first;
        while (i != null) {
            // value was found. The first node is reused as the singleton and everything after it
            // is detached.
            if (i.min <= value && value <= i.max) { 
                if (var != null) {var.beforeChanged();}
                i = first;
                i.max = i.min = value;
                if (i.next != null) {
                    i.next.prev  = null;
                }
                i.next  = null;
                last = first;
                return true;
            }
            i = i.next;
        }
        // value is absent, so the domain becomes empty. A notification is sent only if the domain
        // held values.
        if (first != null) {
            if (var != null) {var.beforeChanged();}
            // Empty.
            first = last = null;
            return true;
        } else {
            return false;
        }
    }

    /**
    *  {first..., value-2, value-1} ==> {first..., value-2, value-1}
    *  {..., value, value+1..last} ==> {..., value-1}. <br>
    * returns: true iff((intern)domain is modified).
    * @param value upper search bound
    * @return whether the domain has changed (besides a notification)
    */
    final public boolean less(int value) {
        return less(value, null);
    }

    /**
    *  {first..., value-2, value-1} ==> {first..., value-2, value-1}
    *  {..., value, value+1..last} ==> {..., value-1}. <br>
    * in the case the domain is modified it becomes last.max < value (if last!=null). 
    * return: true iff((intern)domain is modified).
    * @param value upper search bound
    * @param var if var!=null a notification is send to var
    * @return whether the domain has changed (besides a notification)
    */
    final public boolean less(int value, Variable var) {
        // Intervals are trimmed from the end. changed records dropped intervals, so a later early
        // return still reports them.
        boolean changed = false;
        while(last != null) {
            if (last.max < value) return changed;
            // last.min < value <= last.max, so value-1 stays at or above last.min. Example:
            // {1..3,6..9} less 7 gives {1..3,6}.
            if (last.min < value) {
                if (var != null) { var.beforeChanged(); var = null;}
                last.max = value - 1;
                return true;
            } else {
                if (var != null) { var.beforeChanged(); var = null;}
                //here that : var!=null==>var.beforeChanged() has been called
                changed = true;
                last = last.prev;
                if (last!=null) last.next = null;
            }
        }
        // Reached only when every interval was dropped or the domain was already empty; first is
        // cleared to match last.
        first = null;
        return changed;
    }

    /**
    * Removes all the elements whose values are strictly greater than <code>value</code> from the
    * domain.
    * @param value largest value that may remain in the domain
    * @return whether the domain has changed
    */
    public final boolean lessEqual(int value) {
        return lessEqual(value, null);
    }

    /** 
    * Returns:
    *  {first..., value-2, value-1} ==> {first..., value-2, value-1}
    *  {..., value } ==> {..., value}
    *  {..., value+1, ...last} ==> {..., value}.
    * @param upperBound upper search bound
    * @param var if var!=null a notification is send to var
    * @return whether the domain has changed (besides a notification)
    */
    final public boolean lessEqual(int upperBound, Variable var) {
        boolean changed = false;
        while(last != null) {
            if (last.max <= upperBound) return changed;
            // last.min <= upperBound < last.max, so the cut interval stays valid.
            if (last.min <= upperBound) {
                if (var != null) { var.beforeChanged(); var = null;}
                last.max = upperBound;
                return true;
            } else {
                if (var != null) { var.beforeChanged(); var = null;}
                //here that : var!=null==>var.beforeChanged() has been called
                changed = true;
                last = last.prev;
                if (last!=null) last.next = null;
            }
        }
        // Every interval lay above upperBound, or the domain was already empty.
        first = null;
        return changed;
    }

    /** 
    * 	{first..., value, value+1..last} ==> {value+1..last}
    * 	{first..., value-2, value-1, value+1} ==> {value+1}.
    * return: true iff((intern)domain is modified)
    * @param value lower search bound
    * @return whether the domain has changed
    */
    final public boolean greater(int value) {
        return greater(value, null);
    }


    /** 
    * 	{first..., value, value+1..last} ==> {value+1..last}
    * 	{first..., value-2, value-1, value+1} ==> {value+1}.
    * return: true iff((intern)domain is modified)
    * @param lowerBound lower search bound
    * @param var if var!=null a notification is send to var
    * @return whether the domain has changed (besides a notification)
    */
    final public boolean greater(int lowerBound, Variable var) {
        boolean changed = false;
        while(first != null) {
            if (first.min > lowerBound) return changed;
            if (first.max > lowerBound) {
                if (var != null) { var.beforeChanged(); var = null;}
                // first.min <= lowerBound < first.max, so lowerBound+1 is a valid new minimum.
                // Example: {1..5} greater 2 gives {3..5}.
                first.min = lowerBound + 1;
                return true;
            } else {
                if (var != null) { var.beforeChanged(); var = null;}
                //here that : var!=null==>var.beforeChanged() has been called
                changed = true;
                first = first.next;
                if (first!=null) first.prev = null;
            }
        }
        // Every interval lay at or below lowerBound, or the domain was already empty.
        last = null;
        return changed;
    }

    /**
    * Removes all the elements whose values are strictly less than <code>value</code> from the
    * domain.
    * @param value smallest value that may remain in the domain
    * @return whether the domain has changed
    */
    final public boolean greaterEqual(int value) {
        return greaterEqual(value, null);
    }


    /** 
    * 	{first..., value-1, value..last} ==> {value..last}
    * 	{first..., value-2, value-1, value+1} ==> {value+1}.
    * return: true iff((intern)domain is modified)
    * @param lowerBound lower search bound
    * @param var if var!=null a notification is send to var
    * @return whether the domain has changed (besides a notification)
    */
    final public boolean greaterEqual(int lowerBound, Variable var) {
        boolean changed = false;
        while(first != null) {
            if (first.min >= lowerBound)
                return changed;
            if (first.max >= lowerBound) {
                if (var != null) { var.beforeChanged(); var = null; }
                first.min = lowerBound;
                return true;
            } else {
                if (var != null) { var.beforeChanged(); var = null; }
                //here that : var!=null==>var.beforeChanged() has been called
                changed = true;
                first = first.next;
                if (first!=null) first.prev = null;
            }
        }
        // Every interval lay below lowerBound, or the domain was already empty.
        last = null;
        return changed;
    }

    /**
    * Removes all the contiguous elements of the domain which are located between <code>min</code>
    * and <code>max</code> inclusive. It is sufficient that one element of 
    * <code>[min, max]</code> is in the domain to activate the method.
    * @param min smallest value to remove
    * @param max largest value to remove
    * @return whether the domain has changed
    */
    public final boolean without(int min, int max) {
        return without(min, max, null);
    }

    /**
    * Removes all the contiguous elements of the domain which are located between <code>removeMin</code>
    * and <code>removeMax</code> inclusive. It is sufficient that one element of 
    * <code>[removeMin, removeMax]</code> is in the domain to activate the method.
    * @param removeMin smallest value to remove
    * @param removeMax largest value to remove
    * @param var if var!=null a notification is send to var
    * @return whether the domain has changed (besides a notification)
    */
    public final boolean without(int removeMin, int removeMax, Variable var) {

        Interval itv;
        boolean changed = false;
        Interval itv2;
        
        if (removeMin > removeMax) {
            return false;
        }
        // first and last are read unguarded, so the domain must not be empty. A range covering the
        // whole span empties the domain in one step.
        if (removeMin <= first.min && last.max <= removeMax) {
            if (var != null) {var.beforeChanged();}
            last = null;
            first = null;
            return true;
        }
        // The range must overlap first.min..last.max; otherwise nothing is removed and no
        // notification is sent.
        if (removeMin <= last.max && removeMax >= first.min) {
            itv = first;
        } else {
            return false;
        }
        while (itv != null) {
            // itv starts below the range. It is either kept, truncated to end at removeMin-1, or,
            // if it also reaches past removeMax, split around the range, after which no later
            // interval can be touched.
            if (itv.min < removeMin) {
                if (itv.max < removeMin) {
                } else if (itv.max <= removeMax) {
                    // var is cleared so beforeChanged runs only once across loop iterations.
                    if (var != null) {var.beforeChanged(); var = null;}
                    changed = true;
                    itv.max = removeMin - 1;
                } else {
                    if (var != null) {var.beforeChanged();}
                    // Example: {1..10} without 4..6 leaves 1..3 in itv and links 7..10 after it.
                    itv2 = new Interval(removeMax+1, itv.max, itv, itv.next);
                    itv.max = removeMin - 1;
                    if (itv.next != null) {
                        itv.next.prev = itv2;
                    } else {
                        last = itv2;
                    }
                    itv.next = itv2;
                    return true;
                }
            } else if (itv.max > removeMax) {
                if (itv.min <= removeMax) {
                    if (var != null) {var.beforeChanged();}
                    itv.min = removeMax+1;
                    return true;
                } else {
                    return changed;
                }
            } else {
                // itv lies wholly inside the range and is unlinked. itv.next is still valid for
                // the step below.
                if (var != null) {var.beforeChanged(); var = null;}
                changed = true;
                if (itv.prev != null) {
                    itv.prev.next = itv.next;
                } else {
                    first = itv.next;
                }
                if (itv.next != null) {
                    itv.next.prev = itv.prev;
                } else {
                    last = itv.prev;
                }
            }
            itv = itv.next;
        }
        return changed;
    }

    /**
    * Modifies the domain so that it contains the complement of all the elements it previously
    * contained. 
    */
    public final void invert() {
        // The complement of the empty domain is every value.
        if (empty()) {
            first = last = new Interval(MINDOM, MAXDOM);
            return;
        }
        Interval itv = first;
        // A leading gap MINDOM..first.min-1 exists only when the first interval starts above
        // MINDOM, so first.min-1 cannot underflow.
        if (first.min > MINDOM) {
            first = new Interval(MINDOM, first.min - 1, null, first);
            first.next.prev = first;
        }
        // Each original interval node is reused to hold the gap that follows it. itv still points
        // at the old first node even when a head gap was prepended. For {1..3,7..9}, the node 1..3
        // becomes 4..6 and the node 7..9 later becomes 10..MAXDOM.
        while (itv.next != null) {
            // min must be rewritten before max because it reads the old max. itv.next has not been
            // rewritten yet, so next.min is still its original bound.
            itv.min = itv.max + 1;
            itv.max = itv.next.min - 1;
            itv = itv.next;
        }
        // itv is the last node here. If it reaches MAXDOM there is no trailing gap, so the node is
        // dropped. last.prev is null only when the domain was the single interval MINDOM..MAXDOM,
        // whose complement is empty.
        if (itv.max >= MAXDOM) {
            if (last.prev == null) {
                first = last = null;
            } else {
                last = last.prev;
                last.next = null;
            }
        } else {
            // last.max+1 stays within int because last.max is below MAXDOM here.
            last.min = last.max + 1;
            last.max = MAXDOM;
        }
    }

    /**
    * Unites <code>dom</code> with the current domain so that afterwards:<br>
    * (1) any element contained by at least one domain is in the new domain and <br>
    * (2) any element not contained by any domain is not in the new domain. 
    * @param dom domain to unite
    * @return whether the domain has changed
    */
    public final boolean unite(Domain dom) {
        return unite(dom, null);
    }

    /**
    * See unite(Domain). If the domain changes, a notification is send to var
    * (only once).
    * @param dom domain to unite
    * @param var if var!=null a notification is send to var
    * @return whether the domain has changed
    */
    public final boolean unite(Domain dom, Variable var) {
        boolean changed = false;
        Interval itv = first;
        Interval itvnew = dom.first;
        Interval itv2;

        // Merge walk over both sorted lists. itv only moves past intervals that end at least two
        // below the current dom interval, so neither list is walked back.
        while(itv != null && itvnew != null) {
            // itv ends with a gap before itvnew, so it is kept. itvnew may still touch a later
            // interval.
            if (itv.max < itvnew.min - 1) {
                itv = itv.next;
            } else if (itvnew.max < itv.min - 1) {
                // var is cleared after the first notification, so beforeChanged runs at most once
                // per call and before any field changes.
                if (var != null) {var.beforeChanged(); var = null;}
                changed = true;
                // insert interval before itv.
                itv2 = new Interval(itvnew.min, itvnew.max);
                if (itv.prev != null) {
                    itv.prev.next = itv2;
                } else {
                    first = itv2;
                }
                itv2.prev = itv.prev;
                itv2.next = itv;
                itv.prev = itv2;
                // next interval
                itvnew = itvnew.next;
            } else {
                // Overlapping or adjacent: itv grows to cover itvnew. itv stays current, so the
                // next dom interval is compared with the grown interval.
                if (itv.min > itvnew.min) {
                    if (var != null) {var.beforeChanged(); var = null;}
                    changed = true;
                    itv.min = itvnew.min;
                }
                if (itv.max < itvnew.max) {
                    if (var != null) {var.beforeChanged(); var = null;}
                    changed = true;
                    itv.max = itvnew.max;
                    // Intervals now wholly covered by the enlarged itv are unlinked. At most one
                    // further interval can still overlap or touch it, and it is glued below.
                    // Intervals after that one are separated by a gap, so one glue suffices.
                    itv2 = itv.next;
                    // erase the following intervals covered by itv
                    while (itv2 != null && itv.max >= itv2.max) {
                        // We erase itv2.
                        itv.next = itv2.next;
                        if (itv2.next != null) {
                            itv2.next.prev = itv;
                        } else {
                            last = itv;
                        }
                        itv2 = itv2.next;
                    }
                    // glue a following overlapping or adjacent interval
                    if (itv2 != null && itv.max >= itv2.min - 1) {
                        itv.next = itv2.next;
                        if (itv2.next != null) {
                            itv2.next.prev = itv;
                        } else {
                            last = itv;
                        }
                        // Example: {1..3,5..6,9..12} united with {2..8} extends 1..3 to 1..8,
                        // drops 5..6 and glues 9..12, giving {1..12}.
                        itv.max = itv2.max;
                    }
                }
                // next interval
                itvnew = itvnew.next;
            }
        }
        // then append rest.
        while (itvnew != null) {
            // The remaining dom intervals lie above last with a gap, or this domain was empty.
            // Their copies are appended in order.
            if (var != null) {var.beforeChanged(); var = null;}
            changed = true;
            itv2 = new Interval(itvnew.min, itvnew.max);
            if (last != null) {
                last.next = itv2;
            } else {
                first = itv2;
            }
            itv2.prev = last;
            last = itv2;
            itvnew = itvnew.next;
        }
        return changed;
    }

    /**
    * Intersects <code>dom</code> with the current domain so that afterwards all and only the 
    * values that belong to both original domains are part of the new domain.
    * @param dom domain to intersect
    * @return whether the domain has changed
    */
    public final boolean intersect(Domain dom) {
        return intersect(dom, null);
    }

    /**
    * Intersects <code>dom</code> with the current domain so that afterwards all and only the 
    * values that belong to both original domains are part of the new domain.
    * @param dom domain to intersect
    * @param var if var!=null a notification is send to var 
    * @return whether the domain has changed
    */
    public final boolean intersect(Domain dom, Variable var) {
        boolean changed = false;
        Interval itv, itvnew, itv2;

        //if empty, stay empty 
        if (empty()) {
            return false;
        }
        // if dom is empty, the domain becomes empty
        if (dom.empty()) {
            if (var != null) {var.beforeChanged(); var = null;}
            changed = true;
            first = last = null;
        } else {
        itv = first;
        itvnew = dom.first;
        // Both lists are walked in order, and an interval of this domain is removed once it is
        // seen to lie in a gap of dom.
        while (itv != null && itvnew != null) { 
            // case 1: distinct
            if (itv.max < itvnew.min) {
                if (var != null) {var.beforeChanged(); var = null;}
                changed = true;
                if (itv.prev == null) {
                    first = itv.next;
                } else {
                    itv.prev.next = itv.next;
                }
                if (itv.next == null) {
                    last = itv.prev;
                } else {
                    itv.next.prev = itv.prev;
                }
                itv = itv.next;
            } else if (itvnew.max < itv.min) {
                // This dom interval ends before itv, so it cannot meet any later interval of this
                // domain either.
                itvnew = itvnew.next;
            } else {
                // case 2: intersection
                if (itv.min < itvnew.min) {
                if (var != null) {var.beforeChanged(); var = null;}
                changed = true;
                    itv.min = itvnew.min;
                }
                if (itv.max > itvnew.max) {
                    if (var != null) {var.beforeChanged(); var = null;}
                    changed = true;
                    // itv reaches past the current dom interval. If the next dom interval starts
                    // inside itv, the tail from that start to itv.max is split off and handled in
                    // the next iteration; the values in between lie in a gap of dom. Example:
                    // {0..10} intersected with {2..4,6..20} leaves 2..4 followed by a new node
                    // 6..10.
                    if (itvnew.next != null && itvnew.next.min <= itv.max) {
                        itv2 = new Interval(itvnew.next.min, itv.max, itv, itv.next);
                        itv.max = itvnew.max;
                        itv.next = itv2;
                        if (itv2.next == null) {
                            last = itv2;
                        } else {
                            itv2.next.prev = itv2;
                        }
                    } else {
                        itv.max = itvnew.max;
                    }
                    // dom advances only when itv outlasts it. Otherwise the same dom interval may
                    // still overlap the next itv.
                    itvnew = itvnew.next;
                }              
                itv = itv.next;
            }
        }
        // dom ran out while intervals remain here. All of them, from itv on, lie above dom and are
        // cut off.
        if (itvnew == null && itv != null) {
            if (var != null) {var.beforeChanged(); var = null;}
            changed = true;
            last = itv.prev;
            if (last == null) {
                first = null;
            } else {
                last.next = null;
            }
        }
        }
        return changed;    
    }
    
    /**
    * Copies a domain as a List&lt;Integer>.
    * @return the values of the domain in increasing order
    */
    public final List toIntegerList() {
        Interval itv;
        ArrayList list;

        list = new ArrayList();
        itv = first;
        while (itv != null) {
            // Because MAXDOM is one below Integer.MAX_VALUE, i can step past itv.max without
            // wrapping. The list gets one element per value of the domain.
            for (int i = itv.min; i <= itv.max; i++) {
                list.add(new Integer(i));
            }
            itv = itv.next;
        }
        return list;
    }


   /**
    * Tells whether the contents of two domains are identical.
    * @param obj domain to compare to the current one
    * @return whether the contents of two domains are identical
    */
    public final boolean equals(Object obj) {
        if (obj==null) return false;
        Domain dom = (Domain)obj;
        Interval itv, itvnew;

        // Comparing interval by interval gives value equality only for canonical domains.
        // {1..2,3..4} and {1..4} hold the same values but compare unequal.
        itv = first;
        itvnew = dom.first;
        while (itv != null) { 
            if (itvnew == null || 
                itvnew.min != itv.min ||
                itvnew.max != itv.max) {
                    return false;
            }
            itv = itv.next;
            itvnew = itvnew.next;
        }
        return itvnew == null;
    }

    /**
    * Tells whether all the elements of the current domain belong to the domain <code>dom</code>.
    * @param dom domain to compare to the current one
    * @return whether all the elements of the current domain belong to the domain <code>dom</code>.
    */
    public final boolean subset(Domain dom) {
        Interval itv, itvnew;

        itv = first;
        itvnew = dom.first;
        // For each interval here, dom intervals ending before it are skipped. In canonical form
        // the interval must then lie inside that single dom interval. An empty domain is a subset
        // of any domain.
        while (itv != null) {
            // disjoint intervals 
            while(itvnew != null && itvnew.max < itv.min) {
                itvnew = itvnew.next;
            }
            if (itvnew == null) {
                return false;
            } else {
                // non disjoint intervals 
                if (itv.min < itvnew.min) {
                    return false;
                } else if (itv.max > itvnew.max) {
                    return false;
                } else {
                    // take next interval. Overlap.
                    itv = itv.next;
                    // Later intervals that still fit inside the same dom interval need no further
                    // check.
                    while (itv != null && itv.max <= itvnew.max) {
                        itv = itv.next;
                    }
                }
            }
        }        
        return true;
    }

    /**
    * Tells whether all the elements of the domain <code>dom</code> belong to the current domain.
    * @param dom domain to compare to the current one
    * @return whether all the elements of the domain <code>dom</code> belong to the current domain.
    */
    public final boolean superset(Domain dom) {
        return dom.subset(this);
    }

    /**
    * Tests whether a given value is in the domain.
    * @param value value to test
    * @return whether <code>value</code> is in the domain
    */
    public final boolean contains(int value) {
        Interval itv;

        itv = first;
        while (itv != null) {
            // Intervals are sorted, so once one starts above value, no later one can hold it.
            if (itv.min > value) {
                return false;
            } else if (value <= itv.max) {
                return true;
            }
            itv = itv.next;
        }
        return false;
    }
    
    /**
    * returns the minimum value of the domain
    * @return the smallest value
    */
    public final int min() {
        // Requires a non-empty domain, since first is read unguarded.
        return ((first.min));
    }
    
    /**
    * returns the maximum value of the domain
    * @return the largest value
    */
    public final int max() {
        // Requires a non-empty domain, since last is read unguarded.
        return ((last.max));
    }
    
    /**
    * returns (by considering the type of intervals) the minimum value different to min(),
    * or min() if the domain has only one element
    * @return the second value
    */
    public final int second(){
        // The domain must be non-empty. Examples: {4..9} gives 5, {4,7..9} gives 7, and {4} gives
        // 4.
        if (first.min<first.max) 
            return first.min+1;
        else{
            if (first.min==first.max && first.next!=null) 
                return first.next.min;
                return first.min;
        }
    }
    
    /**
    * returns a contained value: <code>value</code> itself if it is in the domain, otherwise
    * the smallest element greater than <code>value</code>, or value-1 if there is none.
    * @param value value to test
    * @return <code>value</code> (if contained), the next element > value, or value-1
    */
     public final int contained(int value){
        // Returns value itself, the start of the next interval above it, or value-1 when no
        // element is >= value.
        Interval itv = first;
        
        while (itv != null) {
            if (itv.min > value) {
                return itv.min;
            } else if (value <= itv.max) {
                return value;
            }
            itv = itv.next;
        }
        return value-1;
    }

    /**
    * @return whether the current domain contains exactly one element.
    */
    public final boolean hasExactlyOneElement() {
        // Needs a non-empty domain. With sorted disjoint intervals, min() == max() holds only for
        // a single one-value interval.
        return min() == max();
    }

    /**
    * @return whether the current domain contains exactly one element.
    */
    public final boolean singular() {
        return min() == max();
    }

    /**
    * @return whether the current domain contains no element.
    */
    public final boolean empty() {
        return first == null || last == null;
    }
    
    /**
    * @return whether the current domain contains no element.
    */
    public final boolean isEmpty() {
        return empty();
    }
	
    /**
    * @return whether the current domain contains all elements.
    */
    public final boolean isAll() {
        // In canonical form an interval MINDOM..MAXDOM can only be the sole interval, so checking
        // first is enough.
        return !isEmpty() && first.min == MINDOM && first.max == MAXDOM;
    }
    
    /**
    * Normalizes the domain representation by glueing intervals which can be united. 
    * Intervals are assumed to be already sorted. For instance {1..5,6..7} is transformed into
    * {1..7}.
    */
    public final void normalize() {
	if (isEmpty()) {
	    return;
	}
        Interval itv = first;
        while (itv.next != null) { 
            // Only exactly adjacent intervals are glued. itv.next absorbs itv, then itv moves to
            // the merged node, so chains fold into one: {1..5,6..7,8..9} becomes {1..9}. The last
            // node is never unlinked, so last stays valid.
            if (itv.max == itv.next.min - 1) {
                itv.next.min = itv.min;
                // merge itv into itv.next: we erase itv.
                if (itv.prev == null) {
                    first = itv.next;
                    itv.next.prev = null;
                } else {
                    itv.next.prev = itv.prev;
                    itv.prev.next = itv.next;
                }
            }
            // next
            itv = itv.next;
        }
    }
        
    /**
    * Returns a copy of a Domain.
    * @return a copy of the current Domain object
    */
    public final Object clone() {
        Domain dom = new Domain();
        Interval itv, itv2;

        if (empty()) {
            return dom;
        }
        // New nodes are built, so in-place changes to the copy's intervals never reach the
        // original.
        dom.first = new Interval(first.min, first.max);
        itv = first.next;
        itv2 = dom.first;
        while (itv != null) {
            itv2.next = new Interval(itv.min, itv.max, itv2, null);
            itv2 = itv2.next;
            itv = itv.next;
        }
        dom.last = itv2;
        return dom;
    }

    /**
    * Copies a domain to a printable version.
    * @return a printable version of the domain
    */
    public final String toString() {
        String str;
        Interval itv;

        str = "{";
        itv = first;
        while (itv != null) {
            if (itv != first) {
                str += ",";
            }
            str += itv.toString();
            itv = itv.next;
        }
        str += "}";
        return str;
    }

    /**
     * Self-test over the sample domains, checking invert, unite, intersect, subset and equals
     * against each other.
     */
    public static void main(String[] args) throws Exception {
        Domain d[] = new Domain[] {
            /*  0 */ new Domain(),
            /*  1 */ new Domain(MINDOM, MAXDOM),
            /*  2 */ new Domain(MINDOM,100),
            /*  3 */ new Domain(200,MAXDOM),
            /*  4 */ new Domain(new int[] 
                        {0, 20, 30, 50, 103, 107, 123, 127, 163, 207, 240, 250}),
            /*  5 */ new Domain(new int[] 
                        {10, 32, 44, 62, 70, 157, 170, 175, 180, 193, 210, 215, 220, 225, 230, 244, 260, 267}),
            
            /*  6 */ new Domain(new int[] 
                        {-979, -911, -891, -811, -681, -653, -651, -621, -585, -562,
                         -380, -294, -288, -275, -239, -208, -122, -91, -37, -1, 
                         111, 241, 244, 296, 308, 382, 503, 533, 637, 671, 697, 737, 739, 773,
                         785, 785, 825, 826, 851, 1015, 1055, 1283, 1293, 1344, 1447, 1534, 1615, 1633, 1642, 1699, 1701, 1720, 1740,
                         1751, 1759, 1810, 1869, 1911, 1919, 1930, 1952, 2036, 2051, 2059, 2102, 2103, 2201, 2269, 2354,
                         2391, 2455, 2619, 2642, 2649, 2679, 2865, 2872, 2894, 2933, 2956, 2979, 3080, 3082, 3084, 3086, 3121,
                         3238, 3258, 3278, 3322, 3387, 3494, 3536, 3622, 3637, 3700, 3708, 3820, 3876, 3896, 3971, 3978, 3990, 3992}),

            /*  7 */ new Domain(new int[] 
                        {-974, -967, -960, -947, -924, -923, -921, -918, -908, -902,
                         -880, -879, -852, -840, -831, -825, -823, -818, -816, -791, -789, -785, -776, -758,
                         -751, -748, -737, -728, -726, -710, -708, -684, -682, -682, -680, -672, -661, -658, -641,
                         -639, -631, -616, -614, -599, -590, -572, -568, -565, -562, -559, -545, -531, -529,
                         -529, -527, -523, -494, -490, -477, -470, -421, -420, -410, -384, -379, -376, -362,
                         -358, -356, -354, -343, -337, -335, -302, -292, -272, -270, -267, -263, -231, -222,
                         -221, -219, -213, -207, -187, -182, -181, -173, -165, -132, -117, -115, -103, -87, -81,
                         -70, -47, -35, -33, -29, -22, -18, -12, -8, -6, -1,
                         3, 5, 27, 46, 68, 78, 82, 89, 90, 92, 92, 103, 104, 126,
                         169, 173, 180, 183, 202, 223, 225, 227, 227, 231, 237, 251, 261, 275, 288,
                         296, 302, 324, 340, 343, 343, 351, 357, 361, 375, 390, 393, 397, 412, 436, 445, 456, 462,
                         467, 485, 519, 526, 541, 545, 557, 561, 570, 578, 580, 587, 604, 617, 619, 621, 629, 655,
                         657, 660, 693, 715, 723, 736, 743, 773, 789, 790, 795, 796, 821, 822, 827, 829,
                         833, 836, 846, 848, 873, 894, 906, 929, 935, 950, 952, 971, 975, 987, 1013, 1037,
                         1043, 1044, 1055, 1059, 1067, 1086, 1091, 1096, 1105, 1111, 1118, 1119, 1121,
                         1131, 1133, 1133, 1135, 1146, 1157, 1166, 1168, 1179, 1195, 1202, 1212, 1223, 1240, 1240, 1249, 1261, 
                         1272, 1281, 1284, 1293, 1298, 1306, 1308, 1342, 1371, 1398, 1413, 1416, 1419, 1424, 1436, 1441, 1450,
                         1460, 1474, 1483, 1485, 1486, 1523, 1528, 1532, 1536, 1538, 1543, 1548, 1552, 1581,
                         1581, 1594, 1596, 1610, 1641, 1645, 1657, 1659, 1662, 1678, 
                         1681, 1686, 1692, 1714, 1721, 1725, 1737, 1742, 1747, 1752, 1758, 1782, 1786, 1799, 1804, 1823,
                         1834, 1849, 1866, 1893, 1895, 1902, 1920, 1924, 1924, 1928, 1939, 1970, 1981, 2016, 2039,
                         2063, 2078, 2086, 2097, 2103, 2114, 2127, 2146, 2163, 2184, 2192, 2205, 2207, 2212,
                         2214, 2225, 2231, 2240, 2242, 2248, 2270, 2279, 2282, 2288, 2292, 2298, 2308,
                         2345, 2347, 2370, 2392, 2401, 2428, 2437, 2442, 2458, 2496, 2498, 2515, 2517, 2542,
                         2586, 2589, 2590, 2593, 2596, 2603, 2624, 2626, 2631, 2635, 2637, 2644, 2650, 2658,
                         2671, 2681, 2681, 2683, 2688, 2692, 2702, 2704, 2714, 2725, 2737, 2742, 2746, 2748, 2766,
                         2774, 2785, 2792, 2798, 2823, 2828, 2833, 2835, 2852, 2857, 2863, 2864, 2866, 2868, 2876,
                         2883, 2893, 2897, 2900, 2915, 2917, 2917, 2919, 2943, 2945, 2972, 2981, 2984, 2989, 3013, 
                         3023, 3030, 3032, 3033, 3036, 3037, 3039, 
                         3046, 3065, 3068, 3070, 3075, 3077, 3081, 3097, 3108, 3129, 3130, 3141, 3143, 3159, 3165, 3169, 3181, 3183,
                         3203, 3231, 3239, 3259, 3272, 3305, 3305, 3310, 3339, 3354, 3384, 3404,
                         3405, 3414, 3424, 3427, 3430, 3432, 3438, 3450, 3459, 3477, 3488, 3495, 3499, 3502, 3510,
                         3515, 3541, 3549, 3554, 3559, 3594, 3598, 3602, 3617, 3634, 3656, 3676, 3679, 3683, 3713, 3718,
                         3736, 3736, 3750, 3753, 3767, 3773, 3785, 3800, 3808, 3820, 3825, 3827, 3839, 3851, 3859, 3884, 3930, 3935,
                         3952, 3958, 3960, 3970, 3972, 3991}),

        };
        for (int i=0; i<d.length; i++) {
            Domain e = (Domain)d[i].clone();
            e.invert();
            System.out.println(d[i] + ".invert() == "+e);
            // Inverting twice must restore the original.
            e.invert();
            if (!e.equals(d[i])) {
                throw new Error("invert "+i); 
            }             
            e.invert();
            // A domain united with its complement must be ALL.
            e.unite(d[i]);
            if (!e.equals(ALL)) {
                throw new Error("ALL "+i); 
            }             
            for (int j=0; j<d.length; j++) {
                e = (Domain)d[i].clone();
                e.intersect(d[j]);
                System.out.println(d[i] + ".intersect("+d[j]+") == "+e);
                for (int k=0; k<d.length; k++) {
                    // A subset is expected only for an empty result, for the two operands and for
                    // d[1], which is MINDOM..MAXDOM. For every other sample, the result must not
                    // be contained.
                    if (e.subset(d[k]) != (e.empty() || 
                                        k==i || k==j || k==1)) {
                        throw new Error("intersect "+i+" "+j+" "+k); 
                    }             
                }
                e = (Domain)d[i].clone();
                e.unite(d[j]);
                System.out.println(d[i] + ".unite("+d[j]+") == "+e);
                for (int k=0; k<d.length; k++) {
                    // A superset is expected only for a full result, for the two operands and for
                    // d[0], which is empty.
                    if (e.superset(d[k]) != (e.isAll() || 
                                        k==i || k==j || k==0)) {
                        throw new Error("unite "+i+" "+j+" "+k); 
                    }             
                }
                // De Morgan: A ∩ B must equal the complement of (¬A ∪ ¬B).
                Domain e1 = (Domain)d[i].clone();
                e1.intersect(d[j]);
                Domain e2 = (Domain)d[i].clone();
                e2.invert();
                Domain e3 = (Domain)d[j].clone();
                e3.invert();
                e2.unite(e3);
                e2.invert();
                if (!e1.equals(e2)) {
                    throw new Error("equals "+i+" "+j); 
                }             
                // The complement of A ∩ B must equal ¬A ∪ ¬B. e1 is inverted in place for this
                // comparison.
                e2 = (Domain)d[i].clone();
                e2.invert();
                e3 = (Domain)d[j].clone();
                e3.invert();
                e2.unite(e3,null);
                e1.invert();
                if (!e1.equals(e2)) {
                    Domain e4 = (Domain)d[i].clone();
                    e4.invert();
                    Domain e5 = (Domain)d[j].clone();
                    e5.invert();
                    System.out.println(e4.toString());
                    System.out.println(e5.toString());
                    System.out.println(e2.toString());
                    throw new Error("[unite] equals "+i+" "+j); 
                }             

            }
        }
    }

}
