/*
 * Lets callers translate a Canvas by integer offsets by converting them to floats.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Canvas

internal fun Canvas.translate(
    dx: Int,
    dy: Int
) =
    translate(dx.toFloat(), dy.toFloat())
