/*
 * Links an integer variable to a 0/1 variable so that the 0/1 variable is 1 exactly when the
 * integer takes one fixed value, and uses that link in a command-line shift scheduling demo. The
 * demo reads a semicolon-separated availability table twice: once to count rooms and persons, and
 * once to fill in names and availability. It then ties 0/1 room-person-shift variables through
 * Kronecker constraints to one room variable per person and shift, and adds weighted sums for room
 * coverage and capacity. Finally it propagates, labels the room variables and prints the first
 * schedule found as rows that line up with the header.
 */
package de.fendedor.first.cs;

public class Kronecker extends Constraint {

// ----------------------------------------------------------------------
//  Attributes
// ----------------------------------------------------------------------

    public Variable val;
    public Variable bool;
    /**
     * The value that val is compared against; bool reports whether val equals it.
     */
    private int constval;


// ----------------------------------------------------------------------
//  Constructor
// ----------------------------------------------------------------------

    public Kronecker(CS cs, int constval, Variable val, Variable bool) {
      super(cs);
      this.constval = constval;
      this.val      = val;
      this.bool     = bool;
      this.val.add(this);
      this.bool.add(this);
    }


// ----------------------------------------------------------------------
//  Propagation
// ----------------------------------------------------------------------

    public void activate() throws InconsistencyException
      { this.bool.greaterEqual(0);
        this.bool.lessEqual(1);
        // Propagation runs both ways: a fixed bool of 0 removes constval from val and a fixed bool
        // of 1 pins val to it, then a fixed val sets bool. With constval 3, val fixed at 5 gives
        // bool 0, and bool fixed at 1 makes val 3. Until one side is instantiated, only the 0..1
        // range of bool is enforced.
        if(this.bool.instantiated()) if(this.bool.min() == 0) this.val.remove(this.constval); else this.val.equal(this.constval);
        if(this.val.instantiated()) if(this.val.min() == this.constval) this.bool.equal(1); else this.bool.equal(0);
      }


// ----------------------------------------------------------------------
//  Shift scheduling demo
// ----------------------------------------------------------------------

