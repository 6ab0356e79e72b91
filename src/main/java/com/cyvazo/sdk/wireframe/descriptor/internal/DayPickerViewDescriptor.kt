/*
 * Targets android.widget.DayPickerView by its name and treats it as a plain view group through
 * ViewGroupDescriptor.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

open class DayPickerViewDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "android.widget.DayPickerView".toKClass()
}
