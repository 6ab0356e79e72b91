/*
 * Targets CalendarView with ViewGroupDescriptor handling, but getType reports DATE_PICKER for any
 * view it is given.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import android.widget.CalendarView
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

internal open class CalendarViewDescriptor : ViewGroupDescriptor() {

    override val intendedClass: KClass<*>? = CalendarView::class

    override fun getType(view: View): Wireframe.Frame.Scene.Window.View.Type? = Wireframe.Frame.Scene.Window.View.Type.DATE_PICKER
}
