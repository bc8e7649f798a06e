package unnamed;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Answers an HTTP authentication request with the logged-in user's name and password hash.
 */
public final class ProxyAuthenticator extends Authenticator {
    private HomeActivity activity;

    public ProxyAuthenticator(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        SessionManager session = this.activity.getApp();
        String password = session.getUser().password;
        return new PasswordAuthentication(session.getUserName(), password == null ? new char[0] : password.toCharArray());
    }
}
