/*
 * Acts as the Java peer of a managed splash activity whose only override, onCreate, forwards the
 * saved state to a native method that the Mono runtime binds when the class loads; reference
 * tracking works as in MainActivity.
 */
package briromex;

public class SplashActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("EngenConsumerApp.Droid.SplashActivity, EngenConsumerApp.Android", SplashActivity.class, __md_methods);
	}


	public SplashActivity ()
	{
		super ();
		// Activation runs only for this exact class, so a subclass constructor does not activate
		// itself under this managed type.
		if (getClass () == SplashActivity.class)
			mono.android.TypeManager.Activate ("EngenConsumerApp.Droid.SplashActivity, EngenConsumerApp.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
