/*
 * Turns Android drawables into wireframe skeletons: getSkeleton takes the painted area from
 * getRect, then estimateColor renders that area into a tiny bitmap and averages its pixels into
 * one colour and alpha. Layer, inset, state-list and gradient drawables are measured by recursing
 * into their children or by recording their draw calls on a SkeletonCanvas. The bitmaps, Canvas,
 * Rect and SkeletonCanvas are file-level objects reused by every call, so calls that overlap would
 * overwrite each other's pixels and records. toBitmap and dump give a full-size render and a JSON
 * description of a drawable.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.AnimatedStateListDrawable
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Build.VERSION.SDK_INT

import com.cyvazo.sdk.wireframe.canvas.SkeletonCanvas
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame.Scene.Window.View.Skeleton
import com.cyvazo.sdk.wireframe.stats.StatsCollector

import org.json.JSONArray
import org.json.JSONObject

private val BITMAP_GENERAL = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888) // small 6x6 bitmap used to calculate the mean colour
private val BITMAP_FALLBACK_GENERAL = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888) // fallback, same as for general, but a bigger 10x10 bitmap to calculate the mean colour
/**
 * One pixel is enough for a ColorDrawable, whose colour is uniform across its bounds.
 */
private val BITMAP_COLOR = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
/**
 * Reused by dump to receive the padding before it is written out.
 */
private val RECT = Rect()
private val CANVAS = Canvas()
/**
 * Shared by forEachSkeleton, which empties its recorded skeletons after each pass.
 */
private val SKELETON_CANVAS = SkeletonCanvas()

internal val Drawable.isDrawDeterministic: Boolean
    get() {
        // animated drawables may draw a different frame each time
        return this !is AnimatedVectorDrawable && this !is AnimatedStateListDrawable
    }

internal fun Drawable.getSkeleton(flags: Skeleton.Flags? = null): Skeleton? {
    val rect = getRect(this)
    val color = estimateColor(rect)
    val alpha = Color.alpha(color)
    // A zero alpha means nothing visible was drawn, so no skeleton is produced; otherwise alpha is
    // scaled to 0..1, e.g. 0x80 gives 128/255 ≈ 0.50.
    if (alpha <= 0) return null
    val isOpaque = this is ColorDrawable && alpha == 0xFF // fully opaque colour
    return Skeleton(Skeleton.Type.GENERAL, color, alpha.toFloat() / 255, 0, rect, flags, isOpaque)
}

/**
 * Finds the area a drawable actually paints, which can differ from its bounds, by recursing into
 * wrapped or layered children.
 */
private fun getRect(drawable: Drawable): Rect {
    val rect = Rect()
    when (drawable) {
        is LayerDrawable -> {
            for (i in 0 until drawable.numberOfLayers) {
                // Mask layers are excluded because they only limit where the other layers show and
                // are not drawn as content.
                if (drawable.getId(i) != android.R.id.mask) {
                    rect.union(getRect(drawable.getDrawable(i)))
                }
            }
        }
        is InsetDrawable -> {
            if (SDK_INT >= Build.VERSION_CODES.M) {
                drawable.drawable?.let { rect.union(getRect(it)) }
            } else { // union of the rectangles of all the shapes drawn by the drawable
                // Below M, the painted area is found by recording the shapes the inset drawable
                // draws.
                drawable.forEachSkeleton { rect.union(it.rect) }
            }
        }
        is StateListDrawable -> {
            // If there is no current state drawable, the empty rect is returned and the estimated
            // colour then covers nothing.
            rect.union(drawable.current?.let { getRect(it) } ?: return rect)
        }
        is GradientDrawable -> {
            drawable.forEachSkeleton { rect.union(it.rect) }
        }
        else -> {
            // The bounds are copied, so callers can change the returned rect without moving the
            // drawable.
            rect.set(drawable.bounds)
        }
    }
    return rect
}

// Draws the drawable into the skeleton canvas and passes every recorded skeleton to the function
private fun Drawable.forEachSkeleton(function: (Skeleton) -> Unit) {
    SKELETON_CANVAS.let { canvas ->
        val saveCount = canvas.save()
        draw(canvas)
        canvas.restoreToCount(saveCount)
        canvas.skeletons.forEach(function)
        // The records are cleared so that the next caller does not receive skeletons from this
        // drawable.
        canvas.skeletons.clear()
    }
}

