package se.evvitor.sttmobile;

import org.junit.Before;

/** A test class whose every test starts with both server replacements on the sample data. */
public abstract class WithSampleServers extends WithTestServers {
    @Before
    public void startServers() throws Exception {
        servers = TestServers.start();
    }
}