    public static void main(String[] args) throws Exception
      { if(args.length != 3)
        { System.out.println("usage: java Kronecker <CSV file> <number of shifts> <room capacity>");
          // Any argument count other than three prints the usage line and exits with status 0.
          System.exit(0);
        }
        // Both counts go through Integer.parseInt, so non-numeric text throws before the file is
        // opened.
        int shifts =   java.lang.Integer.parseInt(args[1]);
        int capacity = java.lang.Integer.parseInt(args[2]);

        java.io.BufferedReader stream = null;
        try
          { stream = new java.io.BufferedReader(new java.io.FileReader(args[0])); 
          }
        catch(Exception e)
          { throw new Error(e.toString());
          }

        int nRooms = 0;
        int nPersons = 0;
        try
          { nRooms = -1;
            java.lang.String line = new java.lang.String();
            // nRooms starts at -1, so it ends as the header's field count minus one, leaving out
            // the name column: a header "Name;A;B" gives 2. StringTokenizer merges adjacent
            // separators, so empty header fields are not counted.
            if(stream.ready())
            { line = stream.readLine();
              java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(line, ";\n\r\f");
              while(tokenizer.hasMoreTokens()) 
                { tokenizer.nextToken();
                  nRooms++;
                }
            }
            nPersons = 0;
            // Every remaining line with a field counts as one person; blank lines are skipped, as below.
            while(stream.ready())
             { line = stream.readLine();
               if(new java.util.StringTokenizer(line, ";\n\r\f").hasMoreTokens())
                 nPersons++;
             }
            stream.close();
          }
        catch(Exception e)
          { throw new Error(e.toString());
          } 
          
        // Index 0 of name and of each avail row stays unused, because persons and rooms are
        // numbered from 1 to match the loops below.
        java.lang.String[]      name  = new java.lang.String[nPersons + 1];
        boolean[][]             avail = new boolean[nPersons + 1][nRooms + 1];

        int p = 0;
        int r = 0;
        java.lang.String line = new java.lang.String();
        try
          {  stream = new java.io.BufferedReader(new java.io.FileReader(args[0]));
             line = "";
          }
        catch(Exception e)
          {  throw new Error(e.toString()); 
          }
        try
          { if(stream.ready())
            { line = stream.readLine();
              // The header is echoed with a leading separator and kept in line so it can be reused
              // as the header of the result table.
              System.out.print(";" + line);
            }
            while(stream.ready())
            { String row = stream.readLine();
              java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(row, ";\n\r\f");
              while(tokenizer.hasMoreTokens())
              { String token = tokenizer.nextToken();
                // r cycles through 0..nRooms across all tokens and is not reset per row, so each
                // person row must hold exactly nRooms+1 non-empty fields: the name, then one flag
                // per room. Any flag other than the exact text "1" counts as unavailable.
                if(r == 0)
                { System.out.println(); p++;
                  name[p] = token;
                  System.out.print(p + ";" + name[p]);
                }
                else 
                { avail[p][r] = token.equals("1");
                  System.out.print(";" + avail[p][r]);
                }
                r = (r + 1) % (nRooms + 1);
              }
            }
            stream.close();
          }
        catch(Exception e)
          { throw new Error(e.toString());
          } 

        System.out.println(); System.out.println();
        // Each weight array has -1 at index 0 and 1 elsewhere, so a weighted total of 0 makes
        // element 0 equal to the sum of the others. With two rooms, sumOfRooms[p][0] equals
        // x[1][p][0] + x[2][p][0].
        double[] wPerson = new double[nPersons + 1];
        double[] wShift =  new double[shifts + 1];
        double[] wRoom =   new double[nRooms + 1];
        wPerson[0] = -1;
        for(p = 1; p <= nPersons; p++) wPerson[p] = 1;
        wShift[0] = -1;
        for(int s = 1; s <= shifts; s++) wShift[s] = 1;
        wRoom[0] = -1;
        for(r = 1; r <= nRooms; r++) wRoom[r] = 1;

        Variable[][]   room       = new Variable[nPersons + 1][shifts + 1];
        Variable[][]   sumOfRooms = new Variable[nPersons + 1][nRooms + 1];
        // x[r][p][s] is 1 when person p is in room r during shift s; x[r][p][0] is summed from
        // that person's shifts in room r.
        Variable[][][] x          = new Variable[nRooms + 1][nPersons + 1][shifts + 1];
        // Holds the same variables as x, regrouped by room and shift so that one sum per room and
        // shift counts its persons.
        Variable[][][] sumOfShifts =         new Variable[nRooms + 1][shifts + 1][nPersons + 1];

        CS cs = new CS();
        for(p = 1; p <= nPersons; p++)
          { x[0][p][0] = new Variable(0, 1);
            int availCnt = 0;
            for(r = 1; r <= nRooms; r++)
              { if(avail[p][r]) availCnt++;
                x[r][p][0] = new Variable(0, 1);
                sumOfRooms[p][r] = x[r][p][0];
              }
            // The 0/1 per-room counts are summed against availCnt, the number of rooms open to p,
            // so p must use that many distinct rooms, each in at most one shift.
            sumOfRooms[p][0] = new Variable(availCnt);
            for(int s = 1; s <= shifts; s++)
              { x[0][p][s] = new Variable(0, 1);
                // Room 0 has no Kronecker link, so a room value of 0 places the person in no room
                // for that shift and prints as an empty row below.
                room[p][s] = new Variable(0, nRooms);
                for(r = 1; r <= nRooms; r++)
                  { x[r][p][s] = new Variable(0, 1);
                    sumOfShifts[r][s][p] = x[r][p][s];
                    new Kronecker(cs, r, room[p][s], x[r][p][s]);
                    // A room the person cannot use is removed from that shift's room domain right
                    // after its link is made.
                    if(!avail[p][r]) room[p][s].remove(r);
                  }
              }
            new WeightedSum(cs, wRoom, sumOfRooms[p], 0.0);
          }
        for(r = 1; r <= nRooms; r++)
          { for(p = 1; p <= nPersons; p++)
              { new WeightedSum(cs, wShift, x[r][p], 0.0); }
            for(int s = 1; s <= shifts; s++)
              { sumOfShifts[r][s][0] = new Variable(0, capacity);
                new WeightedSum(cs, wPerson, sumOfShifts[r][s], 0.0);
              }
          }
        cs.propagate();

        // Variables are ordered person by person, and within each person from the last shift to
        // the first: with 3 shifts, person 1 fills slots 0, 1 and 2 with shifts 3, 2 and 1.
        Variable[] vars = new Variable[nPersons * shifts];
        for(p = 1; p <= nPersons; p++)
          { for(int shftCnt = shifts; shftCnt >= 1; shftCnt--)
              { vars[(p-1)*shifts+(shifts-shftCnt)] = room[p][shftCnt]; }
          }
        Label l = new StdLabel(cs, vars);

        try
          { if(l.nextSolution())
            { System.out.println(";" + line);
              for(p = 1; p <= nPersons; p++)
              { System.out.println(";" + name[p]);
                for(int shift = 1; shift <= shifts; shift++)
                { System.out.print(";Shift " + shift);
                  // The room number sets how many separators come before the 1, so the mark falls
                  // under that room's header column. Room 2 prints ";Shift 1;;1", matching the
                  // header that was echoed with its leading ";".
                  for(int w = 1; w <= room[p][shift].min(); w++) System.out.print(";");
                  if(room[p][shift].min() == 0) System.out.println(); else System.out.println("1");
                }
              }
            }
            else System.out.println("no schedule found!");
          }
        catch(InterruptedException e)
          { l.reset(); 
          }   
      } 
}
