/*
 * Targets TextInputTimePickerView by its name and reuses the RelativeLayoutDescriptor behaviour
 * defined alongside it.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import kotlin.reflect.KClass

open class TextInputTimePickerViewDescriptor : RelativeLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "android.widget.TextInputTimePickerView".toKClass()
}
