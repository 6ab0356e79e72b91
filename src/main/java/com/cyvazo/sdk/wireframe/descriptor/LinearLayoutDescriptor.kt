/*
 * Matches LinearLayout views and keeps the inherited view group handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.LinearLayout
import kotlin.reflect.KClass

open class LinearLayoutDescriptor : ViewGroupDescriptor() {

    override val intendedClass: KClass<*>? = LinearLayout::class
}
