/*
 * Gives GridView plain ViewGroupDescriptor handling, changing only the class it targets.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.GridView
import kotlin.reflect.KClass

internal open class GridViewDescriptor : ViewGroupDescriptor() {

    override val intendedClass: KClass<*>? = GridView::class
}
