/*
 * Describes the Material MaterialCheckBox with the AppCompat checkbox descriptor. Apart from the
 * target class, it is handled exactly like an AppCompat checkbox.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.checkbox

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatCheckBoxDescriptor

import kotlin.reflect.KClass

internal class MaterialCheckBoxDescriptor : AppCompatCheckBoxDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.checkbox.MaterialCheckBox".toKClass()
}
