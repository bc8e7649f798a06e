/*
 * A sender thread with a single slot. offer fills the empty slot and wakes run, which frames and
 * writes the message, fires onSent and clears the slot. Calling clearPending on an idle thread
 * wakes it with an empty slot, and the thread then ends. run holds the monitor except while
 * waiting, so offer and clearPending block until a write in progress finishes.
 */
package unnamed;

import java.io.OutputStream;

final class SenderThread
  extends Thread
{
  private OutgoingMessage pending;
  private SocketClient owner;
  private OutputStream out;

  public SenderThread(SocketClient parent, OutputStream outputStream)
  {
    this.owner = parent;
    this.out = outputStream;
    // The thread starts at construction, so it is waiting before the client first offers a
    // message.
    start();
    setPriority(5);
  }

  @Override
  public final synchronized void run()
  {
    this.owner.logger.log("Starting sender socket thread.");
    while (true)
    {
      try
      {
        // An interrupt is ignored; the null check below decides whether to keep going.
        if (this.pending == null) wait();
      } catch (InterruptedException e) {
      }
      // A wake-up with no message means clearPending was called, so the thread ends.
      if (this.pending == null) {
        this.owner.logger.log("Stopped sender socket thread.");
        return;
      }
      try {
        String xml = encode(this.pending.toXml());
        this.out.write(xml.getBytes("UTF-8"));
        this.out.flush();
        this.pending.onSent();
      } catch (Exception e) {
        this.pending.onCancel();
        this.owner.disconnect();
      }
      this.pending = null;
    }
  }

  /**
   * Returns false when a message is still being written; SocketClient then leaves the message
   * queued.
   */
  public final synchronized boolean offer(OutgoingMessage msg) {
    if (this.pending == null) {
      this.pending = msg;
      notify();
      return true;
    }
    return false;
  }

  public final synchronized void start()
  {
    super.start();
  }

  public final synchronized void clearPending()
  {
    this.pending = null;
    notify();
  }

  /**
   * Prepends the XML declaration, passes the UTF-8 bytes through CipherMessage.encode,
   * base64-encodes the result and wraps it in the control bytes 0x02 and 0x03. Any failure returns
   * null, which makes the write in run throw, so the message is cancelled.
   */
  private String encode(String xml) {

    String msg = "<?xml version=\"1.0\"?>" + xml;
    this.owner.logger.log("Sending: " + msg);
    String result = null;
    try {
      byte[] frame = CipherMessage.encode(msg.getBytes("UTF-8"));
      String base64 = Base64Codec.encode(frame);
      result = "\002" + base64 + '\003';
    } catch (Exception e) { }
    return result;
  }
}
