/*
 * Overloads += on mutable collections so that a null element or a null iterable leaves the
 * collection unchanged. Nulls inside a non-null iterable are still added.
 */
package com.cyvazo.sdk.common.utils.extensions

/**
 * Adds the element only when it is not null.
 */
internal operator fun <T> MutableCollection<in T>.plusAssign(element: T?) {
    if (element != null) add(element)
}

/**
 * A null iterable adds nothing.
 */
internal operator fun <T> MutableCollection<in T>.plusAssign(elements: Iterable<T>?) {
    elements?.forEach { add(it) }
}
