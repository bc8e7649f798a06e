/*
 * Firmware image whose bytes come from a FirmwareStore, looked up by the version's string form.
 * The constructors that take a version compute the length once, and getLength returns that stored
 * value; the no-argument constructor leaves it at -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

public final class FirmwareFile extends FirmwareImage {
	private FirmwareVersion version;
	private FirmwareStore source;
	private int size;
	private byte[] buffer;

	public FirmwareFile() {
		super();
		this.length = -1;
	}

	public FirmwareFile(FirmwareVersion version, FirmwareStore store) {
		super();
		this.length = -1;
		this.version = version;
		this.store = store;
		int length3 = this.computeLength();
		this.length = length3;
	}

	public FirmwareFile(FirmwareVersion version, byte[] data, FirmwareStore examiner) {
		this.length = -1;
		this.version = version;
		this.data = data;
		this.store = examiner;
		int length = this.computeLength();
		this.length = length;
	}

	/**
	 * Counts bytes by reading the stream one byte at a time to its end, so a 3-byte stream gives
	 * 3; on an IOException it returns the count reached so far, and the stream is closed either
	 * way.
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
		FirmwareVersion firmwareVersion = this.version;
		byte[] byArray = this.data;
		// The checksum is looked up in the store under the same version string that names the
		// firmware stream.
		int n = this.store.getChecksum(this.version.toString());
		return new FirmwareBlocks(this, firmwareVersion, byArray, n, 128);
	}

	@Override
	public InputStream openStream() {
		// Each call opens a new stream from the store, so callers must close what they get.
		return new DelegatingInputStream(this.store.openFirmwareInputStream(this.version.toString()));
	}

	@Override
	public int getLength() {
		return this.length;
	}
}
