/*
 * Handles androidx ViewPager2 with the generic ViewGroupDescriptor behavior, naming the class by a
 * qualified string.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.viewpager2

import android.view.View
import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor
import kotlin.reflect.KClass

internal class ViewPager2Descriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<out View>? = "androidx.viewpager2.widget.ViewPager2".toKClass()
}