// Estimates the mean colour of the drawable by drawing it into a small bitmap
// - parameter `rect` - the area that will be scanned to calculate the mean colour
internal fun Drawable.estimateColor(rect: Rect = bounds): Int {
    // The counters are updated on every path, including the early ColorDrawable return, because
    // the time is added in the finally block.
    StatsCollector.drawablesCount++
    val stopwatch = System.nanoTime()
    try {
        if (this is ColorDrawable) {
            return BITMAP_COLOR.run {
                // Without clearing, a translucent colour would blend with the pixel left by the
                // previous call.
                setPixel(0, 0, Color.TRANSPARENT) // Clear the pixel before drawing the colour
                val canvas = CANVAS
                canvas.setBitmap(this)
                val drawableBounds = this@estimateColor.bounds
                val saveCount = canvas.save()
                // Shifts the drawable so that its top-left corner falls on the single pixel.
                canvas.translate(-drawableBounds.left, -drawableBounds.top)
                this@estimateColor.draw(canvas)
                canvas.restoreToCount(saveCount)
                getPixel(0, 0)
            }
        }
        // On M and later, a wrapper is replaced by its child, or kept as it is when it has no
        // child.
        val drawable = if (SDK_INT >= Build.VERSION_CODES.M && this is DrawableWrapper) drawable ?: this else this
        // A result of 0 (transparent black) from the 6x6 bitmap is retried on the 10x10 bitmap, so
        // small shapes get a second chance to cover a pixel.
        return drawable.estimateColor(rect, BITMAP_GENERAL).takeIf { it != 0 }
                ?: drawable.estimateColor(rect, BITMAP_FALLBACK_GENERAL)
    } finally {
        StatsCollector.drawablesTime += System.nanoTime() - stopwatch
    }
}

/**
 * Fits the scanned area into the bitmap while keeping its aspect ratio; with a width of 6, a 60x20
 * rect gives estimateX 18→6 and estimateY 2, both scales are 0.1, and only 6x2 pixels are filled.
 * Only the bitmap width is read, which matches the square bitmaps in this file.
 */
private fun Drawable.estimateColor(rect: Rect, bitmap: Bitmap): Int {
    val width = bitmap.width.toFloat()
    val x = rect.width().toFloat()
    val y = rect.height().toFloat()
    val estimateX = (x * width / y).coerceIn(1f, width).toInt()
    val estimateY = (y * width / x).coerceIn(1f, width).toInt()
    useCanvas {
        it.setBitmap(bitmap)
        // The bitmap is reused, so pixels left from the last drawable would distort the average.
        it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        it.scale(estimateX / x, estimateY / y) // stretch the drawable to the estimated size
        it.translate(-rect.left, -rect.top) // move the scanned area to the origin of the bitmap
        draw(it)
    }
    // endY limits the averaging to the rows that were just drawn.
    return bitmap.estimateColor(endY = estimateY)
}

/**
 * On O and later, the shared CANVAS is reused between save and restore so the scale and translate
 * do not build up; older versions get a fresh Canvas on each call.
 */
private fun useCanvas(function: (Canvas) -> Unit) {
    if (SDK_INT >= Build.VERSION_CODES.O) {
        val saveCount = CANVAS.save()
        function(CANVAS)
        CANVAS.restoreToCount(saveCount)
    } else {
        function(Canvas())
    }
}

/**
 * Renders at full size into a new bitmap; the bounds must be non-empty, since Bitmap.createBitmap
 * rejects a zero width or height.
 */
internal fun Drawable.toBitmap(): Bitmap {
    val bounds = bounds
    val bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.translate(-bounds.left, -bounds.top)
    draw(canvas)
    return bitmap
}

internal fun Drawable.dump(): JSONObject {
    // Fills the shared RECT, which is read by the padding object below.
    getPadding(RECT)
    return JSONObject()
            .put("class", javaClass.simpleName)
            .put("visible", isVisible)
            .put("alpha", alpha)
            .put("bounds", JSONObject()
                    .put("left", bounds.left)
                    .put("top", bounds.top)
                    .put("right", bounds.right)
                    .put("bottom", bounds.bottom)
            )
            .put("padding", JSONObject()
                    .put("left", RECT.left)
                    .put("top", RECT.top)
                    .put("right", RECT.right)
                    .put("bottom", RECT.bottom)
            )
            .also { root ->
                when (this) {
                    is LayerDrawable -> {
                        val array = JSONArray()
                        root.put("items", array)
                        // Below M, insets and size are null, and org.json drops a key when it is
                        // put with null, so those keys are left out.
                        for (i in 0 until numberOfLayers) {
                            array.put(JSONObject()
                                    .put("id", getId(i))
                                    .put("mask", getId(i) == android.R.id.mask)
                                    .put("insets", if (SDK_INT >= Build.VERSION_CODES.M) JSONObject()
                                            .put("left", getLayerInsetLeft(i))
                                            .put("top", getLayerInsetTop(i))
                                            .put("right", getLayerInsetRight(i))
                                            .put("bottom", getLayerInsetBottom(i)) else null
                                    )
                                    .put("size", if (SDK_INT >= Build.VERSION_CODES.M) JSONObject()
                                            .put("width", getLayerWidth(i))
                                            .put("height", getLayerHeight(i)) else null
                                    )
                                    .put("drawable", getDrawable(i).dump())
                            )
                        }
                    }
                    is InsetDrawable -> {
                        // The child is dumped only on M and later; otherwise the "item" key is
                        // absent.
                        root.put("item", (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) drawable else null)?.dump())
                    }

                }
            }
}
