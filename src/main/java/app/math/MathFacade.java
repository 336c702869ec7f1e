/*
 * Exposes integer max, min, clamp and span/range creation as static methods on a final class, each
 * passing its arguments unchanged to the same-named MathBase method.
 */
package app.math;

public final class MathFacade extends MathBase {

    public static int maxOf(int value, int other) {
        // Qualified with MathBase because an unqualified call would resolve to this hiding method
        // and recurse forever.
        return MathBase.maxOf(value, other);
    }

    public static int minOf(int value, int other) {
        return MathBase.minOf(value, other);
    }

    public static int clampInt(int value, int min, int max) {
        return MathBase.clampInt(value, min, max);
    }

    public static IntSpan createSpan(int start, int end) {
        return MathBase.createSpan(start, end);
    }

    public static IntRange createRange(int start, int end) {
        return MathBase.createRange(start, end);
    }
}
