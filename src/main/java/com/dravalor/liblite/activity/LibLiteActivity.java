/*
 * Runs a payment flow that is started with intent extras and reports the outcome through
 * setResult, using the LIBLITE_ result codes and the OUT_ extras. On creation it first secures
 * runtime permissions, cycling through the system request, a rationale dialog and the app settings
 * screen. Then initialise reads the extras, picks the test or production endpoint, builds a NixApi
 * and validates the code. After that, startFlow runs the terms, status, registration and payment
 * dialogs. Default preferences, keyed by an environment prefix, hold the session, card id,
 * customer id and number. The card list and code response are shared with dialogs through setters
 * and getters.
 */
package com.dravalor.liblite.activity;

import app.nix.api.NixApi;
import app.nix.api.model.DeviceInfo;
import app.nix.api.platform.SessionState;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.dravalor.liblite.R;
import com.dravalor.liblite.security.FeatureFlags;
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.AlertDialog;
import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.ForcedTermsDialog;
import com.dravalor.liblite.dialog.MakePaymentDialog;
import com.dravalor.liblite.dialog.MsisdnDialog;
import com.dravalor.liblite.dialog.PaymentWaitDialog;
import com.dravalor.liblite.dialog.TransactionStatusChecker;
import com.dravalor.liblite.endpoint.Endpoint;
import com.dravalor.liblite.endpoint.ProductionEndpoint;
import com.dravalor.liblite.endpoint.TestEndpoint;
import com.dravalor.liblite.internal.ContextHelper;
import com.dravalor.liblite.internal.DeviceIdUpgrader;
import com.dravalor.liblite.internal.DeviceInfoHelper;
import com.dravalor.liblite.internal.LibLiteDialog;
import com.dravalor.liblite.internal.PaymentCodeChecker;
import com.dravalor.liblite.internal.ErrorListener;
import com.dravalor.liblite.internal.RequestFactory;
import com.dravalor.liblite.internal.ResultCallback;
import com.dravalor.liblite.internal.UuidFileWriter;
import com.dravalor.liblite.permission.PermissionUtils;
import com.dravalor.liblite.securecode.SecureCodeActivity;
import com.dravalor.liblite.securecode.SecureCodeState;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardList;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCodeResponse;

public class LibLiteActivity extends FragmentActivity implements SessionState {

    /**
     * Extra keys the caller fills before starting this activity. IN_SYSTEM set to "TEST" in any
     * letter case selects the test endpoint and the "test" preference prefix; any other value, or
     * none, means "live". IN_HASH is read from the key "HASH".
     */
    public static final String IN_CUSTOMER_ID = "IN_CUSTOMER_ID";
    public static final String IN_AMOUNT = "IN_AMOUNT";
    public static final String IN_CODE = "IN_CODE";
    public static final String IN_SYSTEM = "IN_SYSTEM";
    public static final String IN_API_KEY = "IN_API_KEY";
    public static final String IN_SUGGESTED_MSISDN = "IN_SUGGESTED_MSISDN";
    public static final String IN_HASH = "HASH";
    /**
     * Keys of the result intent; which ones are present depends on the finish method used.
     */
    public static final String OUT_ERROR_CODE = "OUT_ERROR_CODE";
    public static final String OUT_TX_REFERENCE = "OUT_TX_REFERENCE";
    public static final String OUT_LOCATION = "OUT_LOCATION";
    public static final String OUT_SILENT_REGISTRATION = "OUT_SILENT_REGISTRATION";
    public static final String PERMISSION_REJECTED = "PERMISSION_REJECTED";

    /**
     * Values passed to setResult: finishWithLocation uses 1, finishWithTxReference 2,
     * finishWithPaymentSuccess 3, and finishWithError and finishRejected 4.
     */
    public static final int LIBLITE_USER_CANCELLED = 1;
    public static final int LIBLITE_PAYMENT_FAILED = 2;
    public static final int LIBLITE_PAYMENT_SUCCESS = 3;
    public static final int LIBLITE_ERROR = 4;
    public static final int LIBLITE_INVALID_CODE = 5;
    public static final int LIBLITE_REGISTRATION_SUCCESS = 6;
    public static final int LIBLITE_WALLET_SUCCESS = 6;
    public static final int LIBLITE_PERMISSION = 8;

