/*
 * Declares an empty public class with no fields or methods.
 */
package example;

public class AbstractCounter {

}
