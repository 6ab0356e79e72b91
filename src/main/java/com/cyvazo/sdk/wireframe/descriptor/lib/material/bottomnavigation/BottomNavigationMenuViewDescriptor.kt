/*
 * Describes the Material BottomNavigationMenuView as a view group whose extraction mode is fixed.
 * The class is left open so subclasses can refine it.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.bottomnavigation

import android.view.View

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.ViewGroupDescriptor

import kotlin.reflect.KClass

internal open class BottomNavigationMenuViewDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.bottomnavigation.BottomNavigationMenuView".toKClass()

    /**
     * Returns TRAVERSE for every view passed in, without looking at the view's state.
     */
    override fun getExtractionMode(view: View): ViewDescriptor.ExtractionMode {
        return ViewDescriptor.ExtractionMode.TRAVERSE
    }
}
