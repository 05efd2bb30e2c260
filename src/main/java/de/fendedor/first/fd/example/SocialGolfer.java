package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

import java.util.Vector;

public class SocialGolfer {
  public static void main (String[] args) throws Exception {
    Solver s = (Solver) Class.forName (args[0]).newInstance ();

    int w = Integer.parseInt (args[1]); // number of weeks
    // 32 golfers in groups of 4 give 8 groups per week.
    int golfers = 32; // number of golfers
    int g = 4; // number of golfers in each group

    int groups = golfers / g; // groups there are for a week;

    Vector allVars = new Vector ();

    long time = System.currentTimeMillis ();

    Var[][][] gg = new Var[golfers][groups][w];
    // [golfer][group][week]

    for (int i = 0; i < golfers; i++) {
      for (int l = 0; l < w; l++) {
	for (int m = 0; m < groups; m++) {
	  gg[i][m][l] = s.newVar(0,1);
	  allVars.add(gg[i][m][l]);
	}
      }
    }

    Var[][][] pp = new Var[golfers][golfers][w];
    // [golfer][golfer][week]

    for (int i = 0; i < golfers; i++) {
      for (int j = 0; j < golfers; j++) {
	for (int l = 0; l < w; l++) {
	  pp[i][j][l] = s.newVar(0,1);
	}
      }
    }

    // constrain: a golfer is in only one group every week
    Var oneGroupPerWeek[] = new Var[groups];
    int x = 0;
    // Each golfer's group indicators for a week sum to exactly 1.
    Var maxSize = s.newVar (1, 1);
    for (int i = 0; i < golfers; i++) {
      for (int j = 0; j < w; j++) {
	for (int k = 0; k < groups; k++) {
	  oneGroupPerWeek[x++] = gg[i][k][j];
	}
       s.sum(oneGroupPerWeek, maxSize);
       x = 0;
      }
    }

    // constrain: there are only g golfers in a group.
    Var amount[] = new Var[golfers];
    x = 0;
    // The indicators of one group in one week sum to exactly g.
    Var ms = s.newVar (g, g);
    for (int k = 0; k < w; k++) {
      for (int l = 0; l < groups; l++) {
	for (int i = 0; i < golfers; i++) {
	  amount[x++] = gg[i][l][k];
	}
	s.sum(amount, ms);

	x = 0;
      }
    }

    // constrain: two golfers in the same group of a week force
    // pp[i][j][week] to 1, since X + Y - Z <= 1

    for (int w1 = 0; w1 < w; w1++) {
      for (int g1 = 0; g1 < groups; g1++) {
	for (int i = 0; i < golfers; i++) {
	  for (int j = 0; j < i; j++) {
        // If i and j are both in g1, then 1 + 1 - pp <= 1 forces pp to 1. Only j < i is posted, so
        // only pp[i][j] with i > j is used.
        s.leq(gg[i][g1][w1].plus(gg[j][g1][w1]).minus(pp[i][j][w1]),s.newX(1));
	  }
	}
      }
    }

    // constrain: At most once has two golfers played together.
    Var atMostOnce[] = new Var[w];
    x = 0;
    // Over all weeks, each pair's pp values sum to 0 or 1, so two golfers meet at most once.
    Var se = s.newVar (0, 1);
    for (int k = 0; k < golfers; k++) {
      for (int l = 0; l < k; l++) {
	for (int i = 0; i < w; i++) {
	  atMostOnce[x++] = pp[k][l][i];
	}
	s.sum(atMostOnce, se);
	x = 0;
      }
    }

    System.out.println ("Time to post constraints "+(System.currentTimeMillis() - time));

    long labelTime = System.currentTimeMillis ();
    // Only gg variables are in allVars. pp is not labeled.
    if (!s.newLabeling(allVars).nextSolution ()) {
      System.out.println("No soultion found");
      System.exit(0);
    }
    System.out.println ("Time for labeling "+(System.currentTimeMillis() - labelTime));

    System.out.println ("Overall time "+(System.currentTimeMillis() - time));

    for (x = 0; x < w; x++) { // weeks
      System.out.print ("week " + x + ": ");
      for (int i = 0; i < groups; i++) { // groups
	for (int j = 0; j < golfers; j++) {
	  // Labeling covered every gg variable, so getVal returns its fixed 0 or 1.
	  if (gg[j][i][x].getVal()==1) { // list the golfers
	    System.out.print (" " + j);
	  }
	}
	System.out.print ("\t");
      }
      System.out.print ("\n");
    }
  }
}
