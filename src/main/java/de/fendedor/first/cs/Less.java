/*
 * Posts a strict less-than between two variables, or between a variable and a constant, by
 * narrowing bounds. Each constructor registers the constraint with the variables it uses and sets
 * a mode. activate reads that mode: for two variables it raises rhs above the minimum of lhs and
 * lowers lhs below the maximum of rhs; for a constant it applies the bound once and then switches
 * to an idle mode. The test driver times the building and propagation of a chain of strictly
 * increasing variables.
 */
package de.fendedor.first.cs;

import java.util.Date;

/**
 * Class Less implements the less than
 * relation used in CSPs. Less is used to compare 
 * variables or a variable to an integer.
 */
public class Less extends Constraint
  { public Variable lhs = null; 
    public Variable rhs = null;
    /**
     * Mode 0 compares two variables, 1 bounds lhs by constval, 2 bounds rhs, and 3, set once a
     * constant bound has been applied, makes activate do nothing.
     */
    private int prop;
    private int constval;

    public Less(CS cs, Variable lhs, Variable rhs)
      { super(cs);
        prop = 0;
        this.lhs = lhs; this.rhs = rhs;
        lhs.add(this); rhs.add(this);
      }

    public Less(CS cs, Variable lhs, int constval)
      { super(cs);
        prop = 1;
        this.constval = constval;
        this.lhs = lhs;
        this.lhs.add(this);
      }

    public Less(CS cs, int constval, Variable rhs)
      { super(cs);
        prop = 2;
        this.constval = constval;
        this.rhs = rhs;
        this.rhs.add(this);
      }

// ----------------------------------------------------------------
//  Propagation
// ----------------------------------------------------------------

    public void activate() throws InconsistencyException
      { switch(prop)
        { case 0:   rhs.greater(lhs.dom.min(), lhs.just);
                    // Each bound also passes along the other variable's just value. Example: lhs
                    // 5..9 and rhs 0..7 become rhs 6..7 and lhs 5..6.
                    lhs.less(rhs.dom.max(), rhs.just);
                    break;
          case 1:   lhs.less(constval); 
                    prop = 3; break;
          case 2:   rhs.greater(constval); 
                    prop = 3; break;
        }
      }


// ----------------------------------------------------------------
//  Test driver
// ----------------------------------------------------------------

    public static void main(String[] args) throws Exception
     { int n;
       Variable[] vars;
       Constraint[] constraints;
       Date start;
       Date end;
       CS cs = new CS();
       // A second argument adds x<y, y<x and z<z to the same system, so they take part in the
       // later propagate calls.
       if(args.length > 1)
       { Variable x = new Variable(-100,100);
         Variable y = new Variable(-100,100);
         Variable z = new Variable(-100,100);
         new Less(cs, x, y);
         new Less(cs, y, x);
         new Less(cs, z, z);
       }
       n = Integer.parseInt(args[0]);
       vars = new Variable[n];
       constraints = new Constraint[n-1];
       start = new Date();
       for(int i = 0; i < n; i++)
       { vars[i] = new Variable(0,Integer.MAX_VALUE-1);
         if(i > 0) constraints[i-1] = new Less(cs, vars[i-1], vars[i]);
       }
       cs.propagate();
       System.out.println("");
       for(int i = 0; i < n; i++) System.out.println(vars[i]);
       
       vars[n-1].equal(n-1, new SparseSet(n-1));
       cs.propagate();
       end = new Date();
       System.out.println("");
       for(int i = 0; i < n; i++) System.out.println(vars[i]);
       System.out.println("Creation & Propagation:: " + 
                           (end.getTime() - start.getTime()) + " millisec.");
     }
   }
