/*
 * Reuses the ImageView handling for ImageButton views, but always reports them as buttons, whether
 * or not they are clickable.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.ImageButton
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

internal open class ImageButtonDescriptor : ImageViewDescriptor() {

    override val intendedClass: KClass<*>? = ImageButton::class

    override fun getType(view: View): Wireframe.Frame.Scene.Window.View.Type {
        return Wireframe.Frame.Scene.Window.View.Type.BUTTON
    }
}
