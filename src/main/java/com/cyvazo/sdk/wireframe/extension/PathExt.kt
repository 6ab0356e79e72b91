/*
 * Renders a path into a new bitmap and formats its bounds as debug text, with toPrettyString
 * reusing one file-level RectF.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

private val bounds = RectF()

internal fun Path.toBitmap(): Bitmap {
    // The bitmap spans from the origin to the path's right and bottom edges, so the path is drawn
    // at its own coordinates using the default black fill.
    val pathBounds = RectF().apply { computeBounds(this, true) }
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    return Bitmap.createBitmap(
        pathBounds.right.toInt(),
        pathBounds.bottom.toInt(),
        Bitmap.Config.ARGB_8888
    ).apply {
        Canvas(this).drawPath(this@toBitmap, paint)
    }
}

internal fun Path.toPrettyString(): String {
    computeBounds(bounds, false)
    return "Path(bounds: $bounds)"
}
