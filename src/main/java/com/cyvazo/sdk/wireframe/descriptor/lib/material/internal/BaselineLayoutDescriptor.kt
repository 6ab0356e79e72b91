/*
 * Describes the Material BaselineLayout with plain ViewGroupDescriptor behaviour and overrides
 * only the class name it targets.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor

import kotlin.reflect.KClass

internal class BaselineLayoutDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.internal.BaselineLayout".toKClass()
}
