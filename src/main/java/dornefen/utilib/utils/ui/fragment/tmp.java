/*
 * Declares an empty public class with no fields or methods.
 */
package dornefen.utilib.utils.ui.fragment;

public class tmp {
}
