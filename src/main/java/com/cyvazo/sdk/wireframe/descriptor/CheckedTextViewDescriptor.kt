/*
 * Applies TextViewDescriptor handling unchanged to CheckedTextView, overriding only the targeted
 * class.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.CheckedTextView
import kotlin.reflect.KClass

internal open class CheckedTextViewDescriptor : TextViewDescriptor() {

    override val intendedClass: KClass<*>? = CheckedTextView::class
}
