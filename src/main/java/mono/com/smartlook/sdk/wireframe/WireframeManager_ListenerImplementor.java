/*
 * Bridges a Java frame listener to a managed peer object: the static block registers the native
 * method table, the constructor activates the matching managed type, and onNewFrame forwards each
 * frame through a native call. A lazily created list keeps referenced Java objects reachable.
 */
package mono.com.smartlook.sdk.wireframe;

public class WireframeManager_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.cyvazo.sdk.wireframe.WireframeManager.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry maps a Java method and signature to its managed handler, ending with a
		// newline.
		__md_methods = 
			"n_onNewFrame:(Lcom/cyvazo/sdk/wireframe/model/FrameData;)V:GetOnNewFrame_Lcom_cyvazo_sdk_wireframe_model_FrameData_Handler:Com.Smartlook.Sdk.Wireframe.WireframeManager/IListenerInvoker, Smartlook.Bindings.Droid4\n" +
			"";
		mono.android.Runtime.register ("Com.Smartlook.Sdk.Wireframe.WireframeManager+IListenerImplementor, Smartlook.Bindings.Droid4", WireframeManager_ListenerImplementor.class, __md_methods);
	}
	public WireframeManager_ListenerImplementor ()
	{
		super ();
		// Only exact instances of this class activate here; subclass instances skip it.
		if (getClass () == WireframeManager_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Smartlook.Sdk.Wireframe.WireframeManager+IListenerImplementor, Smartlook.Bindings.Droid4", "", this, new java.lang.Object[] {  });
	}
	public void onNewFrame (com.cyvazo.sdk.wireframe.model.FrameData p0)
	{
		n_onNewFrame (p0);
	}
	private native void n_onNewFrame (com.cyvazo.sdk.wireframe.model.FrameData p0);
	// Holds Java objects referenced by the managed peer so they are not collected
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	/**
	 * Clears the held objects without discarding the list.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
