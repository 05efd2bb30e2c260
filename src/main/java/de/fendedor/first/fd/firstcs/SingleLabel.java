/*
 * Wraps the constraint library's single-variable labeling, built from a variable and an int eq,
 * forwarding nextSolution and commit; undo maps to the wrapped reset.
 */
package de.fendedor.first.fd.firstcs;

import de.fendedor.first.cs.CS;
import de.fendedor.first.cs.Variable;
import de.fendedor.first.fd.Labeling;

public class SingleLabel implements Labeling {
	
	de.fendedor.first.cs.SingleLabel csLabel;
	
	SingleLabel(CS cs, Variable var, int eq) {
		csLabel = new de.fendedor.first.cs.SingleLabel(cs, var, eq);
	}
	
	public boolean nextSolution() {
		return csLabel.nextSolution();
	}
	
	public void commit() {
		csLabel.commit();
	}
	
	public void undo() {
		csLabel.reset();
	}
}
