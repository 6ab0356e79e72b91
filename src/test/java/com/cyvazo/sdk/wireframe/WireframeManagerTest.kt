/*
 * Tests WireframeManager, which captures on-screen views into Wireframe frames, keeps them in a
 * history and notifies listeners. ScreenActivity supplies common widgets under a dialog, and
 * DrawnActivity scroll views, a spanned text, a switch and a custom-drawn view. Native graphics
 * mode makes draw calls run for real, so skeleton colours and rectangles come from actual drawing.
 * WireframeManager's state is shared across tests, so reset() clears the history, restores a
 * 180-second limit and installs one listener that records frames into received. Other tests cover
 * timed retrieval, pruning, parcel round trips and the bitmap, char-array and paint extensions.
 */
package com.cyvazo.sdk.wireframe

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.cyvazo.sdk.common.datatype.parcel.Parcel
import com.cyvazo.sdk.wireframe.extension.estimateColor
import com.cyvazo.sdk.wireframe.extension.getFirstNonWhitespaceCharIndex
import com.cyvazo.sdk.wireframe.extension.getLastNonWhitespaceCharIndex
import com.cyvazo.sdk.wireframe.extension.isBlank
import com.cyvazo.sdk.wireframe.extension.readFrame
import com.cyvazo.sdk.wireframe.extension.withColor
import com.cyvazo.sdk.wireframe.extension.writeFrame
import com.cyvazo.sdk.wireframe.model.FrameData
import com.cyvazo.sdk.wireframe.model.Wireframe
import com.cyvazo.sdk.wireframe.model.WireframeHistoryLimit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Text, button, image, password field, check box and seek bar, with a dialog on top. */
class ScreenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme applies to the views and the dialog created after
        // it.
        setTheme(android.R.style.Theme_Material_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { id = android.R.id.text1; text = "Hello"; setTextColor(Color.BLUE) })
            addView(Button(context).apply { id = android.R.id.button2; text = "Press" })
            // Fixed at 40 by 30 pixels, the box that the image skeleton's bounds must fit inside.
            addView(ImageView(context).apply { id = android.R.id.icon; setImageDrawable(ColorDrawable(Color.RED)) }, 40, 30)
            // The password input type is what makes this field the only one expected to be
            // sensitive.
            addView(EditText(context).apply { id = android.R.id.edit; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD })
            addView(CheckBox(context).apply { id = android.R.id.checkbox; text = "Check" })
            addView(SeekBar(context).apply { id = android.R.id.progress })
        })
        // Shown over the content so that extract sees a second window, which holds button1, the
        // dialog's positive button.
        AlertDialog.Builder(this).setMessage("Sure?").setPositiveButton("OK", null).show()
    }
}

