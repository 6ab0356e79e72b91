/*
 * Matches ScrollView views and keeps the inherited FrameLayout handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.ScrollView
import kotlin.reflect.KClass

internal open class ScrollViewDescriptor : FrameLayoutDescriptor() {

    override val intendedClass: KClass<*>? = ScrollView::class
}
