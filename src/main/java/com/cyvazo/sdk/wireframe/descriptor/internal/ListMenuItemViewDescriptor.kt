/*
 * Matches ListMenuItemView by its qualified name and keeps all LinearLayoutDescriptor behaviour
 * unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.LinearLayoutDescriptor
import kotlin.reflect.KClass

open class ListMenuItemViewDescriptor : LinearLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "com.android.internal.view.menu.ListMenuItemView".toKClass()
}
