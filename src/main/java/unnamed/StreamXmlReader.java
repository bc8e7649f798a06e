package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/**
 * Pull reader over the server's XML. nextEvent steps to the next start tag, end tag or end of
 * document, passing over text that is only whitespace; currentTag is the name of the element the
 * reader stands on. Parser errors are thrown as IOException.
 */
public abstract class StreamXmlReader
{
	private final XmlPullParser parser;

	/**
	 * Name of the element of the current start or end tag.
	 */
	public String currentTag;

	/**
	 * Set by readDataChunk when the content of the current Data element has been read.
	 */
	public boolean endOfData;

	private boolean dataStarted;

	protected StreamXmlReader(Reader reader) throws IOException
	{
		this.parser = Xml.newPullParser();
		try {
			this.parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Steps to the next START_TAG, END_TAG or END_DOCUMENT and returns its type.
	 */
	public final int nextEvent() throws IOException
	{
		try {
			int event = this.parser.next();

			while (event == XmlPullParser.TEXT && this.parser.isWhitespace()) {
				event = this.parser.next();
			}

			this.currentTag = this.parser.getName();

			return event;
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Throws unless the current event has the given type and element name.
	 */
	public final void expectTag(int type, String name) throws IOException
	{
		try {
			this.parser.require(type, null, name);
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Reads the text of the element whose start tag is current and leaves the reader on its end
	 * tag. An empty element gives "".
	 */
	public final String readText() throws IOException
	{
		try {
			String text = this.parser.nextText();

			this.currentTag = this.parser.getName();

			return text;
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Skips the element whose start tag is current, with all its content, and leaves the reader
	 * on its end tag.
	 */
	public final void skip() throws IOException
	{
		int depth = 1;

		while (depth > 0) {
			int event = this.nextEvent();

			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("Unexpected end of document in " + this.currentTag);
			}
		}
	}

	/**
	 * Reads the Base64 content of the Data element whose start tag is current and returns it
	 * decoded. The whole content is one chunk, so endOfData is set after the first call.
	 */
	public final byte[] readDataChunk() throws IOException
	{
		String text = "";

		try {
			if (this.parser.next() == XmlPullParser.TEXT) {
				text = this.parser.getText();
				this.parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		}

		this.dataStarted = true;
		this.endOfData = true;
		this.currentTag = this.parser.getName();

		byte[] data = Base64Codec.decode(text.trim());

		return (data != null) ? data : new byte[0];
	}

	/**
	 * Ends the current Data element: consumes any content not read by readDataChunk and leaves
	 * the reader on the end tag. Resets endOfData for the next Data element.
	 */
	public final void finishData() throws IOException
	{
		if (!this.dataStarted) {
			this.readText();
		}

		this.expectTag(XmlPullParser.END_TAG, "Data");

		this.dataStarted = false;
		this.endOfData = false;
	}
}
