/*
 * Describes the Material ShapeableImageView with the AppCompat image view descriptor. Only the
 * target class differs, and it adds no handling of its own.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.imageview

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatImageViewDescriptor

import kotlin.reflect.KClass

internal class ShapeableImageViewDescriptor : AppCompatImageViewDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.imageview.ShapeableImageView".toKClass()
}
