/*
 * Matches RadioGroup views and keeps the inherited LinearLayout handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.RadioGroup
import kotlin.reflect.KClass

internal open class RadioGroupDescriptor : LinearLayoutDescriptor() {

    override val intendedClass: KClass<*>? = RadioGroup::class
}
