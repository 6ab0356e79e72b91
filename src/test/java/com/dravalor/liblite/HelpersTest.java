/*
 * Tests the SDK's helpers one at a time, without the server. Text watchers format fields as keys
 * are typed. The country selector validates phone numbers. Permission checks run before and after
 * a grant. The UUID file is decrypted with the key store's private key, and two static calls on
 * LibLiteActivity are checked. Each test builds its views on the activity from the field, and the
 * only shared step is typing key by key through typed.
 */
package com.dravalor.liblite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.formatter.AmountTextWatcher;
import com.dravalor.liblite.formatter.CardNumberWatcher;
import com.dravalor.liblite.formatter.DobFormatWatcher;
import com.dravalor.liblite.internal.UuidFileWriter;
import com.dravalor.liblite.permission.PermissionUtils;
import com.dravalor.liblite.phone.CountryAdapter;
import com.dravalor.liblite.phone.CountrySelectorTask;
import com.dravalor.liblite.phone.PhoneTextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/** The SDK's input helpers, permission rules, UUID file and static calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * JUnit makes a new instance of the class for every test, so each test gets its own fully
     * set-up activity to use as context for views and permission checks.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Appends one character at a time rather than setting the whole text, so the watcher runs
     * after every keystroke as it would for a user. It returns the field so the caller can read
     * the formatted result.
     */
    private EditText typed(TextWatcher watcher, String keys) {
        EditText input = new EditText(activity);
        input.addTextChangedListener(watcher);
        for (char c : keys.toCharArray()) input.append(String.valueOf(c));
        return input;
    }

    @Test
    public void watchersFormatAsTyped() {
        // The card watcher is expected to group sixteen digits in fours, "4000000000000002" giving
        // "4000 0000 0000 0002", and the date watcher to add slashes, "01021990" giving
        // "01/02/1990".
        assertEquals("4000 0000 0000 0002", typed(new CardNumberWatcher(), "4000000000000002").getText().toString());
        assertEquals("01/02/1990", typed(new DobFormatWatcher(), "01021990").getText().toString());
        EditText amount = new EditText(activity);
        // This watcher is given the field it watches. The test expects typed digits to be read as
        // cents, so "1", "2", "3" ends as "1.23", and clearing the field to show "0.00" rather
        // than an empty field.
        amount.addTextChangedListener(new AmountTextWatcher(amount));
        for (char c : "123".toCharArray()) amount.append(String.valueOf(c));
        assertEquals("1.23", amount.getText().toString());
        amount.setText("");
        assertEquals("0.00", amount.getText().toString());
    }

    @Test
    public void phoneNumbersAreValidatedForTheSelectedCountry() {
        EditText input = new EditText(activity);
        CountryAdapter adapter = new CountryAdapter(activity);
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(adapter);
        // The task gets the adapter, spinner, input and a starting number. It is also the
        // spinner's listener and is wrapped by the phone watcher, so both picking a country and
        // typing go through it.
        CountrySelectorTask task = new CountrySelectorTask(activity, adapter, spinner, input, "+27821234567");
        spinner.setOnItemSelectedListener(task);
        input.addTextChangedListener(new PhoneTextWatcher(task));
        // The checks that follow expect the task to choose ZA from the +27 prefix and to report
        // the number as digits without the plus sign.
        task.execute();
        assertEquals("ZA", adapter.getItem(spinner.getSelectedItemPosition()).region);
        assertEquals("27821234567", task.getValidMsisdn());
        // A partial local number is expected to leave no valid MSISDN, and a full number with
        // another prefix to move the spinner to GB.
        input.setText("0821");
        assertNull(task.getValidMsisdn());
        input.setText("+447911123456");
        assertEquals("GB", adapter.getItem(spinner.getSelectedItemPosition()).region);
        assertEquals("447911123456", task.getValidMsisdn());
    }

    @Test
    public void permissionRules() {
        // Neither permission is granted yet. The missing list is expected in the order phone
        // state, then fine location, and a null permission list is expected to count as not
        // granted.
        assertFalse(PermissionUtils.hasRequiredPermissions(activity));
        assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION },
                PermissionUtils.getMissingPermissions(activity));
        assertFalse(PermissionUtils.hasAllPermissions(activity, null));
        // The grant is made on the application's shadow, after which both checks pass and nothing
        // is missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionUtils.hasRequiredPermissions(activity));
        assertEquals(0, PermissionUtils.getMissingPermissions(activity).length);
    }

    @Test
    public void uuidFileHoldsTheValueEncryptedWithTheDeviceKey() throws Exception {
        // Installs the key store provider before the writer needs it, and mounts external storage
        // so the file can be written.
        device.AndroidKeyStore.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        new UuidFileWriter(app).save("a-device-id");
        // The writer is expected to put the file in the liblite folder at the root of external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), "liblite/UUID.dat");
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // Decrypting with the private key under the alias "masterPassKeyPair", after
        // Base64-decoding the file, shows that the file holds Base64 of the RSA ciphertext of the
        // UTF-8 id.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) store.getKey("masterPassKeyPair", null));
        byte[] plain = cipher.doFinal(Base64.decode(Files.readAllBytes(file.toPath()), Base64.DEFAULT));
        assertEquals("a-device-id", new String(plain, "UTF-8"));
    }

    @Test
    public void versionAndClearPreferences() {
        assertEquals("V1.1.60", LibLiteActivity.getVersion());
        // commit writes at once, so the entry exists before clearPreferences runs, and the final
        // check shows it removed every entry.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("test.msisdn", "0821234567").commit();
        assertTrue(LibLiteActivity.clearPreferences(activity));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
    }
}
