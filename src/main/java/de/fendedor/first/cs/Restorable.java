/*
 * Trail entry hooks: Resource.Container restores saved fields, or commits only cp.
 */
package de.fendedor.first.cs;

public interface Restorable {
    void restore();
    void commit();
};
