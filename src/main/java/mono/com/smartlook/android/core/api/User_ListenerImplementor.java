/*
 * Java peer that relays URL change notifications from the user listener to a managed handler.
 * Loading the class registers the native method, and construction activates the managed object.
 * The reference methods let the runtime pin Java objects to this peer and later release them.
 */
package mono.com.smartlook.android.core.api;

public class User_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.cyvazo.android.core.api.User.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onUrlChanged:(Ljava/net/URL;)V:GetOnUrlChanged_Ljava_net_URL_Handler:Com.Smartlook.Android.Core.Api.User/IListenerInvoker, Smartlook.Bindings.Droid1\n" +
			"";
		mono.android.Runtime.register ("Com.Smartlook.Android.Core.Api.User+IListenerImplementor, Smartlook.Bindings.Droid1", User_ListenerImplementor.class, __md_methods);
	}


	public User_ListenerImplementor ()
	{
		super ();
		if (getClass () == User_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Smartlook.Android.Core.Api.User+IListenerImplementor, Smartlook.Bindings.Droid1", "", this, new java.lang.Object[] {  });
	}


	public void onUrlChanged (java.net.URL p0)
	{
		// No work happens on the Java side; the native method is bound by the registration in the
		// static block.
		n_onUrlChanged (p0);
	}

	private native void n_onUrlChanged (java.net.URL p0);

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
