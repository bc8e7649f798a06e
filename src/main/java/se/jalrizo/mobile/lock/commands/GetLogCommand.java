/*
 * Reads a lock's event log in two stages over one connection. The response to command 22 carries
 * the entry count as a short, and that count sizes the shared logEntries array. Command 20 is then
 * re-sent until the received entries fill the array. Each chunk response writes into the array
 * starting at receivedLogCount and decodes 16-byte records: a date, six address bytes, an event
 * type, one other byte and two reserve bytes.
 */
package se.jalrizo.mobile.lock.commands;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import se.jalrizo.mobile.commonlock.LockConnection;
import se.jalrizo.mobile.commonlock.LogEntry;
import se.jalrizo.mobile.commonlock.TBDN;
import se.jalrizo.mobile.lock.responses.CommandResponse;

public class GetLogCommand extends BaseCommand {

	private LogEntry[] logEntries = new LogEntry[0];

	@Override
	public int cmdId() {
		return 22;
	}

	public LogEntry[] logEntries() {
		return logEntries;
	}

	private int receivedLogCount;

	@Override
	protected void handleResponse(TBDN tbdn, LockConnection connection) throws IOException {

		final LogSizeResponse response = new LogSizeResponse(connection.inputStream());
		response.throwLockExceptionIfStatusCodeWithError();

		final GetLogChunk getLogChunkCmd = new GetLogChunk();
		// With a count of zero, no chunk command is sent at all.
		receivedLogCount = 0;
		while (receivedLogCount < logEntries.length) {
			getLogChunkCmd.execute(tbdn, connection);
		}
	}

	public class LogSizeResponse extends CommandResponse {

		public LogSizeResponse(DataInputStream dis) throws IOException {
			super(dis);
			// Negative shorts are rejected, which caps a log at 32767 entries.
			int logEntryCount = (int) dis.readShort();
			if (logEntryCount < 0) {
				throw new IOException("Invalid log entry count: " + logEntryCount);
			}
			logEntries = new LogEntry[logEntryCount];
		}
	}

	public class GetLogChunk extends BaseCommand {

		@Override
		public int cmdId() {
			return 20;
		}

		@Override
		protected void handleResponse(TBDN tbdn, LockConnection connection) throws IOException {
			final LogChunkResponse response = new LogChunkResponse(connection.inputStream());
			response.throwLockExceptionIfStatusCodeWithError();
		}

		public class LogChunkResponse extends CommandResponse {

			public LogChunkResponse(DataInputStream dis) throws IOException {
				super(dis);
				// Integer division drops any trailing partial record, so 40 data bytes give 2
				// entries.
				int logEntryCount = dataLength() / 16;
				if (logEntryCount < 0) {
					throw new IOException("Invalid log chunk length: " + dataLength());
				}
				for (int i = 0; i < logEntryCount; i++) {
					// A chunk holding more entries than there are free slots throws
					// ArrayIndexOutOfBoundsException.
					logEntries[receivedLogCount + i] = readLogEntry(dis);
				}
				receivedLogCount += logEntryCount;
			}

			private LogEntry readLogEntry(DataInputStream dis) throws IOException {
				Date date = readDate(dis);
				byte[] addressBytes = new byte[6];
				dis.read(addressBytes);
				// The address bytes are decoded with the platform default charset.
				String address = new String(addressBytes);
				int eventType = dis.read();
				int other = dis.read();
				dis.readShort(); //some reserve bytes
				return new LogEntry(date, address, eventType, other);
			}

		}

	}

}
