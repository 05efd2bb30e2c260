/*
 * Exposes the inherited min() and max() bounds through the fd Domain getters.
 */
package de.fendedor.first.fd.firstcs;

public class Domain
       extends de.fendedor.first.cs.Domain
       implements de.fendedor.first.fd.Domain {
  Domain(int min, int max){
    super(min, max);
  }
  public int getMin() {
    return min();
  }
  public int getMax() {
    return max();
  }
}
