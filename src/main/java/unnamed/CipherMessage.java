package unnamed;

import java.util.Random;

public class CipherMessage {
	// The fields and the first constructor hold crash-reporting settings data; their own types are not
	// part of the app, so the four missing ones are kept as Object.
	public long timestamp;
	
	public Object header;
	
	public AlarmSound alarm;
    
	public Object schedule;

	public Object config;
	
	public int version;
	
	public int checksum;
	
	public TabStyle sender;
	
	public Object receiver;

	public CipherMessage(long timestamp, Object header,
			AlarmSound alarm, Object schedule, Object config,
			TabStyle sender, Object receiver, int version, int checksum) {
		super();
		this.timestamp = timestamp;
		this.header = header;
		this.alarm = alarm;
		this.schedule = schedule;
		this.config = config;
		this.version = version;
		this.checksum = checksum;
		this.sender = sender;
		this.receiver = receiver;
	}

	public final boolean isBefore(long target) {
		boolean result;
		long convertedTimestamp = timestamp;
		result = convertedTimestamp < target;
		return result;
	}

	public CipherMessage() { }

	/**
	 * Advances the key to the next value of the key stream.
	 * @param key current key
	 * @return next key, in the range 0..255
	 */
	public static int scrambleKey(int key) {
		for(int i = 0; i < 8; i++) {
			int taps = key & 0x8e;
			key <<= 1;
			int mask = 128;
			for(int c = 1; c < 8; c++) {
				if((taps & mask) != 0) {
					key ^= 0x01;
				}
				mask >>= 1;
			}
		}
		return key & 0xFF;
	}

	public static int randomKey() {

		Random r = new Random(System.currentTimeMillis());

		int key = r.nextInt(0xFF);
		
		return key;
	}

	public static byte[] encode(byte[] data) {
		Random r = new Random(System.currentTimeMillis());

		int key = r.nextInt(0xFF);

		byte[] s = new byte[data.length + 2];

		// the start key is stored in the first two bytes
		s[0] = (byte)(key >> 4);
		s[1] = (byte)(key & 0x0F);

		for(int i = 0; i < data.length; i++) {
			key = scrambleKey(key);
			int x = key ^ data[i];
			s[i + 2] = (byte)(x & 0xFF);
		}

		return s;
	}

	private static byte[] decode(byte[] s) {
		int key = ((s[0] << 4) + s[1]);


		for(int i = 2; i < s.length; i++) {
			key = scrambleKey(key);
			int x = s[i];
			x ^= key;
			s[i - 2] = (byte)(x & 0xFF);
		}

		return s;
	}

	private static int decodeInPlace(byte[] s) {
		int key = ((s[0] << 4) + s[1]);

		for(int i = 2; i < s.length; i++) {
			key = scrambleKey(key);
			int x = s[i];
			x ^= key;
			s[i] = (byte)(x & 0xFF);
		}

		return s.length - 2;
	}
}
