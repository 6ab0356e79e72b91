/*
 * Reuses the ImageViewDescriptor handling for the androidx swiperefreshlayout CircleImageView,
 * naming that class by a qualified string instead of importing the type.
 */
package com.cyvazo.sdk.wireframe.descriptor.lib.swiperefreshlayout

import android.view.View
import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.ImageViewDescriptor
import kotlin.reflect.KClass

internal class CircleImageViewDescriptor : ImageViewDescriptor() {
    override val intendedClass: KClass<out View>? = "androidx.swiperefreshlayout.widget.CircleImageView".toKClass()
}
