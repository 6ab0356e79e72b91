/*
 * Provides Context helpers. One maps the default display's rotation to a wireframe scene
 * orientation. The other resolves the resource id registered under fragment_container_view_tag in
 * the app's own package.
 */
package com.cyvazo.sdk.wireframe.extension

import android.content.Context
import android.content.Context.WINDOW_SERVICE
import android.content.res.Resources
import android.util.TypedValue
import android.view.Surface
import android.view.WindowManager
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame

internal val Context.orientation: Frame.Scene.Orientation
    get() {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        // Any rotation value outside the four Surface constants falls back to PORTRAIT.
        return when (wm.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> Frame.Scene.Orientation.PORTRAIT
            Surface.ROTATION_90 -> Frame.Scene.Orientation.LANDSCAPE
            Surface.ROTATION_180 -> Frame.Scene.Orientation.PORTRAIT_REVERSED
            Surface.ROTATION_270 -> Frame.Scene.Orientation.LANDSCAPE_REVERSED
            else -> Frame.Scene.Orientation.PORTRAIT
        }
    }

internal fun Context.getFragmentContainerViewTag(): Int? {
    // Full package:type/name form, so the name is resolved in this app's package.
    val tagName = "$packageName:id/fragment_container_view_tag"

    return try {
        val value = TypedValue()
        // A name that cannot be found throws NotFoundException, and the catch below turns that
        // into null.
        resources.getValue(tagName, value, false)
        value.resourceId
    }
    catch (e: Resources.NotFoundException) {
        null
    }
}
