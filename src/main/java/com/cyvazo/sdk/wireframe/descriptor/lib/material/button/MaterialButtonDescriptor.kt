/*
 * Describes the Material MaterialButton with the AppCompat button descriptor and inherits all of
 * its button handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.button

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatButtonDescriptor

import kotlin.reflect.KClass

internal class MaterialButtonDescriptor : AppCompatButtonDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.button.MaterialButton".toKClass()
}
