package com.cyvazo.sdk.common.utils.extensions

import android.graphics.Rect
import android.graphics.RectF

/**
 * Each side is rounded to the nearest integer.
 */
internal fun RectF.toRect(): Rect = Rect().also { round(it) }
