package unnamed;

public final class OnlineServerConnection{
	
	public	SocketClient	queue;
	
	public	OnlineServerConnection() {
		queue = new SocketClient( new MessageSenderCallback( this ) );
		}
	
	private void flush() {
		queue.disconnect();
		}
	
	public final void send(OutgoingMessage message) {
		SocketClient client = this.queue;
		// The message is always queued first. When not connected, a connect is started and the
		// message stays pending.
		client.outQueue.addElement(message);
		client.logger.log("Queued msg: " + message.toString());
		// send right away when connected, otherwise connect first
		if (!client.stopped) {
			client.processQueue();
		} else {
			client.startThread();
		}
		}
	
	public final void setHost(String name) {
		this.queue.host = name;
		}
	}
