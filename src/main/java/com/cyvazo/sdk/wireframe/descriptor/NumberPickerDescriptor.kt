/*
 * Matches NumberPicker views and forces canvas extraction instead of the mode inherited from the
 * LinearLayout handling.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.NumberPicker
import kotlin.reflect.KClass

internal open class NumberPickerDescriptor : LinearLayoutDescriptor() {

    override val intendedClass: KClass<*>? = NumberPicker::class

    override fun getExtractionMode(view: View): ExtractionMode {
        return ExtractionMode.CANVAS
    }
}
