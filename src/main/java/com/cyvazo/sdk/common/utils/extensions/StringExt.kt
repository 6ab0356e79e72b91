/*
 * Resolves class names to View subclasses at runtime, through the class loader of the private
 * ClassLoaderOwner object.
 */
package com.cyvazo.sdk.common.utils.extensions

import android.view.View

import kotlin.reflect.KClass

/**
 * Loads through the SDK's own class loader, which also sees library classes that the platform's
 * loader does not.
 */
private object ClassLoaderOwner

/**
 * The view class of this name, or null when it is absent at runtime or is not a view. The class
 * is not initialised.
 */
internal fun String.toKClass(): KClass<out View>? = try {
    // Passing false skips static initialisers. asSubclass throws ClassCastException for a class
    // that is not a View, and the catch turns that into null.
    Class.forName(this, false, ClassLoaderOwner::class.java.classLoader).asSubclass(View::class.java).kotlin
} catch (e: Throwable) {
    null
}
