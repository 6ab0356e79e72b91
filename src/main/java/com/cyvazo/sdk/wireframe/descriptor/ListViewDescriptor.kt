/*
 * Matches ListView views and keeps the inherited view group handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.ListView
import kotlin.reflect.KClass

internal open class ListViewDescriptor : ViewGroupDescriptor() {

    override val intendedClass: KClass<*>? = ListView::class
}
