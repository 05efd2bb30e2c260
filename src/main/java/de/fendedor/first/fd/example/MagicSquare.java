package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;
import de.fendedor.first.fd.X;

/**
 * A Magic Square is a square of numbers such that the sum of every row, column,
 * and corner-to-corner diagonal are equal.
 *
 * The goal here is to fill each spot in a square of some dimension N with a
 * number from the set {1,N*N}, such that each number is used only once, and
 * all rows, columns and diagonals sum in the same way.
 */

public class MagicSquare {
    public static void main(String[] args) throws Exception {
        Solver s = (Solver) Class.forName(args[0]).newInstance();

        int s_size = Integer.parseInt(args[1]);

        int c_count = s_size * s_size; // Number of cells == domain size
        // Every line sums to n(n*n+1)/2, e.g. 15 for n = 3.
        int magic_value = s_size * (c_count + 1) / 2;
        int indx = 0;

        Var mx_array[][] = new Var[s_size][s_size];
        Var m_array[] = new Var[c_count];

        // These scratch arrays are reused for each row and column. sumCon builds its expression at
        // call time, so overwriting them afterwards does not change posted sums.
        Var row_sum_m[] = new Var[s_size];
        Var col_sum_m[] = new Var[s_size];
        Var top_diag_sum_m[] = new Var[s_size];
        Var low_diag_sum_m[] = new Var[s_size];

        int i, j;

        // Create & Post variable for each position in the matrix
        for (i = 0; i < s_size; i++) {
            for (j = 0; j < s_size; j++) {
                mx_array[i][j] = s.newVar(1, c_count);
                m_array[indx++] = mx_array[i][j];
            }
        }

        for (i = 0; i < s_size; i++) {
            for (j = 0; j < s_size; j++) {
                // Row i and column i are gathered together and then posted.
                row_sum_m[j] = mx_array[i][j];
                col_sum_m[j] = mx_array[j][i];
            }
            sumCon(row_sum_m, s, magic_value);
            sumCon(col_sum_m, s, magic_value);
            // Each diagonal takes one cell per i, so it is complete after the loop.
            top_diag_sum_m[i] = mx_array[i][i];
            low_diag_sum_m[i] = mx_array[i][s_size - i - 1];
        }
        sumCon(top_diag_sum_m, s, magic_value);
        sumCon(low_diag_sum_m, s, magic_value);
        s.alldifferent(m_array);

        // Symmetry breaking on the corners
        s.lt(mx_array[0][0], mx_array[0][s_size - 1]);
        s.lt(mx_array[0][0], mx_array[s_size - 1][s_size - 1]);
        s.lt(mx_array[0][0], mx_array[s_size - 1][0]);
        // Together these fix one of the eight rotations and reflections of a square.
        s.lt(mx_array[0][s_size - 1], mx_array[s_size - 1][0]);
        // Only the first solution is sought.
        s.newLabeling(m_array).nextSolution();
        System.out.println("\n First solution found for MagicSquare " + s_size);
        for (i = 0; i < s_size; i++) {
            for (j = 0; j < s_size; j++)
                System.out.print(mx_array[i][j].getVal() + "\t");
            System.out.println("");
        }
        System.out.println("");
    }

    /**
     * Posts sum(vars) == s_value. vars needs at least one element.
     */
    private static void sumCon(Var vars[], Solver s, int s_value) {
        X sum = vars[0];
        for (int i = 1; i < vars.length; i++) {
            sum = vars[i].plus(sum);
        }
        s.eq(s.newX(s_value), sum);
    }
}
