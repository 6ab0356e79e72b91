/*
 * Builds RatingBar skeletons from only the background and the progress drawable, and does not call
 * the inherited seek bar skeleton logic. The background is added before the type check, so a view
 * that is not a RatingBar still gets one.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.RatingBar
import com.cyvazo.sdk.common.utils.extensions.plusAssign
import com.cyvazo.sdk.wireframe.extension.getSkeleton
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

internal open class RatingBarDescriptor : AbsSeekBarDescriptor() {

    override val intendedClass: KClass<*>? = RatingBar::class

    override fun getSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        // Add the View background skeleton.
        result += view.background?.getSkeleton()

        // Add the progress drawable skeleton, offset by the view's padding.
        if (view !is RatingBar) return
        // The progress skeleton's rect is shifted by the left and top padding before it is added.
        result += view.progressDrawable?.getSkeleton()
            ?.also { it.rect.offset(view.paddingLeft, view.paddingTop) }
    }
}
