package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evvitor.sttmobile.data.VisitTaskMessage;

/** Task messages kept on disk until sent: the queue is rebuilt from them after a restart. */
@RunWith(RobolectricTestRunner.class)
public class TaskMessageStorageTest {
    @Test
    public void filesLeftEmptyByFailedWritesDoNotHideTheSavedMessages() throws Exception {
        TaskMessageStorage store = new TaskMessageStorage();
        for (int i = 0; i < 3; i++) {
            VisitTaskMessage message = new VisitTaskMessage();
            message.visitId = "V" + i;
            SystemClock.sleep(10);
            message.setWhenPutIntoQueueTime();
            store.saveMessage(message);
            new File(store.getStorageDir(), "1" + i).createNewFile();
        }

        Set<String> loaded = new HashSet<>();
        for (Object message : (Vector<?>) store.loadAllMessages()) {
            loaded.add(((VisitTaskMessage) message).visitId);
        }
        assertEquals(Set.of("V0", "V1", "V2"), loaded);
    }
}
