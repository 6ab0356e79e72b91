/*
 * Java peer that relays dispatch error reports, an int and a string, to a managed handler. The
 * static block registers the single native method before any instance is made, and the constructor
 * attaches the managed object that receives the calls.
 */
package mono.com.huawei.location.router.dispatch;

public class IDispatchExceptiponListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.huawei.location.router.dispatch.IDispatchExceptiponListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDispatchError:(ILjava/lang/String;)V:GetOnDispatchError_ILjava_lang_String_Handler:Huawei.Location.Router.Dispatch.IDispatchExceptiponListenerInvoker, Huawei.Hms.Core\n" +
			"";
		mono.android.Runtime.register ("Huawei.Location.Router.Dispatch.IDispatchExceptiponListenerImplementor, Huawei.Hms.Core", IDispatchExceptiponListenerImplementor.class, __md_methods);
	}


	public IDispatchExceptiponListenerImplementor ()
	{
		super ();
		if (getClass () == IDispatchExceptiponListenerImplementor.class)
			mono.android.TypeManager.Activate ("Huawei.Location.Router.Dispatch.IDispatchExceptiponListenerImplementor, Huawei.Hms.Core", "", this, new java.lang.Object[] {  });
	}


	public void onDispatchError (int p0, java.lang.String p1)
	{
		// The arguments are passed through unchanged, including a null string.
		n_onDispatchError (p0, p1);
	}

	private native void n_onDispatchError (int p0, java.lang.String p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps it for later additions, and does nothing if no reference
	 * was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
