/*
 * Applies the generic ViewGroupDescriptor handling to androidx SwipeRefreshLayout, naming the
 * class by a qualified string that toKClass converts, rather than importing the type.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.swiperefreshlayout

import android.view.View
import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

internal class SwipeRefreshLayoutDescription : ViewGroupDescriptor() {
    override val intendedClass: KClass<out View>? = "androidx.swiperefreshlayout.widget.SwipeRefreshLayout"
        .toKClass()
}
