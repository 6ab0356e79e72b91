/*
 * Matches androidx AppCompatImageView, looked up by name at runtime, and describes it exactly as
 * ImageViewDescriptor does.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ImageViewDescriptor
import kotlin.reflect.KClass

internal open class AppCompatImageViewDescriptor : ImageViewDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.appcompat.widget.AppCompatImageView".toKClass()
}
