/*
 * Base descriptor and fallback for any view. It reports only background and foreground skeletons,
 * with no type and no scroll offset. It also decides, once per view class, whether the view can be
 * described from its parts or must be drawn. Subclasses override the open members to add more.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.graphics.Canvas
import android.graphics.Point
import android.os.Build
import android.view.View
import com.cyvazo.sdk.common.utils.extensions.plusAssign
import com.cyvazo.sdk.wireframe.extension.getSkeleton
import com.cyvazo.sdk.wireframe.model.Wireframe
import kotlin.reflect.KClass

/**
 * Tells the extractor what a view shows. The extractor uses the descriptor whose intendedClass is
 * the closest superclass of the view's class; subclasses narrow the class and add what it draws.
 */
open class ViewDescriptor {

    open val intendedClass: KClass<*>? = View::class

    /**
     * null means no Type applies; a subclass returns one when it recognises its widget.
     */
    open fun getType(view: View): Wireframe.Frame.Scene.Window.View.Type? = null

    /**
     * Adds the background's skeleton.
     */
    open fun getSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        result += view.background?.getSkeleton()
    }

    /**
     * Adds the foreground's skeleton, drawn over the view's content.
     */
    open fun getForegroundSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) result += view.foreground?.getSkeleton()
    }

    /**
     * TRAVERSE describes the view by its descriptor and its children. A subclass of intendedClass
     * that draws itself is unknown to the descriptor, so it is drawn on a canvas instead.
     */
    open fun getExtractionMode(view: View): ExtractionMode = extractionModes.getOrPut(view.javaClass) {
        // Walks from the view's class up to, but not including, intendedClass. The descriptor
        // already accounts for what intendedClass draws, so only an onDraw(Canvas) declared
        // between the two forces CANVAS. Example: a TextView subclass that overrides onDraw gets
        // CANVAS from TextViewDescriptor; one that does not gets TRAVERSE.
        var clazz: Class<*>? = view.javaClass
        while (clazz != null && clazz != intendedClass?.java) {
            if (clazz.declaredMethods.any { it.name == "onDraw" && it.parameterTypes.contentEquals(arrayOf(Canvas::class.java)) }) {
                return@getOrPut ExtractionMode.CANVAS
            }
            clazz = clazz.superclass
        }
        ExtractionMode.TRAVERSE
    }

    // The reflective look-up runs once per view class.
    private val extractionModes = HashMap<Class<*>, ExtractionMode>()

    open fun getScrollOffset(view: View): Point? = null

    enum class ExtractionMode { TRAVERSE, CANVAS }
}
