package server;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Replacement of the "online" server (online.service.example:6565) for runs and tests; not the real
 * server. Same wire format as the DM80 stand-in ({@link WireServer}).
 *
 * MEOnlineLoginRequest: Accepted when MENumber is a user's phone in the data, else NotAccepted,
 * with the data's onlineSettings children. OnlineHandeldRequest: an empty KeepAlive response.
 * StatusMessageRequestList: kept (see {@link #received(String)}), no reply, as the app expects none.
 */
public final class OnlineServer extends WireServer {
    private final Dm80Data data;

    public OnlineServer(Dm80Data data) {
        this.data = data;
    }

    @Override
    void handle(Conn c, Element root, Element d) throws IOException {
        Element m = d == null ? null : firstChild(d);
        String id = text(root, "MessageID");
        if (!"Request".equals(root.getTagName()) || m == null) {
            return;
        }
        switch (m.getTagName()) {
            case "MEOnlineLoginRequest": {
                StringBuilder sb = new StringBuilder("<MEOnlineLoginResponse>");
                el(sb, "Status", data.find("user", "phone", text(m, "MENumber")) != null ? "Accepted" : "NotAccepted");
                for (Element s : children(child(data.root, "onlineSettings"), null)) {
                    el(sb, s.getTagName(), s.getTextContent().trim());
                }
                c.reply("Response", id, sb.append("</MEOnlineLoginResponse>").toString());
                break;
            }
            case "OnlineHandeldRequest":
                c.reply("Response", id, "<KeepAlive></KeepAlive>");
                break;
            case "StatusMessageRequestList":
                break;
            default:
                c.error(id, "Unknown request " + m.getTagName());
        }
    }
}
