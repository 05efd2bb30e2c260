/*
 * Searches for ever shorter Golomb rulers, where marks rise strictly from 0 and every pairwise
 * distance is a distinct variable. Each round labels the marks, prints them, undoes the labeling,
 * and then posts a tighter bound on the last mark. The loop ends when no shorter ruler exists, so
 * the last line printed before TIME is the best ruler found.
 */
package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Domain;
import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

public class Golomb {
    public static void main(String[] args) throws Exception {
        Solver s = (Solver) Class.forName(args[0]).newInstance();
        int RULER_SIZE = Integer.parseInt(args[1]);
        long time = System.currentTimeMillis();

        Var ruler[] = new Var[RULER_SIZE];
        // One difference per pair of marks; for example, 4 marks give 4*3/2 = 6 differences.
        Var differences[] = new Var[(RULER_SIZE * (RULER_SIZE - 1)) / 2];

        {
            int i, j, d;

            // Pinning the first mark to 0 makes the last mark equal to the ruler length.
            ruler[0] = s.newVar(0, 0);

            // d runs across both loops, so the differences fill in pair order (1,0), (2,0), (2,1),
            // (3,0) and so on.
            for (i = 1, d = 0; i < RULER_SIZE; i++) {
                ruler[i] = s.newVar(0, Domain.SUPREMUM);
                s.lt(ruler[i - 1], ruler[i]);

                for (j = 0; j < i; j++) {
                    differences[d] = s.newVar(0, Domain.SUPREMUM);
                    // ruler[j] + differences[d] == ruler[i]
                    s.sum(new Var[] { ruler[j], differences[d] }, ruler[i]);
                    d++;
                }
            }

            // Symmetry breaking: the first difference is smaller than the last one
            s.lt(differences[0], differences[differences.length - 1]);

            s.alldifferent(differences);

            // After each solution, demand a strictly shorter ruler
            for (Labeling l = s.newLabeling(ruler); l.nextSolution(); l = s.newLabeling(ruler)) {
                for (i = 0; i < RULER_SIZE; i++)
                    System.out.print(ruler[i] + " ");
                System.out.println();

                // This is valid only because nextSolution just instantiated every mark.
                int rs = ruler[RULER_SIZE - 1].getVal();
                // Undo must come first, because the current solution fixes the last mark to rs and
                // posting last < rs against it would be inconsistent.
                l.undo();

                s.lt(ruler[RULER_SIZE - 1], s.newX(rs));

            }

            // This time covers posting the constraints and every round of tightening.
            System.out.println("TIME " + (System.currentTimeMillis() - time));

        }
    }
}
