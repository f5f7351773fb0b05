/*
 * Declares an empty public class with no fields or methods.
 */
package dornefen.utilib.utils;

public class Daihao {
}
