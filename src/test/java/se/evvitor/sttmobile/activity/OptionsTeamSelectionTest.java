package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;

@RunWith(RobolectricTestRunner.class)
public class OptionsTeamSelectionTest extends WithTestServers {
    /** Started as the home screen's "options" item starts it (HomeActivity OPTIONS_ID). */
    @Test
    public void optionsFetchesTheCurrentTeamsDataAgain() throws Exception {
        servers = TestServers.start();
        servers.login();
        int schedules = schedulesRequested();

        Intent options = new Intent(RuntimeEnvironment.getApplication(), OptionsTeamSelection.class).putExtra("OPTIONSTART", true);
        OptionsTeamSelection screen = Robolectric.buildActivity(OptionsTeamSelection.class, options).setup().get();

        TestServers.waitFor("the team data", screen::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(schedules + 1, schedulesRequested());
        assertTrue(TestServers.session().getVisitController().getPlannedActivities().size() >= 4);
    }

    private int schedulesRequested() {
        return (int) servers.dm80.received("RequestData").stream()
                .filter(r -> r.getTextContent().contains("PersonnelSchedulePersonnelID2001")).count();
    }
}
