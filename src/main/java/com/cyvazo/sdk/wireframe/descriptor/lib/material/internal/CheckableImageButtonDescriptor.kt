/*
 * Describes the Material CheckableImageButton with the AppCompat image button descriptor. It
 * overrides only the target class and adds no handling of the checked state.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatImageButtonDescriptor

import kotlin.reflect.KClass

internal class CheckableImageButtonDescriptor : AppCompatImageButtonDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.internal.CheckableImageButton".toKClass()
}
