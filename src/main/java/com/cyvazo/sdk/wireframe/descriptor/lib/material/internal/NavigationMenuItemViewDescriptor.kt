/*
 * Describes the Material NavigationMenuItemView through ForegroundLinearLayoutDescriptor and
 * replaces only the intended class that its parent sets.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass

import kotlin.reflect.KClass

internal class NavigationMenuItemViewDescriptor : ForegroundLinearLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.internal.NavigationMenuItemView".toKClass()
}
