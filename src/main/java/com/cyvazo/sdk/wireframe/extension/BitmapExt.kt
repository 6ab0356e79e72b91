/*
 * Estimates one representative ARGB color for a rectangle of a bitmap, reading every pixel or a
 * sparse grid of samples. estimateColor sends hardware bitmaps on API 26+ through an ARGB_8888
 * copy, because their pixels cannot be read one at a time; all other bitmaps go straight to
 * estimateColorSoftware. That function averages the pixels whose alpha is at least 16. It raises
 * the alpha when few samples are transparent, and it can draw a paint in that color onto a shared
 * 1x1 bitmap to produce the final value.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import androidx.annotation.RequiresApi

private const val APPROXIMATION_SAMPLE_COUNT = 6

/**
 * Scratch 1x1 pixel surface shared by every call that applies a paint; its pixel is cleared before
 * each draw.
 */
private val BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

private val CANVAS = Canvas(BITMAP)

fun Bitmap.estimateColor(
    startX: Int = 0,
    startY: Int = 0,
    endX: Int = width,
    endY: Int = height,
    approximate: Boolean = false,
    paint: Paint? = null
): Int = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        config == Bitmap.Config.HARDWARE -> {
        estimateColorHardware(this, startX, startY, endX, endY, approximate, paint)
    }
    else -> {
        estimateColorSoftware(this, startX, startY, endX, endY, approximate, paint)
    }
}

@RequiresApi(Build.VERSION_CODES.O)
private fun estimateColorHardware(
    input: Bitmap,
    startX: Int,
    startY: Int,
    endX: Int,
    endY: Int,
    approximate: Boolean,
    paint: Paint?
): Int {
    // The immutable ARGB_8888 copy can be read with getPixel, which the hardware bitmap cannot.
    val output = input.copy(Bitmap.Config.ARGB_8888, false)
    return estimateColorSoftware(output, startX, startY, endX, endY, approximate, paint)
}

private fun estimateColorSoftware(
    input: Bitmap,
    startX: Int,
    startY: Int,
    endX: Int,
    endY: Int,
    approximate: Boolean,
    paint: Paint?
): Int {
    // get colored pixel count on the 0..1 scale
    var coloredPixelCount = 0
    // Counts every sampled pixel, colored or not, so the share of transparent samples can be
    // computed later.
    var totalPixelCount = 0

    // alpha, red, green, blue sums
    var (aSum, rSum, gSum, bSum) = listOf(0, 0, 0, 0)

    val width = endX - startX
    val height = endY - startY

    val stepX: Int
    val stepY: Int
    var newStartX = startX
    var newStartY = startY

    if (approximate) {
        val largerDimension: Int

        if (width > height) {
            largerDimension = width
        } else { // width <= height
            largerDimension = height
        }

        // Example: a 100x40 region gives 100 / 7 = 14, so about seven samples fall along the
        // longer side; a region shorter than 7 pixels gives 0, which is raised to 1 below.
        val divPart = largerDimension / (APPROXIMATION_SAMPLE_COUNT + 1)

        val stepSize = divPart.let { if (it > 0) it else 1 }

        stepX = stepSize
        stepY = stepSize
        // Shifts the start by half the number of steps, in pixels; for a width of 100 this is 100
        // / 14 / 2 = 3, so sampling does not begin at the edge.
        newStartX += width / stepX / 2
        newStartY += height / stepY / 2
    }
    else { // !approximate
        stepX = 1
        stepY = 1
    }

    var x = newStartX
    while (x < endX) {
        var y = newStartY
        while (y < endY) {
            val pixel = input.getPixel(x, y)
            // Pixels with alpha below 16 add to the total but are left out of the averages.
            val alpha = Color.alpha(pixel)
            totalPixelCount++
            if (alpha >= 16) {
                aSum += alpha
                rSum += Color.red(pixel)
                gSum += Color.green(pixel)
                bSum += Color.blue(pixel)
                coloredPixelCount++
            }
            y += stepY
        }
        x += stepX
    }

    // When the region is empty or every sample is nearly transparent, the result is fully
    // transparent.
    return if (coloredPixelCount > 0) {
        val a = aSum / coloredPixelCount
        val r = rSum / coloredPixelCount
        val g = gSum / coloredPixelCount
        val b = bSum / coloredPixelCount

        // This is the share of nearly transparent samples. Squaring it below weakens its effect: a
        // share of 0.5 gives a coverage of 1 - 0.25 = 0.75.
        val noColorPixelCount = 1f - coloredPixelCount.toFloat() / totalPixelCount

        // map [0, 1] to [1, 0]
        val colorPixelCount = 1f - noColorPixelCount * noColorPixelCount

        // Moves the averaged alpha toward opaque by the coverage: alpha 100 with coverage 0.75
        // gives 255 - 155 * 0.75 = 138 after truncation.
        val blendedA = (255 - (255 - a) * colorPixelCount).toInt()
        val blendedColor = Color.argb(blendedA, r, g, b)

        // Without a paint, or with one whose hasEffect() is false, the blended color is returned
        // unchanged.
        if (paint == null || !paint.hasEffect()) {
            blendedColor
        }
        else {
            // apply the paint over info if available to get contrast color
            with (BITMAP) {
                // Clears the shared pixel so that the value read back comes only from this draw.
                setPixel(0, 0, Color.TRANSPARENT)
                paint.withColor(blendedColor) {
                    CANVAS.drawPaint(this)
                }
                getPixel(0, 0)
            }
        }
    }
    else { // coloredPixelCount <= 0
        // color is transparent
        Color.TRANSPARENT
    }
}

/**
 * Debug text with the bitmap's size and config only, never its pixels.
 */
internal fun Bitmap.toPrettyString(): String = "Bitmap(" +
    "width: $width" +
    ", height: $height" +
    ", config: $config" +
")"
