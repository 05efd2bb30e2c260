/*
 * Assigns each live object a long ID by identity, holding it only through weak references so the
 * table never keeps an object alive. getID buckets objects by System.identityHashCode, finds an
 * exact match with ==, and otherwise registers a new reference. IDs come from an incrementing
 * counter, so none repeats. Entries for collected objects are purged from all three maps, either
 * by getID polling the reference queue or, after init, by a background thread blocking on it.
 */
package edu.gatech.cc.rtinsect.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class UniqueObjectTable {
    /**
     * Buckets are lists because distinct objects can share an identity hash code.
     */
    private static Map<Integer,List<Reference>> refTable =
        Collections.synchronizedMap(new HashMap<Integer,List<Reference>>());
    private static Map<Reference,Long> idMap =
        Collections.synchronizedMap(new HashMap<Reference,Long>());
    /**
     * Records each reference's bucket key, since a cleared reference's get() returns null and its
     * hash can no longer be recomputed.
     */
    private static Map<Reference,Integer> refCleanupTable =
        Collections.synchronizedMap(new HashMap<Reference,Integer>());

    private static ReferenceQueue<Object> refQ = new ReferenceQueue<Object>();
    private static long current = 0;
    private static boolean stopCleanup = false;

    /**
     * Runs until cleanup sets stopCleanup, checking the flag before each purge.
     */
    private static Thread cleanupThread = new Thread() {
        @Override public void run() {
            while (!stopCleanup) {
                cleanupTablesThreaded();
            }
        }
    };

    private static void cleanupTablesThreaded() {
        try {
            Reference dead = refQ.remove();
            // The tables change under getID's lock, so getID never sees a bucket half purged.
            synchronized (UniqueObjectTable.class) {
                idMap.remove(dead);
                Integer key = refCleanupTable.get(dead);

                List<Reference> lst = refTable.get(key);
                lst.remove(dead);
                if(lst.size() == 0)
                    refTable.remove(key);
                refCleanupTable.remove(dead);
            }
        } catch (InterruptedException ex) {
            System.err.println("interruped in cleanupThread??");
        }
    }
        
    private static void cleanupTablesCoOp() {
        Reference dead = refQ.poll();
        while (dead != null) {
            idMap.remove(dead);
            Integer key = refCleanupTable.get(dead);

            List<Reference> lst = refTable.get(key);
            lst.remove(dead);
            if(lst.size() == 0)
                refTable.remove(key);

            refCleanupTable.remove(dead);
            dead = refQ.poll();
        }
    }

    private static long addToList(List<Reference> lst, Integer key, Object o) {
        WeakReference<Object> wr = new WeakReference<Object>(o, refQ);
        lst.add(wr);
        // Pre-increment makes the first ID 1; the counter is guarded by getID's class lock, its
        // only caller.
        Long l = ++current;
        idMap.put(wr, l);
        refCleanupTable.put(wr, key);
        return l;
    }

    synchronized public static long getID(Object o) {
        // A null argument ends the JVM with status 1.
        if (o == null) {
            System.out.println("Returning -2");
            System.exit(1);
            return -2;
        }

        // Purging first keeps stale references to collected objects out of the bucket search.
        cleanupTablesCoOp();

        Integer key = System.identityHashCode(o);
        List<Reference> lst = refTable.get(key);

        if (lst == null) {
            lst = Collections.synchronizedList(new LinkedList<Reference>());
            refTable.put(key, lst);
            //we need to add to the list
            //and to the idmap
            return addToList(lst,key,o);
        }

        Reference ref = null;
        ListIterator<Reference> liter = lst.listIterator(0);
        while (liter.hasNext()) {
            ref = liter.next();

            if (ref.get() == o)
                break;
            ref = null;
        }

        if (ref == null) {
            return addToList(lst,key,o);
        }
        return idMap.get(ref).longValue();
    }

    static public void init() {
        cleanupThread.start();
    }

    static public void cleanup() {
        stopCleanup = true;
    }
}
