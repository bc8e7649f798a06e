package unnamed;

/**
 * Extends: PostMessage.java
 * 
 * Logout message sent to the server
 */
public class SessionRequest extends PostMessage {
    //LogoutMessage XML 
    private static final String LOGOUT_XML = "<MELogoutMessage></MELogoutMessage>";

    public SessionRequest() {
        // These override the inherited timeout and retry settings for every logout.
        this.timeout = 5000;
        this.retryCount = 0;
    }

    //Method to return LogoutMessage XML
    @Override
    public final String getDataXml() {
        return LOGOUT_XML;
    }

    //Method to return LogoutMessage XML as a string
    @Override
    public final String computeKey() {
        // Every logout has identical XML, so all SessionRequest instances share one key.
        return getDataXml();
    }

    //Drops the message when it is cancelled
    @Override
    public final void onCancel() {
        // A cancelled logout is reported through the same path as a dropped message.
        onDropped();
    }

}
