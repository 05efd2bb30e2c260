/*
 * Benchmark that posts array_count separate chains of strictly increasing variables, each with its
 * own labeling. It then solves and commits the chains in order and prints timings. The vars array
 * is reused for every chain, so the final printout shows only the last chain.
 */
package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

public class Order {

    Order(Solver s, int array_size, int array_count) {

        try{
                long time = System.currentTimeMillis();

                Labeling[] l = new Labeling[array_count];
                Var[] vars = new Var[array_size];

                // Create & Post variables
		for (int p = 0; p < array_count; p++) {
		    for (int v = 0; v < array_size; v++) {
			vars[v] = s.newVar(0, array_size);
			// array_size strictly increasing values must fit into the array_size+1 values
			// 0..array_size.
			if (v > 0) s.lt(vars[v-1], vars[v]);
		    }
		    l[p] = s.newLabeling(vars);
		    System.out.println(p + " " + (System.currentTimeMillis() -  time));
		}

		for (int p = 0; p < array_count; p++) {
		    System.out.println(p + " " + l[p].nextSolution());
		    // Commit locks each chain to its current solution before the next one is solved.
		    l[p].commit();
		}
		System.out.println("Duration: " + (System.currentTimeMillis() -  time) + " msec");
		// Display solution
		System.out.println("Solution:");
		for (int v = 0; v < array_size; v++) {
			System.out.println(vars[v]);
		}
         }
         catch (Exception e) {
                // Error is not an Exception, so this passes through the catch in main unchanged.
                throw new Error(e.toString());
         }
    }


    public static void main(String[] args) {

	 try{
	      Solver s=null;
	      s = (Solver)Class.forName(args[0]).newInstance();
	      int array_size = Integer.parseInt(args[1]);

	      // number of problems is optional and defaults to 1
	      int array_count =  1;
	      // A missing or non-numeric third argument leaves the count at 1.
	      try {
		  array_count =  Integer.parseInt(args[2]);
	      } catch (Throwable t) {

	      }

	      Order o = new Order(s, array_size, array_count);

	 } catch (Exception e) {
	      // Any failure in reflection, parsing or construction is reported as a usage error.
	      throw new Error("Wrong arguments. Syntax: java Order <Solver> <n/o vars> <n/o problems>" );
	 }
    }


}
