/*
 * Exercises NixApi end to end against a fresh NixServer that is started before each test and
 * stopped after it. Requests go through HTTP, a plain HttpURLConnection client. Sessions persist
 * in Store, an in-memory SessionState, so two NixApi instances sharing a Store share one saved
 * session. The helper activated sends an SMS, activates with the code the server last issued for
 * that number and accepts the terms, which card and payment calls need first. Tests then assert
 * the statuses, messages and exceptions that the server's answers produce.
 */
package app.nix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.DeviceIdException;
import app.nix.api.exception.PinException;
import app.nix.api.model.DeviceInfo;
import app.nix.api.model.LinkCardRequest;
import app.nix.api.model.PinKeyInfo;
import app.nix.api.model.PinRequest;
import app.nix.api.platform.HttpClient;
import app.nix.api.platform.HttpResponse;
import app.nix.api.platform.SessionState;
import app.nix.api.session.SessionManager;
import app.nix.server.NixServer;

import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTBinInfo;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardList;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCodeResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTPinResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSecureCodeURLResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSmsResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NixApiTest {

    /**
     * Plain connection without pinning or a content type; when no stream is available the body
     * stays null rather than an empty array.
     */
    private static final HttpClient HTTP = (url, body) -> {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        HttpResponse response = new HttpResponse();
        response.statusCode = connection.getResponseCode();
        try (InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                response.body = in.readAllBytes();
            }
        }
        return response;
    };

    private static class Store implements SessionState {
        /**
         * Starts empty so the first load finds no session; saveSession keeps the very array it is
         * given, which lets a test corrupt the saved bytes in place.
         */
        byte[] data = new byte[0];

        @Override
        public void saveSession(Context context, byte[] session) {
            data = session;
        }

        @Override
        public byte[] loadSession(Context context) {
            return data;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private NixServer server;

    @Before
    public void startServer() throws Exception {
        server = NixServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private NixApi api(String clientId, Store store, DeviceInfo device) {
        // Every argument after the client id is the same for every test: version "1.0", a null,
        // locale "en_ZA" and the test application context.
        return new NixApi(server.baseUrl(), clientId, device, store, HTTP, "1.0", null, "en_ZA", context);
    }

    private static DeviceInfo device(boolean old, String key) {
        DeviceInfo device = new DeviceInfo();
        device.deviceIdOld = old;
        device.key = key;
        return device;
    }

    /**
     * The order is required: activation needs the code from a preceding SMS, and
     * sessionOutcomesAndActivation shows that createSession is refused until the terms are
     * accepted.
     */
    private NixApi activated(Store store, DeviceInfo device, String msisdn) throws Exception {
        NixApi api = api("liblite", store, device);
        api.sendSmsWithHash(msisdn, "hash");
        assertEquals(MTSmsResponse.Status.SUCCESS, api.activateSession(server.lastCode(msisdn)));
        api.acceptTerms();
        return api;
    }

    private static LinkCardRequest card(String number) {
        LinkCardRequest request = new LinkCardRequest();
        request.cardNumber = number;
        request.expiryMonth = "12";
        request.expiryYear = "30";
        return request;
    }

    private static PinRequest pay(CardOption card, String code, String cvv) {
        PinRequest request = new PinRequest();
        request.cardId = card.getCardId();
        request.code = code;
        request.amount = "40.00";
        request.cvv = cvv;
        return request;
    }

    private static CardOption last(MTCardList list) {
        // Newly linked cards are read from the end of the returned list, so these tests depend on
        // linking appending the new card.
        return list.getCards(list.getCardsCount() - 1);
    }

    private String receipt(NixApi api, MTPinResponse response) throws Exception {
        assertEquals(MTPinResponse.Status.SUCCESS, response.getStatus());
        // Asserts that the purchase itself succeeded before polling, so a failed purchase never
        // reaches pollReceipt.
        return api.pollReceipt(response.getTransactionId()).getStatus();
    }

    @Test
    public void sessionOutcomesAndActivation() throws Exception {
        try {
            // An unknown client id fails session creation with an API-key error.
            api("nobody", new Store(), device(false, null)).createSession();
            fail();
        } catch (ApiErrorException e) {
            assertTrue(e.isApiKeyError());
        }
        NixApi api = api("liblite", new Store(), device(false, null));
        // Before activation, listing cards throws PinException, which carries a destination number
        // and an eight-character SMS code.
        try {
            api.listCards();
            fail();
        } catch (PinException e) {
            assertEquals("27820000100", e.getDestinationMsisdn());
            assertEquals(8, e.getSmsCode().length());
        }
        api.sendSms("27821234567");
        String code = server.lastCode("27821234567");
        assertEquals(5, code.length());
        // Picks a five-digit code that cannot equal the real one.
        String wrong = code.equals("11111") ? "22222" : "11111";
        // The first two wrong codes give INVALID and the third gives FAILED; after that even the
        // right code fails, until a new SMS issues a fresh one.
        assertEquals(MTSmsResponse.Status.INVALID, api.activateSession(wrong));
        assertEquals(MTSmsResponse.Status.INVALID, api.activateSession(wrong));
        assertEquals(MTSmsResponse.Status.FAILED, api.activateSession(wrong));
        assertEquals(MTSmsResponse.Status.FAILED, api.activateSession(code));
        api.sendSms("27821234567");
        assertEquals(MTSmsResponse.Status.SUCCESS, api.activateSession(server.lastCode("27821234567")));
        try {
            // Activated but with the terms not yet accepted, createSession fails with a message
            // that mentions Terms.
            api.createSession();
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage().contains("Terms"));
        }
        api.acceptTerms();
        api.createSession();
    }

    @Test
    public void oldDeviceIdUpgradesToTheDeviceKey() throws Exception {
        Store store = new Store();
        NixApi old = activated(store, device(true, "legacy"), "27821110000");
        try {
            // With the old device id, createSession throws DeviceIdException, yet listCards on the
            // same instance still answers with an empty list.
            old.createSession();
            fail();
        } catch (DeviceIdException e) {
            assertEquals(0, old.listCards().getCardsCount());
        }
        // Another session of the device ends this one: the 403 renewal ends in DeviceIdException
        api("liblite", store, device(true, "legacy")).listCards();
        try {
            // After another instance sharing the Store has opened a session, the first instance's
            // call ends in ApiStatusException.
            old.listCards();
            fail();
        } catch (ApiStatusException expected) {
        }
        // Settings.Secure.getString may return null, hence the fallback below to an empty key.
        DeviceInfo upgraded = device(false, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        upgraded.deviceId = "new-device";
        if (upgraded.key == null) {
            upgraded.key = "";
        }
        assertEquals("SUCCESS", old.upgradeDeviceId(upgraded).getStatus());
        // After the upgrade, a new instance on the same Store, with no old id, gets a session and
        // an empty card list.
        NixApi rebuilt = api("liblite", store, device(false, null));
        rebuilt.createSession();
        assertEquals(0, rebuilt.listCards().getCardsCount());
    }

    @Test
    public void a403ToTheRenewedSessionIsAStatusError() throws Exception {
        Store store = new Store();
        activated(store, device(false, null), "27826660000");
        // Held in an array so the lambda can increment it.
        int[] posts = new int[1];
        // Client that passes every request through to HTTP except card listing, which always gets
        // a 403 with no body.
        HttpClient refusingCards = (url, body) -> {
            if (!url.contains("/card/list/")) {
                return HTTP.post(url, body);
            }
            // Fails the test if card listing is posted a third time, so renewal may resend the
            // request only once.
            assertTrue("resent after a second 403", ++posts[0] <= 2);
            HttpResponse refused = new HttpResponse();
            refused.statusCode = 403;
            return refused;
        };
        NixApi api = new NixApi(server.baseUrl(), "liblite", device(false, null), store, refusingCards, "1.0", null, "en_ZA", context);
        try {
            api.listCards();
            fail();
        } catch (ApiStatusException expected) {
        }
        // Exactly two posts: the original request and one resend after renewal, whose second 403
        // surfaces as ApiStatusException.
        assertEquals(2, posts[0]);
    }

    @Test
    public void cardsAndCodes() throws Exception {
        NixApi api = activated(new Store(), device(false, null), "27822220000");
        // A BIN lookup reports the first number as unsupported; the second is supported but needs
        // an account, a date of birth and a card-holder name.
        assertFalse(api.getBinInfo("9999000000000000").getCardSupported());
        MTBinInfo needs = api.getBinInfo("6000000000000007");
        assertTrue(needs.getCardSupported() && needs.getNeedAccount() && needs.getNeedDob() && needs.getNeedCardHolderName());
        LinkCardRequest full = card("6000000000000007");
        // Linking without those fields fails, and the same request succeeds once they are set.
        assertEquals(MTCardResponse.Status.FAILED, api.linkCard(full).getStatus());
        full.account = "Cheque";
        full.dateOfBirth = "19800131";
        full.cardHolderName = "A Payer";
        assertEquals(MTCardResponse.Status.SUCCESS, api.linkCard(full).getStatus());
        // This card fails to link without extra data, but with a date of birth it links pending
        // DOB validation.
        assertEquals(MTCardResponse.Status.FAILED, api.linkCard(card("4220000000000008")).getStatus());
        LinkCardRequest request = card("4220000000000008");
        request.dateOfBirth = "19800131";
        CardOption dob = last(api.linkCard(request).getCardList());
        assertEquals("DOB", dob.getValidationtype());
        assertFalse(dob.getValidated());
        // Linking took the date as yyyyMMdd, while validation takes yyyy-MM-dd; only 1980-01-31,
        // the same date as 19800131, validates.
        assertEquals("The date of birth does not match", api.validateCard(true, dob.getCardId(), "1980-02-01").getMessage());
        assertEquals("Your card has been added", api.validateCard(true, dob.getCardId(), "1980-01-31").getMessage());
        assertTrue(last(api.listCards()).getValidated());
        assertEquals(MTCardResponse.Status.SUCCESS, api.delinkCard(dob.getCardId()).getStatus());
        assertEquals(1, api.listCards().getCardsCount());

        NixApi other = activated(new Store(), device(false, null), "27823330000");
        // The same card on another number needs a relink; naming the number it was linked to,
        // written with "+" and spaces, moves the card and leaves the first account with none.
        assertEquals(MTCardResponse.Status.RELINK_REQUIRED, other.linkCard(full).getStatus());
        full.linkedMsisdn = "+27 82 222 0000";
        assertEquals("0007", last(other.linkCard(full).getCardList()).getCardHint());
        assertEquals(0, api.listCards().getCardsCount());

        // QR lookups: code 1001 has a fixed 25.00 amount, 1002 an empty amount string and 1003
        // asks for billing.
        MTCodeResponse fixed = api.lookupQrCode("1001", "inapp");
        assertEquals("25.00", fixed.getCodeInfo().getAmount());
        assertEquals("25.00", fixed.getCodeInfo().getAmountString());
        assertEquals("", api.lookupQrCode("1002", "inapp").getCodeInfo().getAmountString());
        assertTrue(api.lookupQrCode("1003", "inapp").getCodeInfo().getRequestBilling());
        MTCodeResponse unknown = api.lookupQrCode("4242", "inapp");
        // An unknown code comes back with no code info and a message instead of an exception.
        assertFalse(unknown.hasCodeInfo());
        assertEquals("Code Not found", unknown.getMessage());
    }

    @Test
    public void pinAndCardNotPresentPurchases() throws Exception {
        Store store = new Store();
        NixApi api = activated(store, device(false, null), "27824440000");
        // Cards of this number are paid by PIN, with method AMT.
        CardOption pin = last(api.linkCard(card("4000000000000002")).getCardList());
        assertEquals(CardOption.Method.AMT, pin.getMethod());
        assertEquals("SUCCESS", receipt(api, api.purchaseWithPin(pay(pin, "1001", null), "1234")));
        // Polling transaction id 1 gives null instead of throwing.
        assertNull(api.pollReceipt(1));
        // A session the other instance opens turns this one's away with 403: the PIN is re-encoded
        api("liblite", store, device(false, null)).listCards();
        // The purchase succeeds here with a five-digit PIN, after the first one used a four-digit
        // PIN.
        assertEquals("SUCCESS", receipt(api, api.purchaseWithPin(pay(pin, "1002", null), "98765")));
        // An instance with no session yet encodes the PIN once the purchase has created one
        NixApi fresh = api("liblite", store, device(false, null));
        assertEquals("SUCCESS", receipt(fresh, fresh.purchaseWithPin(pay(pin, "1001", null), "1234")));
        // A PIN card bought through purchase, which takes no PIN, fails; an unknown code fails
        // even with a PIN.
        assertEquals(MTPinResponse.Status.FAILED, api.purchase(pay(pin, "1001", null)).getStatus());
        assertEquals(MTPinResponse.Status.FAILED, api.purchaseWithPin(pay(pin, "4242", null), "1234").getStatus());

        CardOption low = last(api.linkCard(card("3700000000000002")).getCardList());
        // For this card the purchase is accepted, but its receipt reports FAILED.
        assertEquals("FAILED", receipt(api, api.purchaseWithPin(pay(low, "1001", null), "1234")));

        CardOption cnp = last(api.linkCard(card("5100000000000008")).getCardList());
        // The card-not-present card needs a CVV: the purchase fails without one and succeeds with
        // "123".
        assertTrue(cnp.getNeedCvv());
        assertEquals(MTPinResponse.Status.FAILED, api.purchase(pay(cnp, "1001", null)).getStatus());
        assertEquals("SUCCESS", receipt(api, api.purchase(pay(cnp, "1002", "123"))));
    }

    @Test
    public void secureCodeValidationAndPurchase() throws Exception {
        NixApi api = activated(new Store(), device(false, null), "27825550000");
        CardOption card = last(api.linkCard(card("4200000000000000")).getCardList());
        assertEquals(CardOption.Method.SECURE_CODE, card.getMethod());
        assertEquals("3DS", card.getValidationtype());
        // A 3DS card fails validation until a 3-D Secure authentication has succeeded.
        assertEquals("The card has not passed 3-D Secure", api.validateCard(true, card.getCardId(), "").getMessage());

        MTSecureCodeURLResponse auth = api.get3dsValidateUrl(card.getCardId());
        // The validation page embeds a call with the secure-code id, which the test copies into
        // PinKeyInfo just as the page's handler would receive it.
        assertTrue(auth.getHtmlContent().contains("Nix.handle('" + auth.getSecureCodeId() + "')"));
        PinKeyInfo key = new PinKeyInfo();
        key.secureCodeId = auth.getSecureCodeId();
        assertEquals("SUCCESS", receipt(api, api.authenticate3Ds(pay(card, "1001", "123"), key)));
        // A second authentication with the same secure-code id fails, so each id can be used once.
        assertEquals(MTPinResponse.Status.FAILED, api.authenticate3Ds(pay(card, "1001", "123"), key).getStatus());
        assertEquals("Your card has been added", api.validateCard(true, card.getCardId(), "").getMessage());

        // Purchases follow the same pattern: a fresh id from getSecureCodeUrl succeeds once, and
        // reusing it fails.
        key.secureCodeId = api.getSecureCodeUrl(card.getCardId(), "1002", "40.00").getSecureCodeId();
        assertEquals("SUCCESS", receipt(api, api.purchaseWithSecureCode(pay(card, "1002", "123"), key)));
        assertEquals(MTPinResponse.Status.FAILED, api.purchaseWithSecureCode(pay(card, "1002", "123"), key).getStatus());
        CardOption pin = last(api.linkCard(card("4000000000000002")).getCardList());
        // A PIN card is reported as unsupported for a secure-code URL.
        assertFalse(api.getSecureCodeUrl(pin.getCardId(), "1001", null).getCardSupported());
    }

    @Test
    public void sessionStoreIsEncryptedAndSurvivesBadData() throws Exception {
        // padKey right-pads with '0' to sixteen characters, turning "abc" into "abc" plus thirteen
        // zeros, and leaves a twenty-character key whole.
        assertEquals("abc0000000000000", NixApi.padKey("abc"));
        assertEquals("01234567890123456789", NixApi.padKey("01234567890123456789"));
        byte[] key = "0123456789abcdef".getBytes();
        Store store = new Store();
        SessionManager manager = new SessionManager(context, key);
        manager.load(store);
        assertEquals("", manager.sessionData.ssToken);
        manager.sessionData.ssToken = "token-1";
        manager.sessionData.deviceId = "device-1";
        manager.save(store);
        // ISO-8859-1 maps each byte to one char, so the search covers the raw saved bytes; the
        // token must not appear among them in clear.
        assertFalse(new String(store.data, StandardCharsets.ISO_8859_1).contains("token-1"));

        SessionManager again = new SessionManager(context, key);
        again.load(store);
        assertEquals("token-1", again.sessionData.ssToken);
        assertEquals("device-1", again.sessionData.deviceId);
        // A manager built without the explicit key cannot read the data and falls back to empty
        // fields.
        SessionManager otherKey = new SessionManager(context);
        otherKey.load(store);
        assertEquals("", otherKey.sessionData.deviceId);
        // Flipping one bit of the last byte must make load discard the data and reset the token,
        // without throwing.
        store.data[store.data.length - 1] ^= 1;
        again.load(store);
        assertEquals("", again.sessionData.ssToken);
    }
}
