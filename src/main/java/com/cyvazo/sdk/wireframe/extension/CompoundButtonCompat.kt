/*
 * Exposes getButtonDrawableCompat as a read-only property on CompoundButton.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.drawable.Drawable
import android.widget.CompoundButton

internal val CompoundButton.buttonDrawableCompat: Drawable?
    get() = getButtonDrawableCompat()
