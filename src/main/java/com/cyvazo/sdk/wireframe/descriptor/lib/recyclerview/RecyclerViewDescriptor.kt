/*
 * Matches androidx RecyclerView by class name and describes it as a view group, scroll offset
 * included.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.recyclerview

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

internal open class RecyclerViewDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.recyclerview.widget.RecyclerView".toKClass()
}
