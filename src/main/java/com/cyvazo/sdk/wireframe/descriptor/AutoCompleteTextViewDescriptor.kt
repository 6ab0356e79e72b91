/*
 * Applies EditTextDescriptor handling unchanged to AutoCompleteTextView, changing only the
 * targeted class.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.AutoCompleteTextView
import kotlin.reflect.KClass

internal open class AutoCompleteTextViewDescriptor : EditTextDescriptor() {

    override val intendedClass: KClass<*>? = AutoCompleteTextView::class
}
