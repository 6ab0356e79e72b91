/*
 * Passes session URL changes from the session listener interface to a managed handler. Class
 * loading registers the single native method, and the no-argument constructor activates the
 * managed peer.
 */
package pritavan;

public class User_Session_SessionListener
	extends java.lang.Object
	implements
		com.cyvazo.android.core.api.Session.Listener,
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onUrlChanged:(Ljava/net/URL;)V:GetOnUrlChanged_Ljava_net_URL_Handler:Com.Smartlook.Android.Core.Api.Session/IListenerInvoker, Smartlook.Bindings.Droid1\n" +
			"";
		mono.android.Runtime.register ("SmartlookAnalytics.Droid.User+Session+SessionListener, Smartlook", User_Session_SessionListener.class, __md_methods);
	}


	public User_Session_SessionListener ()
	{
		super ();
		// The empty signature string and empty array match the managed no-argument constructor;
		// subclass instances skip this step.
		if (getClass () == User_Session_SessionListener.class)
			mono.android.TypeManager.Activate ("SmartlookAnalytics.Droid.User+Session+SessionListener, Smartlook", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The URL is forwarded as received, null included.
	 */
	public void onUrlChanged (java.net.URL url)
	{
		n_onUrlChanged (url);
	}

	private native void n_onUrlChanged (java.net.URL url);

	/**
	 * The list is created lazily, so it stays null until the first reference is added.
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
