/*
 * Describes the Material MaterialCardView with CardViewDescriptor behaviour, except that it adds
 * no foreground skeletons.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.material.card

import android.view.View

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.cardview.CardViewDescriptor
import com.cyvazo.sdk.wireframe.model.Wireframe

import kotlin.reflect.KClass

internal class MaterialCardViewDescriptor : CardViewDescriptor() {
    override val intendedClass: KClass<*>? = "com.google.android.material.card.MaterialCardView".toKClass()

    /**
     * The empty body replaces whatever CardViewDescriptor would add here, so the result list
     * leaves this method as it arrived.
     */
    override fun getForegroundSkeletons(view: View, result: MutableList<Wireframe.Frame.Scene.Window.View.Skeleton>) {
        // Intentionally empty: no foreground skeletons are added for the card
    }
}
