/*
 * Reads a CompoundButton's button drawable: it uses the public getter on API 23+, and otherwise
 * reads the mButtonDrawable field through the get helper.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.CompoundButton
import com.cyvazo.sdk.common.utils.extensions.get

internal fun CompoundButton.getButtonDrawableCompat(): Drawable? {
    val newDrawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        buttonDrawable
    }
    else {
        null
    }

    // The field is also read when the getter returns null.
    return newDrawable ?: get("mButtonDrawable")
}
