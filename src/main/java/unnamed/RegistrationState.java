/*
 * Its private constructor starts finished as true, count and position at zero and label empty, and
 * leaves token and registration null.
 */
package unnamed;

import se.evvitor.sttmobile.data.RegistrationMessage;

public final class RegistrationState {
    private boolean finished;
    private String token;
    private int count;
    private String label;
    private RegistrationMessage registration;
    private int position;

    private RegistrationState(RegistrationMessage message) {
        finished = true;
        count = 0;
        position = 0;
        label = "";
    }
}
