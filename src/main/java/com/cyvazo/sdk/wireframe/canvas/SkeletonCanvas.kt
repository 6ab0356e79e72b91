/*
 * Turns a draw pass into a flat list of skeleton rects. Every override records the bounds of what
 * would be drawn, mapped through the canvas's own matrix into canvas coordinates and rounded to a
 * Rect. The colour comes from the paint or is estimated from a bitmap. Transform and clip state
 * live in parallel stacks pushed by save and popped by restore, so callers must balance them;
 * clips narrow only full-canvas fills. The public skeletons list grows across calls until the
 * caller empties it.
 */
package com.cyvazo.sdk.wireframe.canvas

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

import com.cyvazo.sdk.common.utils.extensions.toRect
import com.cyvazo.sdk.wireframe.extension.estimateColor
import com.cyvazo.sdk.wireframe.extension.getDrawColor
import com.cyvazo.sdk.wireframe.extension.getFirstNonWhitespaceCharIndex
import com.cyvazo.sdk.wireframe.extension.getLastNonWhitespaceCharIndex
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame.Scene.Window.View.Skeleton

import java.nio.CharBuffer

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The value is 16,777,216: large enough to act as unbounded and exactly representable as a float.
 * It is used for the initial fill and for the reported clip bounds.
 */
private const val LARGE = 1 shl 24

/**
 * Draws nothing: records each text run, shape, bitmap and fill drawn on it as a skeleton, in draw
 * order, with its own rect in canvas coordinates. It keeps its own transform, and its clip holds
 * everything, so a Layout or a view draws all of itself on it. A fill covers only the rects
 * clipped to, as on a device, where a view is drawn clipped to its own bounds.
 */
class SkeletonCanvas : Canvas() {

    /**
     * Only ever appended to within this class; the caller reads the list and clears it between
     * draws.
     */
    val skeletons: MutableList<Skeleton> = mutableListOf()

    /**
     * Maps drawing coordinates to canvas coordinates. New transforms are pre-applied, so they act
     * in the current local space, as on a real Canvas.
     */
    private var matrix = Matrix()
    private val savedMatrices = mutableListOf<Matrix>()
    /**
     * The rect a fill covers, in canvas coordinates. It starts unbounded and only clips narrow it.
     */
    private var fill = RectF(-LARGE.toFloat(), -LARGE.toFloat(), LARGE.toFloat(), LARGE.toFloat())
    private val savedFills = mutableListOf<RectF>()
    private val path = Path()
    /**
     * Scratch rect shared by several methods. Its values are always read out before add overwrites
     * it.
     */
    private val rectF = RectF()
    private val fontMetrics = Paint.FontMetrics()

    //
    // region == State ========================
    //

    override fun save(): Int {
        // Copies are pushed so that later transforms and clips leave the saved state intact. The
        // first save returns 1, and getSaveCount then gives 2, matching Canvas numbering.
        savedMatrices += Matrix(matrix)
        savedFills += RectF(fill)
        return savedMatrices.size
    }

    /**
     * Layers are not composited here, so a layer save only pushes the transform and the fill.
     */
    override fun saveLayer(bounds: RectF?, paint: Paint?) = save()

    override fun saveLayer(left: Float, top: Float, right: Float, bottom: Float, paint: Paint?) = save()

    override fun saveLayerAlpha(bounds: RectF?, alpha: Int) = save()

    override fun saveLayerAlpha(left: Float, top: Float, right: Float, bottom: Float, alpha: Int) = save()

    /**
     * Pops both stacks together. Each restore needs a matching save, because removeAt throws on
     * empty stacks.
     */
    override fun restore() {
        matrix = savedMatrices.removeAt(savedMatrices.lastIndex)
        fill = savedFills.removeAt(savedFills.lastIndex)
    }

    /**
     * One more than the stack size, since a canvas with nothing saved counts as 1.
     */
    override fun getSaveCount() = savedMatrices.size + 1

    override fun restoreToCount(saveCount: Int) {
        // Pops until getSaveCount equals saveCount; for example, after save() returned 1,
        // restoreToCount(1) empties the stacks. Clamping to 1 keeps a count of 0 or less from
        // popping past empty.
        while (savedMatrices.size >= max(saveCount, 1)) restore()
    }

    override fun translate(dx: Float, dy: Float) {
        // Because transforms are pre-applied, translate(10, 0) followed by scale(2, 2) maps local
        // (1, 1) to canvas (12, 2).
        matrix.preTranslate(dx, dy)
    }

    override fun scale(sx: Float, sy: Float) {
        matrix.preScale(sx, sy)
    }

    override fun rotate(degrees: Float) {
        matrix.preRotate(degrees)
    }

    /**
     * A null matrix is ignored.
     */
    override fun concat(matrix: Matrix?) {
        if (matrix != null) this.matrix.preConcat(matrix)
    }

