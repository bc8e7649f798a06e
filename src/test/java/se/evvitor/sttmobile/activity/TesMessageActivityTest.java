package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;

@RunWith(RobolectricTestRunner.class)
public class TesMessageActivityTest extends WithTestServers {
    @Before
    public void startServers() throws Exception {
        // the unread sample message gets an attachment ("Key box: 1234")
        servers = TestServers.start(TestServers.sampleDataWith(
                "attachmentId=\"\" attachmentType=\"\">New key box code at Storgatan 1.</message>",
                "attachmentId=\"7\" attachmentType=\"text/plain\">New key box code at Storgatan 1.</message>"
                        + "<attachment id=\"7\" contentType=\"text/plain\">S2V5IGJveDogMTIzNA==</attachment>"));
    }

    @Test
    public void notesListsTheMessagesAndReadingOneAcknowledgesItAndFetchesItsAttachment() throws Exception {
        Activity home = servers.login().get();
        int requests = servers.dm80.received("RequestData").size();
        TestServers.pickMenuItem(home, R.id.m_notes, R.string.tesMessage);

        TesMessageListActivity list = TestServers.startedScreen(TesMessageListActivity.class);
        servers.dm80.awaitReceived("RequestData", requests + 1, 10000);
        ListView messages = (ListView) list.findViewById(R.id.msg_list);
        TestServers.waitFor("the reloaded list", () -> TestServers.rows(messages).size() == 2, 10000);
        List<String> rows = TestServers.rows(messages);
        int keyChange = rows.get(0).contains("Key change") ? 0 : 1;
        assertTrue(rows.toString(), rows.get(keyChange).contains("Office | Key change"));

        shadowOf(messages).performItemClick(keyChange);
        TesMessageActivity message = TestServers.startedScreen(TesMessageActivity.class);
        Element read = servers.dm80.awaitReceived("MessageRead", 1, 10000).get(0);
        assertEquals("M2", read.getElementsByTagName("GUID").item(0).getTextContent());

        message.findViewById(R.id.attachment_button).performClick();
        Intent viewer = TestServers.awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()), 10000);
        assertEquals("text/plain", viewer.getType());
        assertEquals("Key box: 1234", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath())));
        // the server acknowledged the read mark: a Nack would have made the message unread again
        assertTrue(TesMessageActivity.getMessage(message).isRead);
    }
}
