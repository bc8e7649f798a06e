package unnamed;

import java.io.IOException;
import java.io.InputStream;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

/**
 * Firmware image read from a FirmwareStore under the version's string form. A length of -1 means
 * it has not been computed.
 */
public final class FirmwareFile extends FirmwareImage {
	private FirmwareVersion version;
	private FirmwareSource source;
	private int size;
	private byte[] buffer;

	public FirmwareFile() {
		super();
		// -1 marks the length as not yet computed.
		this.length2 = -1;
	}

	public FirmwareFile(FirmwareVersion version2, FirmwareStore handle) {
		super();
		this.length2 = -1;
		this.version2 = version2;
		this.handle = handle;
		int length3 = this.computeLength();
		this.length2 = length3;
	}

	public FirmwareFile(FirmwareVersion version, byte[] data, FirmwareStore examiner) {
		this.length2 = -1;
		this.version2 = version;
		this.data2 = data;
		this.handle = examiner;
		int length = this.computeLength();
		this.length2 = length;
	}

	/**
	 * Counts by reading the whole stream one byte at a time. An IOException stops the count and
	 * returns the bytes read so far.
	 */
	private int countBytes() {
		int n = 0;
		InputStream stm = null;
		try {
			stm = this.openStream();
			while (stm.read() != -1) {
				++n;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (stm != null) {
				try {
					stm.close();
				}
				catch (IOException ignored) {
				}
			}
		}
		return n;
	}

	@Override
	public FirmwareBlocks toPacket() {
		FirmwareVersion firmwareVersion = this.version2;
		byte[] byArray = this.data2;
		// The checksum is looked up in the store under the same version string used to open the
		// stream.
		int n = this.handle.getChecksum(this.version2.toString());
		return new FirmwareBlocks(this, firmwareVersion, byArray, n, 128);
	}

	@Override
	public InputStream openStream() {
		// Builds a new wrapper on every call, so each caller must close the stream it gets.
		return new WrappedInputStream(this.handle.openFirmwareInputStream(this.version2.toString()));
	}

	@Override
	public int getLength() {
		return this.length2;
	}
}
