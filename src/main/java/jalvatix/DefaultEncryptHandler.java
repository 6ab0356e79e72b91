/*
 * Implements an encryption-handler interface from a bundled security library by handing every call
 * to native methods bound through the Mono runtime, so the managed object does the actual work.
 * The from-prefixed methods accept input as bytes or as text in plain, Base64, Base64Url or hex
 * form and return an EncryptHandler. The to-prefixed methods take no arguments and return bytes or
 * encoded text. The Java side converts and checks nothing itself, and reference tracking keeps
 * added objects reachable until they are cleared.
 */
package jalvatix;

public class DefaultEncryptHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler
{
/** @hide */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Unlike the activity entries, each line here carries a fourth field naming the managed
		// invoker type for the interface, through which the handler for an interface method is
		// looked up.
		__md_methods = 
			"n_from:([B)Lcom/huawei/wisesecurity/kfs/crypto/cipher/EncryptHandler;:GetFrom_arrayBHandler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_from:(Ljava/lang/String;)Lcom/huawei/wisesecurity/kfs/crypto/cipher/EncryptHandler;:GetFrom_Ljava_lang_String_Handler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_fromBase64:(Ljava/lang/String;)Lcom/huawei/wisesecurity/kfs/crypto/cipher/EncryptHandler;:GetFromBase64_Ljava_lang_String_Handler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_fromBase64Url:(Ljava/lang/String;)Lcom/huawei/wisesecurity/kfs/crypto/cipher/EncryptHandler;:GetFromBase64Url_Ljava_lang_String_Handler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_fromHex:(Ljava/lang/String;)Lcom/huawei/wisesecurity/kfs/crypto/cipher/EncryptHandler;:GetFromHex_Ljava_lang_String_Handler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_to:()[B:GetToHandler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_toBase64:()Ljava/lang/String;:GetToBase64Handler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_toBase64Url:()Ljava/lang/String;:GetToBase64UrlHandler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"n_toHex:()Ljava/lang/String;:GetToHexHandler:Com.Huawei.Wisesecurity.Kfs.Crypto.Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon\n" +
			"";
		mono.android.Runtime.register ("Com.Huawei.Wisesecurity.Kfs.Crypto.Signer.DefaultEncryptHandler, Huawei.Hms.UcsCommon", DefaultEncryptHandler.class, __md_methods);
	}


	public DefaultEncryptHandler ()
	{
		super ();
		// Skipped for subclasses, so only an instance of exactly this class is activated as this
		// managed type.
		if (getClass () == DefaultEncryptHandler.class)
			mono.android.TypeManager.Activate ("Com.Huawei.Wisesecurity.Kfs.Crypto.Signer.DefaultEncryptHandler, Huawei.Hms.UcsCommon", "", this, new java.lang.Object[] {  });
	}


	@Override
	public com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler from (byte[] bytes)
	{
		// Both from overloads share the native name n_from; the JNI signature in the registration
		// string, byte array versus String, is what keeps them apart.
		return n_from (bytes);
	}

	private native com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler n_from (byte[] bytes);


	@Override
	public com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler from (java.lang.String value)
	{
		return n_from (value);
	}

	private native com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler n_from (java.lang.String value);


	@Override
	public com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler fromBase64 (java.lang.String value)
	{
		return n_fromBase64 (value);
	}

	private native com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler n_fromBase64 (java.lang.String value);


	@Override
	public com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler fromBase64Url (java.lang.String value)
	{
		return n_fromBase64Url (value);
	}

	private native com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler n_fromBase64Url (java.lang.String value);


	@Override
	public com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler fromHex (java.lang.String value)
	{
		return n_fromHex (value);
	}

	private native com.huawei.wisesecurity.kfs.crypto.cipher.EncryptHandler n_fromHex (java.lang.String value);


	@Override
	public byte[] to ()
	{
		// The result comes straight from the native side with no copy or check in Java, so a null
		// or empty array reaches the caller as it is.
		return n_to ();
	}

	private native byte[] n_to ();


	@Override
	public java.lang.String toBase64 ()
	{
		return n_toBase64 ();
	}

	private native java.lang.String n_toBase64 ();


	@Override
	public java.lang.String toBase64Url ()
	{
		return n_toBase64Url ();
	}

	private native java.lang.String n_toBase64Url ();


	@Override
	public java.lang.String toHex ()
	{
		return n_toHex ();
	}

	private native java.lang.String n_toHex ();

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on the first add; monodroidClearReferences empties the list but keeps it, and
		// does nothing before any add.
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
