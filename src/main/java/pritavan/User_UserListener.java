/*
 * Relays user URL changes from the user listener interface to managed code. The static block binds
 * the one native method, and the constructor creates the peer.
 */
package pritavan;

public class User_UserListener
	extends java.lang.Object
	implements
		com.cyvazo.android.core.api.User.Listener,
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onUrlChanged:(Ljava/net/URL;)V:GetOnUrlChanged_Ljava_net_URL_Handler:Com.Smartlook.Android.Core.Api.User/IListenerInvoker, Smartlook.Bindings.Droid1\n" +
			"";
		mono.android.Runtime.register ("SmartlookAnalytics.Droid.User+UserListener, Smartlook", User_UserListener.class, __md_methods);
	}


	public User_UserListener ()
	{
		super ();
		// Activation happens only for objects whose class is exactly this one and passes no
		// constructor arguments.
		if (getClass () == User_UserListener.class)
			mono.android.TypeManager.Activate ("SmartlookAnalytics.Droid.User+UserListener, Smartlook", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Same handler name as the session listener, but it is bound through the user listener's
	 * invoker type.
	 */
	public void onUrlChanged (java.net.URL url)
	{
		n_onUrlChanged (url);
	}

	private native void n_onUrlChanged (java.net.URL url);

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
