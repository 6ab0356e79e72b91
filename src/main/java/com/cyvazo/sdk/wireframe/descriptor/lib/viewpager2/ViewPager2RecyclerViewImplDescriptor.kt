/*
 * Reuses RecyclerViewDescriptor for the RecyclerView nested inside ViewPager2, so it gets
 * RecyclerView handling instead of plain view group handling.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.viewpager2

import android.view.View
import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.recyclerview.RecyclerViewDescriptor
import kotlin.reflect.KClass

internal class ViewPager2RecyclerViewImplDescriptor : RecyclerViewDescriptor() {
    /**
     * The escaped dollar sign keeps a literal $ in the string, which forms the nested class's
     * binary name.
     */
    override val intendedClass: KClass<out View>? = "androidx.viewpager2.widget.ViewPager2\$RecyclerViewImpl"
        .toKClass()
}
