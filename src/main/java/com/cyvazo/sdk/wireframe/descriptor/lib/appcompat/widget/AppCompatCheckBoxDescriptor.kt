/*
 * Matches androidx AppCompatCheckBox, looked up by name at runtime, and describes it exactly as
 * CheckBoxDescriptor does.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.CheckBoxDescriptor
import kotlin.reflect.KClass

internal open class AppCompatCheckBoxDescriptor : CheckBoxDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.appcompat.widget.AppCompatCheckBox".toKClass()
}
