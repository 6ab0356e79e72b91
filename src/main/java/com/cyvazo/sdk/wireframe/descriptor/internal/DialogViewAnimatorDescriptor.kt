/*
 * Applies the ViewAnimatorDescriptor behaviour to the platform DialogViewAnimator, which is named
 * by its qualified class name.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ViewAnimatorDescriptor
import kotlin.reflect.KClass

open class DialogViewAnimatorDescriptor : ViewAnimatorDescriptor() {
    override val intendedClass: KClass<*>? = "com.android.internal.widget.DialogViewAnimator".toKClass()
}
