/*
 * Java peer that forwards each log callback, a long followed by three strings, to managed code.
 * Registration in the static block binds the native method when the class loads. The constructor
 * then activates the managed listener, and the reference list keeps added objects reachable from
 * this peer until cleared.
 */
package mono.com.smartlook.android.core.api;

public class Log_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.cyvazo.android.core.api.Log.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLog:(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnLog_JLjava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.Smartlook.Android.Core.Api.Log/IListenerInvoker, Smartlook.Bindings.Droid1\n" +
			"";
		mono.android.Runtime.register ("Com.Smartlook.Android.Core.Api.Log+IListenerImplementor, Smartlook.Bindings.Droid1", Log_ListenerImplementor.class, __md_methods);
	}


	public Log_ListenerImplementor ()
	{
		super ();
		// Activation runs only when this exact class is instantiated, and it passes no constructor
		// arguments.
		if (getClass () == Log_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Smartlook.Android.Core.Api.Log+IListenerImplementor, Smartlook.Bindings.Droid1", "", this, new java.lang.Object[] {  });
	}


	public void onLog (long p0, java.lang.String p1, java.lang.String p2, java.lang.String p3)
	{
		n_onLog (p0, p1, p2, p3);
	}

	private native void n_onLog (long p0, java.lang.String p1, java.lang.String p2, java.lang.String p3);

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
