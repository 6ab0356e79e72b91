/*
 * Targets Button and reports every view it is given as the BUTTON type, keeping the rest of the
 * TextViewDescriptor handling.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.Button
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

internal open class ButtonDescriptor : TextViewDescriptor() {

    override val intendedClass: KClass<*>? = Button::class

    override fun getType(view: View): Wireframe.Frame.Scene.Window.View.Type? = Wireframe.Frame.Scene.Window.View.Type.BUTTON
}
