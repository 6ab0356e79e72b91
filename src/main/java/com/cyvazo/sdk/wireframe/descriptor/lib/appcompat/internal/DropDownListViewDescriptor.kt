/*
 * Matches androidx DropDownListView by class name, so it resolves only when that class loads;
 * otherwise it is handled as a plain view group.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

open class DropDownListViewDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.appcompat.widget.DropDownListView".toKClass()
}
