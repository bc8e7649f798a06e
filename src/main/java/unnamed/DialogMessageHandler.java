/*
 * A Handler tied to a password dialog whose handleMessage switch has no cases, so every message
 * falls through.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler {
    private PasswordDialog dialog;

    DialogMessageHandler(PasswordDialog passwordDialog) {
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
        }
    }
}
