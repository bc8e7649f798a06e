package unnamed;

import java.io.OutputStream;

final class MessageSender extends Thread 
{
	/**
	 * Currently handled request.
	 */
	private OutgoingMessage currentMessage;
	
	/**
	 * The owner manager of this instance.
	 */
	private ConnectionManager manager = null;
	
	/**
	 * Output stream we attached to.
	 */
	private OutputStream outStream;
	
	/**
	 * Construct a ready-to-run instance.
	 * @param manager owner.
	 * @param stream associated output stream.
	 */
	public MessageSender(ConnectionManager manager, OutputStream stream)
	{
		super();
		
		this.manager = manager;
		this.outStream = stream;
		
		// The thread starts as soon as the object is built. run then holds the monitor and waits
		// until offer supplies a message.
		start();
		setPriority(Thread.NORM_PRIORITY);
	}
	
	/**
	 * Run loop.
	 */
	@Override
	public final synchronized void run() 
	{
		manager.listener.log("Starting sender socket thread.");
	
		// While the socket is open.
		while (true) 
		{
			// Wait until we get a message to send out.
			if(null == currentMessage)
			{
				try
				{
					// wait releases the monitor, so offer and clear can only get in while the
					// sender is idle here.
					wait();
				}
				catch(InterruptedException ex)
				{
				}
			}
			
			// Check to see if the the monitor has been released, kill the thread if so.
			if(null == currentMessage)
			{
				// Reached after clear, an interrupt or a spurious wake-up with no message. Any of
				// these ends the thread for good.
				manager.listener.log("Stopped sender socket thread.");
				return;
			}

			try 
			{							
				// Get the string to send.
				String toSend  = encodeMessage(currentMessage.toXml());
												
				if(null != toSend)
				{
					// Write it to the server.
					byte[] bytes = toSend.getBytes("UTF-8");
					
					// The framed text is Base64 plus two control bytes, so UTF-8 encoding writes
					// it byte for byte.
					this.outStream.write(bytes);
					this.outStream.flush();
					
					// Report that the message has been sent.
					currentMessage.onSent();
				}
				else
				{
					// The message could not be encoded, so it is reported as dropped.
					currentMessage.onDropped();
					MessageLog.log("enter null");
				}
			}
			catch(Exception ex) 
			{
				// A failed write drops the message and reports it. Only an EPIPE error also
				// disconnects.
				currentMessage.onDropped();
				MessageLog.log("Exception :"+ex.getMessage());
				manager.reportError("Failed sending.", ex);
				
				try {
					// getMessage can be null; the resulting NullPointerException is swallowed by
					// the empty catch.
					if (ex.getMessage().contains("EPIPE")) {	
						MessageLog.log("PIPE exception");
						manager.disconnect();
					} }
				catch(Exception e) {};
										
			}
			
			//empty request queue
			currentMessage = null;
		}
	}
	
	/**
	 * Offer a new request to send.
	 * @param request the request to send.
	 * @return true if queued, false if not queued (already sending).
	 */
	public final synchronized boolean offer(OutgoingMessage request)
	{
		// Only one message is held at a time. A refused message is not stored here and stays with
		// the caller.
		boolean isAccepted = false;
		
		// Only supports one at a time.
		if(null == this.currentMessage)
		{
			// Add the request.
			this.currentMessage = request;
			
			// Release the monitor.
			notify();
			isAccepted = true;
		}

		// Return if we could accept it.
		return (isAccepted);
	}
	
	/**Aliasing method*/
	@Override
	public final synchronized void start()
	{
		// The call is synchronized on the same monitor as run, offer and clear.
		super.start();
	}
	
	/**
	 * Clears any message in current message request queue.
	 */
	public final synchronized void clear()
	{
		// empty request queue
		currentMessage = null;
		
		// Release the monitor.
		notify();
	}
	
	
	/**
	 * Encode message before writing it out on the wire.
	 * @param message message to encrypt and encode.
	 * @return encrypted and encoded string.
	 */
	private String encodeMessage(String message)
	{
		message = "<?xml version=\"1.0\"?>" + message;
		
		// keep passwords out of the log
		String logged = message.replaceAll("(?s)<(Password|Pwd2)>.*?</\\1>", "<$1>***</$1>");
		// For example, <Password>abc</Password> is logged as <Password>***</Password>. (?s) lets a
		// value span lines, and \1 matches the closing tag to the opening one.
		manager.listener.log("Sending: " + logged);
		// cancel the pending inactivity disconnect
		manager.timeoutHandler.removeMessages(400);
		byte[] packet;
		String encoded;
		
		try
		{
			byte[] messageData = message.getBytes("UTF-8");
			if (manager.useRsa) {
				manager.listener.log("useRsa: "+manager.useRsa);
				packet = manager.encryptionProvider.encrypt(messageData);
			}
			else {
				manager.listener.log("useRsa222: "+manager.useRsa);
			// Without RSA the bytes go through CipherMessage instead; Base64 is applied to either
			// result.
			packet = CipherMessage.encode(messageData);
			}
			
			encoded = Base64Codec.encode(packet);		
		}
		catch(Exception ex)
		{
			manager.reportError("Failed to encrypt or encode msg.", ex);
			// A null return tells run to skip writing this message.
			return null;
		}
		
		// Bytes 2 and 3 frame the Base64 text and never occur inside it. FrameReader.startFrame
		// and read look for the same two bytes.
		return "\002" + encoded + "\003";
	}
}
