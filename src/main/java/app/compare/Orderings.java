/*
 * Static entry points that each create a fresh ComparatorUtils or FloatMath helper and forward the
 * call to it, keeping no state between calls.
 */
package app.compare;

import java.util.Comparator;

import app.callbacks.Selector;

public final class Orderings extends OrderingBase {

    /**
     * Builds a comparator that compares by the given selectors in order.
     */
    public static Comparator comparing(Selector... comparedFunction) {

        return new ComparatorUtils().selectorComparator(comparedFunction);
    }

    public static int compare(Comparable a, Comparable b) {

        return new ComparatorUtils().compareNullSafe(a, b);
    }

    /**
     * The first value is a separate parameter, so min and max always receive at least one operand.
     */
    public static float min(float a, float... b) {
        return new FloatMath().minOf(a, b);

    }

    public static float max(float a, float... b) {
        return new FloatMath().maxOf(a, b);

    }
}
