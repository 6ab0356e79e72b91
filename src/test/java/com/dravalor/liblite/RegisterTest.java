/*
 * Runs the SDK's pre-registration and wallet activities through the shared Host rule. Each test
 * answers the dialogs the SDK shows in turn, then checks the activity's result code and extras.
 * Within a test, state left by an earlier start carries into the next start. That is why the
 * second run in each test meets different dialogs than the first.
 */
package com.dravalor.liblite;

import static com.dravalor.liblite.Host.click;
import static com.dravalor.liblite.Host.extras;
import static com.dravalor.liblite.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.activity.LibLitePreRegActivity;
import com.dravalor.liblite.activity.LibLiteWalletActivity;
import com.dravalor.liblite.dialog.AddCardDialog;
import com.dravalor.liblite.dialog.ConfirmDialog;
import com.dravalor.liblite.dialog.ForcedTermsDialog;
import com.dravalor.liblite.dialog.MsisdnRelinkDialog;
import com.dravalor.liblite.dialog.RemoveCardDialog;
import com.dravalor.liblite.dialog.WalletDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pre-registering a card and managing the wallet: LibLitePreRegActivity and LibLiteWalletActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh Host and
     * starts with no registration.
     */
    @Rule
    public final Host host = new Host();

    @Test
    public void preRegistration() {
        host.start(LibLitePreRegActivity.class, extras());
        host.register("27821234567");
        host.addCard("4000000000000002", "12/39", null);
        assertEquals(LibLiteActivity.LIBLITE_REGISTRATION_SUCCESS, host.result());
        // The default of true makes this assert fail if the extra is missing, not only if it is
        // true. The run that needed a number and a card must report a non-silent registration.
        assertFalse(host.data().getBooleanExtra(LibLiteActivity.OUT_SILENT_REGISTRATION, true));

        // A second start in the same test meets the registration left by the first. Only a confirm
        // and a forced-terms dialog appear, and the result is flagged silent.
        host.start(LibLitePreRegActivity.class, extras());
        click(host.dialog(ConfirmDialog.class), R.id.proceed);
        click(host.dialog(ForcedTermsDialog.class), R.id.proceed);
        assertEquals(LibLiteActivity.LIBLITE_REGISTRATION_SUCCESS, host.result());
        assertTrue(host.data().getBooleanExtra(LibLiteActivity.OUT_SILENT_REGISTRATION, false));
    }

    /**
     * requireView throws if the dialog's view has not been created yet, so call this only on a
     * dialog that Host has returned.
     */
    private Spinner cards(WalletDialog wallet) {
        return wallet.requireView().findViewById(R.id.cards);
    }

    @Test
    public void wallet() {
        host.start(LibLiteWalletActivity.class, extras(LibLiteActivity.IN_CUSTOMER_ID, "alice"));
        host.register("27821234567");
        host.addCard("4000000000000002", "12/39", null);
        WalletDialog wallet = host.dialog(WalletDialog.class);
        // One linked card gives two entries in the list.
        assertEquals(2, cards(wallet).getCount());
        click(wallet, R.id.proceed);
        assertEquals(LibLiteActivity.LIBLITE_WALLET_SUCCESS, host.result());

        // Another customer on this device: a new registration, to which alice's card is relinked.
        host.start(LibLiteWalletActivity.class, extras(LibLiteActivity.IN_CUSTOMER_ID, "bob"));
        // A different number for the second customer, so the card that alice linked is held by
        // another registration and a relink is asked for.
        host.register("27831234567");
        host.addCard("4000000000000002", "12/39", null);
        MsisdnRelinkDialog relink = host.dialog(MsisdnRelinkDialog.class);
        // The number typed in the relink dialog is the one the card's earlier registration used,
        // written in local form.
        type(relink, R.id.msisdn, "0821234567");
        click(relink, R.id.proceed);
        wallet = host.dialog(WalletDialog.class);
        Spinner spinner = cards(wallet);
        assertEquals(2, spinner.getCount());
        // The row view is built fresh from the adapter at position 0, and clicking its remove
        // button is what opens the RemoveCardDialog.
        spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.removeCardButton).performClick();
        click(host.dialog(RemoveCardDialog.class), R.id.proceed);
        // With its only card gone the wallet asks for a card; leaving that still ends the job.
        host.dialog(AddCardDialog.class).requireDialog().onBackPressed();
        assertEquals(LibLiteActivity.LIBLITE_WALLET_SUCCESS, host.result());
    }
}
