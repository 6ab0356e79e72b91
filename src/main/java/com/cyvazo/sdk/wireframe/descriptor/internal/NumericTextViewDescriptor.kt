/*
 * Treats the platform NumericTextView as a text view, naming its class through toKClass and
 * inheriting all TextViewDescriptor behaviour.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.TextViewDescriptor
import kotlin.reflect.KClass

open class NumericTextViewDescriptor : TextViewDescriptor() {
    override val intendedClass: KClass<*>? = "com.android.internal.widget.NumericTextView".toKClass()
}
