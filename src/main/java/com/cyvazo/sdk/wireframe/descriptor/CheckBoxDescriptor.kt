/*
 * Reuses CompoundButtonDescriptor handling unchanged, targeting only the CheckBox class.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.CheckBox
import kotlin.reflect.KClass

internal open class CheckBoxDescriptor : CompoundButtonDescriptor() {

    override val intendedClass: KClass<*>? = CheckBox::class
}
