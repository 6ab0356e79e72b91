/*
 * Gives ActionMenuView the LinearLayoutDescriptor handling, with the target class resolved from a
 * name string.
 */
package com.cyvazo.sdk.wireframe.descriptor

import com.cyvazo.sdk.common.utils.extensions.toKClass
import kotlin.reflect.KClass

internal open class ActionMenuViewDescriptor : LinearLayoutDescriptor() {

    override val intendedClass: KClass<*>? = "android.widget.ActionMenuView".toKClass()
}
