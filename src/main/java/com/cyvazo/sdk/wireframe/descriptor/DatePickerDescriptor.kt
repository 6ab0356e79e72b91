/*
 * Describes DatePicker with FrameLayoutDescriptor handling, changing only the targeted class.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.DatePicker
import kotlin.reflect.KClass

internal open class DatePickerDescriptor : FrameLayoutDescriptor() {

    override val intendedClass: KClass<*>? = DatePicker::class
}
