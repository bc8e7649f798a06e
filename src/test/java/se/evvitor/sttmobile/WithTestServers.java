package se.evvitor.sttmobile;

import org.junit.After;
import org.junit.Before;

/** A test class whose every test starts with both server replacements on the sample data, stopped after it. */
public abstract class WithTestServers {
    protected TestServers servers;

    @Before
    public void startServers() throws Exception {
        servers = TestServers.start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }
}
