/*
 * Describes the Material Chip with the AppCompat checkbox descriptor, so a chip is handled like a
 * checkbox with nothing added.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.chip

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatCheckBoxDescriptor

import kotlin.reflect.KClass

internal class ChipDescriptor : AppCompatCheckBoxDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.chip.Chip".toKClass()
}
