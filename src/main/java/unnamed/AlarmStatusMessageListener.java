package unnamed;

import se.evvitor.sttmobile.data.AlarmStatusMessage;

/**
 * Interface definition for callback to be invoked when an AlarmStatus message is received.
 */
public interface AlarmStatusMessageListener {

    /**
     * Called when an AlarmStatus has been received.
     *
     * @param message AlarmStatus received
     */
    void onAlarmStatus(AlarmStatusMessage message);
}
