/*
 * Plus operators on nullable lists that build a new list on each call and leave the receiver
 * unchanged.
 */
package com.cyvazo.sdk.wireframe.extension

import com.cyvazo.sdk.common.utils.extensions.plusAssign

internal operator fun <E> List<E>?.plus(item: E): List<E> {
    if (this == null) return listOf(item)
    return toMutableList().apply { this += item }
}

internal operator fun <E> List<E>?.plus(list: List<E>): List<E> {
    return mutableListOf<E>().apply {
        this += this@plus
        this += list
    }
}