    /**
     * Payment code taken from IN_CODE by validateCode; null until then.
     */
    private String code;

    /**
     * Read from IN_AMOUNT in initialise; 0 when the extra is missing.
     */
    private double amount;

    /**
     * Assigned in initialise only when the incoming customer id differs from the saved one.
     */
    private String customerId;

    /**
     * Kept in memory through setMsisdn; getSavedMsisdn returns it when no number is stored for the
     * environment.
     */
    private String msisdn;

    /**
     * Optional IN_HASH value, handed to MsisdnDialog during registration.
     */
    String hash;

    private String suggestedMsisdn;

    /**
     * Production by default. initialise swaps in TestEndpoint before the NixApi is built, so this
     * endpoint's URL decides which server the wallet uses.
     */
    private Endpoint gateway = new ProductionEndpoint();

    /**
     * Built in initialise and replaced by recreateWallet; null before initialise runs.
     */
    NixApi wallet;

    public static String getVersion() {

        return "V1.1.60";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permissions exist from Android M on. Below M, or when all required permissions
        // are already held, initialise runs at once. Otherwise nothing starts until the dialog's
        // action leads through checkPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasRequiredPermissions(this)) {
            AlertDialog permissionsDialog = new AlertDialog();
            permissionsDialog.setMessage(getString(R.string.permissionRequest));
            permissionsDialog.setAction(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void run() {
                    checkPermissions();
                }
            });
            permissionsDialog.show(getSupportFragmentManager(), null);
        } else {
            initialise();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with DeviceInfoHelper.setup in initialise.
        DeviceInfoHelper.release();
    }

    /**
     * Wipes every key in the default preferences, for both the test and live prefixes, not just
     * the current environment. commit writes synchronously, but its own result is ignored: true is
     * returned unless an exception was thrown.
     */
    public static boolean clearPreferences(Context context) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            settings.edit().clear().commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123, used by every permission request in this class, is handled here.
        // If PermissionUtils says a rationale should be shown, the request is repeated through
        // showPermissionRequest; otherwise the user is sent to the settings screen.
        if (requestCode == 123) {
            if (PermissionUtils.hasAllPermissions(this, permissions)) {
                initAfterPermissions();
            } else {
                if (PermissionUtils.shouldShowRationale(this, permissions)) {
                    showPermissionRequest();
                } else {
                    showSettingsPermissionDialog();
                }

            }
        }
    }

    /**
     * Opens the app settings with request code 456, and onActivityResult checks the permissions
     * again when the user returns.
     */
    private void showSettingsPermissionDialog() {
        AlertDialog permissionsDialog = new AlertDialog();
        permissionsDialog.setMessage(getString(R.string.permissionSettingRequest));
        permissionsDialog.setIcon(R.drawable.permissions_settings_screen);
        permissionsDialog.setAction(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void run() {
                PermissionUtils.openAppSettings(LibLiteActivity.this, 456);
            }
        });
        permissionsDialog.show(getSupportFragmentManager(), null);
    }

    private void initAfterPermissions() {
        initialise();
    }

    /**
     * Explains the request again, then re-requests only the permissions still missing, with code
     * 123. This lets the flow loop through onRequestPermissionsResult until permission is granted
     * or the user is sent to settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showPermissionRequest() {
        AlertDialog permissionsDialog = new AlertDialog();
        permissionsDialog.setMessage(getString(R.string.permissionRequest));
        permissionsDialog.setAction(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void run() {
                PermissionUtils.requestPermissions(LibLiteActivity.this, PermissionUtils.getMissingPermissions(LibLiteActivity.this), 123);
            }
        });
        permissionsDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Called from the dialog shown in onCreate. If the missing list passes hasAllPermissions, the
     * flow starts. Otherwise the list is requested with code 123 and the answer arrives in
     * onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void checkPermissions() {
        String[] missingPermissions = PermissionUtils.getMissingPermissions(this);
        if (PermissionUtils.hasAllPermissions(this, missingPermissions)) {
            initAfterPermissions();
        } else {
            PermissionUtils.requestPermissions(this, PermissionUtils.getMissingPermissions(this), 123);
        }
    }

    /**
     * Ends with LIBLITE_ERROR and puts the reason under PERMISSION_REJECTED, with no
     * OUT_ERROR_CODE extra.
     */
    public void finishRejected(int code) {
        Intent intent = new Intent();
        intent.putExtra(PERMISSION_REJECTED, code);
        setResult(LIBLITE_ERROR, intent);
        finish();
    }

    /**
     * Ends with LIBLITE_ERROR. location tells the caller where the failure happened, for example 2
     * for a missing API key in initialise and 1 for a missing code in validateCode.
     */
    public void finishWithError(int error, int location) {
        Intent intent = new Intent();
        intent.putExtra(OUT_ERROR_CODE, error);
        intent.putExtra(OUT_LOCATION, location);
        setResult(LIBLITE_ERROR, intent);
        finish();
    }

    /**
     * Stored under "<env>.cardId", so "test.cardId" when IN_SYSTEM is "Test". apply writes in the
     * background, and getSavedCardId reads the value back as -1 when it is absent.
     */
    public void saveCardId(long cardId) {
        try {
            String env = "TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))
                    ? "test"
                    : "live";
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(env + ".cardId", cardId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveSession(Context context, byte[] session) {
        try {
            String serializedSession = Base64.encodeToString(session, Base64.DEFAULT);

            String env = "TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))
                    ? "test"
                    : "live";

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(env + ".data", serializedSession);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response, API, endpoint and code response go through static fields rather than extras, so
     * they must be set before the activity starts. The "amount" extra carries the amount.
     * "msisdn" is copied from the launching intent, not from the msisdn field. Request code 12 is
     * handled in onActivityResult.
     */
    public void startSecureCode(SecureCodeState response, String amount, boolean mustValidate) {
        Intent intent = new Intent(this, SecureCodeActivity.class);
        intent.putExtra("responseBean", response);
        intent.putExtra("mustValidate", mustValidate);
        intent.putExtra("msisdn", getIntent().getStringExtra("msisdn"));
        intent.putExtra("amount", amount);
        // These static fields are overwritten on every call, so SecureCodeActivity sees whatever
        // code response, wallet and endpoint this activity holds at launch time.
        SecureCodeActivity.codeResponse = codeResponse;
        SecureCodeActivity.secureCodeApi = wallet;

        SecureCodeActivity.serverConfig = gateway;

        startActivityForResult(intent, 12);
    }

    private MTCardList cardList;

    /**
     * showPaymentDialog chooses between paying and adding a card based on this list.
     */
    public void setCardList(MTCardList cardList) {
        this.cardList = cardList;
    }

    private MTCodeResponse codeResponse;

    /**
     * Handed to SecureCodeActivity by startSecureCode.
     */
    public void setCodeResponse(MTCodeResponse codeResponse) {
        this.codeResponse = codeResponse;
    }

    /**
     * Returns the reference with result code LIBLITE_PAYMENT_FAILED (2), not the success code.
     */
    public void finishWithTxReference(String reference) {
        Intent intent = new Intent();
        intent.putExtra(OUT_TX_REFERENCE, reference);
        setResult(LIBLITE_PAYMENT_FAILED, intent);
        finish();
    }

    @Override
    public byte[] loadSession(Context context) {
        try {
            String env = "TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))
                    ? "test"
                    : "live";

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            return Base64.decode(settings.getString(env + ".data", null), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * The steps run in a fixed order. The endpoint must be chosen before the NixApi is built from
     * its URL. The customer check clears preferences before the NixApi receives this activity.
     * DeviceInfoHelper.setup is undone in onDestroy, and validateCode then starts the flow.
     */
    public void initialise() {
        if (!getIntent().hasExtra(IN_API_KEY)) {
            // Without IN_API_KEY the activity ends with INVALID_API_KEY_PARAMETER at location 2,
            // and nothing after this point runs.
            finishWithError(LibLiteErrors.INVALID_API_KEY_PARAMETER, 2);
            finish();

            return;
        }

        // normalise the suggested number to international format
        if (getIntent().getStringExtra(IN_SUGGESTED_MSISDN) != null) {
            suggestedMsisdn = getIntent().getStringExtra(IN_SUGGESTED_MSISDN);

            // A leading 0 is replaced by +27, and any other number without + gets one. So
            // "0123456789" becomes "+27123456789", "27123456789" becomes "+27123456789", and
            // "+123" is left as is.
            if (suggestedMsisdn.startsWith("0")) {
                suggestedMsisdn = "+27" + suggestedMsisdn.substring(1);
            } else if (!suggestedMsisdn.startsWith("+")) {
                suggestedMsisdn = "+" + suggestedMsisdn;
            }
        }

        // The comparison ignores case, so "test" or "Test" also selects TestEndpoint; anything
        // else keeps production.
        if ("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))) {
            gateway = new TestEndpoint();
        }

        if (getIntent().getStringExtra(IN_HASH) != null) {
            hash = getIntent().getStringExtra(IN_HASH);
        }

        amount = getIntent().getDoubleExtra(IN_AMOUNT, 0);

        //Check if its still using the same customer_id otherwise we need to clean it
        if (getIntent().getStringExtra(IN_CUSTOMER_ID) != null && !getIntent().getStringExtra(IN_CUSTOMER_ID).equals(getSavedCustomerId())) {
            customerId = getIntent().getStringExtra(IN_CUSTOMER_ID);
            // getSavedCustomerId yields "" when nothing is stored, so the first launch that
            // carries a customer id also clears. Clearing removes the session, card id, number and
            // customer id for both environments before the new id is saved. A null incoming id
            // skips all of this.
            clearPreferences(this);
            saveCustomerId(customerId);
        }

        DeviceInfo deviceId = ContextHelper.getDeviceId(this);
        wallet = new NixApi(gateway.getUrl(), getString(R.string.wallet_id), deviceId, this, new RequestFactory(), ContextHelper.getAppVersion(this), ContextHelper.getSessionCallback(this), ContextHelper.getLocale(), this);
        DeviceInfoHelper.setup(this);

        validateCode();
    }

    /**
     * Ends with LIBLITE_USER_CANCELLED and the given reason under OUT_LOCATION; showPaymentDialog
     * passes 1.
     */
    public void finishWithLocation(int reason) {
        Intent intent = new Intent();
        intent.putExtra(OUT_LOCATION, reason);
        setResult(LIBLITE_USER_CANCELLED, intent);
        finish();
    }

    /**
     * Ends with LIBLITE_PAYMENT_SUCCESS (3) and the transaction reference.
     */
    public void finishWithPaymentSuccess(String value) {
        Intent intent = new Intent();
        intent.putExtra(OUT_TX_REFERENCE, value);
        setResult(LIBLITE_PAYMENT_SUCCESS, intent);
        finish();
    }

    /**
     * Every exception is swallowed, so a failure to hide the keyboard does not end the flow.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }
    }

    /**
     * Stored under "<env>.customer_id". On the next launch, initialise compares IN_CUSTOMER_ID
     * against this value.
     */
    public void saveCustomerId(String customerId) {
        try {
            String env = "TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))
                    ? "test"
                    : "live";

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(env + ".customer_id", customerId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MTCardList getCardList() {
        return cardList;
    }

    /**
     * Stored under "<env>.msisdn" and read back by getSavedMsisdn.
     */
    public void saveMsisdn(String msisdn) {
        try {
            String env = "TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))
                    ? "test"
                    : "live";

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(env + ".msisdn", msisdn);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MTCodeResponse getCodeResponse() {
        return this.codeResponse;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getCode() {
        return code;
    }

    public Endpoint getGateway() {
        return gateway;
    }

    public NixApi getWallet() {
        return wallet;
    }

    /**
     * Returns "" when no id is saved for the environment, and null only if reading throws.
     */
    public String getSavedCustomerId() {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            return settings.getString(
                    (("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))) ? "test" : "live") + ".customer_id",
                    "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Autoboxes the primitive field, so the result is never null; it is 0.0 when IN_AMOUNT was
     * absent.
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * -1 means no card id is saved or reading failed.
     */
    public long getSavedCardId() {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

            return settings.getLong(
                    (("TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM)))? "test" : "live") + ".cardId",
                    -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Falls back to the in-memory msisdn field when "<env>.msisdn" is not stored, and returns null
     * if reading throws.
     */
    public String getSavedMsisdn() {
        try {
            String env = "TEST".equalsIgnoreCase(getIntent().getStringExtra(IN_SYSTEM))
                    ? "test"
                    : "live";

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            return settings.getString(env + ".msisdn", msisdn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getSuggestedMsisdn() {
        return suggestedMsisdn;
    }


    /**
     * A null or empty IN_CODE ends the activity with INVALID_CODE_PARAMETER at location 1.
     * Otherwise the flow starts with the terms check enabled.
     */
    protected void validateCode() {
        code = getIntent().getStringExtra(IN_CODE);

        if (code == null || code.length() == 0) {
            finishWithError(LibLiteErrors.INVALID_CODE_PARAMETER, 1);
            finish();

            return;
        }

        startFlow(true);
    }

    /**
     * validateTandC is true only on the first call. The terms confirmation calls back with false,
     * so the ConfirmDialog is shown at most once per confirmed run.
     */
    private void startFlow(boolean validateTandC) {

        // show a loading dialog
        final LibLiteLoading loading = new LibLiteLoading();
        loading.show(getSupportFragmentManager(), null);

        // When the flag is off, or on the second call, the terms dialog is skipped. Otherwise this
        // call's loading dialog is dismissed, and confirming starts over with a fresh loading
        // dialog.
        if (validateTandC && FeatureFlags.isTermsCheckEnabled()) {
            loading.dismiss();

            ConfirmDialog tandcDialog = new ConfirmDialog();
            tandcDialog.setOnConfirm(new Runnable() {
                @Override
                public void run() {

                    startFlow(false);
                }
            });
            tandcDialog.show(getSupportFragmentManager(), null);

            return;
        }


        // Shared by the status check and the device id upgrade, so both paths end in the same
        // payment code check.
        final Runnable showPaymentOptions  = new Runnable() {
            @Override
            public void run() {
                PaymentCodeChecker.checkPaymentCode(loading, LibLiteActivity.this);
            }
        };

        // Each path either dismisses the loading dialog itself or hands it on. The first runnable
        // checks the payment code. The second registers the device and asks for a number. The
        // listener ends the activity with the error and its location. The third forces terms
        // acceptance. The fourth upgrades the device id and then shows payment options.
        TransactionStatusChecker.checkStatus(wallet, showPaymentOptions, new Runnable() {
            @Override
            public void run() {

                // The device id is written to file before recreateWallet, and the wallet is
                // rebuilt before MsisdnDialog is shown. The new NixApi therefore takes whatever
                // ContextHelper.getDeviceId returns after the save.
                DeviceInfo deviceInfo = ContextHelper.getDeviceInfo(LibLiteActivity.this);

                UuidFileWriter uuidFileWriter = new UuidFileWriter(LibLiteActivity.this);

                uuidFileWriter.save(deviceInfo.deviceId);

                recreateWallet();

                MsisdnDialog msisdnDialog = new MsisdnDialog();
                msisdnDialog.setHash(hash);

                msisdnDialog.setOnSuccess(new Runnable() {
                    @Override
                    public void run() {
                        PaymentCodeChecker.checkPaymentCode(loading, LibLiteActivity.this);
                    }
                });
                msisdnDialog.show(getSupportFragmentManager(), null);

                loading.dismiss();
            }
        }, new ErrorListener() {
            @Override
            public void onError(int error, int location) {
                loading.dismiss();

                finishWithError(error, location);
            }
        }, new Runnable() {
            @Override
            public void run() {
                ForcedTermsDialog forcedTermsDialog = new ForcedTermsDialog();
                forcedTermsDialog.setOnAccepted(new Runnable() {
                    @Override
                    public void run() {
                        PaymentCodeChecker.checkPaymentCode(loading, LibLiteActivity.this);
                    }
                });

                forcedTermsDialog.show(getSupportFragmentManager(), null);

                loading.dismiss();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The loading dialog is handed over, with showPaymentOptions as the step to run
                // next.
                DeviceIdUpgrader.upgradeDeviceId(loading, LibLiteActivity.this, ContextHelper.getDeviceInfo(LibLiteActivity.this), showPaymentOptions);

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 11. A cancel result ends the activity with the ERR and LOC extras, each 0
        // when missing. Result 2 submits the returned secure code state through a
        // PaymentWaitDialog, using the returned amount and the mustValidate flag (false when
        // missing).
        if (requestCode == 11) {
            if (resultCode == LIBLITE_USER_CANCELLED) {
                finishWithError(data.getIntExtra("ERR", 0), data.getIntExtra("LOC", 0));
            } else if (resultCode == LIBLITE_PAYMENT_FAILED) {
                SecureCodeState response = (SecureCodeState) data.getSerializableExtra("responseBean");

                PaymentWaitDialog updater = new PaymentWaitDialog();
                updater.show(getSupportFragmentManager(), null);
                updater.submitSecureCode(response, this,
                        data.getStringExtra("amount"),
                        data.getBooleanExtra("mustValidate", false));
            }
        }

        // Request code 12 comes from startSecureCode. Result 3 goes back to showPaymentDialog, and
        // result 2 retries the secure code instead of submitting it.
        if (requestCode == 12) {
            if (resultCode == LIBLITE_USER_CANCELLED) {
                finishWithError(data.getIntExtra("ERR", 0), data.getIntExtra("LOC", 0));
            } else if (resultCode == 3) {
                showPaymentDialog();
            } else if (resultCode == LIBLITE_PAYMENT_FAILED) {
                SecureCodeState response = (SecureCodeState) data.getSerializableExtra("responseBean");

                PaymentWaitDialog updater = new PaymentWaitDialog();
                updater.show(getSupportFragmentManager(), null);
                updater.retrySecureCode(response, this,
                        data.getStringExtra("amount"),
                        data.getBooleanExtra("mustValidate", false));
            }
        }

        // On return from the settings screen, permissions are checked again. From Android R on,
        // external storage manager access is also required. Anything still missing ends the
        // activity as rejected.
        if ((requestCode == 457) || (requestCode == 456)) {
            // need to check again the permission
            if (PermissionUtils.hasAllPermissions(this, PermissionUtils.getMissingPermissions(this))) {
                // on Android 11+ the external storage manager access is needed as well
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                    initAfterPermissions();
                    return;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                finishRejected(LibLiteErrors.PERMISSIONS_REJECTED);
                return;
            }

            // Reached when permissions are held but, on R or later, storage manager access is not,
            // or when both are missing. Together with the branch above, every case except full
            // access ends with PERMISSIONS_REJECTED.
            finishRejected(LibLiteErrors.PERMISSIONS_REJECTED);
        }
    }

    /**
     * Uses the LibLiteErrors value 10 itself as the result code, with an empty intent.
     */
    public void finishNotVariableAmount() {
        Intent intent = new Intent();
        setResult(LibLiteErrors.CODE_NOT_VARIABLE_AMOUNT, intent);
        finish();
    }

    /**
     * Result code 5, which equals LIBLITE_INVALID_CODE, with an empty intent.
     */
    public void finishInvalidCode() {
        Intent intent = new Intent();
        setResult(LibLiteErrors.INVALID_CODE_PARAMETER, intent);
        finish();
    }

    /**
     * Replaces wallet with a new NixApi built from the same arguments as in initialise, including
     * the device id ContextHelper returns now. Any reference to the old instance, such as
     * SecureCodeActivity.secureCodeApi, keeps the old one.
     */
    public void recreateWallet() {
        DeviceInfo deviceId = ContextHelper.getDeviceId(this);

        wallet = new NixApi(gateway.getUrl(), getString(R.string.wallet_id), deviceId, this, new RequestFactory(), ContextHelper.getAppVersion(this), ContextHelper.getSessionCallback(this), ContextHelper.getLocale(), this);
    }

    /**
     * Chooses MakePaymentDialog when the card list holds at least one card, and AddCardDialog
     * otherwise. After a successful add, the payment code is checked again with the add-card
     * dialog handed over. On failure the list is read again: if it now holds cards this method
     * reopens, otherwise the activity ends as cancelled with location 1.
     */
    public void showPaymentDialog() {
        LibLiteDialog dialog;
        if (getCardList() != null && !getCardList().getCardsList().isEmpty()) {
            dialog = new MakePaymentDialog();
        } else {
            final AddCardDialog addCardDialog = new AddCardDialog();
            dialog = addCardDialog;
            addCardDialog.setListener(new ResultCallback() {
                @Override
                public void onSuccess() {
                    PaymentCodeChecker.checkPaymentCode(addCardDialog, LibLiteActivity.this);
                }

                @Override
                public void onFailure() {
                    MTCardList cardList = getCardList();
                    if (cardList != null && cardList.getCardsCount() != 0)
                        showPaymentDialog();
                    else finishWithLocation(LIBLITE_USER_CANCELLED);
                }
            });
        }
        dialog.show(getSupportFragmentManager(), null);
    }
}
