/*
 * Describes the Material ForegroundLinearLayout with LinearLayoutCompatDescriptor behaviour. It is
 * left open because NavigationMenuItemViewDescriptor extends it and replaces the target class.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.LinearLayoutCompatDescriptor

import kotlin.reflect.KClass

internal open class ForegroundLinearLayoutDescriptor : LinearLayoutCompatDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.internal.ForegroundLinearLayout".toKClass()
}
