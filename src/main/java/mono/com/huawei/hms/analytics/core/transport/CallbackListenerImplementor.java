/*
 * Java peer that forwards callback listener calls into managed code: the static block registers
 * this class and its native methods with the runtime, the constructor activates the matching
 * managed object, and each callback passes its arguments straight to a native method. The
 * reference list lets the runtime keep Java objects reachable from this peer.
 */
package mono.com.huawei.hms.analytics.core.transport;

public class CallbackListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.huawei.hms.analytics.core.transport.CallbackListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry pairs a native method name and its JNI signature with the
		// managed handler and invoker type that serve it; the trailing empty string adds nothing.
		__md_methods = 
			"n_onFailure:(I)V:GetOnFailure_IHandler:Huawei.Hms.Analytics.Core.Transport.ICallbackListenerInvoker, Huawei.Hms.HianalyticsCore\n" +
			"n_onSuccess:(Lcom/huawei/hms/analytics/core/transport/net/Response;)V:GetOnSuccess_Lcom_huawei_hms_analytics_core_transport_net_Response_Handler:Huawei.Hms.Analytics.Core.Transport.ICallbackListenerInvoker, Huawei.Hms.HianalyticsCore\n" +
			"";
		mono.android.Runtime.register ("Huawei.Hms.Analytics.Core.Transport.ICallbackListenerImplementor, Huawei.Hms.HianalyticsCore", CallbackListenerImplementor.class, __md_methods);
	}


	public CallbackListenerImplementor ()
	{
		super ();
		if (getClass () == CallbackListenerImplementor.class)
			mono.android.TypeManager.Activate ("Huawei.Hms.Analytics.Core.Transport.ICallbackListenerImplementor, Huawei.Hms.HianalyticsCore", "", this, new java.lang.Object[] {  });
	}


	public void onFailure (int p0)
	{
		n_onFailure (p0);
	}

	private native void n_onFailure (int p0);


	public void onSuccess (com.huawei.hms.analytics.core.transport.net.Response p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (com.huawei.hms.analytics.core.transport.net.Response p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a peer that never receives a reference holds none.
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
