/*
 * Wraps the constraint library's multi-variable labeling. If the search is interrupted, it resets
 * the labeling and reports no further solution.
 */
package de.fendedor.first.fd.firstcs;

import de.fendedor.first.cs.CS;
import de.fendedor.first.cs.Variable;
import de.fendedor.first.fd.Labeling;

public class StdLabel implements Labeling {
	
	de.fendedor.first.cs.StdLabel csLabel;
	
	StdLabel(CS cs, Variable vars[]) {
		csLabel = new de.fendedor.first.cs.StdLabel(cs, vars);
	}
	
	public boolean nextSolution() {
		try {
			return csLabel.nextSolution();
		} catch (java.lang.InterruptedException e) {
			csLabel.reset();
			return false;
		}
	}
	
	public void commit() {
		csLabel.commit();
	}
	
	public void undo() {
		csLabel.reset();
	}
}
