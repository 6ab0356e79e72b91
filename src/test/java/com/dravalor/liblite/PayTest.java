/*
 * Runs LibLiteActivity from start to finish against the in-process server through the Host rule,
 * which provides a new server per test. Most tests start with a merchant code, register
 * 27821234567 by OTP, add a card and then drive MakePaymentDialog or the dialogs it opens. Each
 * test then checks the result code and extras the activity finishes with. The code, card number,
 * expiry and date of birth passed in decide which path the server and SDK take, such as PIN entry,
 * CVV with a secure-code page, or a locked card to validate. Other tests cover missing extras, a
 * wrong OTP, refused permissions and reading the OTP from the SMS.
 */
package com.dravalor.liblite;

import static com.dravalor.liblite.Host.click;
import static com.dravalor.liblite.Host.extras;
import static com.dravalor.liblite.Host.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLiteErrors;
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.AlertDialog;
import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.ForcedTermsDialog;
import com.dravalor.liblite.dialog.MakePaymentDialog;
import com.dravalor.liblite.dialog.OtpDialog;
import com.dravalor.liblite.dialog.RemoveCardDialog;
import com.dravalor.liblite.dialog.ValidateCardDialog;
import com.dravalor.liblite.dialog.ValidateDobDialog;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paying a merchant code: LibLiteActivity from a fresh install to its result. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Host's before and after run around every test, so each starts with a fresh server and both
     * permissions granted.
     */
    @Rule
    public final Host host = new Host();

    /**
     * Starts with only the code given, registers the fixed number, adds the card, and waits for
     * the payment dialog that follows.
     */
    private MakePaymentDialog payWithNewCard(String code, String card, String expiry, String dateOfBirth) {
        host.start(LibLiteActivity.class, extras(LibLiteActivity.IN_CODE, code));
        host.register("27821234567");
        host.addCard(card, expiry, dateOfBirth);
        return host.dialog(MakePaymentDialog.class);
    }

    private void assertPaid(int result) {
        // Both success and failure are expected to return a transaction reference.
        assertEquals(result, host.result());
        assertNotNull(host.data().getStringExtra(LibLiteActivity.OUT_TX_REFERENCE));
    }

    /** Pays code 1001 (25.00) with a new PIN card. */
    private void payWithPin(String card) {
        MakePaymentDialog pay = payWithNewCard("1001", card, "12/39", null);
        type(pay, R.id.pin, "1234");
        click(pay, R.id.proceed);
    }

    @Test
    public void pinCard() {
        payWithPin("4000000000000002");
        assertPaid(LibLiteActivity.LIBLITE_PAYMENT_SUCCESS);
    }

    @Test
    public void cardNotPresentWithVariableAmount() {
        // Code 1002 starts with no amount. The first proceed is expected to flag the amount field
        // and not finish. The digits are then typed one at a time so the amount watcher reads them
        // as cents: "1250" shows "12.50".
        MakePaymentDialog pay = payWithNewCard("1002", "5100000000000008", "12/39", null);
        type(pay, R.id.cvvBox, "123");
        click(pay, R.id.proceed);
        assertNotNull(Host.field(pay, R.id.amountInput).getError());
        for (char digit : "1250".toCharArray()) Host.field(pay, R.id.amountInput).append(String.valueOf(digit));
        assertEquals("12.50", Host.field(pay, R.id.amountInput).getText().toString());
        click(pay, R.id.proceed);
        assertPaid(LibLiteActivity.LIBLITE_PAYMENT_SUCCESS);
    }

    @Test
    public void failedReceiptOfACardShortOfFunds() {
        // The same PIN flow as pinCard, but this card is expected to finish with PAYMENT_FAILED
        // and still return a reference.
        payWithPin("3700000000000007");
        assertPaid(LibLiteActivity.LIBLITE_PAYMENT_FAILED);
    }

    @Test
    public void secureCodeCardIsAuthenticatedThenPays() throws Exception {
        // With no expiry given, the flow asks for a CVV and is expected to open two secure-code
        // pages in turn; each is handled before the next is awaited.
        MakePaymentDialog pay = payWithNewCard("1001", "4200000000000000", null, null);
        type(pay, R.id.cvvBox, "123");
        click(pay, R.id.proceed);
        host.secureCodePage();
        host.secureCodePage();
        assertPaid(LibLiteActivity.LIBLITE_PAYMENT_SUCCESS);
    }

    @Test
    public void simpleValidationUnlocksTheCard() throws Exception {
        // Choosing to unlock and confirming the validation dialog is expected to bring back a new
        // payment dialog, which Host tells apart from the first by the seen set.
        click(payWithNewCard("1001", "4210000000000008", null, null), R.id.unlockCard);
        click(host.dialog(ValidateCardDialog.class), R.id.proceed);
        MakePaymentDialog pay = host.dialog(MakePaymentDialog.class);
        type(pay, R.id.cvvBox, "123");
        click(pay, R.id.proceed);
        host.secureCodePage();
        assertPaid(LibLiteActivity.LIBLITE_PAYMENT_SUCCESS);
    }

    @Test
    public void backingOutOfACardDialogReturnsToThePayment() {
        click(payWithNewCard("1001", "4210000000000008", null, null), R.id.unlockCard);
        // Backing out of the validation dialog is expected to show the payment dialog again. The
        // remove button on the first card in the drop-down then opens the remove dialog, and
        // backing out of that returns to the payment dialog too.
        host.dialog(ValidateCardDialog.class).requireDialog().onBackPressed();
        Spinner cards = host.dialog(MakePaymentDialog.class).requireView().findViewById(R.id.cards);
        cards.getAdapter().getDropDownView(0, null, cards).findViewById(R.id.removeCardButton).performClick();
        host.dialog(RemoveCardDialog.class).requireDialog().onBackPressed();
        host.dialog(MakePaymentDialog.class);
    }

    @Test
    public void dateOfBirthValidationUnlocksTheCard() {
        // The date of birth given when adding the card is the one the unlock step checks. A wrong
        // date is expected to raise an alert and leave the card locked; the matching date hides
        // the unlock button and shows proceed.
        MakePaymentDialog locked = payWithNewCard("1001", "4220000000000006", null, "28/02/1985");
        assertEquals(View.VISIBLE, locked.requireView().findViewById(R.id.unlockCard).getVisibility());
        unlockWithDateOfBirth(locked, "01/01/1970");
        click(host.dialog(AlertDialog.class), R.id.proceed);
        MakePaymentDialog stillLocked = host.dialog(MakePaymentDialog.class);
        assertEquals(View.VISIBLE, stillLocked.requireView().findViewById(R.id.unlockCard).getVisibility());
        unlockWithDateOfBirth(stillLocked, "28/02/1985");
        MakePaymentDialog pay = host.dialog(MakePaymentDialog.class);
        assertEquals(View.VISIBLE, pay.requireView().findViewById(R.id.proceed).getVisibility());
        assertEquals(View.GONE, pay.requireView().findViewById(R.id.unlockCard).getVisibility());
    }

    private void unlockWithDateOfBirth(MakePaymentDialog locked, String dateOfBirth) {
        click(locked, R.id.unlockCard);
        ValidateDobDialog validate = host.dialog(ValidateDobDialog.class);
        type(validate, R.id.dateOfBirth, dateOfBirth);
        click(validate, R.id.proceed);
    }

    @Test
    public void codesTheSdkCannotPay() {
        // Code 9999 is rejected only after registration. The later starts go from confirmation
        // without entering a number. Code 1003 needs the terms dialog accepted before it is
        // rejected, and 1001 with an amount finishes with CODE_NOT_VARIABLE_AMOUNT as the result
        // code itself.
        host.start(LibLiteActivity.class, extras(LibLiteActivity.IN_CODE, "9999"));
        host.register("27821234567");
        assertEquals(LibLiteActivity.LIBLITE_INVALID_CODE, host.result());
        host.start(LibLiteActivity.class, extras(LibLiteActivity.IN_CODE, "1003"));
        click(host.dialog(ConfirmDialog.class), R.id.proceed);
        click(host.dialog(ForcedTermsDialog.class), R.id.proceed);
        assertEquals(LibLiteActivity.LIBLITE_INVALID_CODE, host.result());
        host.start(LibLiteActivity.class, extras(LibLiteActivity.IN_CODE, "1001", LibLiteActivity.IN_AMOUNT, 10.0));
        click(host.dialog(ConfirmDialog.class), R.id.proceed);
        assertEquals(LibLiteErrors.CODE_NOT_VARIABLE_AMOUNT, host.result());
    }

    @Test
    public void missingExtras() {
        // With no code at all the activity is expected to fail at location 1. With a code but no
        // API key it fails at location 2.
        host.start(LibLiteActivity.class, extras());
        assertError(LibLiteErrors.INVALID_CODE_PARAMETER, 1);
        Intent noKey = extras(LibLiteActivity.IN_CODE, "1001");
        noKey.removeExtra(LibLiteActivity.IN_API_KEY);
        host.start(LibLiteActivity.class, noKey);
        assertError(LibLiteErrors.INVALID_API_KEY_PARAMETER, 2);
    }

    private void assertError(int error, int location) {
        assertEquals(LibLiteActivity.LIBLITE_ERROR, host.result());
        // getIntExtra defaults to 0, so a missing extra fails the check rather than passing by
        // chance.
        assertEquals(error, host.data().getIntExtra(LibLiteActivity.OUT_ERROR_CODE, 0));
        assertEquals(location, host.data().getIntExtra(LibLiteActivity.OUT_LOCATION, 0));
    }

    @Test
    public void wrongOtpKeepsTheDialogThenBackCancels() {
        host.start(LibLiteActivity.class, extras(LibLiteActivity.IN_CODE, "1001"));
        OtpDialog otp = host.requestOtp("27821234567");
        // The prompt is expected to show the number in local spaced form, 27821234567 giving "082
        // 123 4567".
        assertEquals("Enter the code sent by SMS to 082 123 4567", ((TextView) otp.requireView().findViewById(R.id.textView5)).getText().toString());
        type(otp, R.id.otp, "00000");
        click(otp, R.id.proceed);
        // A wrong code is expected to set an error on the field, hide the loading overlay and keep
        // the dialog open. Pressing back then cancels at location 3.
        Host.await(() -> Host.field(otp, R.id.otp).getError());
        assertEquals(View.GONE, otp.requireView().findViewById(R.id.loadingOverlay).getVisibility());
        otp.requireDialog().onBackPressed();
        assertEquals(LibLiteActivity.LIBLITE_USER_CANCELLED, host.result());
        assertEquals(3, host.data().getIntExtra(LibLiteActivity.OUT_LOCATION, 0));
    }

    /** Refused in the settings too, with and without external storage manager access. */
    @Test
    public void permissionsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes back the phone-state grant Host made, so only that permission is missing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each pass restarts the activity under a different storage app-op mode, and both modes
        // are expected to end the same way.
        for (int storageMode : new int[] { AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_ALLOWED }) {
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    app.getApplicationInfo().uid, app.getPackageName(), storageMode);
            LibLiteActivity activity = host.start(LibLiteActivity.class, extras(LibLiteActivity.IN_CODE, "1001"));
            click(host.dialog(AlertDialog.class), R.id.proceed);
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, asked);
            // Delivers the denial straight to the activity, as the system would after the prompt;
            // a second alert then leads to the app details settings screen.
            activity.onRequestPermissionsResult(123, asked, new int[] { PackageManager.PERMISSION_DENIED });
            click(host.dialog(AlertDialog.class), R.id.proceed);
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertEquals(LibLiteActivity.LIBLITE_ERROR, host.result());
            // The rejection is reported under the PERMISSION_REJECTED extra, not OUT_ERROR_CODE.
            assertEquals(LibLiteErrors.PERMISSIONS_REJECTED, host.data().getIntExtra(LibLiteActivity.PERMISSION_REJECTED, 0));
        }
    }

    @Test
    public void hashLetsTheSdkReadTheOtpFromTheSms() {
        // The hash is passed in as an extra and sent back inside the SMS text below. The SDK is
        // expected to read the code from the broadcast and move on to adding a card without the
        // code being typed.
        host.start(LibLiteActivity.class, extras(LibLiteActivity.IN_CODE, "1001", LibLiteActivity.IN_HASH, "FA+9qCX9VSu"));
        host.requestOtp("27821234567");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is " + host.server.lastCode("27821234567") + " FA+9qCX9VSu"));
        host.dialog(AddCardDialog.class);
        // No receiver is left for the SMS action, so the SDK is expected to unregister it once the
        // code has been read.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)).isEmpty());
    }
}