    // A clip narrows only the fills, in canvas coordinates.
    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float): Boolean {
        rectF.set(left, top, right, bottom)
        // The clip is mapped to its canvas-space bounding box. For example, after translate(20,
        // 10), clipRect(0, 0, 100, 50) narrows an unbounded fill to (20, 10, 120, 60).
        matrix.mapRect(rectF)
        // intersect leaves fill unchanged when the rects are disjoint, so it is emptied
        // explicitly.
        if (!fill.intersect(rectF)) fill.setEmpty()
        return !fill.isEmpty
    }

    override fun clipRect(left: Int, top: Int, right: Int, bottom: Int) =
        clipRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

    override fun clipRect(rect: RectF) = clipRect(rect.left, rect.top, rect.right, rect.bottom)

    override fun clipRect(rect: Rect) = clipRect(rect.left, rect.top, rect.right, rect.bottom)

    override fun getClipBounds(bounds: Rect): Boolean {
        // Reports the whole unbounded area regardless of clips or transform, so callers that cull
        // by clip bounds draw everything.
        bounds.set(-LARGE, -LARGE, LARGE, LARGE)
        return true
    }

    /**
     * Never rejects, so nothing is skipped as off-screen.
     */
    override fun quickReject(rect: RectF) = false

    override fun quickReject(path: Path) = false

    override fun quickReject(left: Float, top: Float, right: Float, bottom: Float) = false

    @Deprecated("Deprecated in Java")
    override fun quickReject(rect: RectF, type: EdgeType) = false

    @Deprecated("Deprecated in Java")
    override fun quickReject(path: Path, type: EdgeType) = false

    @Deprecated("Deprecated in Java")
    override fun quickReject(left: Float, top: Float, right: Float, bottom: Float, type: EdgeType) = false

    //
    // endregion == State ========================
    //

    //
    // region == Shapes ========================
    //

    override fun drawRect(rect: RectF, paint: Paint) = add(rect.left, rect.top, rect.right, rect.bottom, 0f, paint)

    override fun drawRect(r: Rect, paint: Paint) =
        add(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), r.bottom.toFloat(), 0f, paint)

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) =
        add(left, top, right, bottom, 0f, paint)

    /**
     * The corner radius comes from rx alone.
     */
    override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) =
        add(rect.left, rect.top, rect.right, rect.bottom, rx, paint)

    override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) =
        add(left, top, right, bottom, rx, paint)

    /**
     * Ovals and circles are recorded as their bounding rects with no radius.
     */
    override fun drawOval(oval: RectF, paint: Paint) = add(oval.left, oval.top, oval.right, oval.bottom, 0f, paint)

    override fun drawOval(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) =
        add(left, top, right, bottom, 0f, paint)

    override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) =
        add(cx - radius, cy - radius, cx + radius, cy + radius, 0f, paint)

    override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
        // A line covers half its stroke width on each side.
        val half = paint.strokeWidth / 2
        // For example, a line from (0, 5) to (100, 5) with stroke width 4 covers (-2, 3, 102, 7).
        add(min(startX, stopX) - half, min(startY, stopY) - half, max(startX, stopX) + half, max(startY, stopY) + half, 0f, paint)
    }

    override fun drawPath(path: Path, paint: Paint) {
        // Only the path's own geometry counts for the bounds.
        path.computeBounds(rectF, true)
        add(rectF.left, rectF.top, rectF.right, rectF.bottom, 0f, paint)
    }

    override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) =
        drawArc(oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle, useCenter, paint)

    // Covers the arc drawn, with the oval's centre when useCenter; a sweep of 360° or more draws the whole oval.
    override fun drawArc(
        left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint
    ) {
        if (abs(sweepAngle) >= 360) return add(left, top, right, bottom, 0f, paint)
        path.reset()
        // Starting at the centre makes arcTo join the centre to the arc, so the bounds include it.
        // For example, oval (0, 0, 100, 100) with start 0 and sweep 45 covers about (85, 50, 100,
        // 85) alone and (50, 50, 100, 85) with the centre.
        if (useCenter) path.moveTo((left + right) / 2, (top + bottom) / 2)
        path.arcTo(left, top, right, bottom, startAngle, sweepAngle, !useCenter)
        drawPath(path, paint)
    }

    /**
     * The rect uses the bitmap's pixel size, before the canvas transform is applied.
     */
    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) =
        addBitmap(bitmap, null, left, top, left + bitmap.width, top + bitmap.height, paint)

    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) =
        addBitmap(bitmap, src, dst.left, dst.top, dst.right, dst.bottom, paint)

    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) =
        addBitmap(bitmap, src, dst.left.toFloat(), dst.top.toFloat(), dst.right.toFloat(), dst.bottom.toFloat(), paint)

    /**
     * The bitmap's own matrix maps it first, and add then applies the canvas matrix, so the two
     * transforms compose.
     */
    override fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) {
        rectF.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        matrix.mapRect(rectF)
        addBitmap(bitmap, null, rectF.left, rectF.top, rectF.right, rectF.bottom, paint)
    }

    // A nine-patch (a Switch's thumb) is its bitmap stretched over dst.
    override fun drawPatch(patch: NinePatch, dst: Rect, paint: Paint?) = drawBitmap(patch.bitmap, null, dst, paint)

    override fun drawPatch(patch: NinePatch, dst: RectF, paint: Paint?) = drawBitmap(patch.bitmap, null, dst, paint)

    // Its colour is the estimated colour of the drawn part of the bitmap (src, else all of it), through the paint
    private fun addBitmap(bitmap: Bitmap, src: Rect?, left: Float, top: Float, right: Float, bottom: Float, paint: Paint?) {
        // With no src, the colour estimate covers the whole bitmap.
        val color = bitmap.estimateColor(
            src?.left ?: 0, src?.top ?: 0, src?.right ?: bitmap.width, src?.bottom ?: bitmap.height, true, paint
        )
        add(left, top, right, bottom, 0f, color)
    }

    /**
     * Colour fills ignore the blend mode and cover the current fill rect.
     */
    override fun drawColor(color: Int) = addFill(color)

    override fun drawColor(color: Int, mode: PorterDuff.Mode) = addFill(color)

    override fun drawColor(color: Int, mode: BlendMode) = addFill(color)

    override fun drawPaint(paint: Paint) = addFill(paint.getDrawColor())

    // A fill covers the rects clipped to, already in canvas coordinates.
    private fun addFill(color: Int) {
        // fill is already in canvas coordinates, so it is not mapped again. Alpha is the colour's
        // alpha as a fraction; for example, 0x80 gives about 0.5.
        skeletons += Skeleton(Skeleton.Type.GENERAL, color, Color.alpha(color) / 255f, 0, fill.toRect(), null, false)
    }

    //
    // endregion == Shapes ========================
    //

    //
    // region == Text ========================
    //

    override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) =
        addText(CharBuffer.wrap(text), index, index + count, x, y, paint)

    /**
     * Every text overload, text runs included, reaches addText; context ranges and direction are
     * not used.
     */
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) = addText(text, 0, text.length, x, y, paint)

    override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) =
        addText(text, start, end, x, y, paint)

    override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) =
        addText(text, start, end, x, y, paint)

    override fun drawTextRun(
        text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int,
        x: Float, y: Float, isRtl: Boolean, paint: Paint
    ) = addText(CharBuffer.wrap(text), index, index + count, x, y, paint)

    override fun drawTextRun(
        text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int,
        x: Float, y: Float, isRtl: Boolean, paint: Paint
    ) = addText(text, start, end, x, y, paint)

    // Covers the run's non-blank part, from the ascent to the descent of its font
    private fun addText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
        // When either lookup gives null, nothing is recorded for the run.
        val first = text.getFirstNonWhitespaceCharIndex(start, end) ?: return
        val last = text.getLastNonWhitespaceCharIndex(start, end) ?: return
        // x is where the run starts, centres or ends, after the paint's alignment.
        val left = x - paint.measureText(text, start, end) * when (paint.textAlign) {
            Paint.Align.CENTER -> 0.5f
            Paint.Align.RIGHT -> 1f
            else -> 0f
        }
        paint.getFontMetrics(fontMetrics)
        // Leading blanks are skipped by measuring up to first. Ascent is negative, so with
        // baseline 40, ascent -30 and descent 8, the rect spans 10 to 48.
        add(
            left + paint.measureText(text, start, first), y + fontMetrics.ascent,
            left + paint.measureText(text, start, last), y + fontMetrics.descent,
            0f, paint, Skeleton.Type.TEXT
        )
    }

    //
    // endregion == Text ========================
    //

    private fun add(
        left: Float, top: Float, right: Float, bottom: Float, radius: Float, paint: Paint,
        type: Skeleton.Type = Skeleton.Type.GENERAL
    ) = add(left, top, right, bottom, radius, paint.getDrawColor(), type)

    private fun add(
        left: Float, top: Float, right: Float, bottom: Float, radius: Float, color: Int,
        type: Skeleton.Type = Skeleton.Type.GENERAL
    ) {
        rectF.set(left, top, right, bottom)
        // Mapping takes the canvas-space bounding box, and toRect then rounds each side. For
        // example, after translate(10, 20), the rect (0, 0, 5.4, 5.6) becomes (10, 20, 15, 26).
        matrix.mapRect(rectF)
        // The radius is truncated toward zero, so 7.9 becomes 7.
        skeletons += Skeleton(type, color, Color.alpha(color) / 255f, radius.toInt(), rectF.toRect(), null, false)
    }
}
