package com.cyvazo.sdk.wireframe.extension

/**
 * Makes this list hold the same elements as items: kept elements stay in order and new ones are
 * appended in items order, each only once.
 */
internal fun <E> MutableList<E>.set(items: List<E>) {
    // remove the elements that are not among the items
    for (i in lastIndex downTo 0) {
        val e = get(i)
        if (items.none { e == it }) {
            removeAt(i)
        }
    }
    // add the items that are not in the list yet
    for (i in items.indices) {
        val item = items[i]
        if (none { it == item }) {
            add(item)
        }
    }
}
