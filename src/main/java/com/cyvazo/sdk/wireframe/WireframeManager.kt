/*
 * Keeps a history of captured frames in memory, oldest first, and builds wireframes from slices of
 * it. Each extract call captures a frame through WireframeExtractor, or builds an empty one, and
 * hands it to storeFrameData. That method drops the frame if it matches the last one; otherwise it
 * trims the history by historyLimit, appends the frame and notifies listeners. The peak methods
 * only read the list, while popWireframe also removes the frames it has returned.
 */
package com.cyvazo.sdk.wireframe

import android.content.Context
import android.view.View
import com.cyvazo.sdk.wireframe.extension.create
import com.cyvazo.sdk.wireframe.extension.createEmpty
import com.cyvazo.sdk.wireframe.extension.isSame
import com.cyvazo.sdk.wireframe.model.FrameData
import com.cyvazo.sdk.wireframe.model.Wireframe
import com.cyvazo.sdk.wireframe.model.WireframeHistoryLimit
import com.cyvazo.sdk.wireframe.stats.StatsCollector
import java.util.HashSet
import java.util.LinkedList

internal object WireframeManager {

    /**
     * Appended at the end by storeFrameData and trimmed from the front, so the order stays oldest
     * first.
     */
    private val frameDataList = LinkedList<FrameData>()
    val listeners: MutableSet<Listener> = HashSet()

    // Keeps three minutes of frames by default
    var historyLimit: WireframeHistoryLimit = WireframeHistoryLimit.Duration(180000L)
        set(value) {
            field = value
            // A new limit trims the frames already held at once, not only at the next store.
            updateFramesHistory()
        }


    fun extract(context: Context): FrameData {
        return WireframeExtractor.extract(context).apply { storeFrameData(this) }
    }

    fun extractEmpty(width: Int, height: Int) {
        val frame = Wireframe.createEmpty(width, height, System.currentTimeMillis()).frames.first()
        // Pairs the blank frame with the latest stats so it goes through the same dedupe and
        // history path as captured frames.
        storeFrameData(FrameData(frame, StatsCollector.lastFrameStats))
    }

    internal fun extract(context: Context, views: List<View>): FrameData {
        return WireframeExtractor.extract(context, views).apply { storeFrameData(this) }
    }

    /**
     * Scene times are made relative to timestamp. Example: scenes at 1000, 1500 and 2500,
     * timestamp 2000 and end 3000 give time 0 (the 1500 scene), time 500, and time 1000 (a copy of
     * the 2500 scene).
     */
    fun peakWireframe(timestamp: Long, endTimestamp: Long): Wireframe {
        // Works on a snapshot so every pass below sees the same frames.
        val frameDataList = frameDataList.toList()

        val relativeFrames: List<Wireframe.Frame> = frameDataList
            .map { frameData ->
                val scene = frameData.frame.scenes.first()
                val sceneTime = scene.time - timestamp
                // Frames at or before timestamp are dropped here; validAt adds back the one in
                // effect at that moment.
                if (sceneTime > 0) Wireframe.Frame(listOf(scene.copy(time = sceneTime))) else null
            }
            .filterNotNull()

        val mutableList = relativeFrames.toMutableList()
        validAt(frameDataList, timestamp)?.let { mutableList.add(it) }
        frameDataList.lastOrNull()?.frame?.let { lastFrame ->
            val sceneTime = endTimestamp - timestamp
            Wireframe.Frame(listOf(lastFrame.scenes.first().copy(time = sceneTime)))
        }?.let { mutableList.add(it) }

        return Wireframe(mutableList.sortedBy { it.scenes.first().time })
    }

    /**
     * Returns the newest frame captured at or before timestamp, re-timed to 0. If every frame is
     * later, it falls back to the newest frame overall. It is null only for an empty list.
     */
    private fun validAt(list: List<FrameData>, timestamp: Long): Wireframe.Frame? {
        return list
            .sortedByDescending { it.frame.scenes.first().time }
            .let { sorted ->
                val foundFrame = sorted.firstOrNull { frameData -> frameData.frame.scenes.first().time <= timestamp }?.frame
                    ?.let { Wireframe.Frame(listOf(it.scenes.first().copy(time = 0))) }
                foundFrame ?: sorted.firstOrNull()?.let {
                    Wireframe.Frame(listOf(it.frame.scenes.first().copy(time = 0)))
                }
            }
    }

    fun peakWireframe(timestamp: Long): Wireframe {
        return frameDataList.map { it.frame }.let { Wireframe.create(it, timestamp) }
    }

    fun popWireframe(timestamp: Long): Wireframe {
        return peakWireframe(timestamp).also {
            // Runs after the wireframe is built, so the removed frames still appear in the result.
            frameDataList.removeAll { frameData -> frameData.frame.scenes.first().time - timestamp <= 0 }
        }
    }

    fun peakFrames(): List<FrameData> {
        // Returns the live list itself, so callers see later changes.
        return frameDataList
    }

    fun peakPreviousFrame(): FrameData? {
        // Returns the third-newest frame; for example, with 5 frames it returns index 2. With
        // fewer than three frames the index is negative and the result is null.
        return frameDataList.getOrNull(frameDataList.lastIndex - 2)
    }

    private fun updateFramesHistory() {
        when (val historyLimit = historyLimit) {
            is WireframeHistoryLimit.Count -> {
                // A zero or negative count repeats nothing. Example: count 10 and size 12 remove
                // the 2 oldest frames.
                repeat(frameDataList.size - historyLimit.count) {
                    frameDataList.removeFirst()
                }
            }
            is WireframeHistoryLimit.Duration -> {
                val now = System.currentTimeMillis()
                // Stops at the first frame that is still within the duration, which relies on the
                // oldest-first order. With the default limit, a frame captured 200000 ms ago is
                // removed.
                while (true) {
                    val firstScene = frameDataList.firstOrNull()?.frame?.scenes?.first() ?: break
                    val timeSinceCapture = now - firstScene.time

                    if (timeSinceCapture > historyLimit.duration) {
                        frameDataList.removeFirst()
                    } else {
                        break
                    }
                }
            }
        }
    }

    private fun storeFrameData(frameData: FrameData) {
        // When the list is empty the check gives null, which is not true, so the first frame is
        // always stored.
        if (frameDataList.lastOrNull()?.frame?.isSame(frameData.frame) != true) {
            // The history is trimmed before the append, so the new frame is never removed in this
            // call.
            updateFramesHistory()
            frameDataList += frameData

            listeners.forEach { it.onNewFrame(frameData) }
        }
    }

    interface Listener {

        fun onNewFrame(frameData: FrameData)
    }
}
