/*
 * Runs one SDK activity under Robolectric and steps it until it stops asking for input. Each
 * round, settle lets background and main-thread work finish and returns the top visible dialog.
 * That dialog is printed and answered with the next script step. When no dialog is up, playPage
 * plays any page the SDK started for a result and hands that result back. The loop ends when
 * neither yields anything, and then the result code and extras are printed. idle reads ApiTask's
 * static EXECUTOR by reflection, so that field must stay a static ThreadPoolExecutor.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLiteLoading;
import com.dravalor.liblite.activity.LibLitePreRegActivity;
import com.dravalor.liblite.activity.LibLiteWalletActivity;
import com.dravalor.liblite.dialog.PaymentWaitDialog;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.securecode.JSAuth3DsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Example host app (see the README): starts one SDK activity the way a host app does, answers
 * each dialog from a script, prints each dialog it sees and the result. It runs only when named
 * with -Dtest=HostApp. Properties:
 * start=pay|prereg|wallet; extras=KEY=value,... (IN_AMOUNT is a number, the rest text);
 * liblite.test.url=the server's base URL (with IN_SYSTEM=TEST);
 * script=one step per dialog, split by ";": in a step, split by ",", "id=value" types the value
 * into the view with that id (picks item number value of a list; "?" asks on the console),
 * "id" clicks it and "back" presses back. A secure-code page the SDK starts is played as the
 * device plays it: its script's Nix.handle(…) call is made and the page's result handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostApp {

    /**
     * Read only when a script value is "?". It wraps System.in and is never closed.
     */
    private final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

    @Test
    public void run() throws Exception {
        // Any start value other than prereg or wallet, or none at all, runs LibLiteActivity.
        Class<? extends FragmentActivity> type = LibLiteActivity.class;
        if ("prereg".equals(System.getProperty("start"))) type = LibLitePreRegActivity.class;
        if ("wallet".equals(System.getProperty("start"))) type = LibLiteWalletActivity.class;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // With no extras property this splits to one empty string, which has no "=" and is
        // skipped. split("=", 2) keeps any further "=" inside the value. Keys are compared with
        // the value of the IN_AMOUNT constant, and an amount that is not a number throws and fails
        // the run.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals(LibLiteActivity.IN_AMOUNT)) intent.putExtra(kv[0], Double.parseDouble(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        // the device has a key store and external storage; the user grants what the SDK asks for
        device.AndroidKeyStore.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // Only these two permissions are granted. Any other check the SDK makes sees the
        // Robolectric default.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        System.out.println("start " + type.getSimpleName() + " " + intent.getExtras());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // first dialog can be shown before the loop.
        FragmentActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        // An empty script gives one empty step. answer ignores empty actions, so the first dialog
        // is printed but left untouched. The next round meets it again, and with no steps left the
        // run ends with "(script ended)".
        Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("script", "").split(";")));
        DialogFragment dialog;
        // playPage is only tried when settle finds no dialog. After a page is played, the loop
        // settles again to find what the SDK shows next.
        while ((dialog = settle(activity)) != null || playPage(activity)) {
            if (dialog == null) continue;
            System.out.println("== " + dialog.getClass().getSimpleName());
            print(dialog.getView(), "  ");
            // One step is used per dialog seen, even when the same dialog comes back, for example
            // after a rejected entry. The next step then goes to that same dialog.
            String step = steps.poll();
            // Ending here skips printing the result, since the activity is still waiting.
            if (step == null) {
                System.out.println("(script ended)");
                return;
            }
            for (String action : step.split(",")) {
                answer(dialog, action.trim());
            }
        }
        // With no result intent, or one without extras, only the code is printed.
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println("result " + shadowOf(activity).getResultCode()
                + (data == null || data.getExtras() == null ? "" : " " + data.getExtras()));
    }

    /** Lets the SDK work until it waits for the user; returns the dialog on top, or null (also while a page it started is up). */
    private DialogFragment settle(FragmentActivity activity) throws Exception {
        idle();
        // peek leaves the started activity queued, so the loop's next call, playPage, can take it.
        if (activity.isFinishing() || shadowOf(activity).peekNextStartedActivityForResult() != null) return null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searching from the end picks the most recently added fragment, the one on top.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            // Loading and payment-wait dialogs need no answer, so they are passed over. A dialog
            // fragment whose dialog is not showing is passed over too.
            if (f instanceof DialogFragment && !(f instanceof LibLiteLoading || f instanceof PaymentWaitDialog)
                    && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Opens the secure-code page the SDK started, if any, lets it load, makes its script's
     * Nix.handle(…) call and hands the page's result back to the SDK; false when there is none.
     */
    private boolean playPage(FragmentActivity activity) throws Exception {
        // getNext removes the request, so each started page is played once.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (activity.isFinishing() || started == null) return false;
        System.out.println("== page " + started.intent.getComponent().getShortClassName());
        // The page class comes from the intent's component name. asSubclass throws if that class
        // is not an Activity.
        Activity page = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        idle();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.secureCodeWebView));
        // Only content given to loadData is searched. If nothing was loaded that way, the text is
        // empty and no call is made. group(1) is the single-quoted argument, and group() is the
        // whole call that gets printed.
        Matcher call = Pattern.compile("Nix\\.handle\\('([^']+)'\\)").matcher(
                web.getLastLoadData() == null ? "" : web.getLastLoadData().data);
        if (!page.isFinishing() && call.find()) {
            System.out.println("> " + call.group());
            ((JSAuth3DsObject) web.getJavascriptInterface("Nix")).handle(call.group(1));
        }
        // The page's result is handed back even when no call was made. Its code is then whatever
        // the page set, if anything.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return true;
    }

    /** Runs the main looper until the SDK's network work is done and nothing is left to run. */
    private void idle() throws Exception {
        Field field = ApiTask.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        // get(null) works only because the field is static.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        int quiet = 0;
        // Three quiet rounds in a row, about 90 ms, are required. This keeps a task that has just
        // finished but not yet posted to the main looper from ending the wait early. For example,
        // active, idle, idle, idle gives quiet 0, 1, 2, 3 and then an exit. Without quiet rounds
        // the wait gives up silently after 200 seconds.
        for (long end = System.currentTimeMillis() + 200_000; System.currentTimeMillis() < end && quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(30);
        }
    }

    private void answer(DialogFragment dialog, String action) throws Exception {
        // Empty actions come from an empty step or from a stray or trailing comma.
        if (action.isEmpty()) return;
        System.out.println("> " + action);
        if (action.equals("back")) {
            dialog.getDialog().onBackPressed();
            return;
        }
        String[] kv = action.split("=", 2);
        // An unknown id name gives 0 from getIdentifier. No view matches 0, so the step is
        // reported and skipped instead of failing.
        View view = dialog.getView().findViewById(dialog.getResources().getIdentifier(kv[0], "id", dialog.requireContext().getPackageName()));
        if (view == null) {
            System.out.println("  (no view " + kv[0] + " here)");
        } else if (kv.length == 1) {
            view.performClick();
        } else {
            String value = kv[1];
            if (value.equals("?")) {
                System.out.print("  " + kv[0] + "? ");
                value = console.readLine();
            }
            // A list takes an item index, and any other view is written to as a TextView.
            if (view instanceof Spinner) ((Spinner) view).setSelection(Integer.parseInt(value.trim()));
            else ((TextView) view).setText(value);
        }
        // Lets the click or text change take effect on the main thread before the next action.
        // Background work is waited for only in settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the visible texts, with view ids for the fields and lists and a field's error. */
    private void print(View view, String indent) {
        // Hidden views are skipped together with everything inside them.
        if (view == null || !view.isShown()) return;
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof Spinner) {
            Spinner list = (Spinner) view;
            // A list with two entries and the first selected prints "item 0 of 0..1". An empty
            // list prints position -1 and "0..-1".
            System.out.println(indent + id + ": item " + list.getSelectedItemPosition() + " of 0.." + (list.getCount() - 1));
            // Only the selected row is printed, not the whole list.
            print(list.getSelectedView(), indent + "  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + id + ": [" + field.getText() + "] (" + field.getHint() + ")"
                    + (field.getError() == null ? "" : " ! " + field.getError()));
        } else if (view instanceof Button) {
            System.out.println(indent + id + ": <" + ((Button) view).getText() + ">");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
    }
}
