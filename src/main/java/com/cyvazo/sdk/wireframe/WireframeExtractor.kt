/*
 * Turns the on-screen view tree into a Wireframe.Frame with one scene. Each visible root view
 * becomes a window, and each visible view below it becomes a node with its rect, type, skeletons
 * and children. A view's descriptor chooses between drawing the view onto the shared
 * SkeletonCanvas and describing it piece by piece while walking its children. StatsCollector's
 * drawable counters are reset at the start and read into FrameStats at the end, so extractions
 * must not overlap.
 */
package com.cyvazo.sdk.wireframe

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.cyvazo.sdk.common.utils.extensions.get
import com.cyvazo.sdk.wireframe.canvas.SkeletonCanvas
import com.cyvazo.sdk.wireframe.descriptor.DescriptorRegistry
import com.cyvazo.sdk.wireframe.descriptor.ViewDescriptor
import com.cyvazo.sdk.wireframe.extension.isDrawDeterministic
import com.cyvazo.sdk.wireframe.extension.orientation
import com.cyvazo.sdk.wireframe.model.FrameData
import com.cyvazo.sdk.wireframe.model.Wireframe
import com.cyvazo.sdk.wireframe.stats.FrameStats
import com.cyvazo.sdk.wireframe.stats.StatsCollector

/**
 * Captures the visible windows as one frame of one scene. Runs on the UI thread.
 */
internal object WireframeExtractor {

    /**
     * Reused for every view. Its skeleton list is emptied after each use, so nothing carries over
     * between views.
     */
    private val canvas = SkeletonCanvas()

    /**
     * Captures the windows the app shows.
     */
    fun extract(context: Context): FrameData {
        // The process's windows are the root views the hidden WindowManagerGlobal holds, in the
        // order they were added; their types order them bottom to top.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        // get reads the private mViews field by reflection and yields null when the field is
        // absent, which becomes an empty list.
        val views = global?.get<List<View>>("mViews").orEmpty()
        // sortedBy is stable, so windows of equal type keep their added order. Views without
        // window layout params sort as type 0; for example, an application window (type 2) sorts
        // before an overlay with a higher type.
        return extract(context, views.sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 })
    }

    /**
     * Captures the given root views, each as a window, in the order given.
     */
    fun extract(context: Context, views: List<View>): FrameData {
        StatsCollector.drawablesCount = 0
        StatsCollector.drawablesTime = 0L
        val metrics = context.resources.displayMetrics
        // Invisible roots are dropped before indexing, so window ids are consecutive. For example,
        // roots [visible, gone, visible] get ids 0 and 1.
        val scene = Wireframe.Frame.Scene(
            id = context.javaClass.name,
            time = System.currentTimeMillis(),
            rect = Rect(0, 0, metrics.widthPixels, metrics.heightPixels),
            orientation = context.orientation,
            type = Wireframe.Frame.Scene.Type.NATIVE,
            windows = views.filter { it.visibility == View.VISIBLE }.mapIndexed { index, view -> extractWindow(view, "$index") }
        )
        StatsCollector.lastFrameStats = FrameStats(StatsCollector.drawablesCount, StatsCollector.drawablesTime)
        return FrameData(Wireframe.Frame(listOf(scene)), StatsCollector.lastFrameStats)
    }

    private fun extractWindow(root: View, id: String): Wireframe.Frame.Scene.Window {
        // Windows are placed in screen coordinates, while nested views use x and y relative to
        // their parent.
        val location = IntArray(2).also { root.getLocationOnScreen(it) }
        return Wireframe.Frame.Scene.Window(
            id = id,
            rect = Rect(location[0], location[1], location[0] + root.width, location[1] + root.height),
            skeletons = null,
            subviews = listOf(extractView(root, id)),
            identity = root.identity
        )
    }

    // The ids are paths: the window's index, then the view's index in each parent. The identities
    // tell the objects apart.
    private fun extractView(view: View, id: String): Wireframe.Frame.Scene.Window.View {
        // The descriptor also supplies the view's type and scroll offset.
        val descriptor = DescriptorRegistry[view]
        val skeletons = mutableListOf<Wireframe.Frame.Scene.Window.View.Skeleton>()
        var foregroundSkeletons: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>? = null
        var subviews: List<Wireframe.Frame.Scene.Window.View>? = null
        // In canvas mode, subviews and foregroundSkeletons stay null, because the children's
        // drawing lands in this view's own skeletons.
        if (descriptor.getExtractionMode(view) == ViewDescriptor.ExtractionMode.CANVAS) {
            // Everything the view draws, its children and foreground included, becomes its skeletons;
            // as on a device, it is drawn clipped to its bounds.
            val saveCount = canvas.save()
            canvas.clipRect(0, 0, view.width, view.height)
            view.draw(canvas)
            // Restoring drops the clip and any transform the view left behind, so the next view
            // starts from the same state.
            canvas.restoreToCount(saveCount)
            skeletons += canvas.skeletons
            // Skeletons are copied out before clearing, because the list belongs to the reused
            // canvas.
            canvas.skeletons.clear()
        } else {
            descriptor.getSkeletons(view, skeletons)
            foregroundSkeletons = mutableListOf()
            descriptor.getForegroundSkeletons(view, foregroundSkeletons)
            if (view is ViewGroup) {
                // Child ids keep each child's index from before filtering, so hidden siblings
                // leave gaps. For example, children [visible, gone, visible] of view 0 get ids 0/0
                // and 0/2.
                subviews = (0 until view.childCount)
                    .filter { view.getChildAt(it).visibility == View.VISIBLE }
                    .map { extractView(view.getChildAt(it), "$id/$it") }
            }
        }
        // x and y include translation and are truncated to whole pixels. A view is
        // draw-deterministic only when its background and, for an ImageView, its drawable are all
        // deterministic; when it has neither, all on an empty list gives true.
        return Wireframe.Frame.Scene.Window.View(
            id = id,
            name = view.resourceName,
            rect = Rect(view.x.toInt(), view.y.toInt(), view.x.toInt() + view.width, view.y.toInt() + view.height),
            type = descriptor.getType(view),
            typename = view.javaClass.name,
            hasFocus = view.hasFocus(),
            offset = descriptor.getScrollOffset(view),
            alpha = view.alpha,
            skeletons = skeletons,
            foregroundSkeletons = foregroundSkeletons,
            subviews = subviews,
            identity = view.identity,
            isDrawDeterministic = listOfNotNull(view.background, (view as? ImageView)?.drawable).all { it.isDrawDeterministic },
            isSensitive = (view as? TextView)?.transformationMethod is PasswordTransformationMethod
        )
    }

    /**
     * Identity hash as hex. It tells live objects apart but is not guaranteed to be unique.
     */
    private val View.identity: String
        get() = Integer.toHexString(System.identityHashCode(this))

    /**
     * A view with no id, or with an id missing from the resources, gets a null name.
     */
    private val View.resourceName: String?
        get() = if (id == View.NO_ID) null else try {
            resources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            null
        }
}
