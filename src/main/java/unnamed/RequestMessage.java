/*
 * Wraps the shared header and a subclass's data body in a Request element. SocketClient keeps such
 * a request as its current message until a reply arrives. It then calls onResponse with the parsed
 * response, or onNoData when the parser returns none.
 */
package unnamed;

import se.evvitor.sttmobile.util.StringUtil;

public abstract class RequestMessage extends OutgoingMessage
{
  private static final String REQUEST_TEMPLATE = "<Request>$MsgHeader<Data>$DataTag</Data></Request>";

  public RequestMessage()
  {
  }

  /**
   * The literal matches REQUEST_TEMPLATE; the header is built first, which fixes the message id.
   */
  public final String toXml()
  {
    String out = StringUtil.replace("<Request>$MsgHeader<Data>$DataTag</Data></Request>", "$MsgHeader", buildHeader());
    out = StringUtil.replace(out, "$DataTag", getDataXml());
    return out;
  }

  public void onResponse(Object response) {
  }

  public void onAck() {
    MessageLog.log("Received Ack, doing nothing.");
  }

  public void onNoData() {

  }

  public abstract String getDataXml();
}
