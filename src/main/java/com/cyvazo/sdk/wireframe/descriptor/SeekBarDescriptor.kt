/*
 * Matches SeekBar views and keeps the inherited seek bar handling unchanged.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.widget.SeekBar
import kotlin.reflect.KClass

internal open class SeekBarDescriptor : AbsSeekBarDescriptor() {

    override val intendedClass: KClass<*>? = SeekBar::class
}
