/*
 * Backs a LinearLayout with a managed .NET peer that also acts as the Huawei map's ready callback
 * and info-window adapter. Loading the class registers its native methods, each constructor
 * activates the matching managed constructor, and every callback forwards unchanged to a native
 * method.
 */
package alleria;

public class HuaweiMapView
	extends android.widget.LinearLayout
	implements
		mono.android.IGCUserPeer,
		com.huawei.hms.maps.OnMapReadyCallback,
		com.huawei.hms.maps.HuaweiMap.InfoWindowAdapter
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line gives the Java method name, its JNI signature and the managed handler getter,
		// plus the invoker type and assembly for interface methods; the trailing empty string
		// closes the list.
		__md_methods = 
			"n_onAttachedToWindow:()V:GetOnAttachedToWindowHandler\n" +
			"n_onDetachedFromWindow:()V:GetOnDetachedFromWindowHandler\n" +
			"n_onMapReady:(Lcom/huawei/hms/maps/HuaweiMap;)V:GetOnMapReady_Lcom_huawei_hms_maps_HuaweiMap_Handler:Huawei.Hms.Maps.IOnMapReadyCallbackInvoker, Huawei.Hms.Maps\n" +
			"n_getInfoContents:(Lcom/huawei/hms/maps/model/Marker;)Landroid/view/View;:GetGetInfoContents_Lcom_huawei_hms_maps_model_Marker_Handler:Huawei.Hms.Maps.HuaweiMap/IInfoWindowAdapterInvoker, Huawei.Hms.Maps\n" +
			"n_getInfoWindow:(Lcom/huawei/hms/maps/model/Marker;)Landroid/view/View;:GetGetInfoWindow_Lcom_huawei_hms_maps_model_Marker_Handler:Huawei.Hms.Maps.HuaweiMap/IInfoWindowAdapterInvoker, Huawei.Hms.Maps\n" +
			"";
		// Runs once when the class loads, so the native methods are bound before any constructor
		// or callback can reach them.
		mono.android.Runtime.register ("GoogleHuaweiMap.Droid.HuaweiMapView, EngenConsumerApp.Android", HuaweiMapView.class, __md_methods);
	}


	public HuaweiMapView (android.content.Context context)
	{
		super (context);
		// Activation runs only when the runtime class is exactly this one and is skipped for
		// subclass instances; the signature string names the managed parameter types in
		// argument-array order.
		if (getClass () == HuaweiMapView.class)
			mono.android.TypeManager.Activate ("GoogleHuaweiMap.Droid.HuaweiMapView, EngenConsumerApp.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public HuaweiMapView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == HuaweiMapView.class)
			mono.android.TypeManager.Activate ("GoogleHuaweiMap.Droid.HuaweiMapView, EngenConsumerApp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public HuaweiMapView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The int is boxed to Integer in the array, and the three colon-separated types in the
		// signature match the three elements.
		if (getClass () == HuaweiMapView.class)
			mono.android.TypeManager.Activate ("GoogleHuaweiMap.Droid.HuaweiMapView, EngenConsumerApp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public void onAttachedToWindow ()
	{
		n_onAttachedToWindow ();
	}

	private native void n_onAttachedToWindow ();


	public void onDetachedFromWindow ()
	{
		n_onDetachedFromWindow ();
	}

	private native void n_onDetachedFromWindow ();


	public void onMapReady (com.huawei.hms.maps.HuaweiMap map)
	{
		n_onMapReady (map);
	}

	private native void n_onMapReady (com.huawei.hms.maps.HuaweiMap map);


	public android.view.View getInfoContents (com.huawei.hms.maps.model.Marker marker)
	{
		return n_getInfoContents (marker);
	}

	private native android.view.View n_getInfoContents (com.huawei.hms.maps.model.Marker marker);


	/**
	 * Whatever View the managed handler returns, null included, goes back to the map unchanged.
	 */
	public android.view.View getInfoWindow (com.huawei.hms.maps.model.Marker marker)
	{
		return n_getInfoWindow (marker);
	}

	private native android.view.View n_getInfoWindow (com.huawei.hms.maps.model.Marker marker);

	/**
	 * Holds strong references for the managed peer; it is created on first add, and clearing keeps
	 * the empty list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
