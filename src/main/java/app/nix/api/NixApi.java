package app.nix.api;

import app.nix.api.model.DeviceInfo;
import app.nix.api.model.LinkCardRequest;
import app.nix.api.model.PinKeyInfo;
import app.nix.api.model.PinRequest;
import app.nix.api.model.SessionCallback;
import app.nix.api.exception.ApiErrorException;
import app.nix.api.exception.ApiException;
import app.nix.api.exception.ApiStatusException;
import app.nix.api.exception.DeviceIdException;
import app.nix.api.exception.PinException;
import app.nix.api.platform.HttpClient;
import app.nix.api.platform.HttpResponse;
import app.nix.api.platform.SessionState;
import app.nix.api.session.SessionManager;
import app.nix.api.io.MessageWriter;
import app.nix.api.factory.SessionFactory;
import app.nix.api.crypto.PinBlockEncoder;

import android.content.Context;

import com.google.protobuf.MessageLite;

import com.dravalor.nix.protobuf.MOMessageBuilder;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOActivateRequest;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOAuth3Ds;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOBinInfoQuery;
import com.dravalor.nix.protobuf.MOMessageBuilder.MODelinkCard;
import com.dravalor.nix.protobuf.MOMessageBuilder.MODeviceIdUpgrade;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOGet3DsAuth;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOGetSecureCodeURL;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOLinkCard;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOPollForReceipt;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOPurchase;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOQueryQR;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOSecurityHeader;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOSessionNew;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOSmsRequest;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOValidateCard;
import com.dravalor.nix.protobuf.MOMessageBuilder.PinData;
import com.dravalor.nix.protobuf.MOMessageBuilder.SecureCodeData;
import com.dravalor.nix.protobuf.MTMessageBuilder;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTApiResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTBinInfo;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardList;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCardValidateResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTCodeResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTDeviceIdUpgradeResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTPinResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTReceipt;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSecureCodeURLResponse;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSessionNew;
import com.dravalor.nix.protobuf.MTMessageBuilder.MTSmsResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Entry point to the Nix api. Interact with an instance of this class to get things done.
 */
public class NixApi {

    private String baseUrl;
    private String clientId;
    private DeviceInfo deviceInfo;
    private String appVersion;
    private Context context;
    private SessionManager session;
    private SessionCallback callback;
    private HttpClient httpClient;
    private SessionState sessionState;
    private String locale;

    /**
     * Right-pads key with '0' up to 16 characters. For example, "abc" becomes "abc0000000000000".
     * A key of 16 or more is returned unchanged, because the loop bound is then zero or negative.
     * A null key throws NullPointerException.
     */
    public static String padKey(String key) {

        int len = key.length();
        // len is read once before the loop, because key grows inside it.
        for (int i = 0; i < 16 - len; i++) {
            key += "0";
        }
        return key;
    }

    /**
     * @param baseUrl HTTP address of the Nix API. Example: https://api.example/api/
     * @param clientId Client Id.
     * @param deviceInfo Device information, such as the Device ID.
     * @param sessionState     Persisted session data, loaded and saved by the session.
     * @param httpClient HTTP Client used for all requests.
     * @param appVersion Application Version.
     * @param callback Implementation of callbacks that may need to be handled.
     * @param locale User Locale
     * @param context Application context. This is required for instantiating an internal object to aid in session encryption.
     *                Note that this class will store the context reference... so bear in mind that keeps the activity alive!!
     */
    public NixApi(String baseUrl, String clientId, DeviceInfo deviceInfo, SessionState sessionState, HttpClient httpClient, String appVersion, SessionCallback callback, String locale, Context context) {

        this.sessionState = sessionState;
        this.deviceInfo = deviceInfo;
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.context = context;

        // When deviceIdOld is set, the session is keyed from deviceInfo.key, forced to exactly 16
        // characters. Otherwise SessionManager gets no key from here.
        if (!deviceInfo.deviceIdOld) {

            this.session = new SessionManager(context);
        } else {

            // Equal to 16 is used as is, longer is cut to its first 16, and shorter is
            // right-padded with '0' by padKey. getBytes uses the default charset, so 16 characters
            // give 16 bytes only when each is a single byte.
            if (deviceInfo.key.length() == 16) {
                this.session = new SessionManager(context, deviceInfo.key.getBytes());
            } else if (deviceInfo.key.length() > 16) {
                this.session = new SessionManager(context, deviceInfo.key.substring(0,16).getBytes());
            } else {
                this.session = new SessionManager(context, padKey(deviceInfo.key).getBytes());
            }
        }
        this.callback = callback;
        this.locale = locale;
    }

