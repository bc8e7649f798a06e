package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session key of one DM80 connection. key is sent as the AuthType of the AuthRequiredRequest: a
 * random AES key, Base64 text wrapped with the server's RSA public key (RsaHelper). Once the server
 * acks that request the connection runs in RSA mode and both directions go through this key.
 */
public final class EncryptionProvider {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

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
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    public final InputStream decrypt(InputStream in) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new CipherInputStream(in, cipher);
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex.toString());
        }
    }
}
