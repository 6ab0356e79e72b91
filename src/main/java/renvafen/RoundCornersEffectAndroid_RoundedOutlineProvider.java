/*
 * Supplies view outlines from managed code through an Android ViewOutlineProvider. Class loading
 * binds the native getOutline, and the two constructors activate the managed peer with or without
 * a radius. Android calls getOutline, which forwards the view and the Outline to the native
 * handler.
 */
package renvafen;

public class RoundCornersEffectAndroid_RoundedOutlineProvider
	extends android.view.ViewOutlineProvider
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getOutline:(Landroid/view/View;Landroid/graphics/Outline;)V:GetGetOutline_Landroid_view_View_Landroid_graphics_Outline_Handler\n" +
			"";
		mono.android.Runtime.register ("EngenConsumerApp.Droid.Core.Effects.RoundCornersEffectAndroid+RoundedOutlineProvider, EngenConsumerApp.Android", RoundCornersEffectAndroid_RoundedOutlineProvider.class, __md_methods);
	}


	/**
	 * Selects the managed no-argument constructor; nothing is passed across.
	 */
	public RoundCornersEffectAndroid_RoundedOutlineProvider ()
	{
		super ();
		if (getClass () == RoundCornersEffectAndroid_RoundedOutlineProvider.class)
			mono.android.TypeManager.Activate ("EngenConsumerApp.Droid.Core.Effects.RoundCornersEffectAndroid+RoundedOutlineProvider, EngenConsumerApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The radius is not kept on the Java side; it only travels to the managed constructor.
	 */
	public RoundCornersEffectAndroid_RoundedOutlineProvider (float radius)
	{
		super ();
		// The float is boxed to Float, matching the single System.Single entry in the signature.
		if (getClass () == RoundCornersEffectAndroid_RoundedOutlineProvider.class)
			mono.android.TypeManager.Activate ("EngenConsumerApp.Droid.Core.Effects.RoundCornersEffectAndroid+RoundedOutlineProvider, EngenConsumerApp.Android", "System.Single, mscorlib", this, new java.lang.Object[] { radius });
	}


	/**
	 * The method returns nothing, so any shape has to be set on the Outline passed in.
	 */
	public void getOutline (android.view.View view, android.graphics.Outline outline)
	{
		n_getOutline (view, outline);
	}

	private native void n_getOutline (android.view.View view, android.graphics.Outline outline);

	private java.util.ArrayList refList;
	/**
	 * Keeps added objects strongly reachable from this provider until the references are cleared.
	 */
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
