/*
 * Handles SimpleMonthView as a single view by extending ViewDescriptor instead of
 * ViewGroupDescriptor.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewDescriptor
import kotlin.reflect.KClass

open class SimpleMonthViewDescriptor : ViewDescriptor() {
    override val intendedClass: KClass<*>? = "android.widget.SimpleMonthView".toKClass()
}
