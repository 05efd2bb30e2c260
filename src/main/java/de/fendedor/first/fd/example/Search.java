/*
 * Labels a under a = b + c with all three in 1..5. For each value of a, it tries fixing b to each
 * of 0..9, prints when that is consistent, and undoes each trial.
 */
package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

public class Search {
    public static void main(String[] args) throws Exception {
	Solver s = (Solver) Class.forName(args[0]).newInstance();
	Var a = s.newVar(1, 5);
	Var b = s.newVar(1, 5);
	Var c = s.newVar(1, 5);
	s.eq(a, b.plus(c));

	Labeling labeling = s.newLabeling(a);
	while (labeling.nextSolution()) {
	    for (int i = 0; i < 10; i++) {
		Labeling t = s.newLabeling(b, i);
		if (t.nextSolution())
		    System.out.println(a + " = " + b + " + " + c);

		// Undo restores the domains left by a's labeling before the next value of b is tried.
		t.undo();
	    }
	}
    }
}
