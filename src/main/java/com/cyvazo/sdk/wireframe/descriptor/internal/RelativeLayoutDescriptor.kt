/*
 * Targets the public RelativeLayout through a class literal instead of a name string, and stays
 * open because TextInputTimePickerViewDescriptor extends it.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import android.widget.RelativeLayout
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

open class RelativeLayoutDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = RelativeLayout::class
}
