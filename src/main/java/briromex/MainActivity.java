/*
 * Acts as the Java peer of a managed Mono activity. Each overridden lifecycle callback passes its
 * arguments unchanged to a matching private native method, which the static block binds when the
 * class loads. Construction activates the managed counterpart only for this exact class. The
 * monodroidAddReference and monodroidClearReferences pair keeps Java objects reachable from this
 * instance until they are cleared.
 */
package briromex;

public class MainActivity
	extends crc643f46942d9dd1fff9.FormsAppCompatActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Each entry is one newline-terminated line of name, JNI signature and handler, separated
		// by colons. The trailing empty string only closes the concatenation, so a new callback
		// needs both a line here and a native method below.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"n_onConfigurationChanged:(Landroid/content/res/Configuration;)V:GetOnConfigurationChanged_Landroid_content_res_Configuration_Handler\n" +
			"n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onNewIntent:(Landroid/content/Intent;)V:GetOnNewIntent_Landroid_content_Intent_Handler\n" +
			"n_attachBaseContext:(Landroid/content/Context;)V:GetAttachBaseContext_Landroid_content_Context_Handler\n" +
			"";
		// Runs once at class load, before any instance exists, so the native methods listed above
		// can be resolved when Android first invokes a callback.
		mono.android.Runtime.register ("EngenConsumerApp.Droid.MainActivity, EngenConsumerApp.Android", MainActivity.class, __md_methods);
	}


	public MainActivity ()
	{
		super ();
		// The exact-class test skips activation while a subclass is being built, so that subclass
		// is not activated under this managed type.
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("EngenConsumerApp.Droid.MainActivity, EngenConsumerApp.Android", "", this, new java.lang.Object[] {  });
	}


	public MainActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// The second string names the managed parameter type, selecting a constructor that takes
		// one Int32; the argument array must match it in order and count.
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("EngenConsumerApp.Droid.MainActivity, EngenConsumerApp.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);


	@Override
	public void onConfigurationChanged (android.content.res.Configuration newConfig)
	{
		n_onConfigurationChanged (newConfig);
	}

	private native void n_onConfigurationChanged (android.content.res.Configuration newConfig);


	@Override
	public void onActivityResult (int requestCode, int resultCode, android.content.Intent data)
	{
		n_onActivityResult (requestCode, resultCode, data);
	}

	private native void n_onActivityResult (int requestCode, int resultCode, android.content.Intent data);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onNewIntent (android.content.Intent intent)
	{
		n_onNewIntent (intent);
	}

	private native void n_onNewIntent (android.content.Intent intent);


	@Override
	public void attachBaseContext (android.content.Context base)
	{
		n_attachBaseContext (base);
	}

	private native void n_attachBaseContext (android.content.Context base);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so an instance that never receives a reference holds
		// none, and clearing later keeps the emptied list.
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
