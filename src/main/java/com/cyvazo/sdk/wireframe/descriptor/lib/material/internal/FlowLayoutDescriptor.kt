/*
 * Describes the Material FlowLayout with plain ViewGroupDescriptor behaviour. It is left open so
 * that ChipGroupDescriptor can extend it.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor

import kotlin.reflect.KClass

internal open class FlowLayoutDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.internal.FlowLayout".toKClass()
}
