/*
 * A JUnit rule that plays both host app and user for the SDK's activity tests. Before each test it
 * starts NixServer on a free port, points the SDK at it through the liblite.test.url property,
 * installs the key store, mounts storage and grants both permissions; after the test it stops the
 * server. Tests call start first; dialog, result and data then act on the activity it stored.
 * Every wait goes through await, which idles the main looper until a probe returns non-null. The
 * seen set makes each dialog call return a fresh instance, so a dialog shown again is told apart
 * from the one before.
 */
package com.dravalor.liblite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.MsisdnDialog;
import com.dravalor.liblite.dialog.OtpDialog;
import com.dravalor.liblite.securecode.JSAuth3DsObject;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.nix.server.NixServer;

/**
 * Plays the host app and the user: starts the SDK's activities with intent extras against the Nix
 * stand-in server run in-process, and types into and clicks the dialogs they show. A test rule: the
 * server runs for one test.
 */
class Host extends ExternalResource {
    /**
     * Tests read this to get the code the server texted to a number.
     */
    NixServer server;
    FragmentActivity activity;
    /**
     * Dialog fragments already returned since the last start. Asking for MakePaymentDialog twice
     * waits for a second instance instead of returning the first again.
     */
    private final Set<Fragment> seen = new HashSet<>();

    @Override
    protected void before() throws IOException {
        // Port 0 lets the server pick a free port, so baseUrl is read only after it has started.
        server = NixServer.start(0);
        // Set before any activity starts, so the SDK sees the server address on its first call.
        System.setProperty("liblite.test.url", server.baseUrl());
        device.AndroidKeyStore.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the SDK shows no permission prompts; permissionsRefused denies one
        // again.
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The test system's extras with an API key, then the extra key/value pairs given. */
    static Intent extras(Object... pairs) {
        Intent intent = new Intent().putExtra(LibLiteActivity.IN_API_KEY, "key").putExtra(LibLiteActivity.IN_SYSTEM, "TEST");
        // The pairs alternate key, value. An odd count throws at pairs[i + 1]. Double values go in
        // as double extras (for example an amount of 10.0), and anything else is cast to String,
        // so any other type throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Double) intent.putExtra((String) pairs[i], (Double) pairs[i + 1]);
            else intent.putExtra((String) pairs[i], (String) pairs[i + 1]);
        }
        return intent;
    }

    <A extends FragmentActivity> A start(Class<A> type, Intent intent) {
        // Fragments from the earlier activity must not count as already handed out against the new
        // one.
        seen.clear();
        // setClass changes the intent passed in. setup takes the activity through create, start
        // and resume before it is returned.
        A started = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        activity = started;
        return started;
    }

    /** Runs the main looper until probe gives a value, for at most 20 s. */
    static <T> T await(Supplier<T> probe) {
        // A null from the probe means "not yet". The loop idles the main looper so posted
        // callbacks and results from background threads run, fails the test after 20000 ms, and
        // sleeps 5 ms between tries so other threads can make progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) return value;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest dialog of the type on screen that this run has not handed out yet. */
    <D extends DialogFragment> D dialog(Class<D> type) {
        // Scans from the end of the list so the newest match wins. It needs the exact class,
        // added, not being removed, with its view created, and not handed out before.
        D found = await(() -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (f.getClass() == type && f.isAdded() && !f.isRemoving() && f.getView() != null && !seen.contains(f)) {
                    return type.cast(f);
                }
            }
            return null;
        });
        // Recorded so the next request for this type waits for a different instance.
        seen.add(found);
        return found;
    }

    static EditText field(DialogFragment dialog, int id) {
        // requireView throws if the dialog has no view, and the result is cast to EditText, so the
        // id must name a text field.
        return dialog.requireView().findViewById(id);
    }

    static void type(DialogFragment dialog, int id, String text) {
        // Sets the whole text at once; a watcher sees one change, not one per keystroke.
        field(dialog, id).setText(text);
    }

    static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
    }

    /** The result code, once the activity has finished. */
    int result() {
        // isFinishing gives false until finish is called; false is mapped to null so await keeps
        // waiting.
        await(() -> activity.isFinishing() ? true : null);
        return shadowOf(activity).getResultCode();
    }

    Intent data() {
        return shadowOf(activity).getResultIntent();
    }

    /** Confirms, then enters the number (international digits) for the server to text a code to. */
    OtpDialog requestOtp(String msisdn) {
        click(dialog(ConfirmDialog.class), R.id.proceed);
        MsisdnDialog number = dialog(MsisdnDialog.class);
        // Turns international digits into the local form the dialog takes, on the rule that the
        // first two digits are the country code: "27821234567" becomes "0821234567".
        type(number, R.id.msisdn, "0" + msisdn.substring(2));
        click(number, R.id.proceed);
        return dialog(OtpDialog.class);
    }

    /** Registers the number with the code the server texted. */
    void register(String msisdn) {
        OtpDialog otp = requestOtp(msisdn);
        // The server keeps the last code it sent to each number, so the right code is typed
        // without reading an SMS.
        type(otp, R.id.otp, server.lastCode(msisdn));
        click(otp, R.id.proceed);
    }

    /** Fills in the add-card dialog: the card number, then the expiry and date of birth when given. */
    AddCardDialog addCard(String number, String expiry, String dateOfBirth) {
        AddCardDialog add = dialog(AddCardDialog.class);
        type(add, R.id.cardNumber, number);
        type(add, R.id.cardHolderName, "A Payer");
        // A null expiry or date of birth leaves that field untouched.
        if (expiry != null) type(add, R.id.exp_date, expiry);
        if (dateOfBirth != null) type(add, R.id.dateOfBirth, dateOfBirth);
        click(add, R.id.proceed);
        return add;
    }

    /** Opens the secure-code page the SDK started, plays the page's Nix.handle call and returns its result. */
    void secureCodePage() throws Exception {
        // getNextStartedActivityForResult takes the entry off the shadow's list, so a second call
        // handles the next page the SDK starts.
        ShadowActivity.IntentForResult started = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, started.intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.secureCodeWebView));
        // The page may add its JavaScript interface named "Nix" only after setup, so the loop
        // waits for it.
        JSAuth3DsObject nix = (JSAuth3DsObject) await(() -> web.getJavascriptInterface("Nix"));
        // Pulls the argument of the Nix.handle('...') call out of the HTML the page last loaded,
        // and passes it to the interface just as the page's script would.
        Matcher call = Pattern.compile("Nix\\.handle\\('([^']+)'\\)").matcher(web.getLastLoadData().data);
        assertTrue(call.find());
        nix.handle(call.group(1));
        // Hands the page's result code and data back to the SDK activity as the result of the
        // activity it started.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }
}
