/*
 * A request that concatenates each status item's data XML inside one StatusMessageRequestList
 * element. SocketClient sends it without waiting for a reply; an empty array yields an empty list
 * element.
 */
package unnamed;

public class StatusMessageRequestList extends RequestMessage {
    private StatusMessageXml[] values;

    public StatusMessageRequestList(StatusMessageXml[] values) {
        this.values = values;
    }

    public final String getDataXml() {
        StringBuilder out = new StringBuilder("<StatusMessageRequestList>");

        for(int i = 0; i < this.values.length; i++) {
            out.append(this.values[i].getDataXml());
        }

        out.append("</StatusMessageRequestList>");
        return out.toString();
    }
}
