/*
 * Matches Space views and keeps the plain view handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.Space
import kotlin.reflect.KClass

internal open class SpaceDescriptor : ViewDescriptor() {

    override val intendedClass: KClass<*>? = Space::class
}
