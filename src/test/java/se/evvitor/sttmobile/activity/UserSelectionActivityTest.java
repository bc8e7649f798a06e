package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;

@RunWith(RobolectricTestRunner.class)
public class UserSelectionActivityTest extends WithTestServers {
    @Test
    public void aStoredUserChosenFromTheListIsFilledIntoTheLogin() throws Exception {
        servers = TestServers.start();
        ActivityController<LoginActivity> loginController = TestServers.openLogin();
        LoginActivity login = loginController.get();
        for (String user : new String[] {"bo", "anna"}) {
            TestServers.typeAndLogin(login, user, "wrong");
            servers.awaitDm80("MELoginRequest", user.equals("bo") ? 1 : 2);
        }

        TestServers.chooseMenuItem(login.findViewById(R.id.login_menu), login.getString(R.string.username));
        Intent select = shadowOf(login).getNextStartedActivity();
        assertEquals(UserSelectionActivity.class.getName(), select.getComponent().getClassName());
        UserSelectionActivity users = Robolectric.buildActivity(UserSelectionActivity.class, select).setup().get();
        ListView list = users.getListView();
        int bo = TestServers.rows(list).indexOf("bo");
        shadowOf(list).performItemClick(bo);

        Intent back = shadowOf(users).getNextStartedActivity();
        assertEquals("bo", back.getStringExtra("userName"));
        loginController.newIntent(back);
        assertEquals("bo", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }
}
