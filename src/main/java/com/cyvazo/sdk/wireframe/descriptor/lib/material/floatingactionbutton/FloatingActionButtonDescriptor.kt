/*
 * Describes the Material FloatingActionButton with the image button descriptor. It is handled like
 * any ImageButton except for its target class.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.floatingactionbutton

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ImageButtonDescriptor

import kotlin.reflect.KClass

internal class FloatingActionButtonDescriptor : ImageButtonDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.floatingactionbutton.FloatingActionButton".toKClass()
}
