/*
 * Matches androidx LinearLayoutCompat, looked up by name at runtime, and describes it as a plain
 * view group, scroll offset included.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

internal open class LinearLayoutCompatDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.appcompat.widget.LinearLayoutCompat".toKClass()
}
