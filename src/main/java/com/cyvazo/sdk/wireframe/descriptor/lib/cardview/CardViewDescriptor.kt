/*
 * Matches androidx CardView by class name and describes it exactly as FrameLayoutDescriptor does.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.cardview

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.FrameLayoutDescriptor
import kotlin.reflect.KClass

internal open class CardViewDescriptor : FrameLayoutDescriptor() {
    override val intendedClass: KClass<*>? = "androidx.cardview.widget.CardView".toKClass()
}
