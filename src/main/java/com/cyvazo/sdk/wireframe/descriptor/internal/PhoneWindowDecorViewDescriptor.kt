/*
 * Matches the nested PhoneWindow DecorView class through FrameLayoutDescriptor; unlike most
 * descriptors here, this class is final, so nothing can extend it.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.FrameLayoutDescriptor
import kotlin.reflect.KClass

class PhoneWindowDecorViewDescriptor : FrameLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "com.android.internal.policy.impl.PhoneWindow\$DecorView".toKClass()
}
