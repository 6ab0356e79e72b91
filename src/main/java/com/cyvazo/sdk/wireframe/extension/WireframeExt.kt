/*
 * Builds and compares Wireframe values: it rebases a frame history onto a start time, makes a
 * one-frame blank screen, and tests two frames for equal content.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Rect

import com.cyvazo.sdk.wireframe.model.Wireframe

/**
 * Frame times become relative to timestamp: the frame in effect at timestamp (the newest at or
 * before it) gets time 0 and the later ones time - timestamp. Frames are taken oldest first.
 */
internal fun Wireframe.Companion.create(frames: List<Wireframe.Frame>, timestamp: Long): Wireframe {
    // Only each frame's first scene is kept, and a frame with no scenes makes first throw
    // NoSuchElementException.
    val scenes = frames.map { it.scenes.first() }
    val current = scenes.lastOrNull { it.time <= timestamp }?.copy(time = 0)
    // Example: scene times 100, 200 and 300 with timestamp 250 give 200 as 0 and 300 as 50, and
    // 100 is dropped.
    val later = scenes.filter { it.time > timestamp }.map { it.copy(time = it.time - timestamp) }
    return Wireframe((listOfNotNull(current) + later).map { Wireframe.Frame(listOf(it)) })
}

/**
 * One frame of a blank width x height screen with no windows.
 */
internal fun Wireframe.Companion.createEmpty(width: Int, height: Int, time: Long) = Wireframe(
    listOf(
        Wireframe.Frame(
            listOf(Wireframe.Frame.Scene("empty", time, Rect(0, 0, width, height), null, Wireframe.Frame.Scene.Type.NATIVE, emptyList()))
        )
    )
)

/**
 * True when both frames show the same, whatever their times.
 */
internal fun Wireframe.Frame.isSame(other: Wireframe.Frame): Boolean =
    scenes.map { it.copy(time = 0) } == other.scenes.map { it.copy(time = 0) }
