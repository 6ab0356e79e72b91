/*
 * Gathers the inputs a wallet client needs from a Context: device identities keyed by the Android
 * ID, the app's version name, a session callback and the default locale.
 */
package com.dravalor.liblite.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.dravalor.liblite.R;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import app.nix.api.model.DeviceInfo;
import app.nix.api.model.SessionCallback;
import app.nix.api.platform.SessionState;

/**
 * What the wallet is built from: the device identity, the app's version, the session callback and
 * the locale.
 */
public class ContextHelper {

	/**
	 * The identity the wallet is built with now. A session stored before UUID.dat was ever
	 * written belongs to the old device id, so the session stays keyed from the legacy id until
	 * the device id is upgraded.
	 */
	public static DeviceInfo getDeviceId(Context context) {
		// The condition short-circuits: the SessionState cast happens only after the instanceof
		// check, and UUID.dat is checked only when a session is stored. Otherwise deviceIdOld and
		// key stay at DeviceInfo's defaults, and this method never sets a device id.
		DeviceInfo deviceInfo = new DeviceInfo();
		File uuidFile = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.wallet_id) + "/UUID.dat");
		if (context instanceof SessionState && ((SessionState) context).loadSession(context).length > 0 && !uuidFile.exists()) {
			deviceInfo.deviceIdOld = true;
			deviceInfo.key = getAndroidId(context);
		}
		return deviceInfo;
	}

	/**
	 * A new identity, for registration and for the device id upgrade. Its key is the one the
	 * session manager derives itself, so the upgraded session stays readable.
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();
		// Every call makes a fresh random UUID, so two calls give different ids and the caller
		// must keep the one it registers.
		deviceInfo.deviceId = UUID.randomUUID().toString();
		deviceInfo.key = getAndroidId(context);
		return deviceInfo;
	}

	private static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing Android ID becomes an empty string, so key is never null.
		return androidId == null ? "" : androidId;
	}

	public static String getAppVersion(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Both a null versionName and an unknown package yield an empty string rather than
			// null.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static SessionCallback getSessionCallback(Context context) {
		return new SessionCallback() {
		};
	}

	public static String getLocale() {
		// Language and country joined by an underscore, for example en_US.
		return Locale.getDefault().toString();
	}
}
