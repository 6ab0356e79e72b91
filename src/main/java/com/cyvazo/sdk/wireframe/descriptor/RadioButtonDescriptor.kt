/*
 * Matches RadioButton views and keeps the inherited compound button handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.RadioButton
import kotlin.reflect.KClass

internal open class RadioButtonDescriptor : CompoundButtonDescriptor() {

    override val intendedClass: KClass<*>? = RadioButton::class
}
