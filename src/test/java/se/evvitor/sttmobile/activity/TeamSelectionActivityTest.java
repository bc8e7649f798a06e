package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;

@RunWith(RobolectricTestRunner.class)
public class TeamSelectionActivityTest extends WithTestServers {
    @Test
    public void theOnlyTeamPicksItselfAndTheHomeScreenShowsItsVisits() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("teams=\"T1,T2\"", "teams=\"T1\""));

        ListActivity home = (ListActivity) servers.login().get();

        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(servers.dm80.received("RequestData").stream()
                .anyMatch(r -> r.getTextContent().startsWith("PersonInfoTeamIDT1,")));
        String shown = String.join("\n", TestServers.rows(home.getListView()));
        for (String visit : new String[] {"08:00 | Bertil Berg | Morning help", "10:30 | Cecilia Dahl | Medication",
                "14:00 | David Ek | Shopping", "19:00 | Bertil Berg | Evening help"}) {
            assertTrue(shown, shown.contains(visit));
        }
    }

    @Test
    public void lockModeOpensTheLockHomeScreen() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("<Application>ActionAlarm</Application>",
                "<Application>Lock</Application>"));

        assertEquals(LockHomeActivity.class, servers.login().get().getClass());
    }
}
