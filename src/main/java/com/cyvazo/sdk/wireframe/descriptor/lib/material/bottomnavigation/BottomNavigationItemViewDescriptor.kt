/*
 * Describes the Material BottomNavigationItemView with FrameLayoutDescriptor behaviour unchanged.
 * Only the class it targets, named by a string, differs from its parent.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.bottomnavigation

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.FrameLayoutDescriptor

import kotlin.reflect.KClass

internal class BottomNavigationItemViewDescriptor : FrameLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.bottomnavigation.BottomNavigationItemView".toKClass()
}
