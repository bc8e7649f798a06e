/*
 * Helpers for an MD5 hex digest and for RSA encryption under a public key held as Base64 modulus
 * and exponent strings. rsaEncrypt decodes both with Base64Codec, builds the key, encrypts with
 * PKCS#1 v1.5 padding and returns Base64 text.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaHelper {

    private static String modulus = "wtOz2xzmk0qiu8C+x8CL9F0YmxcXoEL1rSJ3El7HLVvBY2iuNvYvRGjl2bICwC/ec+ZiI1+uRgLaemB+2+Xejw==";
    private static String publicExponent = "AQAB";

    /**
     * Hashes the platform-default encoding of the text into 32 lowercase hex characters; returns
     * an empty string if MD5 is unavailable.
     */
    public static String md5Hex(final String text) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            final byte[] aMD5Bytes = md.digest();
            return toHex(aMD5Bytes);
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String toHex(final byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        int k = 0;
        for (int i = 0; i < bytes.length; i++) {
            // The byte widens to a sign-extended int, but masking after the shift keeps only the
            // high nibble, so byte -1 yields 'f' then 'f'.
            chars[k++] = HEX_DIGITS[bytes[i] >>> 4 & 0xf];
            chars[k++] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    public static String rsaEncrypt(final String text)
            throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        final byte[] modBytes = Base64Codec.decodeBase64(modulus);
        final byte[] expBytes = Base64Codec.decodeBase64(publicExponent);

        // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte at or above 0x80
        // does not make the value negative.
        final BigInteger modBin = new BigInteger(1, modBytes);
        final BigInteger expBin = new BigInteger(1, expBytes);

        final RSAPublicKeySpec pubSpec = new RSAPublicKeySpec(modBin, expBin);
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        final PublicKey pubKey = keyFactory.generatePublic(pubSpec);

        final Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        c.init(Cipher.ENCRYPT_MODE, pubKey);

        // Plaintext bytes use the default encoding and must fit within the modulus length minus 11
        // bytes of padding, or doFinal throws IllegalBlockSizeException.
        final String res = Base64Codec.encodeBase64(c.doFinal(text.getBytes()));

        return res;
    }

}
