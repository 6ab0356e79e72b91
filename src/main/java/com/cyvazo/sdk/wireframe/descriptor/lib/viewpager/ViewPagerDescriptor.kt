/*
 * Handles androidx ViewPager as a generic view group, and adds a scroll offset taken from the
 * pager's own scroll position.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.viewpager

import android.graphics.Point
import android.view.View
import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

internal class ViewPagerDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<out View>? = "androidx.viewpager.widget.ViewPager".toKClass()

    /**
     * Returns the view's scrollX and scrollY; this override never returns null, even though the
     * return type allows it.
     */
    override fun getScrollOffset(view: View): Point? = Point(view.scrollX, view.scrollY)
}
