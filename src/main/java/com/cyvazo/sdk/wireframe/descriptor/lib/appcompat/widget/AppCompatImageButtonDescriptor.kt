/*
 * Matches androidx AppCompatImageButton, looked up by name at runtime, and describes it exactly as
 * ImageButtonDescriptor does.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ImageButtonDescriptor
import kotlin.reflect.KClass

internal open class AppCompatImageButtonDescriptor : ImageButtonDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.appcompat.widget.AppCompatImageButton".toKClass()
}
