/*
 * Matches androidx AppCompatButton by class name and keeps ButtonDescriptor's handling; without
 * that class it takes no part.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ButtonDescriptor
import kotlin.reflect.KClass

internal open class AppCompatButtonDescriptor : ButtonDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.appcompat.widget.AppCompatButton".toKClass()
}
