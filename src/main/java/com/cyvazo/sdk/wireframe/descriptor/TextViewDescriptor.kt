/*
 * Describes TextView and its subclasses. After the inherited background, it appends one skeleton
 * per laid-out piece of text, each moved from layout coordinates into the view's own coordinates.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.TextView
import com.cyvazo.sdk.wireframe.extension.forEachSkeleton
import com.cyvazo.sdk.wireframe.extension.withColor
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

open class TextViewDescriptor : ViewDescriptor() {
    override val intendedClass: KClass<*>? = TextView::class

    /**
     * Adds the text's skeletons, one per line or styled run, after the background's.
     */
    override fun getSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        super.getSkeletons(view, result)
        if (view !is TextView) return
        // getLayout is null until the view has been laid out, so such a view reports only its
        // background.
        val layout = view.layout ?: return
        // The paint holds the current text colour only while the view draws.
        view.paint.withColor(view.currentTextColor) {
            // maxLines is -1 when the height is limited in pixels instead.
            layout.forEachSkeleton(view.maxLines.takeIf { it >= 0 } ?: Int.MAX_VALUE) {
                // The view draws its layout inside the padding, scrolled by its scroll position.
                it.rect.offset(view.totalPaddingLeft - view.scrollX, view.totalPaddingTop - view.scrollY)
                // Example: with totalPaddingLeft 24 and scrollX 0, a line at x 0 is added at x 24.
                result.add(it)
            }
        }
    }
}
