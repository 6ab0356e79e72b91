/*
 * Models a capture as nested data classes whose equality is structural, so frames can be compared
 * by value once their times are cleared. Frames hold scenes, a scene holds the display's windows,
 * a window holds its root view, and every view holds its skeletons and its children. Each data
 * class takes read-only lists.
 */
package com.cyvazo.sdk.wireframe.model

import android.graphics.Point
import android.graphics.Rect

/**
 * Captured frames, each holding scenes of windows of view trees. The enums' constant order is the
 * Parcel wire format (ordinals), so constants are only ever appended.
 */
data class Wireframe(val frames: List<Frame>) {

    /**
     * Has no members; it gives the factory extensions create and createEmpty a receiver, so they
     * are called as Wireframe.create and Wireframe.createEmpty.
     */
    companion object {}

    /**
     * Holds a list of scenes, but create keeps only each source frame's first scene and rebuilds
     * every frame with exactly one.
     */
    data class Frame(val scenes: List<Scene>) {

        /**
         * time is the capture time in ms since the epoch, or relative to a start in a peaked
         * wireframe; rect is the display.
         */
        data class Scene(
            val id: String,
            val time: Long,
            val rect: Rect,
            val orientation: Orientation?,
            val type: Type,
            val windows: List<Window>
        ) {

            // In the order of the display rotations 0, 90, 180 and 270 degrees
            enum class Orientation { PORTRAIT, LANDSCAPE, PORTRAIT_REVERSED, LANDSCAPE_REVERSED }

            /**
             * NATIVE is the only constant and the one createEmpty uses; a new constant must come
             * after it so NATIVE keeps ordinal 0.
             */
            enum class Type { NATIVE }

            /**
             * rect is the window's place on the screen; subviews hold its root view.
             */
            data class Window(
                val id: String,
                val rect: Rect,
                val skeletons: List<View.Skeleton>?,
                val subviews: List<View>?,
                val identity: String
            ) {

                /**
                 * rect is the view's place in its parent's content, which the parent's offset
                 * scrolls; skeleton rects are in the view's own coordinates.
                 */
                data class View(
                    val id: String,
                    val name: String?,
                    val rect: Rect,
                    val type: Type?,
                    val typename: String,
                    val hasFocus: Boolean,
                    val offset: Point?,
                    val alpha: Float,
                    val skeletons: List<Skeleton>?,
                    val foregroundSkeletons: List<Skeleton>?,
                    val subviews: List<View>?,
                    val identity: String,
                    val isDrawDeterministic: Boolean,
                    val isSensitive: Boolean
                ) {

                    /**
                     * Optional on each view: ViewDescriptor.getType returns null, so views whose
                     * descriptor does not override it carry no type.
                     */
                    enum class Type { BUTTON, IMAGE, DATE_PICKER }

                    /**
                     * A drawn shape: color is ARGB, alpha runs from 0 to 1. Every skeleton owns
                     * its rect, which callers may move in place.
                     */
                    data class Skeleton(
                        val type: Type,
                        val color: Int,
                        val alpha: Float,
                        val radius: Int,
                        val rect: Rect,
                        val flags: Flags?,
                        val isOpaque: Boolean
                    ) {

                        enum class Type { GENERAL, TEXT }

                        data class Flags(val shadow: Shadow) {

                            enum class Shadow
                        }
                    }
                }
            }
        }
    }
}
