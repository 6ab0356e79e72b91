/*
 * Static helpers for Android runtime permissions. Below API level 23 (M), checks report every
 * permission as granted and requests do nothing. requestPermissions asks only for those not yet
 * granted. The required set is read phone state plus fine location.
 */
package com.dravalor.liblite.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
	public static void openAppSettings(Activity activity, int requestCode) {
		// Opens this app's system details screen; its return arrives in onActivityResult with
		// requestCode.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, requestCode);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		if(permissions == null) return;
		String[] missingPermissions = findMissingPermissions(activity, permissions);
		// findMissingPermissions returns null when every permission is granted, so no request is
		// made.
		if (missingPermissions != null) {
			ActivityCompat.requestPermissions(activity, missingPermissions, requestCode);
		}
	}

	public static boolean shouldShowRationale(Activity activity, String[] permissions) {
		if(permissions == null) return false;
		for (String permission : permissions) {
			// True as soon as any permission needs a rationale; an empty array gives false.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasRequiredPermissions(Context context) {
		if(!isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) return false;
		if(!isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) return false;
		return true;
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static String[] getMissingPermissions(Activity activity) {
		// Returns an empty array, not null, when both are granted, unlike findMissingPermissions.
		List<String> permissionsMissing = new ArrayList<>();

		if(!PermissionUtils.isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE))
			permissionsMissing.add(Manifest.permission.READ_PHONE_STATE);

		if(!PermissionUtils.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsMissing.add(Manifest.permission.ACCESS_FINE_LOCATION);

		return permissionsMissing.toArray(new String[permissionsMissing.size()]);
	}

	private static String[] findMissingPermissions(Context context, String[] permissions) {
		ArrayList<String> permissionsMissing = new ArrayList<>();
		for(String permission : permissions) {
			// No API-level check here; the only caller checks first.
			if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				permissionsMissing.add(permission);
		}
		if (permissionsMissing.size() > 0) {
			String[] permissionsArr = new String[permissionsMissing.size()];
			permissionsMissing.toArray(permissionsArr);
			return permissionsArr;
		}
		return null;
	}

	public static boolean hasAllPermissions(Context context, String[] permissions) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)   return true;
		// Below M the null check is never reached, so null yields true there. On newer levels null
		// gives false and an empty array gives true.
		if(permissions == null)                             return false;
		for (String permission : permissions) {
			if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}
}
