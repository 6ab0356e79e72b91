/*
 * Adds a skeleton for a CompoundButton's button drawable after the skeletons the parent
 * descriptors produce.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.CompoundButton
import com.cyvazo.sdk.common.utils.extensions.plusAssign
import com.cyvazo.sdk.wireframe.extension.buttonDrawableCompat
import com.cyvazo.sdk.wireframe.extension.getSkeleton
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

internal open class CompoundButtonDescriptor : ButtonDescriptor() {

    override val intendedClass: KClass<*>? = CompoundButton::class

    override fun getSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        super.getSkeletons(view, result)
        // Other views keep their parent skeletons; only the drawable step is skipped.
        if (view !is CompoundButton) return

        result += view.buttonDrawableCompat?.getSkeleton()
    }
}
