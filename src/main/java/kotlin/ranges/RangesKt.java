package kotlin.ranges;

import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;

/**
 * Each method only forwards to RangesKt___RangesKt. The first parameter is the receiver value,
 * which is why it shares the method's name.
 */
public final class RangesKt extends RangesKt___RangesKt {
    private RangesKt() {}

    public static int coerceAtLeast(int coerceAtLeast, int minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(coerceAtLeast, minimumValue);
    }

    public static long coerceAtLeast(long coerceAtLeast, long minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(coerceAtLeast, minimumValue);
    }

    public static int coerceAtMost(int coerceAtMost, int maximumValue) {
        return RangesKt___RangesKt.coerceAtMost(coerceAtMost, maximumValue);
    }

    public static long coerceAtMost(long coerceAtMost, long maximumValue) {
        return RangesKt___RangesKt.coerceAtMost(coerceAtMost, maximumValue);
    }

    public static float coerceIn(float coerceIn, float minimumValue, float maximumValue) {
        return RangesKt___RangesKt.coerceIn(coerceIn, minimumValue, maximumValue);
    }

    /**
     * Clamps into the closed interval, e.g. coerceIn(15, 0, 10) is 10 and coerceIn(-4, 0, 10) is
     * 0. The standard library throws when minimumValue exceeds maximumValue.
     */
    public static int coerceIn(int coerceIn, int minimumValue, int maximumValue) {
        return RangesKt___RangesKt.coerceIn(coerceIn, minimumValue, maximumValue);
    }

    public static long coerceIn(long coerceIn, long minimumValue, long maximumValue) {
        return RangesKt___RangesKt.coerceIn(coerceIn, minimumValue, maximumValue);
    }

    public static long coerceIn(long coerceIn, @NotNull ClosedRange<Long> range) {
        return RangesKt___RangesKt.coerceIn(coerceIn, range);
    }

    @NotNull
    public static IntProgression downTo(int downTo, int to) {
        return RangesKt___RangesKt.downTo(downTo, to);
    }

    /**
     * Tests a long against an Int range without narrowing it first, so 3000000000L is never
     * counted as inside.
     */
    @JvmName(name = "intRangeContains")
    public static boolean intRangeContains(@NotNull ClosedRange<Integer> $this$contains, long value) {
        return RangesKt___RangesKt.intRangeContains($this$contains, value);
    }

    @NotNull
    public static IntProgression reversed(@NotNull IntProgression reversed) {
        return RangesKt___RangesKt.reversed(reversed);
    }

    @NotNull
    public static IntProgression step(@NotNull IntProgression step, int step2) {
        return RangesKt___RangesKt.step(step, step2);
    }

    /**
     * The upper bound is excluded: until(0, 3) yields 0, 1, 2, and until(3, 3) is empty.
     */
    @NotNull
    public static IntRange until(int until, int to) {
        return RangesKt___RangesKt.until(until, to);
    }
}
