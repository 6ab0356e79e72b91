/*
 * Describes every ViewGroup and adds its scroll offset. A group scrolled to y 120 yields Point(0,
 * 120), and an unscrolled group yields null.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import kotlin.reflect.KClass

/**
 * The extractor adds the children of a traversed group as its subviews.
 */
open class ViewGroupDescriptor : ViewDescriptor() {
    override val intendedClass: KClass<*>? = ViewGroup::class

    /**
     * A scrolled group (a ScrollView, a NestedScrollView) shows its children moved by its scroll position.
     */
    override fun getScrollOffset(view: View): Point? =
        if (view.scrollX != 0 || view.scrollY != 0) Point(view.scrollX, view.scrollY) else null
}
