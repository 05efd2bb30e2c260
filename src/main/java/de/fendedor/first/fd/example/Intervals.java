/*
 * Enumerates all-interval series: the marks are a permutation of 1..n, and the n-1 absolute gaps
 * between neighbours are all distinct. Every labeling solution is printed.
 */
package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

public class Intervals {
    public static void main(String[] args) throws Exception {
	Solver solver = (Solver) Class.forName(args[0]).newInstance();

	int n = Integer.parseInt(args[1]);

	long time = System.currentTimeMillis();

	Var[] ruler = new Var[n];
	for (int x = 0; x < n; x++)
	    ruler[x] = solver.newVar(1, n);

	Var[] differences = new Var[n - 1];
	for (int x = 1; x < n; x++) {
	    Var d = solver.newVar(1, n);
	    Var r1 = ruler[x - 1];
	    Var r2 = ruler[x];
	    // The constraint is |r1 - r2| = d; for example, neighbours 1 and 3 force d to 2.
	    solver.eq(r1.minus(r2).abs(), d);
	    differences[x - 1] = d;
	}
	solver.alldifferent(ruler);
	solver.alldifferent(differences);

	Labeling labeling = solver.newLabeling(ruler);
	// count starts at 1, so the solution numbers printed are 1-based.
	int count = 1;
	while (labeling.nextSolution()) {
	    System.out.print("Solution " + count + " : [");
	    for (int x = 0; x < n; x++)
		System.out.print(ruler[x].getVal() + " ");
	    System.out.println("]");
	    count++;
	}
	System.out.println("TIME " + (System.currentTimeMillis() - time));
    }
}
