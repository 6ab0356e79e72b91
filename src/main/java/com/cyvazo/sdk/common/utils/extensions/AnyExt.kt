/*
 * Walks from the runtime class up the superclass chain and reads the first declared field with the
 * given name from this object. The cast to T is unchecked, so a wrong T fails only where the value
 * is later used.
 */
package com.cyvazo.sdk.common.utils.extensions

/**
 * Reads a field by name, declared in this object's class or one of its superclasses; null when
 * there is no such field or it cannot be read.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.get(fieldName: String): T? {
    var clazz: Class<*>? = javaClass
    while (clazz != null) {
        val field = clazz.declaredFields.firstOrNull { it.name == fieldName }
        if (field != null) {
            // A field that is found but cannot be read ends the search with null; superclasses are
            // not tried.
            return try {
                field.isAccessible = true
                field.get(this) as T?
            } catch (e: Exception) {
                null
            }
        }
        clazz = clazz.superclass
    }
    return null
}
