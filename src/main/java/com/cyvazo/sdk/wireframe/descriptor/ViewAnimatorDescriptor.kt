/*
 * Matches ViewAnimator and its subclasses, keeping the plain view-group handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.ViewAnimator
import kotlin.reflect.KClass

open class ViewAnimatorDescriptor : ViewGroupDescriptor() {
    override val intendedClass: KClass<*>? = ViewAnimator::class
}
