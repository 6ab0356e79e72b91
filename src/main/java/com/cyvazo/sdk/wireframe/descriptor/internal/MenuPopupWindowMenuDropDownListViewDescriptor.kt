/*
 * Targets the nested MenuDropDownListView class of MenuPopupWindow and reuses
 * DropDownListViewDescriptor. The dollar sign is escaped so that the string holds the nested
 * class's binary name rather than a Kotlin template.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.internal.DropDownListViewDescriptor
import kotlin.reflect.KClass

open class MenuPopupWindowMenuDropDownListViewDescriptor : DropDownListViewDescriptor() {
    override val intendedClass: KClass<*>? = "android.widget.MenuPopupWindow\$MenuDropDownListView".toKClass()
}
