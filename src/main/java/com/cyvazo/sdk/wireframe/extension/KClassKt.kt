/*
 * Walks Java superclass chains: inheritedLevel counts the steps from the argument class up to the
 * receiver (0 for the same class, null if the receiver is never reached), isInheritedBy tests
 * that, and getAncestors lists superclass names below Any.
 */
@file:JvmName("KClassKt")

package com.cyvazo.sdk.wireframe.extension

import kotlin.reflect.KClass

internal infix fun KClass<*>.isInheritedBy(clazz: KClass<*>) = inheritedLevel(clazz) != null

internal fun KClass<*>.inheritedLevel(clazz: KClass<*>) = (clazz.java as Class<*>?).let {
    var subclass = it
    var level = 0
    do {
        if (subclass == java) return@let level
        level++
        subclass = subclass?.superclass
    } while (subclass != null)
    null
}

internal fun KClass<*>.getAncestors(): List<String> {
    val clazz = java
    val result = mutableListOf<String>()
    var superClass = clazz.superclass ?: return result
    while (superClass != Any::class.java) {
        result.add(superClass.name)
        superClass = superClass.superclass ?: return result
    }
    return result
}
