package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The app is 3.11.16 revision 3835: only a newer required version (1) makes Home offer the update. */
public class VersionInfoTest {
    @Test
    public void onlyANewerRequiredVersionIsOffered() {
        VersionInfo app = new VersionInfo(null);
        assertEquals(1, app.compareWith("3.11.17"));
        assertEquals(1, app.compareWith("3.12"));
        assertEquals(1, app.compareWith("4.0.0"));
        assertEquals(1, app.compareWith("3.11.16_rev3836"));
        assertEquals(0, app.compareWith("3.11.16_rev3835"));
        assertEquals(-1, app.compareWith("3.11.16_rev3834"));
        assertEquals(-1, app.compareWith("3.11.16"));
        assertEquals(-1, app.compareWith("3.11.9"));
        assertEquals(-1, app.compareWith("3.11"));
        assertEquals(-1, app.compareWith("2.99.99"));
        assertEquals(2, app.compareWith("3.11.x"));
        assertEquals("CareApp_3.11.17.apk", VersionInfo.getApkFileName("3.11.17"));
    }
}
