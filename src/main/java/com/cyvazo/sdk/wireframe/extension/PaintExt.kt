/*
 * Helpers that resolve, inspect and describe Paint state. getDrawColor returns the paint's plain
 * color, or, when a shader, color filter or mask filter is set, draws the paint onto a shared
 * one-pixel bitmap and reads the result back. hasEffect reports whether any such effect or a
 * non-source blend mode is present, and withColor swaps the color only for the span of a block.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build

import androidx.annotation.ColorInt

import com.cyvazo.sdk.common.utils.extensions.toArgbHexString

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

/**
 * Scratch 1×1 target for getDrawColor, which seeds its pixel before each draw so no earlier result
 * leaks into the next.
 */
private val BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

private val CANVAS = Canvas(BITMAP)

//
// region == Paint ========================
//

internal fun Paint.getDrawColor(pixelColor: Int = Color.TRANSPARENT) =
    if (shader == null && colorFilter == null && maskFilter == null) {
        // can return color as-is
        color
    } else {
        // The path effect and stroke cap are cleared so the 1×1 rect is drawn as plain geometry,
        // then restored; seeding the pixel with pixelColor lets a translucent result blend over
        // that color.
        val pathEffect = pathEffect
        val strokeCap = strokeCap
        this.pathEffect = null
        this.strokeCap = Paint.Cap.BUTT
        BITMAP.setPixel(0, 0, pixelColor)
        CANVAS.drawRect(0f, 0f, 1f, 1f, this)
        this.pathEffect = pathEffect
        this.strokeCap = strokeCap
        BITMAP.getPixel(0, 0)
    }

internal fun Paint.hasEffect(): Boolean {
    var hasEffect = false
    // Before Q there is no blendMode getter, so only the filters, path effect and shader decide
    // the result.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        blendMode.also {
            hasEffect = it != null &&
                (it != BlendMode.SRC &&
                    it != BlendMode.SRC_IN &&
                    it != BlendMode.SRC_OUT &&
                    it != BlendMode.SRC_OVER)
        }
    return hasEffect ||
        colorFilter != null ||
        maskFilter != null ||
        pathEffect != null ||
        shader != null
}

@Suppress("SpellCheckingInspection")
internal fun Paint.toPrettyString(): String {
    return "Paint(color: ${color.toArgbHexString()}, blendMode: ${
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) blendMode else null
    }, colorFilter: ${
        colorFilter?.javaClass?.simpleName
    }, maskFilter: ${
        maskFilter?.javaClass?.simpleName
    }, pathEffect: ${
        pathEffect?.javaClass?.simpleName
    }, shader: ${
        shader?.javaClass?.simpleName
    }, style: $style, strokeWidth: $strokeWidth)"
}

@OptIn(ExperimentalContracts::class)
inline fun Paint.withColor(@ColorInt color: Int, block: Paint.() -> Unit) {
    // The contract tells the compiler block runs exactly once, so callers may assign vals inside
    // it.
    contract { callsInPlace(block, InvocationKind.EXACTLY_ONCE) }
    val oldColor = this.color
    this.color = color
    block()
    this.color = oldColor
}

//
// endregion == Paint ========================
//
