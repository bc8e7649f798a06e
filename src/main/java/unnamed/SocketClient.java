/*
 * Keeps one TCP connection to host, sends outgoing messages one at a time through a SenderThread,
 * and reads framed replies on its own reader thread. enqueue adds a message to outQueue and either
 * starts the reader thread, which connects first, or hands the queue head to the sender. A request
 * that is sent becomes currentMessage with a 30-second response timer, and no other message is
 * sent until a matching reply, a drop or a disconnect clears it. stopped, currentMessage, outQueue
 * and retryCount are shared by callers, the reader thread, the sender thread, the timer thread and
 * the inactivity handler. closeConnection resets all of them.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.evvitor.sttmobile.data.SessionSettings;
import se.evvitor.sttmobile.util.StringUtil;

public final class SocketClient
  implements Runnable
{
    /**
     * The same code 900 is used literally by InactivityHandler and by the obtainMessage calls.
     */
    private static final int INACTIVITY_MESSAGE = 900;
    /**
     * Expected as hostname:port. run splits it on ':' and parses the second part as the port.
     */
    public String host = "";
    /**
     * Holds OutgoingMessage items with the next one to send first; processQueue removes an item
     * once the sender accepts it.
     */
    public Vector outQueue = new Vector();
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private SenderThread sender;
    /**
     * True means no reader thread runs. startThread clears it, closeConnection sets it, and the
     * read loop and the inactivity handler check it.
     */
    public boolean stopped = true;

    private Timer timer;
    /**
     * Counts resends of currentMessage and is reset to 0 for a new request, a reply or a drop.
     */
    private int retryCount;
    private TimerTask responseTimer;
    /**
     * The request that was sent and awaits its reply; while it is set, processQueue sends nothing
     * else.
     */
    private OutgoingMessage currentMessage;
    private byte[] buffer;
    private int connectAttempts = 0;
    /**
     * Handler binds to the Looper of the thread that constructs it, so the client must be built on
     * a thread with a Looper, and inactivity disconnects run there.
     */
    private final Handler inactivityHandler = new InactivityHandler(this);

    public DebugLogger logger;
    private String lastReceivedId;
    public SocketClient(DebugLogger logger) {
        this.logger = logger;
        this.timer = new Timer();
    }

    /**
     * Hands the head of the queue to the sender only while no request awaits a reply. If the
     * sender is busy, the message stays queued for a later call.
     */
    public synchronized void processQueue()
    {
        logger.log("Checking outgoing msg queue.");
        if (this.sender == null) {
          logger.log("No sender active, doing nothing with the out queue.");
        }
        else if ((this.currentMessage == null) && (this.outQueue.size() > 0)) {
          logger.log("Found queued msg.");
          OutgoingMessage msg = (OutgoingMessage)this.outQueue.firstElement();
          if (!this.sender.offer(msg))
          {
                logger.log("Sender busy, leaving msg queued.");
          }
          else
          {
            // A StatusMessageRequestList is also a RequestMessage, but it is checked first, so it
            // is sent without becoming currentMessage or getting a timer, and the queue is not
            // held for its reply.
            if ((msg instanceof StatusMessageRequestList))
            {
              MessageLog.log("MultiStatusMessageRequest do nothing");
            } else if ((msg instanceof RequestMessage))
            {
              // A new request starts with no resends, and its 30-second wait begins now.
              this.retryCount = 0;
              this.currentMessage = msg;
              scheduleResponseTimer();
            }
            this.outQueue.removeElement(msg);
          }
        } else if (this.currentMessage != null) {
          logger.log("Found msg still being sent: " + this.currentMessage.toString());
        }
    }

    @Override
    public void run() {
        logger.log("Starting socket read thread.");
        this.connectAttempts = 0;

        while(true) {
            if(!stopped) {
                try {
                    ++this.connectAttempts;
                    // Each connection gets a new socket, and below a new sender on its output
                    // stream.
                    this.socket = new Socket();
                    String[] hostParts = StringUtil.split(host, ':');
                    String hostname = hostParts[0];
                    int port = Integer.parseInt(hostParts[1]);
                    logger.log("Connecting to " + hostname + " at port " + String.valueOf(port));
                    // The connect attempt gives up after 15000 ms.
                    this.socket.connect(new InetSocketAddress(hostname, port), 15000);
                    this.inputStream = this.socket.getInputStream();
                    this.outputStream = this.socket.getOutputStream();
                    sender = new SenderThread(this, this.outputStream);
                    // Sends whatever was queued before the connection existed.
                    processQueue();
                    this.connectAttempts = 0;
                } catch (Exception err) {
                    // Any failure while connecting, including a host with no port part, goes
                    // through closeConnection. That cancels the queued messages and sets stopped,
                    // so the checks after it fail and the thread returns; a later enqueue starts a
                    // new thread.
                    if (!stopped) {
                        this.closeConnection();
                    }
                    if (!stopped && !this.stopped) {
                        try {
                            Thread.sleep(this.connectAttempts <= 6 ? 10000L : 60000L);
                        } catch (InterruptedException ie) {
                        }
                        continue;
                    }
                }
            }
        
            if (!stopped) {
                try {
                    // Each pass waits for the next frame, then reads it through a base64 decoder
                    // and a PlainStream into a new parser.
                    DataInputStream dataIn = new DataInputStream(this.inputStream);
                    FrameReader frames = new FrameReader(dataIn);
                    MessageLog.log("Input stream is : " + inputStream.toString());
        
                    while(true) {
                        PlainStream messageStream;
                        if (stopped) {
                            break;
                        }
        
                        logger.log("Waiting for message.");
        
        
                        frames.startFrame();
                        logger.log("Received message, decoding...");
                        InputStream decodedStream = new Base64InputStream(frames, 0);
                        messageStream = new PlainStream(decodedStream);
                        SttXmlParser parser = null;
                        try {
                            parser = new SttXmlParser(messageStream);
                        } catch (IOException parserErr) {
                            // The message could not be read, so the pending request counts as dropped.
                            if (currentMessage != null) {
                                this.currentMessage.onDropped();
                            }
                        }
        
                        if (parser != null) {
                            try {
                                handleIncoming(parser);
                            } catch (Exception ex) {
                                MessageLog.logError("parseXmlMessage: " + ex, ex);
                                this.onResponseTimeout();
                                continue;
                            }
        
                            logger.log("Parsed message.");
                        }
                        System.gc();
                        // Each received message replaces the queued inactivity disconnect with one
                        // after DEFAULT_DISCONNECT_TIMEOUT seconds.
                        this.inactivityHandler.removeMessages(INACTIVITY_MESSAGE);
                        Message inactivityMsg = this.inactivityHandler.obtainMessage(900);
                        MessageLog.log("value of time out is: " + SessionSettings.DEFAULT_DISCONNECT_TIMEOUT);
                        this.inactivityHandler.sendMessageDelayed(inactivityMsg, SessionSettings.DEFAULT_DISCONNECT_TIMEOUT * 1000);
        
                    }
                } catch (EOFException exc) {
                    if (!stopped) {
                        logger.log("The socket stream ended.");
                        if (this.currentMessage != null) {
                            this.currentMessage.onDropped();
                        }
        
                        this.closeConnection();
                    }
                } catch (IOException ioErr) {
                    if (!stopped) {
                        this.closeConnection();
                    }
                } catch (Exception error) {
                    if (!stopped) {
                        this.closeConnection();
                    }
                }
        
                // The reader thread handles exactly one connection and ends here; startThread
                // creates a new one once stopped is true again.
                if (!stopped) {
                    this.closeConnection();
                }
            }
            return;
        }
      }

    private void logError(String msg, Throwable e)
    {
    }

    /**
     * Not synchronized itself, but Vector's addElement is, and processQueue synchronizes on this
     * client.
     */
    public final void enqueue(OutgoingMessage msg)
    {
      this.outQueue.addElement(msg);
      logger.log("Queued msg: " + msg.toString());
      if (this.stopped) startThread();  // Start if not started already.
      else processQueue();              // Process if already running.
    }

    private void requeue()
    {
      processQueue();
    }

    private void reset()
    {
    }

    private OutgoingMessage peekOutQueue()
    {
      return this.outQueue.size() > 0 ? (OutgoingMessage)this.outQueue.firstElement() : null;
    }

    public final void setHost(String value)
    {
      this.host = value;
    }

    private void clearQueue()
    {
      this.outQueue.removeAllElements();
    }

    public final synchronized void startThread()
    {
         // stopped is cleared before the thread starts, so a second call cannot start a second
         // reader.
         if (this.stopped)  {            
            this.stopped = false;
            Thread readerThread = new Thread(this);
            readerThread.setPriority(Thread.MIN_PRIORITY);
            readerThread.start();
        }
    }

    /**
     * Called on inactivity, on a send failure, after a request exhausts its retries, and after
     * each handled reply in handleIncoming, so a reply to a request ends the connection.
     */
    public final synchronized void disconnect()
    {
        logger.log("Disconnecting...");
        this.closeConnection();
    }

    private boolean isConnected()
    {
      return this.socket != null;
    }

    /**
     * Acts only while running and returns true when it did. stopped is set first so the reader
     * thread's catch blocks skip their own close. Then the current and queued messages get
     * onCancel, with callback errors ignored, the sender's slot is cleared so its thread ends, and
     * the streams and socket are closed, which ends a blocked read. An IOException from one close
     * skips the closes after it.
     */
    private boolean closeConnection()
    {
      if(!this.stopped) {
          logger.log("Stopping socket read thread.");
          this.inactivityHandler.removeMessages(INACTIVITY_MESSAGE);

          try {
              this.stopped = true;
              if(this.currentMessage != null) {
                  try {
                      this.currentMessage.onCancel();
                  } catch (Exception ignored) {
                      ;
                  }

                  this.currentMessage = null;
              }

              for(int idx = 0; idx < this.outQueue.size(); ++idx) {
                  OutgoingMessage msg = (OutgoingMessage)this.outQueue.elementAt(idx);

                  try {
                      msg.onCancel();
                  } catch (Exception ignored) {
                      ;
                  }
              }

              this.outQueue.removeAllElements();
              if(this.sender != null) {
                  this.sender.clearPending();
                  this.sender = null;
              }

              if(this.inputStream != null) {
                  this.inputStream.close();
                  this.inputStream = null;
              }

              if(this.outputStream != null) {
                  this.outputStream.close();
                  this.outputStream = null;
              }

              if(this.socket != null) {
                  this.socket.close();
                  this.socket = null;
              }
          } catch (IOException ignored) {
              ;
          }

          return true;
      }
      return false;
    }

    private synchronized void cancelResponseTimer()
    {
      if (this.responseTimer != null) {
        try { this.responseTimer.cancel(); } catch (Exception e) {
        }responseTimer = null;
      }
    }

    /**
     * A TimerTask can be scheduled only once, so a new task is made each time; it is scheduled
     * only when a request is pending.
     */
    private synchronized void scheduleResponseTimer() {
        cancelResponseTimer();
        this.responseTimer = new ResponseTimeoutTask(this);

        if(this.currentMessage != null) {
            this.timer.schedule(this.responseTimer, 30000L);
        }
    }

    /**
     * Trace: timeouts with retryCount 0, 1 and 2 each resend and count up to 3. The fourth timeout
     * finds 3, logs "timed out 4 times", drops the message and disconnects. A timer that fires
     * after a disconnect finds currentMessage null and only resets the count.
     */
    final synchronized void onResponseTimeout() {
        if(this.currentMessage == null) {
            this.retryCount = 0;
        } else if(this.retryCount <= 2) {
            logger.log("Response timed out.");
            ++this.retryCount;
            // The result of offer is ignored; if the sender is busy, this resend is skipped and
            // the new timer still runs.
            this.sender.offer(this.currentMessage);
            this.scheduleResponseTimer();
        } else {
            logger.log("Response timed out " + (this.retryCount + 1) + " times. Skipping msg.");
            this.retryCount = 0;
            this.currentMessage.onDropped();
            logger.log("Disconnecting due to request failure.");
            this.disconnect();
        }

    }

    /**
     * Posts the same delayed disconnect as the read loop, converting seconds to milliseconds.
     * Unlike the loop, it does not remove an earlier pending message first.
     */
    private void scheduleInactivityTimeout() {
        Message msg = this.inactivityHandler.obtainMessage(900);
        MessageLog.log("value of time out is: " + SessionSettings.DEFAULT_DISCONNECT_TIMEOUT);
        this.inactivityHandler.sendMessageDelayed(msg, SessionSettings.DEFAULT_DISCONNECT_TIMEOUT * 1000);
    }

    /**
     * Reads the root tag first. For a non-error message, a reply whose MessageID differs from the
     * pending request's, for example "4" while "5" is awaited, only restarts the response timer
     * and is otherwise ignored. A match, or no pending request, goes on to parse DateTime and the
     * optional Data element.
     */
    private synchronized void handleIncoming(SttXmlParser parser) throws IOException {
        parser.nextEvent();
        String result = parser.currentTag;
        String errMsg;
        if("Error".equals(result)) {
            errMsg = parser.parseErrorStatus();
            (new StringBuilder()).append("Received error msg: ").append(errMsg).toString();
        } else {
            lastReceivedId = parser.parseTextElement("MessageID");
            if(this.currentMessage != null && !this.currentMessage.messageId.equals(lastReceivedId)) {
                scheduleResponseTimer();
                logger.log("expected msgId=" + this.currentMessage.messageId);
                logger.log("lastReceivedMessageID msgId=" + lastReceivedId);
            } else {
                String dateStr = parser.parseTextElement("DateTime");
                AppIcon.parseKey(dateStr);

                parser.nextEvent();
                OutgoingMessage msg;

                if (parser.currentTag.equals("Data")) {
                    while (parser.nextEvent() == 2)
                    {
                        // A response is taken only when the root tag is Response and the pending
                        // request's id matches. Other data events are still stepped through so
                        // that the closing tags line up.
                        if ((this.currentMessage instanceof RequestMessage)
                          && ("Response".equals(result))
                          && (lastReceivedId.equals(this.currentMessage.messageId)))
                        {
                          // The request is kept in a local variable because removeSentMessage
                          // clears currentMessage before the callback runs.
                          msg = this.currentMessage;
                          cancelResponseTimer();
                          this.retryCount = 0;
                          Object response = parser.parseResponse();
                          if (response != null)
                          {
                            removeSentMessage();
                            ((RequestMessage)msg).onResponse(response);
                          } else {
                            removeSentMessage();
                            ((RequestMessage)msg).onNoData();
                          }
                          this.disconnect();
                        }
                    }
                    parser.expectTag(3, "Data");
                    parser.nextEvent();
                }
                // The root element must close with the same tag that opened it.
                parser.expectTag(3, result);
                return;
            }
        }

    }

    private void resetResponseWait()
    {
      cancelResponseTimer();
      this.retryCount = 0;
    }

    /**
     * Also removes the message from outQueue in case it is still there, and clears currentMessage
     * so processQueue can send the next one.
     */
    private synchronized void removeSentMessage()
    {
      if (this.currentMessage != null) {
        this.outQueue.removeElement(this.currentMessage);
        logger.log("Removed " + this.currentMessage.toString() + " from the out queue.");
        this.currentMessage = null;
      }
    }
}
