package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

/*
 *	MysteryShopper
 *
 * 	Sequence analyse of the article number giving some other
 *	articles more likeliness to be shopped together.
 *
 *  Similarly to the Car Sequencing Example, there is
 *  a maximum number of products with a certain feature you can
 *  produce without getting ridiculed, so for example
 *  the product series of nutpeanut chocolate must not be
 *  put into its packing stream in the ratio of
 *  1:1 or 2:1 in comparison to milk chocolate and not wrapped
 *
 */


public class MysteryShopper {
    public static void main(String[] args) throws Exception {
	Solver s = (Solver) Class.forName(args[0]).newInstance();

	// Flat array of 20 x 7 = 140 variables, each in 1..40.
	Var[] m = new Var[20 * 7]; // CheckOutdata of 20 branchess

	for (int x = 0; x < 20 * 7; x++) {
	    m[x] = s.newVar(1, 40);
	}
	System.out.println("Not implemented yet");
    }
}
