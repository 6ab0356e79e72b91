/*
 * Java peer that passes URL change notifications from the session listener to managed code. The
 * class registers its one native method when loaded, the constructor activates the managed
 * listener, and onUrlChanged forwards the URL as is.
 */
package mono.com.smartlook.android.core.api;

public class Session_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.cyvazo.android.core.api.Session.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onUrlChanged:(Ljava/net/URL;)V:GetOnUrlChanged_Ljava_net_URL_Handler:Com.Smartlook.Android.Core.Api.Session/IListenerInvoker, Smartlook.Bindings.Droid1\n" +
			"";
		mono.android.Runtime.register ("Com.Smartlook.Android.Core.Api.Session+IListenerImplementor, Smartlook.Bindings.Droid1", Session_ListenerImplementor.class, __md_methods);
	}


	public Session_ListenerImplementor ()
	{
		super ();
		if (getClass () == Session_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Smartlook.Android.Core.Api.Session+IListenerImplementor, Smartlook.Bindings.Droid1", "", this, new java.lang.Object[] {  });
	}


	public void onUrlChanged (java.net.URL p0)
	{
		n_onUrlChanged (p0);
	}

	private native void n_onUrlChanged (java.net.URL p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means the list exists only after the first reference is added; duplicates
		// are kept as separate entries.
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
