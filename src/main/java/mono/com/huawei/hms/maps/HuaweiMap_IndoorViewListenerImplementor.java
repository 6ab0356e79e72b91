/*
 * Java peer for the indoor view listener that hands both callbacks to managed code. Loading the
 * class registers it and its two native methods with the runtime, so the natives are bound before
 * any instance exists. Construction then creates the managed counterpart, and each callback
 * forwards its arguments unchanged.
 */
package mono.com.huawei.hms.maps;

public class HuaweiMap_IndoorViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.huawei.hms.maps.HuaweiMap.IndoorViewListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onIndoorFocus:(Lcom/huawei/hms/maps/model/IndoorBuilding;)V:GetOnIndoorFocus_Lcom_huawei_hms_maps_model_IndoorBuilding_Handler:Huawei.Hms.Maps.HuaweiMap/IIndoorViewListenerInvoker, Huawei.Hms.Maps\n" +
			"n_onIndoorLeave:()V:GetOnIndoorLeaveHandler:Huawei.Hms.Maps.HuaweiMap/IIndoorViewListenerInvoker, Huawei.Hms.Maps\n" +
			"";
		mono.android.Runtime.register ("Huawei.Hms.Maps.HuaweiMap+IIndoorViewListenerImplementor, Huawei.Hms.Maps", HuaweiMap_IndoorViewListenerImplementor.class, __md_methods);
	}


	public HuaweiMap_IndoorViewListenerImplementor ()
	{
		super ();
		// The exact-class test means only a direct instance activates this managed type here; a
		// subclass instance skips the call.
		if (getClass () == HuaweiMap_IndoorViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Huawei.Hms.Maps.HuaweiMap+IIndoorViewListenerImplementor, Huawei.Hms.Maps", "", this, new java.lang.Object[] {  });
	}


	public void onIndoorFocus (com.huawei.hms.maps.model.IndoorBuilding p0)
	{
		n_onIndoorFocus (p0);
	}

	private native void n_onIndoorFocus (com.huawei.hms.maps.model.IndoorBuilding p0);


	public void onIndoorLeave ()
	{
		n_onIndoorLeave ();
	}

	private native void n_onIndoorLeave ();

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
