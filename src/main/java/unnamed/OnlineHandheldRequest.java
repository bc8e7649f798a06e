/*
 * A request whose data body puts the given ME number, as is, inside an OnlineHandeldRequest
 * element.
 */
package unnamed;

public final class OnlineHandheldRequest extends RequestMessage {
    private String meNumber;

    public OnlineHandheldRequest(String meNumber) {
        this.meNumber = meNumber;
    }

    public final String getDataXml() {
        return "<OnlineHandeldRequest><MENumber>" + this.meNumber + "</MENumber></OnlineHandeldRequest>";
    }
}
