package unnamed;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one frame at a time. startFrame skips to byte 2, and reads then return bytes until byte 3
 * or end of stream, both reported as -1.
 */
public final class FrameReader extends FilterInputStream
{	
	private boolean endOfFrame = false;

	public FrameReader(InputStream in)
	{
		super(in);
	}
	
	/**
	 * Reads <code>len</code> bytes from the stream and returns them in <code>b</code> starting at index <code>off</code>.
	 */
	@Override
	public final int read(byte[] data, int offset, int length) throws IOException
	{
		int index = offset;
		
		// Returns -1 only when no byte was read; otherwise it returns the count, which is smaller
		// than length if the frame ends early. A length of 0 returns 0.
		while(index < (offset + length))
		{
			int i = read();
			
			if(-1 != i)
			{
				data[index] = (byte) (i & 0xFF);
				index++;
			}
			else
			{
				if(offset == index)
				{
					// Didn't read anything, end of frame
					length = -1;
				}
				else
				{
					// Attempted to read more than is available, read what is available and return
					length = index - offset;
				}
				
				break;
			}
		}
		
		return length;
	}
	
	/**
	 * Reads a single byte from the stream (marker) and returns its value. Returns -1 on End Of Stream.
	 */
	@Override
	public final int read() throws IOException 
	{
		int readChar = -1;
		
		if(!endOfFrame)
		{
			int character = in.read();
			
			if(-1 != character)
			{
				if(3 == character)
				{
					MessageLog.log("Read EOF");
					// From here every read returns -1 until startFrame is called again. Later
					// bytes stay in the underlying stream.
					endOfFrame = true;
				}
				else
				{
					readChar = (character & 0xFF);
				}
			}
		}
		
		return readChar;
	}
	
	public final void startFrame() throws IOException
	{
		endOfFrame = false;
		
		//
		// Wait for first Start Of Frame.
		//
		
		while(true)
		{
			// Bytes before the start byte are discarded. End of stream here throws EOFException
			// instead of returning -1.
			int i = in.read();
			
			if(-1 == i)
			{
				throw new EOFException();
			}
			
			if(2 == i)
			{
				MessageLog.log("Read SOF");
				break;
			}
		}
	}
}
