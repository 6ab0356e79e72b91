/*
 * Describes the Material ChipGroup with the FlowLayout descriptor it extends and adds nothing
 * beyond its own target class.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.chip

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.FlowLayoutDescriptor

import kotlin.reflect.KClass

internal class ChipGroupDescriptor : FlowLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.chip.ChipGroup".toKClass()
}
