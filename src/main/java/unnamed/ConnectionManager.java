/*
 * Keeps one socket link to a server given as "host:port" and moves framed XML messages both ways
 * over it. connect starts a low-priority worker thread running run, which first retries the socket
 * connect and then loops reading frames. Each frame is Base64-decoded, decrypted once useRsa is
 * set, and handed to handleMessage. Outgoing messages wait in outQueue, topped up from
 * messageSource. checkOutQueue gives the head to a MessageSender, and an awaited reply is tracked
 * in currentRequest under a Timer-driven response timeout. The flags stopped, connected and
 * connecting, plus currentRequest and currentEntry, are shared by the worker thread, the timer
 * thread and callers, and most methods that change them are synchronized on this instance.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import org.xmlpull.v1.XmlPullParser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.evvitor.sttmobile.data.SessionSettings;
import se.evvitor.sttmobile.util.StringUtil;

public final class ConnectionManager implements Runnable {
    /**
     * What code of the Handler message posted in non-persistent mode; run removes any pending one
     * by this code before posting a new one, so at most one idle countdown is queued from there.
     */
    private static final int TIMEOUT_MSG = 400;
    /**
     * Counts reconnects started by checkOutQueue in persistent mode while no sender exists; capped
     * below 4 and set back to 0 by run after a successful connect.
     */
    private int senderConnectionCount =0;
    /**
     * Holds the PostRequest used to acknowledge incoming "Post" messages; handleMessage replaces
     * it for each Post, and sendFirst(String) rewrites its messageId in place.
     */
    private PostRequest postRequest = new PostRequest();
    // ///////////
    // Variables.
    // ///////////
    public String serverAddress = "";
    /**
     * Either MODE_PERSISTENT or MODE_TIMED; it decides whether checkOutQueue reconnects with
     * nothing to send and whether run posts an idle timeout message after each frame.
     */
    public int connectionMode = ConnectionManager.MODE_PERSISTENT;
    /**
     * Vector of QueueEntry; element 0 is the next message checkOutQueue offers to the sender, and
     * the insertion helpers below decide who lands there.
     */
    public Vector outQueue = new Vector();
    /**
     * True until connect starts the worker; closeConnection sets it back to true, which ends both
     * loops in run and makes the end-of-stream handling there skip its recovery.
     */
    boolean stopped = true;
    public boolean connected = false;
    /**
     * Message already offered to the sender whose Ack, Nack or Response is awaited; while it is
     * set, checkOutQueue offers nothing new unless a SessionRequest sits at the queue head.
     */
    private OutgoingMessage currentRequest;
    /**
     * Queue entry the current request came from; removeCurrentRequest deletes it from outQueue
     * only when its message equals currentRequest.
     */
    private QueueEntry currentEntry;
    /**
     * Seconds that replace the per-message timeout in scheduleResponseTimer(false) when zero or
     * more; -1 means no override. handleMessage sets it to 60 when a reply carries an unexpected
     * MessageID.
     */
    public int overrideTimeoutSeconds = -1;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Socket socket;

    private MessageSender sender;
    private String lastMessageId;
    private byte[] buffer;
    /**
     * Blocks connect from starting a second worker thread while set; set by connect and put back
     * to false only in closeConnection.
     */
    private boolean connecting = false;
    private Thread workerThread = null;
    private int unusedCount;
    private PendingRequest queuedRequest;
    /**
     * Android Handler that receives the TIMEOUT_MSG messages posted by run and scheduleTimeout in
     * non-persistent mode.
     */
    final Handler timeoutHandler = new TimeoutHandler(this);

    /**
     * Gives the retry count and response timeout (in seconds) whenever a message leaves its own
     * retryCount or timeout at -1.
     */
    TimeoutPolicy timeoutPolicy = TimeoutPolicy.DEFAULT;
    /**
     * One java.util.Timer thread runs both the response timeout task and the retry task, so the
     * two fire one after another, not in parallel.
     */
    private Timer timer;
    private TimerTask responseTimerTask;
    private TimerTask retryTimerTask;
    private TimerTask keepAliveTimerTask;
    ConnectionListener listener;
    public MessageSource messageSource;
    /**
     * Attempts made in the current run loop; run resets it to 0 on entry and on success, and its
     * value picks the 10-second connect timeout and the 5-second back-off.
     */
    public int connectAttempts = 0;
    /**
     * When true, run passes each received frame through encryptionProvider.decrypt instead of
     * PlainStream; set by an Ack to an AuthRequest and cleared by closeConnection and resetUseRsa.
     */
    public boolean useRsa = false;

    EncryptionProvider encryptionProvider = null;

    /**
     * Number of resends of the current request so far; onResponseTimeout compares it with the
     * retry limit, and clearResponseState and each new send set it to 0.
     */
    private int timeoutCount;
    /**
     * Milliseconds allowed for socket.connect: 15000 at first, lowered to 10000 by run after the
     * first failed attempt and not raised again by this class.
     */
    private int connectTimeout = 1000 * 15;

    private static void noOp() {

    }

    /**
     * Puts the override back to -1 so scheduleResponseTimer falls back to the message's or the
     * policy's timeout; the argument is not read.
     */
    public final void resetOverrideTimeout(final int timeout) {
        overrideTimeoutSeconds = -1;
    }

    public final void setTimeoutPolicy(final TimeoutPolicy policy) {
        timeoutPolicy = policy;
    }

    public final void resetUseRsa() {
        useRsa = false;
    }

    /**
     * Registers this manager with the listener through attach before anything else, and starts the
     * Timer thread that later runs response and retry tasks.
     */
    public ConnectionManager(final ConnectionListener inListener, final MessageSource messageSource, EncryptionProvider encProvider) {
        listener = inListener;
        listener.attach(this);
        timer = new Timer();
        this.messageSource = messageSource;
        useRsa = false;
        encryptionProvider = encProvider;
    }

    /**
     * Called whenever the current request has been answered or dropped, so its timer cannot later
     * fire onResponseTimeout and resend it.
     */
    private void clearResponseState() {
        cancelResponseTimer();
        timeoutCount = 0;
    }

    /**
     * Runs after connecting, after each enqueue, and again when a reply clears the current
     * request, so the queue drains one awaited request at a time. Every exception inside is
     * swallowed, so a failure here leaves the queue as it was.
     */
    public synchronized void checkOutQueue() {
        // This method will be called when we get a receipt and want to send
        // another message.
        try{
            listener.log("Checking outgoing msg queue.");
            // No sender means no live socket; this branch only tries to connect, and run calls
            // checkOutQueue again through onConnected once the socket is up.
            if (sender == null) {
                listener.log("No sender active, doing nothing with the out queue.");
                if (connectionMode == ConnectionManager.MODE_PERSISTENT) {
                    // Persistent mode reconnects even with an empty queue, but at most 4 times
                    // between successful connects. Example: with the counter at 3 it becomes 4 and
                    // connects, and later calls do nothing until run sets it back to 0.
                    if (senderConnectionCount < 4 && !connected) {
                        senderConnectionCount++;
                        connect();
                        MessageLog.log("senderConnectionCount :"+ senderConnectionCount);
                    }
                } else {
                    // Timed mode opens a connection only when something is waiting, either in
                    // outQueue or in messageSource.
                    if (outQueue.size() > 0 || messageSource.size() > 0) {
                        MessageLog.log("connect inside checkOutQueue");
                        if (!connected) {
                            connect();
                        }
                    }
                }
            } else {
                MessageLog.log("outQueue size is: " + outQueue.size());
                OutgoingMessage message;
                // check the source
                if (currentRequest == null && outQueue.isEmpty()) {
                    // Pulls one pending message from messageSource when there is nothing to send
                    // or await.
                    fillFromSource();
                }
                // A SessionRequest placed at the head by sendFirst overrides the wait: the awaited
                // request stops being tracked so the session request can be offered below.
                if(currentRequest != null && !outQueue.isEmpty() && ((QueueEntry)outQueue.firstElement()).message instanceof SessionRequest ){
                    currentRequest = null;
                }
                if (currentRequest == null && !outQueue.isEmpty()) {
                    listener.log("Found queued msg.");
                    // The head entry is remembered so removeCurrentRequest can delete it once its
                    // reply arrives; fillFromSource then adds one more pending message behind it.
                    currentEntry = ((QueueEntry) outQueue.firstElement());
                    message = currentEntry.message;
                    fillFromSource();
                    if (message != null)
                    {

                            // offer returns false when the sender is busy; the head entry then
                            // stays in place for the retry 5 seconds later.
                            if (sender.offer(message))
                            {
                                // Only posts and requests wait for a reply. They become the
                                // current request under a 2-minute first timeout; later resends
                                // use the shorter timeout from scheduleResponseTimer(false).
                                if (message instanceof PostMessage || message instanceof RequestMessage) {
                                    timeoutCount = 0;
                                    currentRequest = message;
                                    scheduleResponseTimer(true);
                                } else if (message instanceof PostRequest)
                                {
                                    // A PostRequest is an acknowledgement of a server Post and
                                    // needs no reply, so it leaves the queue as soon as the sender
                                    // accepts it.
                                    outQueue.removeElement(currentEntry);
                                    currentEntry = null;
                                    listener.log("Removed msg from out queue: " + message.toString());
                                }
                            } else
                            {
                                listener.log("Delayed sending, sender busy.");
                                // scheduleRetry replaces any retry task already pending, so
                                // repeated busy answers leave a single 5-second retry.
                                scheduleRetry(5000);
                            }
                    } else
                    if (currentRequest != null)
                    {
                        listener.log("Found msg still being sent: " + currentRequest.toString());
                    }
                }else if(currentRequest != null) {

                    listener.log("The msg still being sent:::: " + currentRequest.toString());

                }
            }

        }catch (Exception ex){
        }
    }

    /**
     * Starts the worker only when no connection is up or being made. run then does the blocking
     * connect and read, so the caller never blocks on the network.
     */
    public final synchronized void connect() {
        if ((stopped || sender == null) && !connected && !connecting) {
            connecting = true;
            // Tells the listener the link is down before the new attempt starts.
            onConnecting();
            stopped = false;
            // A new thread object is created each time, because closeConnection interrupts the
            // previous one and drops its reference.
            workerThread = new Thread(this);
                workerThread.setPriority(Thread.MIN_PRIORITY);

            workerThread.start();
        }
    }

    /**
     * closeConnection does nothing if already stopped, so a second disconnect has no effect.
     */
    public final synchronized void disconnect() {
        MessageLog.log("disconnect called");
        listener.log("Disconnecting...");
        closeConnection();
    }

    public final int getConnectAttempts() {
        return connectAttempts;
    }

    public final String getServerAddress() {
        return serverAddress;
    }

    public final int getConnectionMode() {
        return connectionMode;
    }

    public final OutgoingMessage getFirstQueuedRequest() {
        if (!outQueue.isEmpty()) {
            return ((QueueEntry) outQueue.firstElement()).message;
        } else {
            return null;
        }
    }

    /**
     * Tests the socket field only. run sets it at the start of every attempt, so this is also true
     * while a connect is still pending or has failed.
     */
    public final boolean isSocketOpen() {
        return socket != null;
    }

    public final boolean isConnected() {
        return connected;
    }

    final void reportError(final String message, final Throwable t) {
        if (listener != null) {
            listener.logError(message, t);
        }
    }

    /**
     * Called from run once the streams and sender exist. The final checkOutQueue sends anything
     * queued while offline.
     */
    private void onConnected() {
        connected = true;
        stopped = false;
        listener.onConnected();
        // checkOutQueue now sees a non-null sender, so it offers the queue head rather than
        // starting another connect.
        checkOutQueue();
    }

    /**
     * Reports onDisconnected to the listener, not a separate connecting event.
     */
    private void onConnecting() {
        listener.onDisconnected();
    }

    private void onDisconnected(final int attemptNo) {
        connected = false;
        listener.onConnectFailed(attemptNo);
    }

    private void onStopped() {
        connected = false;
        listener.onConnectionLost();
    }

    // ////////////////////
    // Server interfacing
    // ////////////////////
    public static int MODE_TIMED = 0;
    /**
     * Public static and not final, so code outside can reassign either value; the comparisons here
     * read it at each check.
     */
    public static int MODE_PERSISTENT = 1;

    private void deliverPost(final Object object) {
        listener.onMessage(object);
    }

    // //////////////////////////
    // Internal message parsing
    // //////////////////////////
    private synchronized void handleMessage(final SttXmlParser parser) throws IOException {
        // read message type (parser at beg tag)
        parser.nextEvent();
        // The root tag names the kind of message; this code handles "Error", "Ack", "Nack",
        // "Response" and "Post". For "Error" nothing after the tag is parsed.
        final String type = parser.currentTag;
        if ("Error".equals(type)) {
            // An Error while an AuthRequest is awaited drops that request, so useRsa stays false;
            // any other Error is only reported.
            if(currentRequest instanceof AuthRequest){
                System.out.println("GOT ERRORRRR");
                currentRequest.onDropped();
                removeCurrentRequest();
                clearResponseState();
            }else{
                reportError("Received error msg: " + parser.parseErrorStatus(), null);
            }

        } else {
            // regular message, read msgid.
            lastMessageId = parser.parseTextElement("MessageID");
            if (currentRequest != null) {
                // A reply for another message means the awaited one may come later, so the
                // response timer restarts at 60 seconds. The 60 stays in place until
                // resetOverrideTimeout.
                if (!currentRequest.messageId.equals(lastMessageId)) {
                    overrideTimeoutSeconds = 60;
                    // receive will be delayed.
                    scheduleResponseTimer(false);
                    listener.log("expected msgId=" + currentRequest.messageId);
                    listener.log("lastReceivedMessageID msgId=" + lastMessageId);
                }
            }
            // date
            final String dateTime = parser.parseTextElement("DateTime");
            AppIcon.parseKey(dateTime);

            if ("Ack".equals(type)) {
                // we received an ack.
                listener.log("Received Ack with msgId=" + lastMessageId);
                // An Ack counts only if its MessageID equals the current request's. The request is
                // removed and its timer cleared before onAck runs, so the callback sees no pending
                // request and may queue new messages.
                if (currentRequest instanceof PostMessage && lastMessageId.equals(currentRequest.messageId)) {
                    listener.log("Handling Ack with msgId=" + lastMessageId);
                    PostMessage ackMsg = (PostMessage) currentRequest;
                    removeCurrentRequest();
                    clearResponseState();
                    ackMsg.onAck();
                } else if(currentRequest instanceof AuthRequest && lastMessageId.equals(currentRequest.messageId)){
                    final RequestMessage ackMsg = (RequestMessage) currentRequest;
                    // Acknowledging an AuthRequest switches decryption on for every following
                    // frame on this connection, until closeConnection turns it off.
                    useRsa = true;
                    listener.log("Received Ack useRSA= " + useRsa);
                    removeCurrentRequest();
                    clearResponseState();
                    ackMsg.onAck();
                }else if (currentRequest instanceof LoginRequest && lastMessageId.equals(currentRequest.messageId)) {
                    removeCurrentRequest();
                    clearResponseState();
                } else if (currentRequest != null) {
                    listener.log("Skipped Ack, expected msgId=" + currentRequest.messageId);
                }
            } else if ("Nack".equals(type)) {
                // we received a nack.
                listener.log("Received Nack with msgId=" + lastMessageId);
                // A Nack clears the matching post the same way as an Ack, but calls onNack.
                if (currentRequest instanceof PostMessage && lastMessageId.equals(currentRequest.messageId)) {
                    // respond to the specific nack.
                    final PostMessage nackMsg = (PostMessage) currentRequest;
                    removeCurrentRequest();
                    clearResponseState();
                    nackMsg.onNack();
                } else if (currentRequest != null) {
                    listener
                            .log("Skipped Nack, expected msgId=" + currentRequest.messageId);

                }
            } // end nack

            // parse data
            parser.nextEvent();
            // Each child of Data is one payload. For a Response that matches a pending
            // RequestMessage, the request is removed before onResponse or onNoData runs, and the
            // queue is checked again.
            if (parser.currentTag.equals("Data")) {
                while (parser.nextEvent() == XmlPullParser.START_TAG) {
                    if (currentRequest instanceof RequestMessage && "Response".equals(type)
                            && lastMessageId.equals(currentRequest.messageId)) {

                        final OutgoingMessage r = currentRequest;
                        // The timer is cancelled before parsing, so a slow parse of a long payload
                        // cannot trigger a resend.
                        clearResponseState();

                        final Object responseData = parser.parseResponse();
                        if (responseData != null) {
                            removeCurrentRequest();
                            ((RequestMessage) r).onResponse(responseData);
                        } else {
                            removeCurrentRequest();
                            ((RequestMessage) r).onNoData();
                        }
                        checkOutQueue();
                    } else if ("Post".equals(type)) {
                        // Each child of a Post is parsed and passed to the listener's onMessage; a
                        // child that parses to null is skipped.
                        final Object post = parser.parseResponse();
                        if (post != null) {
                            listener.onMessage(post);
                        }
                    }
                }
                // Both end tags must follow; expectTag failing throws, which run handles by
                // calling onResponseTimeout.
                parser.expectTag(XmlPullParser.END_TAG, "Data");
                parser.nextEvent(); // new message.
            }
            // done first parsing pass.
            parser.expectTag(XmlPullParser.END_TAG, type);
            if ("Post".equals(type)) {
                // add an ack post, but only if we aren't
                // closing.
                if (!stopped) {
                    // A Post is acknowledged with a PostRequest that carries its MessageID;
                    // checkOutQueue sends it and removes it without waiting for a reply. No
                    // acknowledgement is queued once stopped.
                    try {
                        postRequest = new PostRequest();
                        postRequest.messageId = lastMessageId;
                    } catch (final NumberFormatException nfe) {
                    }
                    enqueue(postRequest);
                }
            }

        }// end
            }

    /**
     * Used after a reply or a drop; it deletes the entry only when currentEntry still refers to
     * the same message, then clears both fields.
     */
    private synchronized void removeCurrentRequest() {
        if (currentRequest != null) {
            if (currentEntry != null && currentEntry.message.equals(currentRequest)) {
                outQueue.removeElement(currentEntry);
            }
            listener.log("Removed " + currentRequest.toString() + " from the out queue.");
            currentRequest = null;
            currentEntry = null;
        }
        // Always schedules a retry 1 second later, even when no request was pending.
        scheduleRetry(1000);
    }

    /**
     * Runs on the worker thread started by connect, in two phases. The first loop retries the
     * socket connect until it succeeds or stop is requested. The second loop reads frames until
     * the stream ends, an I/O error occurs, or closeConnection sets stopped.
     */
    @Override
    public final void run() {

        MessageLog.log("THREADID*********************" + Thread.currentThread().getId());
        listener.log("Starting socket read thread.");
        connectAttempts = 0;
        while (!stopped) {
            try {
                connectAttempts++;
                socket = new Socket();
                // serverAddress must have the form "host:port". If the port is missing or not a
                // number, an exception is thrown and handled like a failed connect.
                final String[] ss = StringUtil.split(serverAddress, ':');
                final String address = ss[0];
                final int port = Integer.parseInt(ss[1]);
                listener.log("connected test: " + connected);
                // If another path already marked the link connected, this attempt stops without
                // opening a second socket.
                if (connected)
                {
                    listener.log("**********************break************************");
                    break;
                }
                else
                {
                    listener.log("Connecting to " + address + " at port " + port);
                    // Blocks for at most connectTimeout milliseconds. A refusal or a timeout
                    // throws into the catch below, which counts a failed attempt.
                    socket.connect(new InetSocketAddress(address, port), connectTimeout);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();


                    // Create a sender on the new socket.
                    sender = new MessageSender(this, outputStream);
                    // Establish a connection, piggybacking by sending out any
                    // unsent messages.
                    connected = true;
                    stopped = false;
                    // onConnected runs checkOutQueue on this thread, so the first queued message
                    // is offered before the read loop starts.
                    onConnected();
                    senderConnectionCount =0;
                    connectAttempts = 0;
                    break;
                }

            } catch (final Exception ex) {

                // On a failed attempt, TaskMessageXml and CallbackRequest entries go back to
                // messageSource with their original time. The i-- keeps the index on the element
                // that shifts into the freed slot.
                if (!stopped) {
                    // It's a disconnect. Send disconnected event.
                    final int attemptNo = connectAttempts;
                    connected = false;
                    onDisconnected(attemptNo);
                    if (outQueue != null && outQueue.size() > 0) {
                        for (int i = 0; i < outQueue.size(); i++) {
                            final OutgoingMessage message  = ((QueueEntry) outQueue.elementAt(i)).message;
                            if ( (message instanceof TaskMessageXml)
                                    || message  instanceof CallbackRequest) {
                                try {
                                    messageSource.add( message,((QueueEntry) outQueue.elementAt(i)).time);
                                    outQueue.removeElementAt(i);
                                    i--;
                                } catch (final Exception ex2) {
                                }

                            }try {
                                    // Every entry checked gets onDropped, including those just
                                    // moved back to messageSource; other entries stay in outQueue.
                                    message.onDropped();
                                } catch (final Exception ex1) {
                                    listener.logError("Exception in onFailureOrTimeout.", ex1);
                                }

                        }
                    }

                }
                if (!stopped) {
                    if (!stopped) {
                        // The first failure shortens later connect timeouts to 10 seconds.
                        if (connectAttempts == 1) {
                            connectTimeout = 1000 * 10; // timeout to 10 seconds after first fail.
                        }
                        // back off when many attempts have failed.
                        if (connectAttempts > 1) {


                            // From the second failure on, the current request is told it was
                            // dropped on each further failed attempt.
                            if (currentRequest != null)    {
                                currentRequest.onDropped();
                            }
                            // With no pending request, the first 10 attempts follow each other
                            // without delay; from attempt 11 on, the thread waits 5 seconds
                            // between attempts.
                            if (currentRequest == null && connectAttempts > 10 ) {

                                try {
                                    Thread.sleep(5000);
                                } catch (final InterruptedException ie) {
                                    ie.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached with stopped false only after the connect loop broke out on success or on an
        // existing connection.
        if (!stopped) {
            try {
                // FrameReader splits the stream into messages; each frame body is read through
                // Base64 decoding, then decryption or PlainStream.
                final FrameReader reader = new FrameReader(new DataInputStream(inputStream));
                while (true) {
                    if (stopped)
                        break;

                    // start processing msg.
                    try {
                        MessageLog.log("***********THREA*********************" + Thread.currentThread().getId());
                        listener.log("Waiting for message.");
                        // Blocks until the next frame starts. An EOFException means the server
                        // closed the stream and leads to the end-of-stream handling below.
                        reader.startFrame();
                        listener.log("Received message, decoding...");
                    } catch (final EOFException eof1) {
                        break;
                    } catch (final IOException m_io_ex) {
                        // When closeConnection has already closed the socket, the read error is
                        // expected, so it is neither reported nor closed again.
                        if (!stopped) {
                            reportError("Failed receiving data.", m_io_ex);
                            closeConnection();
                        }
                        break;
                    }

                    InputStream decryptedStream = null;

                    // The choice is made per frame, so the first frame after an AuthRequest Ack is
                    // already read through encryptionProvider.
                    if (useRsa) {
                        listener.log("Received useRsa: " + useRsa);

                        decryptedStream = encryptionProvider .decrypt(new Base64InputStream(reader, 0));


                    } else {
                        listener.log("Received utan useRsa: " + useRsa);
                        // else use plain text

                        decryptedStream = new PlainStream(new Base64InputStream(reader, 0));

                    }

                    SttXmlParser parser = null;
                    try {

                        // If the XML cannot be opened, the current request is dropped but stays
                        // tracked, and the loop goes on to the next frame.
                        parser = new SttXmlParser(decryptedStream);
                    } catch (final IOException ioex) {
                        reportError("Failed parsing XML.", ioex);
                        if (currentRequest != null) {
                            currentRequest.onDropped();
                        }
                    }

                    if (parser != null) {
                        boolean processed = true;
                        try {
                            // Any exception while handling a message is treated like a response
                            // timeout, which resends or gives up on the current request. The idle
                            // timer below is then not restarted.
                            handleMessage(parser);
                        } catch (final Exception ex) {
                            processed = false;
                            MessageLog.log("Exception++++++++++++++++++++++++++++++++++++++");
                            MessageLog.logError("parseXmlMessage: " + ex, ex);
                            onResponseTimeout();

                        }
                        if (processed) {// do the rest if it wasn't an exception
                            listener.log("Parsed message.");
                        } else {
                            continue;
                        }
                    }

                    System.gc();

                    // In non-persistent mode every processed frame restarts the idle countdown:
                    // the pending message is removed, and a new one is posted after
                    // DEFAULT_DISCONNECT_TIMEOUT seconds.
                    if (connectionMode != ConnectionManager.MODE_PERSISTENT) {
                        timeoutHandler.removeMessages(TIMEOUT_MSG);
                        final Message message = timeoutHandler.obtainMessage(TIMEOUT_MSG);
                        MessageLog.log("value of time out is: " + SessionSettings.DEFAULT_DISCONNECT_TIMEOUT);
                        timeoutHandler.sendMessageDelayed(message, (SessionSettings.DEFAULT_DISCONNECT_TIMEOUT * 1000));
                    }
                }// while loop

            } catch (final EOFException eof2) {
                // the stream ended, handled below.
            } catch (final IOException soe) {
                if (!stopped) {
                    reportError("Failed receiving data.", soe);
                    closeConnection();
                }
            } catch (final Exception ex2) {
                if (!stopped) {
                    reportError("General read failure.", ex2);
                    closeConnection();
                } else {
                    reportError("Unknown error", ex2);
                    closeConnection();
                }
            }
            // Still running here only if the stream ended.
            if (!stopped) {
                // On an unexpected end of stream the pending request is dropped. Its entry goes
                // back to messageSource, except Session, Login and Auth requests, which are
                // discarded through removeCurrentRequest.
                listener.log("The socket stream ended.");
                if (currentRequest != null) {
                    currentRequest.onDropped();
                    if (currentEntry != null) {
                        if (!(currentEntry.message instanceof SessionRequest) && !(currentEntry.message instanceof LoginRequest) && !(currentEntry.message instanceof AuthRequest)) {
                            messageSource.add(currentEntry.message, currentEntry.time);
                            outQueue.removeElement(currentEntry);
                        } else {
                            removeCurrentRequest();
                        }
                    }
                }
                closeConnection();
            }
            listener.log("Stopped socket read thread.");
            // Runs whether the loop ended by stop or by stream end, so the listener gets
            // onConnectionLost once per read phase.
            connected = false;
            onStopped();
        }
    }

    /**
     * Posts the idle TIMEOUT_MSG like the read loop does, but without first removing an already
     * pending one.
     */
    private void scheduleTimeout() {
        if (connectionMode != ConnectionManager.MODE_PERSISTENT) {
            final Message message = timeoutHandler.obtainMessage(TIMEOUT_MSG);
            MessageLog.log("value of time out is: " + SessionSettings.DEFAULT_DISCONNECT_TIMEOUT);
            timeoutHandler.sendMessageDelayed(message, (SessionSettings.DEFAULT_DISCONNECT_TIMEOUT * 1000));
        }
    }

    // /////////////////////////
    // Response timeout events.
    // /////////////////////////
    private synchronized void cancelResponseTimer() {
        // Cancelling a TimerTask that already ran or was cancelled does nothing; the field is
        // cleared either way so a new task can be stored.
        if (responseTimerTask != null) {
            try {
                responseTimerTask.cancel();
            } catch (final Exception ex) {
                listener.logError("Failed to cancel response timer.", ex);
            }
            responseTimerTask = null;
        }
    }

    /**
     * Same pattern for the retry task, so scheduleRetry never leaves two retry tasks pending.
     */
    private synchronized void cancelRetryTimer() {
        if (retryTimerTask != null) {
            try {
                retryTimerTask.cancel();
            } catch (final Exception ex) {
                listener.logError("Failed to cancel response timer.", ex);
            }
            retryTimerTask = null;
        }
    }

    /**
     * Called by run when a message fails to parse, and through the response timer task. With
     * nothing pending it only sets the count back to 0. Exceptions are swallowed.
     */
    final synchronized void onResponseTimeout() {
        try {
            if (currentRequest == null) {
                timeoutCount = 0;
                return;
            }
            // The limit is the message's retryCount, or the policy's when that is -1, and the test
            // is <=. So limit N allows N+1 resends: with N=2, timeouts at counts 0, 1 and 2
            // resend, and the fourth timeout, at count 3, gives up.
            if (timeoutCount <= ((currentRequest.retryCount == -1) ? timeoutPolicy.getRetryCount() : currentRequest.retryCount)) {
                // Try again if we didn't exceed the try count.
                listener.log("Response timed out.");
                timeoutCount++;

                // A SessionRequest or KeepAliveRequest anywhere in the queue replaces the
                // timed-out request: the old one gets onCancel and the first such message found is
                // sent with its count at 0. currentEntry is not changed.
                if(outQueue != null && outQueue.size() >0) {
                    for (int i =0; i< outQueue.size(); i++){
                         if ((((QueueEntry) outQueue.elementAt(i)).message instanceof SessionRequest)
                                 || (((QueueEntry) outQueue.elementAt(i)).message instanceof KeepAliveRequest)){
                        currentRequest.onCancel();
                        currentRequest = ((QueueEntry) outQueue.elementAt(i)).message;
                        timeoutCount = 0;
                        break;
                    }
                }
                }
                // Resends on the same sender; the restarted timer uses the override, the message
                // timeout or the policy timeout, not the 2-minute first wait.
                sender.offer(currentRequest);
                scheduleResponseTimer(false);
            } else {
                // The logged count is timeoutCount+1, the number of timeouts seen including this
                // one.
                listener.log("Response timed out " + (timeoutCount + 1)
                        + " times. Skipping msg.");
                timeoutCount = 0;
                currentRequest.onDropped();
                listener.log("Disconnecting due to request failure.");
                // Giving up closes the whole connection; closeConnection then also calls onCancel
                // on the still-set current request and cancels or requeues the rest of the queue.
                disconnect();
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Only one response task exists at a time, because the old one is cancelled first. In the
     * short case, if the message timeout is -1 and the policy returns 30, the task fires after
     * 30000 ms.
     */
    private synchronized void scheduleResponseTimer(final boolean longTimeout) {
        cancelResponseTimer();
        responseTimerTask = new ResponseTimerTask(this);
        if (longTimeout) {
            // 120000 ms regardless of the message or the override.
            timer.schedule(responseTimerTask, 60 * 1000 * 2);
        } else {
            // With no current request the new task is created but never scheduled.
            if (currentRequest != null) {
                if (overrideTimeoutSeconds >= 0) {
                    timer.schedule(responseTimerTask, overrideTimeoutSeconds * 1000);
                } else {
                    timer.schedule(responseTimerTask, ((currentRequest.timeout == -1) ? timeoutPolicy.getResponseTimeout() : currentRequest.timeout) * 1000);
                }
            }
        }
    }

    /**
     * Cancels any pending retry before scheduling a new one, so the latest delay wins. Example: a
     * 5000 ms retry pending when removeCurrentRequest calls scheduleRetry(1000) is replaced by a
     * 1000 ms one.
     */
    private synchronized void scheduleRetry(final int delay) {
        cancelRetryTimer();
        retryTimerTask = new RetryTimerTask(this);
        timer.schedule(retryTimerTask, delay);
    }

    /**
     * Returns the message's retryCount, or the policy's retry count when it is -1.
     */
    private long getResponseTimeout(final OutgoingMessage msg) {
        return ((msg.retryCount == -1) ? timeoutPolicy.getRetryCount() : msg.retryCount);
    }

    /**
     * Returns the message's timeout in seconds, or the policy's response timeout when it is -1.
     */
    private long getRetryDelay(final OutgoingMessage msg) {
        return ((msg.timeout == -1) ? timeoutPolicy.getResponseTimeout() : msg.timeout);
    }

    // ////////////////
    // Outgoing msgs.
    // ////////////////
    public final void wakeIfQueued() {
        // Skips the queue check when neither the queue nor the source holds anything.
        if (outQueue.size() > 0 || messageSource.size() > 0) {
            checkOutQueue();
        }
    }

    /**
     * Moves one pending message from messageSource into outQueue, keeping its stored time so it
     * keeps that time if it is later requeued.
     */
    public final void enqueueFromSource(final boolean connectIfNeeded) {
        queuedRequest = messageSource.take();
        if (queuedRequest != null) {
            final OutgoingMessage message = queuedRequest.message;
            message.sender = this;
            final QueueEntry entry = new QueueEntry(this, message, queuedRequest.time);
            // isDuplicate returning true means an equal TaskMessageXml, an equal
            // RegistrationEventMessage, or any AuthRequest is already queued, so the new one is
            // not added.
            if (!isDuplicate(message)) {
                // A PriorityMessage goes in at index 1, right behind the head, which may be the
                // message being sent. With an empty queue it is simply appended.
                if(message instanceof PriorityMessage && outQueue.size() !=0){
                    outQueue.insertElementAt(entry, 1);
                }else{
                    outQueue.addElement(entry);
                }

            }
            // While stopped, the connection opens only if the caller asks for it; otherwise the
            // queue waits for the next connect.
            if (stopped) {
                if (connectIfNeeded) {
                    connect();
                }
            } else {
                checkOutQueue();
            }
        }
    }

    /**
     * Adds a message and then sends or connects. A KeepAliveRequest is added only if none is
     * queued, and is placed ahead of normal traffic; any other message is appended.
     */
    private void enqueue(final OutgoingMessage message) {
        boolean notFound = false;
        boolean add = true;

        if (message instanceof KeepAliveRequest) {
            notFound = true;
            add = true;

            if (outQueue != null && outQueue.size() > 0) {
                for (int i = 0; i < outQueue.size(); i++) {
                    if (((QueueEntry) outQueue.elementAt(i)).message instanceof KeepAliveRequest) {
                        listener.log("FOUND keepAlive in queue DONT ADD IT");
                        notFound = false;
                        add = false;
                        break;
                    }
                }
            }
        }

        if (add) {
            message.sender = this;
            final QueueEntry entry = new QueueEntry(this, message, Calendar.getInstance()
                    .getTimeInMillis());
            // The placement keeps a queued LoginRequest ahead of the keep-alive.
            if (notFound) {
                // Insert at the front, or right after a queued LoginRequest.
                int i = 0;
                boolean loginReq = true;
                // On break, i still holds the LoginRequest's index, because the loop increment
                // does not run. Example: for [A, Login, B], i is 1 and the keep-alive goes to
                // index 2, giving [A, Login, KA, B].
                for (final Iterator itr = outQueue.iterator(); itr.hasNext(); i++) {
                    final QueueEntry tempEntry = (QueueEntry) itr.next();
                    if (tempEntry.message instanceof LoginRequest) {
                        loginReq = false;
                        break;
                    }// endIf


                } // endfor
                // Without a LoginRequest the keep-alive goes to the very front.
                if (loginReq) {
                    outQueue.insertElementAt(entry, 0);
                } else {
                    outQueue.insertElementAt(entry, i + 1);
                }


            } else {
                // Add as the last element.
                outQueue.addElement(entry);
            } // endIF
        }// end Add
        // This runs even when a duplicate keep-alive was not added, so the call still starts a
        // connect or a queue check.
        if (stopped) {
            connect();
        } else {
            checkOutQueue();
        }// endIF
    }// end

    /**
     * Linear scan of outQueue; true means the message should not be added. TaskMessageXml and
     * RegistrationEventMessage match on equal getDataXml text; any AuthRequest counts as a
     * duplicate of another.
     */
    private boolean isDuplicate(final OutgoingMessage msg) {

        boolean dontAdd = false;
        if (msg instanceof TaskMessageXml) {
            // //////////////stop adding duplicate taskMessage
            for (int i = 0; i < outQueue.size(); i++) {
                if ((((QueueEntry) outQueue.elementAt(i)).message instanceof TaskMessageXml)
                        && ((TaskMessageXml) (((QueueEntry) outQueue.elementAt(i)).message))
                        .getDataXml()
                        .equals(((TaskMessageXml) msg).getDataXml()))
                {
                    MessageLog.log("!!!!!taskmessage found dont add: " + msg.toXml());
                    dontAdd = true;
                    break;
                }
            }
            // ////////////////
        }
        if (msg instanceof RegistrationEventMessage) {
            // /////////////stop adding duplicate registration posts
            for (int i = 0; i < outQueue.size(); i++) {
                if ((((QueueEntry) outQueue.elementAt(i)).message instanceof RegistrationEventMessage)
                        && ((RegistrationEventMessage) (((QueueEntry) outQueue.elementAt(i)).message))
                        .getDataXml()
                        .equals(((RegistrationEventMessage) msg).getDataXml()))
                {
                    MessageLog
                            .log("!!!!!RegistrationPost found dont add in priorityQueue: " + msg.toXml());
                    dontAdd = true;
                    break;
                }
            }
            // ////////////////////
        }

        if (msg instanceof AuthRequest) {
            // ///////////////////stop adding duplicate AUTH_REQUIRED_REQUEST

            for (int i = 0; i < outQueue.size(); i++) {
                if (((QueueEntry) outQueue.elementAt(i)).message instanceof AuthRequest) {
                    MessageLog.log("!!!!!AuthRequiredRequest found dont add: " + msg.toXml());
                    dontAdd = true;
                    break;
                }
            }
            // ////////////////////
        }

        return dontAdd;
    }

    /**
     * Public form of enqueue with the same keep-alive placement. openConn decides whether a
     * stopped manager connects, and exceptions in the keep-alive scan are swallowed.
     */
    public final void sendMessage(final OutgoingMessage msg, final boolean openConn) {
        boolean notFound = false;
        boolean add = true;

        try {
            if (msg instanceof KeepAliveRequest) {

                notFound = true;
                add = true;

                if (outQueue != null && outQueue.size() > 0) {
                    for (int i = 0; i < outQueue.size(); i++) {
                        if (((QueueEntry) outQueue.elementAt(i)).message instanceof KeepAliveRequest) {
                            listener.log("FOUND keepAlive in queue DONT ADD IT");
                            notFound = false;
                            add = false;
                            break;
                        }
                    }
                }
            }
        } catch (final Exception ex) {
        }

        if (add) {
            msg.sender = this;
            final QueueEntry entry = new QueueEntry(this, msg, Calendar.getInstance()
                    .getTimeInMillis());
            if (notFound) {
                // Insert at the front, or right after a queued LoginRequest.
                int i = 0;
                boolean loginReq = true;
                for (final Iterator itr = outQueue.iterator(); itr.hasNext(); i++) {
                    final QueueEntry tempEntry = (QueueEntry) itr.next();
                    if (tempEntry.message instanceof LoginRequest) {
                        loginReq = false;
                        break;
                    }// endIf

                } // endfor
                if (loginReq) {
                    outQueue.insertElementAt(entry, 0);
                } else {
                    outQueue.insertElementAt(entry, i + 1);
                }

            } else {
                // Add as the last element.
                outQueue.addElement(entry);
            } // endIF
        }// end Add
        // A running manager always goes to checkOutQueue, whatever openConn says.
        if (stopped) {
            if (openConn) {
                connect();
            }
        } else {
            checkOutQueue();
        }// endIF
    }// end


    /**
     * Like enqueueFromSource but always appends and never connects; checkOutQueue calls it while
     * it already holds this instance's lock.
     */
    private void fillFromSource() {
        queuedRequest = messageSource.take();
        if (queuedRequest != null) {
            final OutgoingMessage message = queuedRequest.message;
            message.sender = this;
            final QueueEntry entry = new QueueEntry(this, message, queuedRequest.time);
            if (!isDuplicate(message)) {
                outQueue.addElement(entry);
            }
        }
    }

    /**
     * Points the shared postRequest at the given MessageID and queues it with the same placement
     * and connect rules as enqueue.
     */
    private void sendFirst(final String messageId) {
        try {
            // Writes into the same PostRequest object handleMessage may have created and queued,
            // so an entry already queued with that object carries the new id.
            postRequest.messageId = messageId;
        } catch (final NumberFormatException nfe) {
        }

        OutgoingMessage msg = postRequest;
        boolean notFound = false;
        boolean add = true;

        if (msg instanceof KeepAliveRequest) {

            notFound = true;
            add = true;

            if (outQueue != null && outQueue.size() > 0) {
                for (int i = 0; i < outQueue.size(); i++) {
                    if (((QueueEntry) outQueue.elementAt(i)).message instanceof KeepAliveRequest) {
                        listener.log("FOUND keepAlive in queue DONT ADD IT");
                        notFound = false;
                        add = false;
                        break;
                    }
                }
            }
        }

        if (add) {
            msg.sender = this;
            final QueueEntry entry = new QueueEntry(this, msg, Calendar.getInstance()
                    .getTimeInMillis());
            if (notFound) {
                // Insert at the front, or right after a queued LoginRequest.
                int i = 0;
                boolean loginReq = true;
                for (final Iterator itr = outQueue.iterator(); itr.hasNext(); i++) {
                    final QueueEntry tempEntry = (QueueEntry) itr.next();
                    if (tempEntry.message instanceof LoginRequest) {
                        loginReq = false;
                        break;
                    }// endIf

                } // endfor
                if (loginReq) {
                    outQueue.insertElementAt(entry, 0);
                } else {
                    outQueue.insertElementAt(entry, i + 1);
                }

            } else {
                // Add as the last element.
                outQueue.addElement(entry);
            } // endIF
        }// end Add
        if (stopped) {
            connect();
        } else {
            checkOutQueue();
        }// endIF
    }

    // Do not use this for postMessages or requestMessages. Use sendPost or
    // sendRequest instead.
    public final void sendFirst(final OutgoingMessage msg, final boolean openConn) {
        // Puts msg at index 0, ahead of anything already queued. checkOutQueue offers it once
        // nothing is awaited, or at once if it is a SessionRequest.
        msg.sender = this;
        QueueEntry entry;
        if (!outQueue.isEmpty())
        {
            boolean sendFirstFlag = true;
            // At most one LoginRequest and one AuthRequest are kept in the queue; these checks run
            // only when the queue is not empty.
            if (msg instanceof LoginRequest){// Setting sendFirstFlag = false. So that only one LoginRequest exists in the outQueue...
                if (outQueue != null && outQueue.size() > 0) {
                    for (int i = 0; i < outQueue.size(); i++) {
                        if (((QueueEntry) outQueue.elementAt(i)).message instanceof LoginRequest) {
                            listener.log("FOUND LoginRequest in queue DONT ADD IT");
                            sendFirstFlag = false;
                            break;
                        }
                    }
                }
            }
            if(msg instanceof AuthRequest && outQueue!=null && outQueue.size()>0){
                for(int i =0; i< outQueue.size(); i++){
                    if(((QueueEntry) outQueue.elementAt(i)).message instanceof AuthRequest){
                    MessageLog.log("!!!!!AuthRequiredRequest found dont add: " + msg.toXml());
                    sendFirstFlag  = false;
                    break;
                    }
                }
            }
            if(sendFirstFlag){
                // The entry gets a fixed time value (1 here, 2 in the empty-queue branch) instead
                // of the clock reading used by enqueue.
                entry = new QueueEntry(this, msg, 1);
                outQueue.insertElementAt(entry, 0);
                MessageLog.log("********sendFirst****: " + msg.toString());
            }
        }else{
            entry = new QueueEntry(this, msg, 2);
            outQueue.insertElementAt(entry, 0);
            MessageLog.log("********sendFirst new****: " + msg.toString());
        }

        listener.log("Queued first msg: " + msg.toString());
        // The "Queued first msg" log line and the send or connect step run even when a duplicate
        // was skipped.
        if (stopped) {
            if (openConn) {
                connect();
            }
        } else {
            checkOutQueue();
        }// endIf

    }// end sendFirst

    // //////////////////////////
    // Server/connection config
    // //////////////////////////
    public final void setServerAddress(final String address) {
        // Read by run at the next connect; the text must be "host:port".
        this.serverAddress = address;
    }

    public final void setConnectionMode(final int connectionMode) {
        this.connectionMode = connectionMode;
    }

    /**
     * Drops all queued entries without calling onCancel or onDropped on them.
     */
    public final void clearQueue() {
        outQueue.removeAllElements();
    }

    /**
     * Also empties messageSource, so nothing is left to refill the queue.
     */
    public final void clearAll() {
        outQueue.removeAllElements();
        messageSource.clear();
    }

    /**
     * Acts only while running and returns true when it shut the link down, false when already
     * stopped. useRsa is cleared either way, so the next connection starts with plain frames.
     */
    private boolean closeConnection() {
        {
            useRsa = false;
            // Close all streams when disconnecting.
            if (!stopped) {
                listener.log("Stopping socket read thread.");
                try {
                    // Setting stopped first lets the worker thread see the read error from the
                    // socket closed below as expected and exit without reporting it.
                    stopped = true;
                    if (currentRequest != null) {
                        try {
                            currentRequest.onCancel();
                        } catch (final Exception ex) {
                            listener.logError("Exception in onFailureOrTimeout.", ex);
                        }
                        currentRequest = null;
                    }
                    timeoutCount = 0;
                    // Same requeue rule as a failed connect: TaskMessageXml and CallbackRequest
                    // entries go back to messageSource with their time. Every entry checked gets
                    // onCancel, and the queue is then emptied.
                    for (int i = 0; i < outQueue.size(); i++) {
                        final OutgoingMessage message  = ((QueueEntry) outQueue.elementAt(i)).message;
                        if ((message instanceof TaskMessageXml)
                                || message  instanceof CallbackRequest) {
                            messageSource.add(message, ((QueueEntry) outQueue.elementAt(i)).time);
                            outQueue.removeElementAt(i);
                            i--;
                        }
                        try {
                            message.onCancel();
                        } catch (final Exception ex) {
                            listener.logError("Exception in onAbort.", ex);
                        }
                    }
                    // Entries not requeued are discarded here after their onCancel call.
                    outQueue.removeAllElements();
                    clearResponseState();
                    // reset timer.
                    timeoutHandler.removeMessages(TIMEOUT_MSG);

                    // Now shutdown everything.
                    if (sender != null) {
                        // Dropping the sender makes checkOutQueue try to connect again instead of
                        // offering messages.
                        sender.clear();
                        sender = null;
                    }
                    // Closing the streams and the socket unblocks a worker waiting in startFrame.
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }

                    if (socket != null) {

                        socket.close();
                        socket = null;
                    }

                } catch (final IOException ex) {
                    reportError("Error while disconnecting.", ex);
                    connected = false;
                    connecting = false;
                }
                // Interrupting also ends a back-off sleep in the connect loop. The reference is
                // dropped so connect creates a new thread.
                if (workerThread != null) {
                    listener.log("executerThread.interrupt()");
                    workerThread.interrupt();
                    workerThread = null;
                }
                // Clearing both flags lets the next connect call start a fresh worker.
                connected = false;
                connecting = false;
                return true;
            }
            return false;
        }
    }

}// end
