/*
 * Targets the platform's internal ViewPager and reports its scroll position, which
 * DayPickerViewPagerDescriptor inherits.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import android.graphics.Point
import android.view.View
import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

open class InternalViewPagerDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "com.android.internal.widget.ViewPager".toKClass()

    /**
     * Reads the view's raw scrollX and scrollY on each call, so a pager scrolled one 1080-pixel
     * page to the right yields Point(1080, 0).
     */
    override fun getScrollOffset(view: View): Point? = Point(view.scrollX, view.scrollY)
}
