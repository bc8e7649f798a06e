package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

/** In RSA mode each frame is encrypted with the session key: equal frames must not give equal bytes, and each reads back. */
public class EncryptionProviderTest {
    @Test
    public void equalFramesGiveDifferentBytesThatEachReadBack() throws Exception {
        EncryptionProvider provider = new EncryptionProvider();
        byte[] frame = "<KeepAlive/><KeepAlive/><KeepAlive/>".getBytes("UTF-8");
        byte[] first = provider.encrypt(frame);
        byte[] second = provider.encrypt(frame);
        assertFalse(Arrays.equals(first, second));
        for (byte[] packet : new byte[][] {first, second}) {
            InputStream in = provider.decrypt(new ByteArrayInputStream(packet));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            assertArrayEquals(frame, out.toByteArray());
        }
    }
}
