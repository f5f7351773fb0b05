/*
 * Declares an empty public class C with no fields or methods.
 */
package test2.test3;

public class C {
}
