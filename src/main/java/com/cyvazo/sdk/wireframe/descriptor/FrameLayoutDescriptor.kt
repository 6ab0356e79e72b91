/*
 * A public descriptor that gives FrameLayout plain ViewGroupDescriptor handling under its own
 * target class.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.FrameLayout
import kotlin.reflect.KClass

open class FrameLayoutDescriptor : ViewGroupDescriptor() {

    override val intendedClass: KClass<*>? = FrameLayout::class
}
