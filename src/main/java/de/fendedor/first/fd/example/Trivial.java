package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

public class Trivial
{
	static void label(Solver s, Var[] vs)
	{
		label(s, vs, 0);
	}

	/**
	 * Tries every value of vs[i]'s current domain, recurses on each feasible one, and prints a
	 * complete assignment once i reaches vs.length.
	 */
	static void label(Solver s, Var[] vs, int i)
	{
		if (i >= vs.length) {
			for (int j = 0; j < vs.length; j++) {
				System.out.print(vs[j] + " ");
			}
			System.out.println();
			return;
		}

		Var v = vs[i];

		for (int val = v.getMin(); val <= v.getMax(); val++) {
			Labeling l = s.newLabeling(v, val);

			if (l.nextSolution())
				label(s, vs, i + 1);

			// Each value is undone before the next one is tried, so it starts from the state
			// before this binding.
			l.undo();
		}
	}

	public static void main(String[] args) throws Exception
	{
		Solver solver = (Solver) Class.forName(args[0]).newInstance();
		int n = 3;
		long t0 = System.currentTimeMillis();

		Var[] vs = new Var[n];

		// The domains are 0..10, 0..11 and 0..12.
		for (int i = 0; i < n; i++)
			vs[i] = solver.newVar(0, i + 10);

		solver.in(vs[1], solver.newDomain(3, 5));
		// the next statement should solve the constraints eagerly...
		solver.eq(vs[2], vs[1]);
		// and the next statement should solve the constraints again
		// eagerly, and find the result infeasible:
		solver.eq(vs[2], vs[0]);
		// but it can also be, that both eq()s simply add the
		// constraints to some constraint queue, which is solved
		// when the labeling is started, or the values are
		// retrieved:

		Labeling l = solver.newLabeling(vs);

		for (int i = 0; i < n; i++)
			System.out.println("Variable " + i + " : " + vs[i]);
		while (l.nextSolution())
			for (int i = 0; i < n; i++)
				System.out.println("Variable " + i + " : " + vs[i]);
		
		// The labeling must be undone so that label() enumerates from the unlabelled state again.
		l.undo();

		label(solver, vs);

		long t1 = System.currentTimeMillis();

		System.out.println("Duration: " + (t1 - t0) + " millisec");
	}
}