    /**
     * List currently linked payment cards.
     * @return MTCardList
     */
    public MTCardList listCards() throws ApiErrorException, ApiStatusException, PinException, ApiException {

        // A null message posts only the security header. Any IOException from the call or the
        // parsing is printed and surfaces as ApiStatusException.
        try {
            return MTCardList.parseFrom(postMessage(baseUrl + "/card/list/" + clientId, null));
        } catch (IOException e) {

            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Lookup a QR Code to get detailed information associated with it.
     * @param qrValue The code from the QR Code eg (string) "7389097890098"
     * @param lookupMethod LookupMethod
     * @return MTCodeResponse
     */
    public MTCodeResponse lookupQrCode(String qrValue, String lookupMethod) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        MOQueryQR.Builder builder = MOQueryQR.newBuilder();
        builder.setQrValue(qrValue);
        builder.setMethod(lookupMethod);
        try {
            return MTCodeResponse.parseFrom(postMessage(baseUrl + "/lookup/query/v2/" + clientId, builder.build()));
        } catch (IOException e) {

            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Get the 3DS validation URL for a card.
     * @param cardId long discrete representation of the card involved in the transaction
     * @return MTSecureCodeURLResponse
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws PinException
     * @throws ApiException
     */
    public MTSecureCodeURLResponse get3dsValidateUrl(long cardId) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        MOGet3DsAuth.Builder builder = MOGet3DsAuth.newBuilder();
        builder.setCardId(cardId);
        try {
            return MTSecureCodeURLResponse.parseFrom(postMessage(baseUrl + "/card/get3dsValidateUrl/" + clientId, builder.build()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Get information about a particular credit/debit card BIN
     * @param bin the BIN of the card to get info for. At least 9 digits, but can be the full card number.
     * @return MTBinInfo
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws PinException
     * @throws ApiException
     */
    public MTBinInfo getBinInfo(String bin) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        // Only the first 9 characters are sent. A string shorter than 9 throws
        // StringIndexOutOfBoundsException before any request is made.
        final MOBinInfoQuery mo = MOBinInfoQuery.newBuilder()
                .setBin(bin.substring(0, 9))
                .build();
        try {
            return MTBinInfo.parseFrom(postMessage(baseUrl + "/card/bin/" + clientId, mo));
        } catch (IOException e) {

            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Delink an already linked card from current customer account
     * @param cardId the card Id (discrete value) of the card to delink
     * @return MTCardResponse
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws PinException
     * @throws ApiException
     */
    public MTCardResponse delinkCard(long cardId) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        final MODelinkCard mo = MODelinkCard.newBuilder()
                .setCardId(cardId)
                .build();
        try {
            return MTCardResponse.parseFrom(postMessage(baseUrl + "/card/delink/" + clientId, mo));
        } catch (IOException e) {

            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Link a new payment card to the current customer
     * @param linkCardRequest to be filled in with required info to link the card
     * @return MTCardResponse
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws PinException
     * @throws ApiException
     */
    public MTCardResponse linkCard(LinkCardRequest linkCardRequest) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        final MOLinkCard.Builder builder = MOLinkCard.newBuilder();
        // cardNumber is always set. The other fields are sent only when non-null.
        builder.setCardNumber(linkCardRequest.cardNumber);
        if (linkCardRequest.account != null) {
            builder.setAccount(linkCardRequest.account);
        }
        if (linkCardRequest.dateOfBirth != null) {
            builder.setDateOfBirth(linkCardRequest.dateOfBirth);
        }
        // expiryYear is copied only when expiryMonth is present, and is expected to be present
        // with it.
        if (linkCardRequest.expiryMonth != null) {
            builder.setExpiryMonth(linkCardRequest.expiryMonth);
            builder.setExpiryYear(linkCardRequest.expiryYear);
        }
        if (linkCardRequest.linkedMsisdn != null) {
            builder.setLinkedMsisdn(linkCardRequest.linkedMsisdn);
        }
        if (linkCardRequest.locationInfo != null) {
            builder.setLocationInfo(linkCardRequest.locationInfo.toMessage());
        }
        if (linkCardRequest.cardHolderName != null) {
            builder.setCardHolderName(linkCardRequest.cardHolderName);
        }
        try {
            return MTCardResponse.parseFrom(postMessage(baseUrl + "/card/link/" + clientId, builder.build()));
        } catch (IOException e) {

            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Validate a linked card
     * @param validate validate flag sent with the request
     * @param cardId Card's Id
     * @param inputValue value entered for the validation (optional)
     * @return MTCardValidateResponse
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws PinException
     * @throws ApiException
     */
    public MTCardValidateResponse validateCard(boolean validate, long cardId, String inputValue) throws ApiErrorException, ApiStatusException, PinException, ApiException {
        MOValidateCard.Builder builder;
        // inputValue is optional and is left out of the request when null. The validate flag is
        // always sent.
        if (inputValue != null) {
            builder = MOValidateCard.newBuilder().setCardId(cardId).setInputValue(inputValue);
        } else {

            builder = MOValidateCard.newBuilder().setCardId(cardId);
        }
        builder.setValidate(validate);
        try {
            return MTCardValidateResponse.parseFrom(postMessage(baseUrl + "/card/validate/" + clientId, builder.build()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Get the secure code URL for a card.
     * @param cardId Card's Id
     * @param code code sent with the request
     * @param purchaseAmount Amount to allocate towards Purchase (optional)
     * @return MTSecureCodeURLResponse
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws PinException
     * @throws ApiException
     */
    public MTSecureCodeURLResponse getSecureCodeUrl(long cardId, String code, String purchaseAmount) throws ApiErrorException, ApiStatusException, PinException, ApiException {
        MOGetSecureCodeURL.Builder builder = null;
        // purchaseAmount is optional and is omitted when null. code is always set.
        if (purchaseAmount != null) {
            builder = MOGetSecureCodeURL.newBuilder().setCardId(cardId).setAmount(purchaseAmount);
        } else {

            builder = MOGetSecureCodeURL.newBuilder().setCardId(cardId);
        }
        builder.setCode(code);
        try {
            return MTSecureCodeURLResponse.parseFrom(postMessage(baseUrl + "/card/scUrl/" + clientId, builder.build()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    // Posts a purchase; on 403 renews the session and re-encodes the PIN with the new pin key
    private byte[] postPurchase(String url, MOPurchase.Builder moBuilder, String rawPin) throws ApiErrorException, ApiStatusException, PinException, ApiException, IOException {

        // A zero in either id means no session exists yet, so one is created before the header is
        // built.
        if (session.sessionId == 0L || session.sessionId2 == 0L) {
            try {
                // createSession throws DeviceIdException only as its last step, after the new
                // session ids and pin key are stored. Catching it here lets the request go ahead
                // on the fresh session. Other createSession exceptions still propagate to the
                // caller.
                createSession();
            } catch (DeviceIdException e) {
                e.printStackTrace();
            }
            // The PIN block is encoded with the new session's pin key.
            moBuilder.setPinData(PinData.newBuilder().setPinBlock(PinBlockEncoder.encode(session.pinKey, rawPin, 0L)).build());
        }
        // The security header is always written first. The message follows only when one is given,
        // so a null message sends the header alone.
        MOSecurityHeader header = MOSecurityHeader.newBuilder().setSessionId(session.sessionId).setSessionId2(session.sessionId2).build();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        MessageWriter.write(baos, header);
        if (moBuilder != null) {
            MessageWriter.write(baos, moBuilder.build());
        }
        System.out.println("[NIX] Calling POST to URL: " + url);
        HttpResponse httpResponse = httpClient.post(url, baos.toByteArray());
        if (httpResponse.statusCode == 403) {
            try {
                // A 403 renews the session, which replaces session.pinKey. The PIN block sent
                // earlier was encoded with the old key, so it is re-encoded from rawPin before
                // resending.
                createSession();
            } catch (DeviceIdException e) {
                e.printStackTrace();
            }
            final String newEncryptedPin = PinBlockEncoder.encode(session.pinKey, rawPin, 0L);
            moBuilder.setPinData(
                    PinData.newBuilder()
                    .setPinBlock(newEncryptedPin)
                    .build()
            );
            // The resend goes through postMessage, not this method, and is not renewed again: a
            // further 403 becomes ApiStatusException.
            return postMessage(url, moBuilder.build(), false);
        }
        if (httpResponse.statusCode != 200) {
            System.out.println("[NIX] Received HTTP Error: " + httpResponse.statusCode );
            throw new ApiStatusException();
        }
        return httpResponse.body;
    }

    private byte[] postMessage(String url, MessageLite msg) throws ApiErrorException, ApiStatusException, PinException, ApiException, IOException {
        return postMessage(url, msg, true);
    }

    private byte[] postMessage(String url, MessageLite msg, boolean renew) throws ApiErrorException, ApiStatusException, PinException, ApiException, IOException {

        if (session.sessionId == 0L || session.sessionId2 == 0L) {
            try {
                createSession();
            } catch (DeviceIdException e) {
                e.printStackTrace();
            }
        }
        MOSecurityHeader header = MOSecurityHeader.newBuilder().setSessionId(session.sessionId).setSessionId2(session.sessionId2).build();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        MessageWriter.write(baos, header);
        if (msg != null) {
            MessageWriter.write(baos, msg);
        }
        System.out.println("[NIX] Calling POST to URL: " + url);
        HttpResponse httpResponse = httpClient.post(url, baos.toByteArray());
        // A 403 renews the session and resends the same message once; a 403 to the resend
        // becomes ApiStatusException. If renewal ends in DeviceIdException, control falls through
        // to the status check, and the 403 becomes ApiStatusException.
        if (httpResponse.statusCode == 403 && renew) {
            try {
                createSession();
                return postMessage(url, msg, false);
            } catch (DeviceIdException e) {
                e.printStackTrace();
            }
        }
        if (httpResponse.statusCode != 200) {
            System.out.println("[NIX] Received HTTP Error: " + httpResponse.statusCode );
            throw new ApiStatusException();
        }
        return httpResponse.body;
    }

    private void storeClientToken(String clientToken) {

    }

    /**
     * Request a session creation. Loads the stored session data, creates a new session on the server
     * and keeps the returned session ids and pin key.
     */
    public void createSession() throws ApiErrorException, ApiStatusException, DeviceIdException, PinException, ApiException {

        // Loads the persisted state first, so the stored device id is the one reported to the
        // server.
        session.load(sessionState);
        deviceInfo.deviceId = session.sessionData.deviceId;
        String deviceId = deviceInfo.getDeviceId();
        // With no stored device id, a new one is generated and put into the session state before
        // the session request is built.
        if (deviceId.length() == 0) {
            session.sessionData.deviceId = session.generateDeviceId(sessionState);
            deviceInfo.deviceId = session.sessionData.deviceId;
            deviceId = deviceInfo.getDeviceId();
        }
        MOSessionNew sessionNew = SessionFactory.create(appVersion, deviceId, session.sessionData, callback, locale);
        MTSessionNew response;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MessageWriter.write(baos, sessionNew);
            // This posts directly rather than through postMessage. postMessage would call
            // createSession again while no session ids exist.
            HttpResponse httpResponse = httpClient.post(baseUrl + "/session/new/" + clientId, baos.toByteArray());
            if (httpResponse.statusCode != 200) {
                throw new ApiStatusException();
            }
            response = MTSessionNew.parseFrom(httpResponse.body);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException();
        }
        // The ids and pin key are stored before any of the checks below can throw. A caller that
        // catches PinException, ApiErrorException or ApiException still holds a usable session.
        session.sessionId = response.getSessionId();
        session.sessionId2 = response.getSessionId2();
        session.pinKey = response.getPinKey().toByteArray();
        storeClientToken(response.getClientToken());
        // The server refused the connection. The exception carries true, and the server's message
        // is used when one is present.
        if (response.hasAllowConnection() && !response.getAllowConnection()) {
            if (response.hasMessage()) {
                throw new ApiErrorException(response.getMessage(), true);
            } else {
                throw new ApiErrorException("Please update your application", true);
            }
        }
        // Not activated yields PinException with the destination number and SMS code needed to
        // finish activation.
        if (!response.getActivated()) {
            throw new PinException(response.getDestinationMsisdn(), response.getSmsCode());
        } else {

            // An allowed, activated session that still carries a message raises ApiErrorException
            // with false.
            if (response.hasAllowConnection() && response.getAllowConnection() && response.hasMessage()) {
                throw new ApiErrorException(response.getMessage(), false);
            }
        }
        // Terms must be accepted through acceptTerms before other calls pass this check.
        if (response.getRequestTCs()) {

            throw new ApiException("You need to accept the latest Terms and Conditions");
        }
        // This check comes last, so DeviceIdException means every other check passed and the
        // session is live. The senders rely on this ordering when they swallow it.
        if (deviceInfo.deviceIdOld) {
            throw new DeviceIdException("The device id is old");
        }
    }

    /**
     * Authenticate a 3DS Transaction
     * @param request the pin request
     * @param pinKeyInfo {@link PinKeyInfo} the pin key info
     * @return the mt pin response
     * @throws ApiErrorException the api error exception
     * @throws ApiStatusException the api status exception
     * @throws PinException the pin exception
     * @throws ApiException the api exception
     */
    public MTPinResponse authenticate3Ds(final PinRequest request, final PinKeyInfo pinKeyInfo) throws ApiErrorException, ApiStatusException, PinException, ApiException {
        SecureCodeData secureCodeData = SecureCodeData.newBuilder()
                .setPaRes(pinKeyInfo.paRes)
                .setSecureCodeId(pinKeyInfo.secureCodeId)
                .build();

        MOAuth3Ds.Builder builder = MOAuth3Ds.newBuilder().setSecureCodeData(secureCodeData);
        builder.setCardId(request.cardId);
        // cvv is set unconditionally here, so request.cvv must be non-null. sendPurchase, by
        // contrast, skips a null cvv.
        builder.setCvv(request.cvv);
        if (request.locationInfo != null) {
            builder.setLocationInfo(request.locationInfo.toMessage());
        }
        try {
            return MTPinResponse.parseFrom(postMessage(baseUrl + "/auth3Ds/" + clientId, builder.build()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Purchase with secure code
     * @param request the request
     * @param pinKeyInfo the secure code data
     * @return the mt pin response
     * @throws ApiErrorException the api error exception
     * @throws ApiStatusException the api status exception
     * @throws PinException the pin exception
     * @throws ApiException the api exception
     */
    public MTPinResponse purchaseWithSecureCode(final PinRequest request, final PinKeyInfo pinKeyInfo) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        SecureCodeData secureCodeData = SecureCodeData.newBuilder()
                .setPaRes(pinKeyInfo.paRes)
                .setSecureCodeId(pinKeyInfo.secureCodeId)
                .build();
        final MOPurchase.Builder builder = MOPurchase.newBuilder().setSecureCodeData(secureCodeData);

        return sendPurchase(request, builder, null);
    }

    // Fills in the purchase request and posts it
    private MTPinResponse sendPurchase(final PinRequest pinRequest, final MOPurchase.Builder moBuilder, final String rawPin) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        // Mutates the caller's builder. billingListId and shippingListId are always sent, while
        // the other optional fields are skipped when null.
        moBuilder.setCardId(pinRequest.cardId);
        if (pinRequest.cvv != null) {
            moBuilder.setCvv(pinRequest.cvv);
        }
        if (pinRequest.locationInfo != null) {
            moBuilder.setLocationInfo(pinRequest.locationInfo.toMessage());
        }
        if (pinRequest.amount != null) {
            moBuilder.setAmount(pinRequest.amount);
        }
        if (pinRequest.tipAmount != null) {
            moBuilder.setTipAmount(pinRequest.tipAmount);
        }
        if (pinRequest.extraRefValue != null) {
            moBuilder.setExtraRefValue(pinRequest.extraRefValue);
        }
        moBuilder.setBillingListId(pinRequest.billingListId);
        moBuilder.setShippingListId(pinRequest.shippingListId);
        if (pinRequest.code != null) {
            moBuilder.setCode(pinRequest.code);
        }
        try {
            // A non-null rawPin routes through postPurchase, the only path that can rebuild the
            // PIN block after a 403. Secure-code and plain purchases pass null and use
            // postMessage.
            return MTPinResponse.parseFrom(rawPin == null ? postMessage(baseUrl + "/purchase/" + clientId, moBuilder.build()) : postPurchase(baseUrl + "/purchase/" + clientId, moBuilder, rawPin));
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new ApiStatusException();
    }

    /**
     * Purchase with PIN
     * @param request the request
     * @param rawPin the PIN, encrypted here with the session's pin key
     * @return the mt pin response
     * @throws ApiErrorException the api error exception
     * @throws ApiStatusException the api status exception
     * @throws PinException the pin exception
     * @throws ApiException the api exception
     */
    public MTPinResponse purchaseWithPin(final PinRequest request, String rawPin) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        // The PIN block uses whatever pin key the current session holds when this runs. With no
        // session yet it is left empty; postPurchase encodes it once the session exists.
        final String encryptedPin = session.pinKey == null ? "" : PinBlockEncoder.encode(session.pinKey, rawPin, 0L);
        final PinData pinData = PinData.newBuilder()
                .setPinBlock(encryptedPin).build();
        final MOPurchase.Builder moBuilder = MOPurchase.newBuilder().setPinData(pinData);

        return sendPurchase(request, moBuilder, rawPin);
    }

    /**
     * Purchase
     * @param request the request
     * @return the mt pin response
     * @throws ApiErrorException the api error exception
     * @throws ApiStatusException the api status exception
     * @throws PinException the pin exception
     * @throws ApiException the api exception
     */
    public MTPinResponse purchase(final PinRequest request) throws ApiErrorException, ApiStatusException, PinException, ApiException {
        return sendPurchase(request, MOPurchase.newBuilder(), null);
    }

    /**
     * Activate a session
     * @param activationCode verification code (digits) from the user confirming that they control the number in the account. comes via SMS
     * @return MTSmsResponse status
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws ApiException
     */
    public MTSmsResponse.Status activateSession(String activationCode) throws ApiErrorException, ApiStatusException, ApiException {

        MOActivateRequest mo = MOActivateRequest.newBuilder().setActivationCode(activationCode).build();
        MTSmsResponse response;
        try {
            response = MTSmsResponse.parseFrom(postMessage(baseUrl + "/sms/activateSession", mo));
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException();
        } catch (PinException e) {

            e.printStackTrace();
            throw new ApiStatusException();
        }
        // Only on SUCCESS is the new ssToken kept and the session state persisted. Other statuses
        // are returned without touching stored state.
        if (response.getStatus() == MTSmsResponse.Status.SUCCESS) {

            session.sessionData.ssToken = response.getNewSsToken();
            session.save(sessionState);
        }
        return response.getStatus();
    }

    /**
     * Send an activation SMS with a hash.
     * @param msisdnString number to send the SMS to
     * @param hash hash sent with the request
     */
    public MTSmsResponse sendSmsWithHash(String msisdnString, String hash) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        try {
            createSession();
        } catch (DeviceIdException e) {
            e.printStackTrace();
        } catch (PinException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MOSmsRequest mo = MOSmsRequest.newBuilder().setMsisdn(msisdnString).setHash(hash).build();
        try {
            return MTSmsResponse.parseFrom(postMessage(baseUrl + "/sms/send", mo));
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException();
        }
    }

    /**
     * Send an activation SMS to the subscriber
     * @param msisdnString number to send the SMS to
     */
    public MTSmsResponse sendSms(String msisdnString) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        try {
            // The session is always recreated here, and every exception is swallowed. An
            // unactivated device gets PinException from createSession, and this SMS is how
            // activation starts. The ids are already stored by then.
            createSession();
        } catch (DeviceIdException e) {
            e.printStackTrace();
        } catch (PinException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MOSmsRequest mo = MOSmsRequest.newBuilder().setMsisdn(msisdnString).build();
        try {
            return MTSmsResponse.parseFrom(postMessage(baseUrl + "/sms/send", mo));
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException();
        }
    }

    /**
     * Upgrade a deviceId. The session is recreated with the new device key and, on success,
     * the new session token is stored.
     *
     * @param newDeviceInfo new device info
     *
     * @return MTDeviceIdUpgradeResponse status
     *
     * @throws ApiErrorException the api error exception
     * @throws ApiStatusException the api status exception
     * @throws ApiException the api exception
     */
    public MTDeviceIdUpgradeResponse upgradeDeviceId(DeviceInfo newDeviceInfo) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        // The upgrade request is sent on the current session, before the session manager is
        // replaced.
        MOMessageBuilder.MODeviceIdUpgrade mo = MODeviceIdUpgrade.newBuilder().setNewDeviceId(newDeviceInfo.getDeviceId()).build();
        try {
            MTMessageBuilder.MTDeviceIdUpgradeResponse response = MTDeviceIdUpgradeResponse.parseFrom(postMessage(baseUrl + "/profile/deviceId/upgrade", mo));

            // Same 16-character normalization as the constructor, applied to the new device key.
            // The session manager is replaced whatever status comes back.
            if (newDeviceInfo.key.length() == 16) {
                this.session = new SessionManager(context, newDeviceInfo.key.getBytes());
            } else if (newDeviceInfo.key.length() > 16) {
                this.session = new SessionManager(context, newDeviceInfo.key.substring(0,16).getBytes());
            } else {
                this.session = new SessionManager(context, padKey(newDeviceInfo.key).getBytes());
            }
            // The status is compared as the text "SUCCESS", and the new token is saved only then.
            if (response != null && "SUCCESS".equals(response.getStatus())) {

                this.session.sessionData.ssToken = response.getNewSsToken();
                this.session.save(sessionState);
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException();
        }
    }

    /**
     * Accept Terms & Conditions
     * @return MTApiResponse
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws ApiException
     */
    public MTApiResponse acceptTerms() throws ApiErrorException, ApiStatusException, PinException, ApiException {

        try {
            // Sends only the security header, as there is no message body.
            return MTApiResponse.parseFrom(postMessage(baseUrl + "/profile/updateTC", null));
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException();
        }
    }

    /**
     * Poll the server for a receipt
     * @param transactionId transactionId
     * @return MTReceipt can be null
     * @throws ApiErrorException
     * @throws ApiStatusException
     * @throws ApiException
     */
    public MTReceipt pollReceipt(long transactionId) throws ApiErrorException, ApiStatusException, PinException, ApiException {

        MOPollForReceipt poll = MOPollForReceipt.newBuilder().setTransactionId(transactionId).build();
        try {
            byte[] receiptData = postMessage(baseUrl + "/receipt/poll/" + clientId, poll);
            // An empty body means no receipt is ready yet. Parsing zero bytes would give a default
            // message rather than null, so the length is checked first.
            if (receiptData.length == 0) {
                return null;
            }
            return MTReceipt.parseFrom(receiptData);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException();
        }
    }
}
