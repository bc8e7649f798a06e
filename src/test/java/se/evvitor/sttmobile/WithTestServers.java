package se.evvitor.sttmobile;

import org.junit.After;

/** A test class whose tests start the server replacements (TestServers.start); they are stopped after each test. */
public abstract class WithTestServers {
    protected TestServers servers;

    @After
    public void stopServers() {
        if (servers != null) {
            servers.stop();
        }
    }
}
