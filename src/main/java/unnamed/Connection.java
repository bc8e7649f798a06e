/*
 * Abstract transport that is opened, sends Packet objects and exposes received data as a
 * DataInputStream; it can also be flushed, reset and closed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Connection {
   public abstract void close() throws IOException;

   public abstract DataInputStream getInputStream();

   public abstract void send(Packet packet) throws IOException;

   public abstract void reset();

   public abstract void open() throws IOException;

   public abstract void flush() throws IOException;
}
