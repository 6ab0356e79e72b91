/*
 * Describes seek bars and their subclasses. After the inherited background skeleton it appends the
 * progress drawable's skeleton and then the thumb's, so the thumb comes later in the list than the
 * track.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.AbsSeekBar
import com.cyvazo.sdk.common.utils.extensions.plusAssign
import com.cyvazo.sdk.wireframe.extension.getSkeleton
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

internal open class AbsSeekBarDescriptor : ViewDescriptor() {
    override val intendedClass: KClass<*>? = AbsSeekBar::class

    /**
     * Adds the progress and the thumb after the background, where the bar draws them: inside the
     * padding, the thumb moved back by its offset.
     */
    override fun getSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        super.getSkeletons(view, result)
        if (view !is AbsSeekBar) return
        result += view.progressDrawable?.getSkeleton()
            ?.also { it.rect.offset(view.paddingLeft, view.paddingTop) }
        // Example: with paddingLeft 16 and thumbOffset 8, the thumb's rect moves right by 8, while
        // the progress rect moves by the full 16.
        result += view.thumb?.getSkeleton()
            ?.also { it.rect.offset(view.paddingLeft - view.thumbOffset, view.paddingTop) }
    }
}
