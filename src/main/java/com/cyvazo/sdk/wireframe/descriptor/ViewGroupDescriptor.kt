package com.cyvazo.sdk.wireframe.descriptor

import android.view.ViewGroup
import kotlin.reflect.KClass

/**
 * The extractor adds the children of a traversed group as its subviews.
 */
open class ViewGroupDescriptor : ViewDescriptor() {
    override val intendedClass: KClass<*>? = ViewGroup::class
}
