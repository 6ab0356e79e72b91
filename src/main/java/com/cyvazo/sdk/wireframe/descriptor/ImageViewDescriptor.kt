/*
 * Turns an ImageView into a traversed wireframe view and, when it has a drawable, adds one general
 * skeleton over where that drawable appears. getSkeletons first adds the inherited skeletons. It
 * then picks a geometry helper by scale type to compute the image rect in view coordinates, clips
 * that rect to the view bounds held in the shared rect field, and colours it with the drawable's
 * estimated colour. Each helper works only from the view size, the padding and the drawable's
 * intrinsic size. Clickable image views are reported as buttons and all others as images.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import com.cyvazo.sdk.common.utils.extensions.toRect
import com.cyvazo.sdk.wireframe.extension.estimateColor
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass

internal open class ImageViewDescriptor : ViewDescriptor() {

    override val intendedClass: KClass<*>? = ImageView::class

    /**
     * Reused on every call to hold the view bounds; only right and bottom are ever written, so
     * left and top stay at zero.
     */
    private val rect = Rect()

    override fun getExtractionMode(view: View): ExtractionMode {
        return ExtractionMode.TRAVERSE
    }

    override fun getSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        super.getSkeletons(view, result)

        // Views that are not ImageViews, or that have no drawable, keep just the inherited
        // skeletons.
        if (view !is ImageView || view.drawable == null)
            return

        // A null scale type is treated the same as FIT_CENTER.
        val imageRect = when (view.scaleType) {
            null, ImageView.ScaleType.FIT_CENTER ->
                view.getFitCenterRect()
            ImageView.ScaleType.MATRIX ->
                view.getMatrixRect()
            ImageView.ScaleType.FIT_XY ->
                view.getFitXYRect()
            ImageView.ScaleType.FIT_START ->
                view.getFitStartRect()
            ImageView.ScaleType.FIT_END ->
                view.getFitEndRect()
            ImageView.ScaleType.CENTER ->
                view.getCenterRect()
            ImageView.ScaleType.CENTER_CROP ->
                view.getCenterCropRect()
            ImageView.ScaleType.CENTER_INSIDE ->
                view.getCenterInsideRect()
        }

        // The bounds become (0, 0, width, height) in the view's own coordinates, which matches the
        // coordinates of the rects the helpers return.
        val viewRect = rect.also { rect ->
            rect.right = view.width
            rect.bottom = view.height
        }
        // TODO: draw the part of the ImageView visible within the View
        if (!imageRect.intersect(viewRect)) {
            return
        }

        view.drawable.estimateColor().let { color ->
            val alpha = Color.alpha(color) / 255f
            if (alpha > 0f) {
                result.add(
                    Wireframe.Frame.Scene.Window.View.Skeleton(
                        Wireframe.Frame.Scene.Window.View.Skeleton.Type.GENERAL,
                        color,
                        alpha,
                        0,
                        imageRect,
                        null,
                        false
                    )
                )
            }
        }
    }

    /**
     * Clickability decides the type, so a tappable image is reported as a button.
     */
    override fun getType(view: View): Wireframe.Frame.Scene.Window.View.Type {
        return if (view.isClickable)
            Wireframe.Frame.Scene.Window.View.Type.BUTTON
        else
            Wireframe.Frame.Scene.Window.View.Type.IMAGE
    }

    /**
     * With an identity matrix the drawable keeps its intrinsic size at the padding corner;
     * otherwise its intrinsic bounds are mapped through the image matrix and then shifted by the
     * padding.
     */
    private fun ImageView.getMatrixRect(): Rect {
        val matrix = imageMatrix
        val drawable = drawable

        return if (matrix.isIdentity())
            Rect(paddingLeft, paddingTop, paddingLeft + drawable.intrinsicWidth, paddingTop + drawable.intrinsicHeight)
        else {
            RectF(0F, 0F, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()).apply {
                matrix.mapRect(this)
            }.toRect().apply {
                offset(paddingLeft, paddingTop)
            }
        }
    }

    /**
     * Stretches the image over the whole padded content area, whatever the drawable's size.
     */
    private fun ImageView.getFitXYRect(): Rect {
        return Rect(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
    }

    /**
     * Fits the image into the padded area while keeping its aspect ratio, anchored at the
     * top-left; each side is the smaller of the space available and the size scaled by the other
     * axis's ratio.
     */
    private fun ImageView.getFitStartRect(): Rect {
        val drawable = drawable
        val paddingWidth = width - paddingLeft - paddingRight
        val paddingHeight = height - paddingTop - paddingBottom
        val scaleY = paddingHeight.toFloat() / drawable.intrinsicHeight
        val scaleX = paddingWidth.toFloat() / drawable.intrinsicWidth
        val imageWidth = min(paddingWidth, (drawable.intrinsicWidth * scaleY).toInt())
        val imageHeight = min(paddingHeight, (drawable.intrinsicHeight * scaleX).toInt())
        return Rect(
            paddingLeft,
            paddingTop,
            paddingLeft + imageWidth,
            paddingTop + imageHeight
        )
    }

    /**
     * Uses the same fit as FIT_START but centred; a 50x50 drawable in a 200x100 view without
     * padding gives scales 2 and 4, a 100x100 image and the rect (50, 0, 150, 100).
     */
    private fun ImageView.getFitCenterRect(): Rect {
        val drawable = drawable
        val paddingWidth = width - paddingLeft - paddingRight
        val paddingHeight = height - paddingTop - paddingBottom
        val scaleY = paddingHeight.toFloat() / drawable.intrinsicHeight
        val scaleX = paddingWidth.toFloat() / drawable.intrinsicWidth
        val imageWidth = min(paddingWidth, (drawable.intrinsicWidth * scaleY).toInt())
        val imageHeight = min(paddingHeight, (drawable.intrinsicHeight * scaleX).toInt())
        return Rect(
            paddingLeft + (paddingWidth - imageWidth) / 2,
            paddingTop + (paddingHeight - imageHeight) / 2,
            paddingLeft + (paddingWidth + imageWidth) / 2,
            paddingTop + (paddingHeight + imageHeight) / 2
        )
    }

    /**
     * Uses the same fit as FIT_START but anchored to the bottom-right of the padded area.
     */
    private fun ImageView.getFitEndRect(): Rect {
        val drawable = drawable
        val paddingWidth = width - paddingLeft - paddingRight
        val paddingHeight = height - paddingTop - paddingBottom
        val scaleY = paddingHeight.toFloat() / drawable.intrinsicHeight
        val scaleX = paddingWidth.toFloat() / drawable.intrinsicWidth
        val imageWidth = min(paddingWidth, (drawable.intrinsicWidth * scaleY).toInt())
        val imageHeight = min(paddingHeight, (drawable.intrinsicHeight * scaleX).toInt())
        return Rect(
            paddingLeft + paddingWidth - imageWidth,
            paddingTop + paddingHeight - imageHeight,
            width - paddingRight,
            height - paddingBottom
        )
    }

    /**
     * Centres the drawable at its intrinsic size, cut down to fit the view; this helper uses the
     * full view size rather than the padded area.
     */
    private fun ImageView.getCenterRect(): Rect {
        val drawable = drawable
        val imageWidth = min(drawable.intrinsicWidth, width)
        val imageHeight = min(drawable.intrinsicHeight, height)
        return Rect(
            (width - imageWidth) / 2,
            (height - imageHeight) / 2,
            (width + imageWidth) / 2,
            (height + imageHeight) / 2
        )
    }

    /**
     * Uses max instead of min so the image covers the padded area; the same 50x50 drawable in a
     * 200x100 view becomes 200x200 at (0, -50, 200, 150) and is later clipped to the view.
     */
    private fun ImageView.getCenterCropRect(): Rect {
        val drawable = drawable
        val paddingWidth = width - paddingLeft - paddingRight
        val paddingHeight = height - paddingTop - paddingBottom
        val scaleY = paddingHeight.toFloat() / drawable.intrinsicHeight
        val scaleX = paddingWidth.toFloat() / drawable.intrinsicWidth
        val imageWidth = max(paddingWidth, (drawable.intrinsicWidth * scaleY).toInt())
        val imageHeight = max(paddingHeight, (drawable.intrinsicHeight * scaleX).toInt())
        return Rect(
            paddingLeft + (paddingWidth - imageWidth) / 2,
            paddingTop + (paddingHeight - imageHeight) / 2,
            paddingLeft + (paddingWidth + imageWidth) / 2,
            paddingTop + (paddingHeight + imageHeight) / 2
        )
    }

    /**
     * Works like FIT_CENTER but never grows the image past its intrinsic size; the same 50x50
     * drawable in a 200x100 view stays 50x50 at (75, 25, 125, 75).
     */
    private fun ImageView.getCenterInsideRect(): Rect {
        val drawable = drawable
        val paddingWidth = width - paddingLeft - paddingRight
        val paddingHeight = height - paddingTop - paddingBottom
        val scaleY = paddingHeight.toFloat() / drawable.intrinsicHeight
        val scaleX = paddingWidth.toFloat() / drawable.intrinsicWidth
        val imageWidth = min(min(paddingWidth, (drawable.intrinsicWidth * scaleY).toInt()), drawable.intrinsicWidth)
        val imageHeight = min(min(paddingHeight, (drawable.intrinsicHeight * scaleX).toInt()), drawable.intrinsicHeight)
        return Rect(
            paddingLeft + (paddingWidth - imageWidth) / 2,
            paddingTop + (paddingHeight - imageHeight) / 2,
            paddingLeft + (paddingWidth + imageWidth) / 2,
            paddingTop + (paddingHeight + imageHeight) / 2
        )
    }

}
