/*
 * Solves the letter sum printed as SEDR + MNOE = MNDEY, using eight distinct digits. The equation
 * is one place-value equality, and every labeling solution is printed.
 */
package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

public class Send {

    public static void main(String[] args) throws Exception {
	Solver s = (Solver) Class.forName(args[0]).newInstance();

	// The leading digits S and M range over 1..9, so neither number starts with zero.
	Var S = s.newVar(1, 9);
	Var M = s.newVar(1, 9);
	Var E = s.newVar(0, 9);
	Var N = s.newVar(0, 9);
	Var D = s.newVar(0, 9);
	Var O = s.newVar(0, 9);
	Var R = s.newVar(0, 9);
	Var Y = s.newVar(0, 9);

	s.alldifferent(new Var[] { S, E, D, R, M, N, O, Y });

	// Each word is its place-value sum: 1000S+100E+10D+R plus 1000M+100N+10O+E equals
	// 10000M+1000N+100D+10E+Y.
	s.eq(S.times(s.newX(1000)).plus(E.times(s.newX(100))).plus(D.times(s.newX(10))).plus(R).plus(M.times(s
		.newX(1000))).plus(N.times(s.newX(100))).plus(O.times(s.newX(10))).plus(E), M.times(s.newX(10000))
		.plus(N.times(s.newX(1000))).plus(D.times(s.newX(100))).plus(E.times(s.newX(10))).plus(Y));

	Labeling l = s.newLabeling(new Var[] { S, E, D, R, M, N, O, Y });
	while (l.nextSolution()) {
	    System.out.println("   " + S + E + D + R);
	    System.out.println("+  " + M + N + O + E);
	    System.out.println("-------");
	    System.out.println("= " + M + N + D + E + Y + "\n"); // Resultvar

	}
    }
}
