/*
 * Keeps the live session's ids and pin key in public fields and persists only SessionData, sealed
 * with AES-GCM under a key fixed at construction. save writes ssToken then deviceId with writeUTF,
 * encrypts the bytes and hands them to SessionState. load reverses this and replaces sessionData,
 * falling back to an empty record. The key must be 16, 24 or 32 bytes long for AES.
 */
package app.nix.api.session;

import app.nix.api.NixApi;
import app.nix.api.platform.SessionState;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the live session (ids and pin key, in memory only) and the persisted record, which is
 * kept through the host's SessionState encrypted with AES-128 under a 16-byte key.
 */
public class SessionManager {

    /**
     * Nonce length in bytes. Every record starts with the nonce, so a record no longer than this
     * holds no ciphertext.
     */
    private static final int IV_LENGTH = 12;

    public long sessionId;
    public long sessionId2;
    public byte[] pinKey;
    public SessionData sessionData = new SessionData();

    private final Context context;
    private final SecretKeySpec key;

    /**
     * Keys the record from the device's ANDROID_ID, normalised to 16 characters as NixApi
     * normalises a device key.
     */
    public SessionManager(Context context) {
        this(context, deviceKey(context));
    }

    public SessionManager(Context context, byte[] key) {
        this.context = context;
        this.key = new SecretKeySpec(key, "AES");
    }

    private static byte[] deviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is padded from an empty string. The first 16 characters, as default-charset
        // bytes, become the key, so a changed ANDROID_ID makes the old record unreadable and load
        // returns an empty one.
        return NixApi.padKey(id == null ? "" : id).substring(0, 16).getBytes();
    }

    /**
     * Reads the stored record. Nothing stored, or data that does not decrypt, gives an empty record.
     */
    public void load(SessionState state) {
        SessionData data = new SessionData();
        byte[] stored = state.loadSession(context);
        if (stored != null && stored.length > IV_LENGTH) {
            try {
                // Fields are read in the order save writes them. A wrong key or altered bytes fail
                // the GCM tag check with a GeneralSecurityException.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(crypt(Cipher.DECRYPT_MODE, stored)));
                data.ssToken = in.readUTF();
                data.deviceId = in.readUTF();
            } catch (GeneralSecurityException | IOException e) {
                // Fields read before a failure are dropped, so load never keeps half a record.
                data = new SessionData();
            }
        }
        sessionData = data;
    }

    public void save(SessionState state) {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(plain);
            out.writeUTF(sessionData.ssToken);
            out.writeUTF(sessionData.deviceId);
            // Each save draws a new random nonce, so the stored bytes differ even when the record
            // is unchanged.
            state.saveSession(context, crypt(Cipher.ENCRYPT_MODE, plain.toByteArray()));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call returns a new random version 4 UUID, 36 characters long with hyphens.
     */
    public String generateDeviceId(SessionState state) {
        return UUID.randomUUID().toString();
    }

    // Encryption puts a random IV before the sealed data; decryption reads it back from there.
    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            // doFinal appends the 128-bit tag, so the sealed bytes are 16 bytes longer than the
            // plaintext.
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] result = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return result;
        }
        // The nonce is taken from the first 12 bytes. The remaining ciphertext and tag are
        // decrypted and verified in one doFinal.
        cipher.init(mode, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
