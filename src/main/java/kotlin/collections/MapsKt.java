package kotlin.collections;

import java.util.SortedMap;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

/**
 * Every method here only forwards to MapsKt__MapsKt or MapsKt__MapsJVMKt. The return types are raw
 * Map, so element types are not checked at this level.
 */
public final class MapsKt extends MapsKt___MapsKt {
    private MapsKt() {}

    /**
     * PublishedApi members can be reached from inlined code in other modules, so renaming this or
     * changing its signature breaks those callers.
     */
    @PublishedApi
    @SinceKotlin(version = "1.3")
    @NotNull
    public static java.util.Map build(@NotNull java.util.Map builder) {
        return MapsKt__MapsJVMKt.build(builder);
    }

    @PublishedApi
    @SinceKotlin(version = "1.3")
    @NotNull
    public static java.util.Map createMapBuilder(int capacity) {
        return MapsKt__MapsJVMKt.createMapBuilder(capacity);
    }

    @NotNull
    public static java.util.Map emptyMap() {
        return MapsKt__MapsKt.emptyMap();
    }

    @PublishedApi
    public static int mapCapacity(int expectedSize) {
        return MapsKt__MapsJVMKt.mapCapacity(expectedSize);
    }

    @NotNull
    public static java.util.Map toMap(@NotNull Iterable toMap) {
        return MapsKt__MapsKt.toMap(toMap);
    }

    @SinceKotlin(version = "1.1")
    @NotNull
    public static java.util.Map toMap(@NotNull java.util.Map toMap) {
        return MapsKt__MapsKt.toMap(toMap);
    }

    @SinceKotlin(version = "1.1")
    @NotNull
    public static java.util.Map toMutableMap(@NotNull java.util.Map toMutableMap) {
        return MapsKt__MapsKt.toMutableMap(toMutableMap);
    }

    @NotNull
    public static SortedMap toSortedMap(@NotNull java.util.Map toSortedMap) {
        return MapsKt__MapsJVMKt.toSortedMap(toSortedMap);
    }
}
