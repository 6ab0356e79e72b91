/*
 * Hands a Kotlin one-argument function from the bridge interface to managed code. Loading the
 * class registers the native method, and the constructor activates the peer.
 */
package pritavan;

public class XamarinBridge
	extends java.lang.Object
	implements
		com.cyvazo.android.core.bridge.BridgeInterface,
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_obtainFrameworkInfo:(Lkotlin/jvm/functions/Function1;)V:GetObtainFrameworkInfo_Lkotlin_jvm_functions_Function1_Handler:Com.Smartlook.Android.Core.Bridge.IBridgeInterfaceInvoker, Smartlook.Bindings.Droid1\n" +
			"";
		mono.android.Runtime.register ("SmartlookAnalytics.Droid.XamarinBridge, Smartlook", XamarinBridge.class, __md_methods);
	}


	public XamarinBridge ()
	{
		super ();
		// The empty strings and empty array select the managed no-argument constructor; a subclass
		// instance does not activate here.
		if (getClass () == XamarinBridge.class)
			mono.android.TypeManager.Activate ("SmartlookAnalytics.Droid.XamarinBridge, Smartlook", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The function object is passed through unchanged; when and with what it is invoked is decided
	 * on the managed side.
	 */
	public void obtainFrameworkInfo (kotlin.jvm.functions.Function1 function)
	{
		n_obtainFrameworkInfo (function);
	}

	private native void n_obtainFrameworkInfo (kotlin.jvm.functions.Function1 function);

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
