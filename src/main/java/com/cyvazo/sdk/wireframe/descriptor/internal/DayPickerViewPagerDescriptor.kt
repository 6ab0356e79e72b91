/*
 * Targets DayPickerViewPager and inherits the scroll offset override from
 * InternalViewPagerDescriptor, so its offset comes from the view's own scroll position.
 */
package com.cyvazo.sdk.wireframe.descriptor.internal

import com.cyvazo.sdk.common.utils.extensions.toKClass
import kotlin.reflect.KClass

open class DayPickerViewPagerDescriptor : InternalViewPagerDescriptor() {
    override val intendedClass: KClass<*>? = "android.widget.DayPickerViewPager".toKClass()
}
