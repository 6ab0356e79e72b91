/*
 * Describes PopupWindow's nested PopupDecorView as a frame layout, with all its behaviour taken
 * from FrameLayoutDescriptor.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.FrameLayoutDescriptor
import kotlin.reflect.KClass

open class PopupWindowPopupDecorViewDescriptor : FrameLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "android.widget.PopupWindow\$PopupDecorView".toKClass()
}
