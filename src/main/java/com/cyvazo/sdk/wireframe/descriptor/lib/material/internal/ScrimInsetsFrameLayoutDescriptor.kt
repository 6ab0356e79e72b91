/*
 * Describes the Material ScrimInsetsFrameLayout with FrameLayoutDescriptor behaviour. Only the
 * targeted class name differs from its parent.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.FrameLayoutDescriptor

import kotlin.reflect.KClass

internal class ScrimInsetsFrameLayoutDescriptor : FrameLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.internal.ScrimInsetsFrameLayout".toKClass()
}