/** Scroll views, a one-line text with a coloured span, a switch and a view drawing a bitmap, an arc and fills. */
class DrawnActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Thirty lines in a 100-pixel-high scroll view give the content enough height to
            // scroll by 120.
            addView(ScrollView(context).apply { addView(TextView(context).apply { id = android.R.id.text2; text = "A\n".repeat(30) }) }, -1, 100)
            addView(NestedScrollView(context).apply { addView(TextView(context).apply { id = android.R.id.summary; text = "A\n".repeat(30) }) }, -1, 100)
            addView(TextView(context).apply {
                id = android.R.id.text1
                maxLines = 1
                // Only the first three characters, "Red", are red; with one line allowed, the test
                // expects a single red text skeleton.
                text = SpannableString("Red and black").apply { setSpan(ForegroundColorSpan(Color.RED), 0, 3, 0) }
            }, 40, -2)
            addView(Switch(context).apply { id = android.R.id.toggle })
            addView(object : View(context) {
                override fun onDraw(canvas: Canvas) {
                    // Four draw calls, expected as four skeletons in this order. The two full
                    // fills each cover the 40 by 30 view, and the 8 by 8 bitmap at (2,3) gives
                    // Rect(2,3,10,11). The 90-degree arc from 0 degrees, in the oval
                    // (10,0)-(30,20) and drawn with its centre, gives the lower-right quarter
                    // Rect(20,10,30,20).
                    canvas.drawColor(Color.YELLOW)
                    canvas.drawPaint(Paint().apply { color = Color.CYAN })
                    canvas.drawBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }, 2f, 3f, null)
                    canvas.drawArc(10f, 0f, 30f, 20f, 0f, 90f, true, Paint().apply { color = Color.MAGENTA })
                }
            }.apply { id = android.R.id.custom }, 40, 30)
        })
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WireframeManagerTest {

    /**
     * Frames delivered to the listener installed in reset, in the order they arrived.
     */
    private val received = mutableListOf<FrameData>()

    @Before
    fun reset() {
        (WireframeManager.peakFrames() as MutableList).clear()
        WireframeManager.historyLimit = WireframeHistoryLimit.Duration(180000L)
        WireframeManager.listeners.clear()
        WireframeManager.listeners += object : WireframeManager.Listener {
            override fun onNewFrame(frameData: FrameData) {
                received += frameData
            }
        }
    }

    /**
     * Lists a view followed by all its descendants, depth first.
     */
    private fun Wireframe.Frame.Scene.Window.View.all(): List<Wireframe.Frame.Scene.Window.View> =
        listOf(this) + subviews.orEmpty().flatMap { it.all() }

    /**
     * single fails the test when no view, or more than one, has the name.
     */
    private fun Wireframe.Frame.Scene.Window.find(name: String) = subviews!!.flatMap { it.all() }.single { it.name == name }

    // Where the named view shows on screen: its rect moved by its ancestors' rects and scroll offsets
    private fun Wireframe.Frame.Scene.Window.View.locate(name: String, x: Int, y: Int): Point? =
        if (this.name == name) Point(x + rect.left, y + rect.top)
        else subviews.orEmpty().firstNotNullOfOrNull { it.locate(name, x + rect.left - (offset?.x ?: 0), y + rect.top - (offset?.y ?: 0)) }

    // Stores a blank frame height pixels high, captured a millisecond after the one before
    private fun storeEmpty(height: Int): Long {
        // Time of the newest stored frame, or 0 when the history is empty.
        val last = WireframeManager.peakFrames().lastOrNull()?.frame?.scenes?.first()?.time ?: 0L
        // Waiting until the clock passes that time gives every stored frame a distinct, increasing
        // time, which the retiming assertions compare.
        while (System.currentTimeMillis() <= last) Thread.sleep(1)
        WireframeManager.extractEmpty(10, height)
        return WireframeManager.peakFrames().last().frame.scenes.first().time
    }

    /**
     * Pairs each frame's first-scene time with its height, for example 0L to 10.
     */
    private fun heights(wireframe: Wireframe) = wireframe.frames.map { it.scenes.first().time to it.scenes.first().rect.height() }

    private fun storedHeights() = WireframeManager.peakFrames().map { it.frame.scenes.first().rect.height() }

    @Test
    fun extractCapturesTheScreenAndStoresOnlyChangedOnes() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val data = WireframeManager.extract(activity)

        // The activity content and the dialog come back as two windows of a single scene.
        val (screen, dialog) = data.frame.scenes.single().windows
        assertEquals(Rect(0, 0, 320, 470), screen.rect)
        assertEquals(Wireframe.Frame.Scene.Window.View.Type.BUTTON, dialog.find("button1").type)
        // Button and check box map to BUTTON and the image view to IMAGE, while the text, edit
        // field and seek bar get no type.
        val types = mapOf("text1" to null, "button2" to Wireframe.Frame.Scene.Window.View.Type.BUTTON,
            "icon" to Wireframe.Frame.Scene.Window.View.Type.IMAGE, "edit" to null,
            "checkbox" to Wireframe.Frame.Scene.Window.View.Type.BUTTON, "progress" to null)
        for ((name, type) in types) {
            val view = activity.findViewById<View>(activity.resources.getIdentifier(name, "id", "android"))!!
            val captured = screen.find(name)
            assertEquals(name, type, captured.type)
            assertEquals(name, view.javaClass.name, captured.typename)
            assertEquals(name, Rect(view.left, view.top, view.right, view.bottom), captured.rect)
            // Only the password field is marked sensitive.
            assertEquals(name, name == "edit", captured.isSensitive)
        }
        val text = screen.find("text1").skeletons!!.single()
        assertEquals(Wireframe.Frame.Scene.Window.View.Skeleton.Type.TEXT to Color.BLUE, text.type to text.color)
        val image = screen.find("icon").skeletons!!.single()
        assertEquals(Color.RED, image.color)
        assertTrue(Rect(0, 0, 40, 30).contains(image.rect))
        assertEquals(listOf(data), WireframeManager.peakFrames())
        assertEquals(listOf(data), received)

        // Capturing an unchanged screen again neither stores nor delivers a new frame.
        WireframeManager.extract(activity)
        assertEquals(listOf(data), WireframeManager.peakFrames())
        assertEquals(listOf(data), received)

        // Hiding the icon changes the capture, so this extract is both stored and delivered.
        activity.findViewById<View>(android.R.id.icon)!!.visibility = View.GONE
        val changed = WireframeManager.extract(activity)
        assertEquals(listOf(data, changed), WireframeManager.peakFrames())
        assertEquals(listOf(data, changed), received)
    }

    @Test
    fun extractPlacesScrolledContentKeepsMaxLinesAndRecordsBitmapsArcsAndFills() {
        val activity = Robolectric.buildActivity(DrawnActivity::class.java).setup().get()
        val contents = mapOf("text2" to android.R.id.text2, "summary" to android.R.id.summary).mapValues { activity.findViewById<View>(it.value)!! }
        // Scrolling both containers by 120 means a located position is right only if the scroll
        // offsets are subtracted.
        contents.values.forEach { (it.parent as View).scrollTo(0, 120) }
        val screen = WireframeManager.extract(activity).frame.scenes.single().windows.single()
        for ((name, view) in contents) {
            val location = IntArray(2).also { view.getLocationOnScreen(it) }
            // locate sums ancestors' rects less their offsets from the window's origin, and must
            // agree with getLocationOnScreen.
            assertEquals(name, Point(location[0], location[1]), screen.subviews!!.single().locate(name, screen.rect.left, screen.rect.top))
        }
        val text = screen.find("text1").skeletons!!
        assertEquals(listOf(Wireframe.Frame.Scene.Window.View.Skeleton.Type.TEXT to Color.RED), text.map { it.type to it.color })
        val thumb = activity.findViewById<Switch>(android.R.id.toggle)!!.thumbDrawable.bounds
        // The switch is expected to have a skeleton exactly at its thumb drawable's bounds.
        assertTrue(screen.find("toggle").skeletons!!.any { it.rect == thumb })
        val drawn = screen.find("custom").skeletons!!
        assertEquals(listOf(Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA), drawn.map { it.color })
        // The fills span the whole view, and the bitmap and arc keep the bounds worked out in
        // DrawnActivity.
        assertEquals(listOf(Rect(0, 0, 40, 30), Rect(0, 0, 40, 30), Rect(2, 3, 10, 11), Rect(20, 10, 30, 20)), drawn.map { it.rect })
    }

    @Test
    fun extractEmptyStoresABlankFrame() {
        val before = System.currentTimeMillis()
        // Produces a frame of the given size with no windows, stamped with a time within the
        // test's own span.
        WireframeManager.extractEmpty(300, 200)
        val scene = received.single().frame.scenes.single()
        assertEquals(Rect(0, 0, 300, 200), scene.rect)
        assertEquals(emptyList<Any>(), scene.windows)
        assertTrue(scene.time in before..System.currentTimeMillis())
        assertEquals(received, WireframeManager.peakFrames())
    }

    @Test
    fun peakWireframeRetimesFramesAgainstTheTimestamp() {
        val first = storeEmpty(10)
        val second = storeEmpty(20)
        // Times come back relative to the start timestamp, and an end timestamp appends a copy of
        // the last frame at end minus start. Here first + 1000 adds (1000, 20) after (0, 10) and
        // (second - first, 20).
        assertEquals(listOf(0L to 10, second - first to 20, 1000L to 20),
            heights(WireframeManager.peakWireframe(first, first + 1000)))
        // Without an end timestamp, only the stored frames from first onwards come back, with
        // first at 0.
        assertEquals(listOf(0L to 10, second - first to 20), heights(WireframeManager.peakWireframe(first)))
        // Starting at second returns just that frame, retimed to 0.
        assertEquals(listOf(0L to 20), heights(WireframeManager.peakWireframe(second)))
        // Peeking leaves both stored frames in place.
        assertEquals(listOf(10, 20), storedHeights())
    }

    @Test
    fun popWireframeRemovesFramesUpToTheTimestamp() {
        val first = storeEmpty(10)
        val second = storeEmpty(20)
        // Pop returns frames like peak, but removes only those up to the timestamp, so the frame
        // taken at second stays stored.
        assertEquals(listOf(0L to 10, second - first to 20), heights(WireframeManager.popWireframe(first)))
        assertEquals(listOf(20), storedHeights())
    }

    @Test
    fun peakPreviousFrameIsTheThirdFromLast() {
        storeEmpty(10)
        storeEmpty(20)
        // With two stored frames there is no previous frame.
        assertNull(WireframeManager.peakPreviousFrame())
        storeEmpty(30)
        // With three, the previous frame is the oldest one, the third from the last.
        assertSame(WireframeManager.peakFrames().first(), WireframeManager.peakPreviousFrame())
    }

    @Test
    fun historyLimitPrunesByCountAndByDuration() {
        storeEmpty(10)
        storeEmpty(20)
        storeEmpty(30)
        // Setting a count limit of 2 prunes at once, keeping the newest two frames.
        WireframeManager.historyLimit = WireframeHistoryLimit.Count(2)
        assertEquals(listOf(20, 30), storedHeights())

        WireframeManager.historyLimit = WireframeHistoryLimit.Duration(180000L)
        // The frames stored before the sleep end up more than 150 ms older than the one stored
        // after it.
        Thread.sleep(300)
        storeEmpty(40)
        // Narrowing the duration to 150 ms then leaves only the newest frame.
        WireframeManager.historyLimit = WireframeHistoryLimit.Duration(150L)
        assertEquals(listOf(40), storedHeights())
    }

    @Test
    fun parcelGivesBackAnEqualFrame() {
        val skeleton = Wireframe.Frame.Scene.Window.View.Skeleton(
            Wireframe.Frame.Scene.Window.View.Skeleton.Type.TEXT, Color.BLUE, 0.5f, 3, Rect(1, 2, 3, 4), null, true)
        val leaf = Wireframe.Frame.Scene.Window.View("0/0/1", null, Rect(0, 5, 6, 7), null, "android.view.View", false,
            null, 1f, null, null, null, "b2", true, false)
        // The values include nulls, a non-ASCII type name, a negative offset and nested skeletons
        // and subviews, so the round trip covers each kind of field.
        val view = Wireframe.Frame.Scene.Window.View("0/0", "content", Rect(0, 0, 9, 9), Wireframe.Frame.Scene.Window.View.Type.IMAGE,
            "android.widget.Ünïcode", true, Point(4, -2), 0.25f, listOf(skeleton), emptyList(), listOf(leaf), "a1", false, true)
        val frame = Wireframe.Frame(listOf(Wireframe.Frame.Scene("s", 1234567890123L, Rect(0, 0, 9, 9),
            Wireframe.Frame.Scene.Orientation.LANDSCAPE, Wireframe.Frame.Scene.Type.NATIVE,
            listOf(Wireframe.Frame.Scene.Window("0", Rect(0, 0, 9, 9), listOf(skeleton), listOf(view), "c3"))
        )))
        // Reading back the written bytes must give an equal frame, so the writer and the reader
        // have to keep the same field order.
        val bytes = Parcel().writeFrame(frame).toByteArray()
        assertEquals(frame, Parcel(bytes).readFrame())
    }

    @Test
    fun estimateColorWeighsTheColouredShareOfTheRange() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        assertEquals(Color.TRANSPARENT, bitmap.estimateColor())
        // Colours the top two rows, half the pixels, red with alpha 200.
        for (x in 0 until 4) for (y in 0 until 2) bitmap.setPixel(x, y, Color.argb(200, 255, 0, 0))
        // With the scan limited to the top two rows every pixel is coloured, so the colour comes
        // back unchanged.
        assertEquals(Color.argb(200, 255, 0, 0), bitmap.estimateColor(endY = 2))
        // Half the pixels are coloured: alpha 255 - (255 - 200) * 0.75
        assertEquals(Color.argb(213, 255, 0, 0), bitmap.estimateColor())
    }

    @Test
    fun charArrayScansStopAtTheEndIndex() {
        val text = "  ab  ".toCharArray()
        // From index 4 only spaces remain, so the text counts as blank there and has no first
        // non-space index.
        assertTrue(text.isBlank(4))
        assertNull(text.getFirstNonWhitespaceCharIndex(4))
        assertEquals(4, text.getLastNonWhitespaceCharIndex(1))
    }

    @Test
    fun withColorRestoresThePaintsColour() {
        val paint = Paint().apply { color = Color.BLUE }
        var inside = 0
        // Inside the block the paint's colour is red, and blue is restored afterwards.
        paint.withColor(Color.RED) { inside = color }
        assertEquals(Color.RED to Color.BLUE, inside to paint.color)
    }
}
