/*
 * Describes the Material NavigationMenuView with RecyclerViewDescriptor behaviour. Nothing changes
 * but the class name it targets.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.recyclerview.RecyclerViewDescriptor

import kotlin.reflect.KClass

internal class NavigationMenuViewDescriptor : RecyclerViewDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.internal.NavigationMenuView".toKClass()
}
