/*
 * Buffers an input stream's bytes in memory so they can be replayed as a fresh stream. It also
 * serves as a Logger whose output methods all discard their input. readInput drains the source
 * into the byte buffer. toInputStream returns a new ByteArrayInputStream over a copy of the bytes
 * read so far, so each returned stream starts at the beginning. The stream constructor reads
 * everything at once and drops any IOException, keeping whatever bytes arrived before it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import se.evvitor.sttmobile.data.RegistrationMessage;

public class ResponseBuffer
  implements Logger
{
  private static int idleState;
  private static int readState = 1;
  private static int doneState = 2;
  public InputStream input;
  public String text;
  public ByteArrayOutputStream buffer;
  public String label;
  public int position;
  public int count;
  public boolean finished;
  private int logLevel;
  public AlarmSound alarmSound;
  public RegistrationMessage registrationMessage;
  
  public ResponseBuffer()
  {
    this.logLevel = 7;
  }
  
  private ResponseBuffer(RegistrationMessage registrationMessage)
  {
    this.finished = true;
    this.count = 0;
    this.position = 0;
    this.label = "";
  }
  
  private ResponseBuffer(InputStream input)
  {
    // The buffer must exist before readInput runs, because every chunk read is written into it.
    this.buffer = new ByteArrayOutputStream();
    this.input = input;
    try
    {
      readInput();
    }
    catch (IOException e) {}
  }
  
  private ResponseBuffer(AlarmSound alarmSound) {}
  
  /**
   * Reads to end of stream in 256-byte chunks. The result is the number of bytes read by this
   * call. Use buffer.size() for the total length.
   */
  public int readInput()
    throws IOException
  {
    int total = 0;
    byte[] chunk = new byte[256];
    for (;;)
    {
      // read returns -1 only at end of stream. For example, a 600-byte stream is read as 256, 256
      // and 88 bytes, then -1 ends the loop and 600 is returned.
      int bytesRead = this.input.read(chunk);
      if (-1 == bytesRead) {
        break;
      }
      total += bytesRead;
      this.buffer.write(chunk, 0, bytesRead);
    }
    return total;
  }
  
  public InputStream toInputStream()
  {
    return new ByteArrayInputStream(this.buffer.toByteArray());
  }
  
  @Override
  public final boolean isEnabled(int level)
  {
    // Every level is reported as disabled, whatever getLevel returns.
    return false;
  }
  
  @Override
  public final void info(String tag, String msg, Throwable t) {}
  
  @Override
  public final void warn(String tag, String msg, Throwable t) {}
  
  @Override
  public final void debug(String tag, String msg, Throwable t) {}
  
  @Override
  public final void error(String tag, String msg, Throwable t) {}
  
  @Override
  public final void verbose(String tag, String msg, Throwable t) {}
  
  @Override
  public final void info(String tag, String msg) {}
  
  @Override
  public final void warn(String tag, String msg) {}
  
  @Override
  public final void debug(String tag, String msg) {}
  
  @Override
  public final void error(String tag, String msg) {}
  
  @Override
  public final void verbose(String tag, String msg) {}
  
  @Override
  public final void log(int level, String tag, String msg) {}
  
  @Override
  public final void logWithFlag(int level, String tag, String msg, boolean force) {}
  
  @Override
  public final int getLevel()
  {
    return this.logLevel;
  }
  
  /**
   * The new level is ignored, so getLevel keeps the value set at construction: 7 from the public
   * constructor, 0 from the others.
   */
  @Override
  public final void setLevel(int level) {}
}
