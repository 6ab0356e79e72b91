/*
 * Points ViewGroupDescriptor at the platform DecorView class, which is given as a string passed to
 * toKClass rather than as a class literal.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

open class DecorViewDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "com.android.internal.policy.DecorView".toKClass()
}
