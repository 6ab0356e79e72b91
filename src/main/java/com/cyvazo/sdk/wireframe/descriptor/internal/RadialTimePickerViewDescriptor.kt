/*
 * Targets RadialTimePickerView as a view group but forces canvas extraction for it.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import android.view.View
import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

open class RadialTimePickerViewDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "android.widget.RadialTimePickerView".toKClass()

    /**
     * Returns CANVAS for every instance and ignores the view argument, so the mode never depends
     * on the view's state.
     */
    override fun getExtractionMode(view: View): ViewDescriptor.ExtractionMode = ViewDescriptor.ExtractionMode.CANVAS
}
