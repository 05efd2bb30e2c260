/*
 * Searches Golomb-ruler-style mark sets for m marks, given as the first argument. Mark 0 is fixed
 * at 0 and each later mark is ordered after the previous one. Every pair of marks is tied to its
 * own diff variable by a Sum, and all diffs are pairwise NotEqual. After each solution, the last
 * mark is bounded below its found value and labeling restarts.
 */
package de.fendedor.first.cs;

public class Golomb
{
    public static final int DEBUG = 0;
    
    static void alldiff (CS cs, Variable [] vec)
    {
	for (int i=1; i<vec.length; i++) {
	    for (int j=0; j<i; j++)
		new NotEqual (cs, vec[i], vec[j]);
	}
    }

    public static void main(String[] p) throws Exception
    {
	CS cs = new CS();
	int m=Integer.parseInt(p[0]);
	// The upper bound is 2^(m-1)-1, so m=4 gives 7.
	int max = (1<<(m-1))-1;
	
	Variable [] mark = new Variable[m];
	// One diff per pair of marks: m=4 gives 6.
	Variable [] diff = new Variable[m*(m-1)/2];
	int j=0;
	mark[0] = new Variable(0,0).setName("m"+0);
	for (int i=1; i<m; i++) {	    
	    mark[i] = new Variable(0,max).setName("m"+i);
	    new Less(cs, mark[i-1], mark[i]);

	    for (int k=0; k<i; k++, j++) {
		diff[j] = 
		    new Variable(0,max).setName("d"+j);
		new Sum(cs, mark[k], diff[j], mark[i]);	
	    }
	}
	// Orders the first diff (between marks 0 and 1) against the last (between the two highest
	// marks).
	new Less(cs, diff[0], diff[diff.length-1]);
	alldiff(cs, diff);
	long startTime = System.currentTimeMillis();
	Label labeling = new StdLabel(cs, mark);
	while (labeling.nextSolution()) {
	    for (int i=0; i<m; i++) {
		System.out.print (mark[i] + " ");
	    }
	    System.out.println ();
	    // The last mark's value is read before reset, then used as the new strict upper bound for
	    // the next search.
	    int max2 = mark[m-1].val();
	    labeling.reset();
	    mark[m-1].less(max2);
	    labeling = new StdLabel(cs, mark);
	}
	long endTime = System.currentTimeMillis();
	System.out.println("TIME "+(endTime-startTime));
    }
}
