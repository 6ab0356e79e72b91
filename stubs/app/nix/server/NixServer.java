/*
 * Stand-in for the Nix payment server, which can't be had: a small working replacement that
 * answers NixApi's protobuf-over-HTTP calls from in-memory state built from the requests, with
 * merchant codes and card BIN rules from stubs/nix-data.txt. SMS messages are printed on the
 * console instead of being sent. Start it in-process with NixServer.start(port) or from the
 * command line with the port as the only argument; baseUrl() is what NixApi takes as baseUrl.
 */
package app.nix.server;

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
import com.dravalor.nix.protobuf.MTMessageBuilder.CardOption;
import com.dravalor.nix.protobuf.MTMessageBuilder.CodeInfo;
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
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NixServer {

    public static final String DATA_FILE = "stubs/nix-data.txt";
    private static final String BASE_PATH = "/nix";
    private static final String CARD_ADDED = "Your card has been added";

    private static class Bin {
        String prefix, cardType, validation;
        CardOption.Method method;
        Set<String> needs;
        BigDecimal balance;
    }

    private static class Card {
        long id;
        String number, dateOfBirth = "";
        Bin bin;
        BigDecimal balance;
        boolean validated, authenticated;
    }

    private static class Device {
        String id, msisdn = "", smsCode, smsMsisdn, activationCode;
        int wrongCodes;
        boolean termsAccepted;
        final List<Card> cards = new ArrayList<>();
    }

    private static class Session {
        Device device;
        boolean activated;
        byte[] pinKey;
    }

    // A secure-code page issued for a card: for the 3DS validation or for a purchase
    private static class SecureCode {
        long cardId;
        boolean purchase;
    }

    private final Set<String> clients = new HashSet<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<Bin> bins = new ArrayList<>();
    private String smsNumber = "";

    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Device> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SecureCode> secureCodes = new HashMap<>();
    private final Map<Long, String> receipts = new HashMap<>();
    private final Map<Long, Device> transactions = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    private HttpServer http;

    public static void main(String[] args) throws Exception {
        NixServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 at the port (0 = any free port), with the data of stubs/nix-data.txt. */
    public static NixServer start(int port) throws IOException {
        NixServer server = new NixServer();
        server.load(Paths.get(DATA_FILE));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last activation code texted to msisdn (the server's SMS outbox), or null. */
    public synchronized String lastCode(String msisdn) {
        return outbox.get(digits(msisdn));
    }

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "client":
                    clients.add(f[1]);
                    break;
                case "sms":
                    smsNumber = f[1];
                    break;
                case "code":
                    codes.put(f[1], f);
                    break;
                case "bin":
                    Bin bin = new Bin();
                    bin.prefix = f[1];
                    bin.cardType = f[2];
                    bin.method = CardOption.Method.valueOf(f[3]);
                    bin.validation = f[4];
                    bin.needs = new HashSet<>(Arrays.asList(f[5].split(",")));
                    bin.balance = new BigDecimal(f[6]);
                    bins.add(bin);
                    break;
                default:
                    throw new IOException("Unknown record in " + file + ": " + line);
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer = new byte[0];
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith(BASE_PATH + "/")) {
                path = path.substring(BASE_PATH.length());
            }
            InputStream body = new ByteArrayInputStream(in.readAllBytes());
            MessageLite reply;
            if (path.startsWith("/session/new/")) {
                reply = newSession(path.substring("/session/new/".length()), MOSessionNew.parseDelimitedFrom(body));
            } else {
                MOSecurityHeader header = MOSecurityHeader.parseDelimitedFrom(body);
                Session session = header == null ? null : sessions.get(header.getSessionId() + ":" + header.getSessionId2());
                reply = session == null ? null : answer(path, session, body);
                if (session == null || reply == null && !session.activated) {
                    status = 403;
                } else if (reply == null && !path.startsWith("/receipt/poll/")) {
                    status = 404;
                }
            }
            if (reply != null) {
                answer = reply.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            status = 400;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // Calls of an unactivated device other than the SMS activation answer null, that is 403
    private MessageLite answer(String path, Session session, InputStream body) throws IOException {
        Device device = session.device;
        if (path.startsWith("/sms/send")) {
            return sendSms(device, MOSmsRequest.parseDelimitedFrom(body));
        } else if (path.startsWith("/sms/activateSession")) {
            return activate(session, MOActivateRequest.parseDelimitedFrom(body));
        } else if (!session.activated) {
            return null;
        } else if (path.startsWith("/lookup/query/")) {
            return lookup(device, MOQueryQR.parseDelimitedFrom(body));
        } else if (path.startsWith("/card/bin/")) {
            Bin bin = bin(MOBinInfoQuery.parseDelimitedFrom(body).getBin());
            return MTBinInfo.newBuilder().setCardSupported(bin != null)
                    .setNeedExp(needs(bin, "exp")).setNeedDob(needs(bin, "dob"))
                    .setNeedCardHolderName(needs(bin, "name")).setNeedAccount(needs(bin, "account")).build();
        } else if (path.startsWith("/card/link/")) {
            return link(device, MOLinkCard.parseDelimitedFrom(body));
        } else if (path.startsWith("/card/list/")) {
            return cardList(device);
        } else if (path.startsWith("/card/delink/")) {
            Card card = card(device, MODelinkCard.parseDelimitedFrom(body).getCardId());
            device.cards.remove(card);
            return MTCardResponse.newBuilder().setStatus(card != null ? MTCardResponse.Status.SUCCESS : MTCardResponse.Status.FAILED)
                    .setCardList(cardList(device)).build();
        } else if (path.startsWith("/card/validate/")) {
            return validate(device, MOValidateCard.parseDelimitedFrom(body));
        } else if (path.startsWith("/card/scUrl/")) {
            return secureCodeUrl(device, MOGetSecureCodeURL.parseDelimitedFrom(body).getCardId(), true);
        } else if (path.startsWith("/card/get3dsValidateUrl/")) {
            return secureCodeUrl(device, MOGet3DsAuth.parseDelimitedFrom(body).getCardId(), false);
        } else if (path.startsWith("/auth3Ds/")) {
            return auth3Ds(session, MOAuth3Ds.parseDelimitedFrom(body));
        } else if (path.startsWith("/purchase/")) {
            return purchase(session, MOPurchase.parseDelimitedFrom(body));
        } else if (path.startsWith("/receipt/poll/")) {
            long id = MOPollForReceipt.parseDelimitedFrom(body).getTransactionId();
            return transactions.get(id) == device ? MTReceipt.newBuilder().setStatus(receipts.get(id)).build() : null;
        } else if (path.startsWith("/profile/updateTC")) {
            device.termsAccepted = true;
            return MTApiResponse.getDefaultInstance();
        } else if (path.startsWith("/profile/deviceId/upgrade")) {
            return upgrade(device, MODeviceIdUpgrade.parseDelimitedFrom(body).getNewDeviceId());
        }
        return null;
    }

    // A device is activated when it presents a token this server issued; a new session of a
    // device ends its earlier ones
    private MTSessionNew newSession(String clientId, MOSessionNew request) {
        MTSessionNew.Builder reply = MTSessionNew.newBuilder();
        if (!clients.contains(clientId)) {
            return reply.setAllowConnection(false).setMessage("Unknown client: " + clientId).build();
        }
        Session session = new Session();
        session.device = tokens.get(request.getSsToken());
        session.activated = session.device != null;
        if (!session.activated) {
            session.device = devices.computeIfAbsent(request.getDeviceId(), id -> newDevice(id));
        }
        sessions.values().removeIf(s -> s.device == session.device);
        long id = random.nextLong() & Long.MAX_VALUE | 1;
        long id2 = random.nextLong() & Long.MAX_VALUE | 1;
        session.pinKey = new byte[16];
        random.nextBytes(session.pinKey);
        sessions.put(id + ":" + id2, session);
        return reply.setSessionId(id).setSessionId2(id2).setPinKey(ByteString.copyFrom(session.pinKey))
                .setAllowConnection(true).setActivated(session.activated)
                .setDestinationMsisdn(session.activated ? "" : smsNumber)
                .setSmsCode(session.activated ? "" : session.device.activationCode)
                .setRequestTCs(!session.device.termsAccepted).build();
    }

    private Device newDevice(String id) {
        Device device = new Device();
        device.id = id;
        device.activationCode = String.valueOf(10000000 + random.nextInt(90000000));
        return device;
    }

    private MTSmsResponse sendSms(Device device, MOSmsRequest request) {
        device.smsMsisdn = digits(request.getMsisdn());
        device.smsCode = String.valueOf(10000 + random.nextInt(90000));
        device.wrongCodes = 0;
        outbox.put(device.smsMsisdn, device.smsCode);
        System.out.println("[Nix stand-in] SMS to +" + device.smsMsisdn + ": <#> Your code is " + device.smsCode
                + (request.getHash().isEmpty() ? "" : " " + request.getHash()));
        return MTSmsResponse.newBuilder().setStatus(MTSmsResponse.Status.SUCCESS).build();
    }

    // The third wrong code fails the activation and voids the code
    private MTSmsResponse activate(Session session, MOActivateRequest request) {
        Device device = session.device;
        MTSmsResponse.Builder reply = MTSmsResponse.newBuilder();
        if (device.smsCode == null) {
            return reply.setStatus(MTSmsResponse.Status.FAILED).build();
        }
        if (!device.smsCode.equals(request.getActivationCode())) {
            if (++device.wrongCodes < 3) {
                return reply.setStatus(MTSmsResponse.Status.INVALID).build();
            }
            device.smsCode = null;
            return reply.setStatus(MTSmsResponse.Status.FAILED).build();
        }
        device.smsCode = null;
        device.msisdn = device.smsMsisdn;
        session.activated = true;
        return reply.setStatus(MTSmsResponse.Status.SUCCESS).setNewSsToken(issueToken(device)).build();
    }

    private String issueToken(Device device) {
        tokens.values().removeIf(d -> d == device);
        String token = UUID.randomUUID().toString();
        tokens.put(token, device);
        return token;
    }

    private MTDeviceIdUpgradeResponse upgrade(Device device, String newId) {
        devices.remove(device.id);
        device.id = newId;
        devices.put(newId, device);
        return MTDeviceIdUpgradeResponse.newBuilder().setStatus("SUCCESS").setNewSsToken(issueToken(device)).build();
    }

    private MTCodeResponse lookup(Device device, MOQueryQR request) {
        String[] code = codes.get(request.getQrValue());
        MTCodeResponse.Builder reply = MTCodeResponse.newBuilder().setCardList(cardList(device));
        if (code == null) {
            return reply.setMessage("Code Not found").build();
        }
        List<String> requests = Arrays.asList(code[5].split(","));
        return reply.setCodeInfo(CodeInfo.newBuilder()
                .setCode(code[1]).setMerchantName(code[2]).setAmount(code[3])
                .setAmountString(code[3]).setCurrency(code[4])
                .setRequestBilling(requests.contains("billing")).setRequestShipping(requests.contains("shipping"))
                .setRequestTip(requests.contains("tip")).setRequestPartialPayment(requests.contains("partial"))
                .setMasterpassData(requests.contains("masterpass"))).build();
    }

    // A number that another device holds moves here only with the msisdn that device registered
    private MTCardResponse link(Device device, MOLinkCard request) {
        String number = digits(request.getCardNumber());
        Bin bin = bin(number);
        MTCardResponse.Builder reply = MTCardResponse.newBuilder();
        if (bin == null || needs(bin, "exp") && request.getExpiryMonth().isEmpty()
                || needs(bin, "dob") && request.getDateOfBirth().isEmpty()
                || needs(bin, "name") && request.getCardHolderName().trim().isEmpty()
                || needs(bin, "account") && request.getAccount().isEmpty()) {
            return reply.setStatus(MTCardResponse.Status.FAILED).setCardList(cardList(device)).build();
        }
        for (Device holder : devices.values()) {
            for (Card card : holder.cards) {
                if (holder != device && card.number.equals(number)) {
                    if (request.getLinkedMsisdn().isEmpty() || !holder.msisdn.equals(digits(request.getLinkedMsisdn()))) {
                        return reply.setStatus(MTCardResponse.Status.RELINK_REQUIRED).setCardList(cardList(device)).build();
                    }
                    holder.cards.remove(card);
                    device.cards.add(card);
                    return reply.setStatus(MTCardResponse.Status.SUCCESS).setCardList(cardList(device)).build();
                }
            }
        }
        if (device.cards.stream().noneMatch(c -> c.number.equals(number))) {
            Card card = new Card();
            card.id = nextId++;
            card.number = number;
            card.dateOfBirth = digits(request.getDateOfBirth());
            card.bin = bin;
            card.balance = bin.balance;
            card.validated = bin.validation.isEmpty();
            device.cards.add(card);
        }
        return reply.setStatus(MTCardResponse.Status.SUCCESS).setCardList(cardList(device)).build();
    }

    // DOB cards need the date of birth they were linked with; 3DS cards a passed /auth3Ds
    private MTCardValidateResponse validate(Device device, MOValidateCard request) {
        Card card = card(device, request.getCardId());
        String message = CARD_ADDED;
        if (card == null) {
            message = "Card not found";
        } else if ("DOB".equals(card.bin.validation) && !card.dateOfBirth.equals(digits(request.getInputValue()))) {
            message = "The date of birth does not match";
        } else if ("3DS".equals(card.bin.validation) && !card.authenticated) {
            message = "The card has not passed 3-D Secure";
        } else {
            card.validated = request.getValidate();
        }
        return MTCardValidateResponse.newBuilder().setMessage(message).setCardList(cardList(device)).build();
    }

    private MTSecureCodeURLResponse secureCodeUrl(Device device, long cardId, boolean purchase) {
        Card card = card(device, cardId);
        MTSecureCodeURLResponse.Builder reply = MTSecureCodeURLResponse.newBuilder();
        if (card == null || card.bin.method != CardOption.Method.SECURE_CODE) {
            return reply.setCardSupported(false).build();
        }
        SecureCode secureCode = new SecureCode();
        secureCode.cardId = cardId;
        secureCode.purchase = purchase;
        String id = UUID.randomUUID().toString();
        secureCodes.put(id, secureCode);
        return reply.setSecureCodeId(id).setCardSupported(true).setHtmlPresent(true)
                .setHtmlContent("<html><body>Secure code for card " + card.number.substring(card.number.length() - 4)
                        + "<script>Nix.handle('" + id + "');</script></body></html>").build();
    }

    // Takes the secure code issued for this card and purpose, once
    private boolean secureCodePassed(String id, long cardId, boolean purchase) {
        SecureCode secureCode = secureCodes.get(id);
        if (secureCode == null || secureCode.cardId != cardId || secureCode.purchase != purchase) {
            return false;
        }
        secureCodes.remove(id);
        return true;
    }

    private static boolean cvvPassed(Card card, String cvv) {
        return !needs(card.bin, "cvv") || cvv.matches("\\d{3,4}");
    }

    // The 3DS validation of a card: a transaction with a receipt, no charge
    private MTPinResponse auth3Ds(Session session, MOAuth3Ds request) {
        Card card = card(session.device, request.getCardId());
        if (card == null || !cvvPassed(card, request.getCvv())
                || !secureCodePassed(request.getSecureCodeData().getSecureCodeId(), card.id, false)) {
            return MTPinResponse.newBuilder().setStatus(MTPinResponse.Status.FAILED).build();
        }
        card.authenticated = true;
        return transaction(session.device, "SUCCESS");
    }

    // The receipt is SUCCESS while the card's balance covers the amount, else FAILED
    private MTPinResponse purchase(Session session, MOPurchase request) {
        Card card = card(session.device, request.getCardId());
        String[] code = codes.get(request.getCode());
        MTPinResponse failed = MTPinResponse.newBuilder().setStatus(MTPinResponse.Status.FAILED).build();
        if (card == null || code == null || !card.validated || !cvvPassed(card, request.getCvv())) {
            return failed;
        }
        if (card.bin.method == CardOption.Method.AMT && !pinPassed(session.pinKey, request.getPinData().getPinBlock())
                || card.bin.method == CardOption.Method.SECURE_CODE
                && !secureCodePassed(request.getSecureCodeData().getSecureCodeId(), card.id, true)) {
            return failed;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(code[3].isEmpty() ? request.getAmount() : code[3]);
        } catch (NumberFormatException e) {
            return failed;
        }
        if (amount.signum() <= 0) {
            return failed;
        }
        if (card.balance.compareTo(amount) < 0) {
            return transaction(session.device, "FAILED");
        }
        card.balance = card.balance.subtract(amount);
        return transaction(session.device, "SUCCESS");
    }

    private MTPinResponse transaction(Device device, String receipt) {
        long id = nextId++;
        receipts.put(id, receipt);
        transactions.put(id, device);
        return MTPinResponse.newBuilder().setStatus(MTPinResponse.Status.SUCCESS).setTransactionId(id).build();
    }

    // Decrypts the ISO 9564 format-0 block (PAN 0) with the session's pin key and checks its form
    private static boolean pinPassed(byte[] pinKey, String pinBlock) {
        if (!pinBlock.matches("[0-9A-F]{16}")) {
            return false;
        }
        byte[] key = Arrays.copyOf(pinKey, 24);
        System.arraycopy(pinKey, 0, key, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            String field = HexFormat.of().withUpperCase().formatHex(cipher.doFinal(HexFormat.of().parseHex(pinBlock)));
            int length = Character.digit(field.charAt(1), 16);
            return length >= 4 && length <= 12 && field.matches("0.\\d{" + length + "}F{" + (14 - length) + "}");
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private MTCardList cardList(Device device) {
        MTCardList.Builder list = MTCardList.newBuilder();
        for (Card card : device.cards) {
            CardOption.Builder option = CardOption.newBuilder().setCardId(card.id)
                    .setCardHint(card.number.substring(card.number.length() - 4)).setCardType(card.bin.cardType)
                    .setNeedCvv(needs(card.bin, "cvv")).setMethod(card.bin.method);
            if (!card.bin.validation.isEmpty()) {
                option.setValidationtype(card.bin.validation).setValidated(card.validated);
            }
            list.addCards(option);
        }
        return list.build();
    }

    private static Card card(Device device, long cardId) {
        return device.cards.stream().filter(c -> c.id == cardId).findFirst().orElse(null);
    }

    private Bin bin(String number) {
        return bins.stream().filter(b -> number.startsWith(b.prefix)).findFirst().orElse(null);
    }

    private static boolean needs(Bin bin, String need) {
        return bin != null && bin.needs.contains(need);
    }

    private static String digits(String text) {
        return text.replaceAll("\\D", "");
    }
}
