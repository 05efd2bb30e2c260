/*
 * Bounds propagation for a linear equation with real coefficients over integer variables. activate
 * first totals each term's extreme values, split by coefficient sign. It then passes over the
 * variables, tightening each one from the slack the other terms leave and updating the totals, and
 * repeats whole passes until no bound moves. A range that cannot reach the bound throws
 * InconsistencyException. Terms with coefficient zero are skipped.
 */
package de.fendedor.first.cs;

/**
 * Constraint für die gewichtete Summe: Summe der coefficients[i]*vars[i] = bound.
 *
 */
public class WeightedSum extends Constraint
{
    final static int DEBUG=0;
    int length;
    double[] coefficients;
    Variable[] vars;
    double bound;
    
    public WeightedSum(CS s, double c[], Variable vs[], double cl)
    {
	super(s);
	length=c.length;
	coefficients=new double[length];
	vars=new Variable[length];	
	for(int i=0;i<length;i++)
	    {	
		coefficients[i]=c[i];
		vars[i]=vs[i];
		vs[i].add(this);
	    }
	bound=cl;
    }

    public void activate() throws InconsistencyException
    {
	double positiveSumMin=0;
	double positiveSumMax=0;
	double negativeSumMin=0;
	double negativeSumMax=0;
	// determine sums
	for(int i=0;i<length;i++)
	    {
		if(coefficients[i]>0)
		    {
			positiveSumMin+=(coefficients[i]*vars[i].min());
			positiveSumMax+=(coefficients[i]*vars[i].max());
		    }	
		else if (coefficients[i]<0)
		    {
			negativeSumMin+=(coefficients[i]*vars[i].min());
			negativeSumMax+=(coefficients[i]*vars[i].max()); 
		    }
	    }
	// narrow intervals
	boolean loop=true;
	while(loop)
	    {
		loop=false;
		// negativeSumMax holds the smallest possible negative total and negativeSumMin the
		// largest, so these two sums are the whole left side's minimum and maximum.
		if(positiveSumMin+negativeSumMax>bound ||
		   positiveSumMax+negativeSumMin<bound)
		    throw new InconsistencyException(this);
		for(int i=0;i<length;i++)
		    {
			double min = coefficients[i]*vars[i].min();
			double max = coefficients[i]*vars[i].max();
			if(coefficients[i]>0)
			    {
				// Term i must cover the bound minus the most the other terms can give. Example
				// 2x+3y=12 with x and y in [0,10]: the lower bound ceil((12-50-0+20)/2)=-9 changes
				// nothing, while the upper bound floor((12-0-0+0)/2)=6 gives x<=6.
				loop|=vars[i].greaterEqual((int)Math.ceil((bound-positiveSumMax
									-negativeSumMin
									+max)
									/coefficients[i]))
				    ;
				loop|=vars[i].lessEqual((int)Math.floor((bound-positiveSumMin
									-negativeSumMax
									+min)
									/coefficients[i]))
				    ;
			    	// Refreshing the totals at once lets y, later in the same pass, already see
			    	// x<=6: positiveSumMax drops from 50 to 42.
			    	positiveSumMin+=(coefficients[i]*vars[i].min()-min);
			    	positiveSumMax+=(coefficients[i]*vars[i].max()-max);
				
			    }
			else if(coefficients[i]<0)
			    {
				// Dividing by a negative coefficient swaps the roles, so the other terms' minimum
				// yields the lower bound.
				loop|=vars[i].greaterEqual((int)Math.ceil((bound-positiveSumMin
									-negativeSumMax
									+max)
									/coefficients[i]))
				    ;
				loop|=vars[i].lessEqual((int)Math.floor((bound-positiveSumMax
									-negativeSumMin
									+min)
									/coefficients[i]))
				    ;
				negativeSumMin+=(coefficients[i]*vars[i].min()-min);
			    	negativeSumMax+=(coefficients[i]*vars[i].max()-max);
			    }
			}
	    }
	}
    
    
    public String toString()
	{
	    String str="";
	    for(int i=0;i<coefficients.length;i++)
		{
		    if(i>0)
			str+=" + ";
		    str=str+""+coefficients[i]+" * "+vars[i];
		}
	    return str+" = "+bound;
	} // toString()
    

    public static void main(String args[])
    {
		Variable v1=new Variable(1,1000);
		Variable v2=new Variable(1,1000);
		Variable v3=new Variable(1,1000);
		Variable v4=new Variable(1,1000);
		
		Variable v[]={v1,v2,v3,v4};
		
		CS s=new CS();
		new WeightedSum(s,new double[]{12,107,-17,5},v,2);
		
		try
		{
			s.propagate();
		}
		catch(InconsistencyException e)
		{
			System.err.println(e); 
		} // catch
		System.out.println(v1);
		System.out.println(v2);
		System.out.println(v3);
		System.out.println(v4);
    } // main
    
} // WeightedSum
