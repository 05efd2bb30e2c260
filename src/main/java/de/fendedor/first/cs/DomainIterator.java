package de.fendedor.first.cs;

/** allows to iterate over the elements of the domain of a Variable */
public interface DomainIterator
{
    /** resets the iterator to the first element of the domain of a
      * Variable. Note, this function must be called before hasNext
      * and next */
    void reset();

    /** true if the Iterator has elements to be traversed */
    boolean hasNext();

    /** if the Iterator still contains Elements, the next one is returend 
      * otherwise the call results in unspecified behavior */
    int next();

    /** this function is called if the Iterator cannot propose another
      * Element in its Domain. The function returns a "culprit" Variable
      * and must do some housekeeping such as deleting backtrackable 
      * information. in case function 'next' could jump back no further
      * be careful and either return the null Pointer or a 'culprit'. */
    Variable jumpBack();
}
