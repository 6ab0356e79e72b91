/*
 * Targets HorizontalScrollView with ViewGroupDescriptor handling and reports its scroll offset as
 * a Point made from scrollX and scrollY.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.graphics.Point
import android.view.View
import android.widget.HorizontalScrollView
import kotlin.reflect.KClass

internal open class HorizontalScrollViewDescriptor : ViewGroupDescriptor() {

    override val intendedClass: KClass<*>? = HorizontalScrollView::class

    override fun getScrollOffset(view: View): Point = Point(view.scrollX, view.scrollY)
}
