package de.fendedor.first.fd.sicstus;

/**
 * The range min..max, posted by Solver.in as Min..Max.
 */
public class Domain implements de.fendedor.first.fd.Domain {
  private final int min, max;

  Domain(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }
}
