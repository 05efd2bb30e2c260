/*
 * Posts a less-than-or-equal relation between two variables, or between a variable and a constant,
 * by narrowing bounds. Each constructor registers the constraint with the variables it uses and
 * records which form was chosen. activate narrows both sides on every call for two variables. A
 * constant bound is applied on the first call only, after which activate does nothing. The test
 * driver builds a chain of n variables, each no greater than the next, propagates once and prints
 * the variables along with the elapsed milliseconds.
 */
package de.fendedor.first.cs;

import java.util.Date;

/**
 * Class LessEqual implements the less than or equal
 * relation used in CSPs. LessEqual is used to compare 
 * variables or a variable to an integer.
 * <br> Invariant --
 */
public class LessEqual extends Constraint {

// ----------------------------------------------------------------
//  Properties
// ----------------------------------------------------------------

  public Variable lhs = null; 
  public Variable rhs = null;

// ----------------------------------------------------------------
//  Attributes
// ----------------------------------------------------------------

    private int prop;
    private int constval;

// ----------------------------------------------------------------
//  Constructors
// ----------------------------------------------------------------

    public LessEqual(CS cs, Variable lhs, Variable rhs)
      { super(cs);
        prop = 0;
        this.lhs = lhs; this.rhs = rhs;
        lhs.add(this); rhs.add(this);
      }

    public LessEqual(CS cs, Variable lhs, int constval)
      { super(cs);
        prop = 1;
        this.constval = constval;
        this.lhs = lhs;
        this.lhs.add(this);
      }

    public LessEqual(CS cs, int constval, Variable rhs)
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
        { case 0:   rhs.greaterEqual(lhs.dom.min());
                    // Example: lhs 5..9 and rhs 0..7 become rhs 5..7 and lhs 5..7. Unlike Less, no
                    // justification is passed with either bound.
                    lhs.lessEqual(rhs.dom.max());
                    break;
          // A constant bound does not change after it is applied once, so the mode moves to 3 and
          // later activations skip it.
          case 1:   lhs.lessEqual(constval); 
                    prop = 3; break;
          case 2:   rhs.greaterEqual(constval); 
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
       // A second argument adds x<=y, y<=x and z<=z. The first two together force x and y to the
       // same value, and the third always holds.
       if(args.length > 1)
       { Variable x = new Variable(-100,100);
         Variable y = new Variable(-100,100);
         Variable z = new Variable(-100,100);
         new LessEqual(cs, x, y);
         new LessEqual(cs, y, x);
         new LessEqual(cs, z, z);
       }
       n = Integer.parseInt(args[0]);
       vars = new Variable[n];
       constraints = new Constraint[n-1];
       start = new Date();
       for(int i = 0; i < n; i++)
       { vars[i] = new Variable();
         if(i > 0) constraints[i-1] = new LessEqual(cs, vars[i-1], vars[i]);
       }
       cs.propagate();
       end = new Date();
       System.out.println("");
       for(int i = 0; i < n; i++) System.out.println(vars[i]);
       System.out.println("Creation & Propagation:: " + 
                           (end.getTime() - start.getTime()) + " millisec.");
     }
   }
