/*
 * Produces text skeletons from an Android Layout. Spanned text is drawn into a SkeletonCanvas, and
 * the recorded rectangles are merged left to right and stopped after maxLines visual lines. Plain
 * text uses per-line metrics instead, with one skeleton per non-blank line in the paint's colour.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Color
import android.graphics.Rect
import android.text.Layout
import android.text.Spanned

import com.cyvazo.sdk.wireframe.canvas.SkeletonCanvas
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame.Scene.Window.View.Skeleton

import kotlin.math.min

/**
 * Shared by every call and emptied at the end of each canvas pass.
 */
private val canvas = SkeletonCanvas()

internal fun Layout.forEachSkeleton(maxLines: Int = Int.MAX_VALUE, consumer: (Skeleton) -> Unit) {
    if (text is Spanned) forEachCanvasSkeleton(maxLines, consumer)
    else forEachSimpleSkeleton(maxLines, consumer)
}

// Merges horizontally adjacent skeletons of the same look and stops after `maxLines` lines
private fun Layout.forEachCanvasSkeleton(maxLines: Int, function: (Skeleton) -> Unit) {
    draw(canvas)
    var endY = 0
    var count = 0
    var i = 0
    while (i < canvas.skeletons.size) {
        val skeleton = canvas.skeletons[i]
        var next = i + 1
        while (next < canvas.skeletons.size) {
            val other = canvas.skeletons[next]
            // Runs with the same look that touch end to start are merged into the first skeleton,
            // e.g. [0,40] and [40,90] become [0,90], and i skips past the absorbed one so it is
            // never emitted.
            if (skeleton.color == other.color &&
                    skeleton.rect.right == other.rect.left &&
                    skeleton.alpha == other.alpha &&
                    skeleton.radius == other.radius) {
                skeleton.rect.right = other.rect.right
                i = next
            } else break
            next++
        }
        // A new line is counted when a skeleton starts at or below the bottom of the last counted line.
        if (skeleton.rect.top >= endY) {
            count++
            if (count > maxLines) break
            endY = skeleton.rect.bottom
        }
        function(skeleton)
        i++
    }
    // Clearing here also follows the maxLines break, so the next pass starts empty.
    canvas.skeletons.clear()
}

private fun Layout.forEachSimpleSkeleton(maxLines: Int, function: (Skeleton) -> Unit) {
    val color = paint.getDrawColor()
    val alpha = Color.alpha(color).toFloat() / 255
    // A fully transparent paint draws nothing, so no skeletons are emitted.
    if (alpha == 0f) return
    for (i in 0 until min(maxLines, lineCount)) {
        if (!text.isBlank(getLineStart(i), getLineEnd(i))) {
            val left = getLineLeft(i).toInt()
            val top = getLineTop(i)
            // The right edge is found by adding the line's width to its left edge.
            val right = left + getLineMax(i).toInt()
            val bottom = getLineBottom(i)
            function(Skeleton(Skeleton.Type.TEXT, color, alpha, 0, Rect(left, top, right, bottom), null, false))
        }
    }
}
