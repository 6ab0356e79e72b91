/*
 * Matches views of com.android.internal.widget.AlertDialogLayout, reusing every
 * LinearLayoutDescriptor behaviour and changing only the class it is intended for.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.LinearLayoutDescriptor
import kotlin.reflect.KClass

open class AlertDialogLayoutDescriptor : LinearLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "com.android.internal.widget.AlertDialogLayout".toKClass()
}
