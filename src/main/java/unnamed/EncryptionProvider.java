package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session key of one DM80 connection. key is sent as the AuthType of the AuthRequiredRequest: a
 * random AES key, Base64 text wrapped with the server's RSA public key (RsaHelper). Once the server
 * acks that request the connection runs in RSA mode and both directions go through this key; each
 * frame is the fresh random IV followed by its AES/CBC ciphertext.
 */
public final class EncryptionProvider {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public String key;
    private SecretKeySpec secretKey;

    public EncryptionProvider() {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        secretKey = new SecretKeySpec(raw, "AES");
        try {
            key = RsaHelper.rsaEncrypt(Base64Codec.encode(raw));
        } catch (Exception ex) {
            MessageLog.logError("Failed to wrap the session key.", ex);
            key = "";
        }
    }

    public final byte[] encrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] packet = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, packet, 0, iv.length);
        System.arraycopy(body, 0, packet, iv.length, body.length);
        return packet;
    }

    public final InputStream decrypt(InputStream in) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            byte[] iv = new byte[16];
            new DataInputStream(in).readFully(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return new CipherInputStream(in, cipher);
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex.toString());
        }
    }
}
