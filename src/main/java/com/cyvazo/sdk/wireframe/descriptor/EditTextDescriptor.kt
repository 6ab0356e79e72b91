/*
 * Applies TextViewDescriptor handling unchanged to EditText, overriding only the targeted class.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.EditText
import kotlin.reflect.KClass

internal open class EditTextDescriptor : TextViewDescriptor() {

    override val intendedClass: KClass<*>? = EditText::class
}
