/*
 * Picks, for any view, the descriptor that will describe it. A fixed list holds one instance of
 * every descriptor, and get ranks them by how closely their intendedClass sits above the view's
 * class, then remembers the winner for that view class. The registry always hands out the same
 * instances, so any state a descriptor keeps lives for the whole process. That includes
 * ViewDescriptor's per-class extraction modes, which every view mapped to that descriptor shares.
 */
package com.cyvazo.sdk.wireframe.descriptor

import android.view.View
import com.cyvazo.sdk.wireframe.descriptor.internal.AlertDialogLayoutDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.ButtonBarLayoutDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.DayPickerViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.DayPickerViewPagerDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.DecorViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.DialogViewAnimatorDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.InternalViewPagerDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.ListMenuItemViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.MenuPopupWindowMenuDropDownListViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.NumericTextViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.PhoneWindowDecorViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.PopupWindowPopupBackgroundViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.PopupWindowPopupDecorViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.RadialTimePickerViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.RelativeLayoutDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.SimpleMonthViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.internal.TextInputTimePickerViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.internal.DropDownListViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatButtonDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatCheckBoxDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatImageButtonDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.AppCompatImageViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.appcompat.widget.LinearLayoutCompatDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.cardview.CardViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.bottomnavigation.BottomNavigationItemViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.bottomnavigation.BottomNavigationMenuViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.button.MaterialButtonDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.card.MaterialCardViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.checkbox.MaterialCheckBoxDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.chip.ChipDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.chip.ChipGroupDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.floatingactionbutton.FloatingActionButtonDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.imageview.ShapeableImageViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.BaselineLayoutDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.CheckableImageButtonDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.FlowLayoutDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.ForegroundLinearLayoutDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.NavigationMenuItemViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.NavigationMenuViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.material.internal.ScrimInsetsFrameLayoutDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.recyclerview.RecyclerViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.swiperefreshlayout.CircleImageViewDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.swiperefreshlayout.SwipeRefreshLayoutDescription
import com.cyvazo.sdk.wireframe.descriptor.lib.viewpager.ViewPagerDescriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.viewpager2.ViewPager2Descriptor
import com.cyvazo.sdk.wireframe.descriptor.lib.viewpager2.ViewPager2RecyclerViewImplDescriptor
import com.cyvazo.sdk.wireframe.extension.inheritedLevel

/**
 * Every descriptor, once. A view gets the one whose intendedClass is the closest superclass of
 * its class; descriptors of classes absent at runtime take no part.
 */
internal object DescriptorRegistry {

    /**
     * The list is kept alphabetical, and its order only decides ties: minBy returns the first of
     * equal candidates, so two descriptors naming the same class resolve to the earlier one.
     * Everything that survives the filter has a non-null intendedClass, which the lookup below
     * relies on. ViewDescriptor names View itself and always survives, so every view matches at
     * least one descriptor and the list is never empty. A descriptor takes part only once an
     * instance is added here; a class without one is described by its nearest listed ancestor.
     */
    private val descriptors = listOf(
        AbsSeekBarDescriptor(), ActionMenuViewDescriptor(), AlertDialogLayoutDescriptor(),
        AppCompatButtonDescriptor(), AppCompatCheckBoxDescriptor(),
        AppCompatImageButtonDescriptor(), AppCompatImageViewDescriptor(),
        AutoCompleteTextViewDescriptor(), BaselineLayoutDescriptor(),
        BottomNavigationItemViewDescriptor(), BottomNavigationMenuViewDescriptor(),
        ButtonBarLayoutDescriptor(), ButtonDescriptor(), CalendarViewDescriptor(),
        CardViewDescriptor(), CheckBoxDescriptor(), CheckableImageButtonDescriptor(),
        CheckedTextViewDescriptor(), ChipDescriptor(), ChipGroupDescriptor(),
        CircleImageViewDescriptor(), CompoundButtonDescriptor(), DatePickerDescriptor(),
        DayPickerViewDescriptor(), DayPickerViewPagerDescriptor(), DecorViewDescriptor(),
        DialogViewAnimatorDescriptor(), DropDownListViewDescriptor(), EditTextDescriptor(),
        FloatingActionButtonDescriptor(), FlowLayoutDescriptor(),
        ForegroundLinearLayoutDescriptor(), FrameLayoutDescriptor(), GridViewDescriptor(),
        HorizontalScrollViewDescriptor(), ImageButtonDescriptor(), ImageViewDescriptor(),
        InternalViewPagerDescriptor(), LinearLayoutCompatDescriptor(), LinearLayoutDescriptor(),
        ListMenuItemViewDescriptor(), ListViewDescriptor(), MaterialButtonDescriptor(),
        MaterialCardViewDescriptor(), MaterialCheckBoxDescriptor(),
        MenuPopupWindowMenuDropDownListViewDescriptor(), NavigationMenuItemViewDescriptor(),
        NavigationMenuViewDescriptor(), NumberPickerDescriptor(), NumericTextViewDescriptor(),
        PhoneWindowDecorViewDescriptor(), PopupWindowPopupBackgroundViewDescriptor(),
        PopupWindowPopupDecorViewDescriptor(), RadialTimePickerViewDescriptor(),
        RadioButtonDescriptor(), RadioGroupDescriptor(), RatingBarDescriptor(),
        RecyclerViewDescriptor(), RelativeLayoutDescriptor(), ScrimInsetsFrameLayoutDescriptor(),
        ScrollViewDescriptor(), SeekBarDescriptor(), ShapeableImageViewDescriptor(),
        SimpleMonthViewDescriptor(), SpaceDescriptor(), SwipeRefreshLayoutDescription(),
        TextInputTimePickerViewDescriptor(), TextViewDescriptor(), ViewAnimatorDescriptor(),
        ViewDescriptor(), ViewGroupDescriptor(), ViewPager2Descriptor(),
        ViewPager2RecyclerViewImplDescriptor(), ViewPagerDescriptor()
    ).filter { it.intendedClass != null }

    /**
     * Keyed by the view's runtime Java class rather than by the instance, so the linear search
     * over the whole list runs once per class and later views of that class get the stored
     * descriptor directly. Entries are never removed.
     */
    private val cache = HashMap<Class<*>, ViewDescriptor>()

    /**
     * getOrPut stores whatever the search returns, so the choice for a class is fixed by its first
     * view. view.javaClass and view::class name the same class; one serves as the key and the
     * other for the level lookup.
     */
    operator fun get(view: View): ViewDescriptor = cache.getOrPut(view.javaClass) {
        // A descriptor whose class is not an ancestor of the view gets no level and ranks as
        // Int.MAX_VALUE, so it loses to any real match. Example for a RecyclerView subclass:
        // RecyclerViewDescriptor sits closer than ViewGroupDescriptor, which sits closer than
        // ViewDescriptor, so RecyclerViewDescriptor is chosen while TextViewDescriptor ranks last.
        // If androidx is absent, RecyclerViewDescriptor was filtered out and ViewGroupDescriptor
        // wins.
        descriptors.minBy { it.intendedClass!!.inheritedLevel(view::class) ?: Int.MAX_VALUE }
    }
}
