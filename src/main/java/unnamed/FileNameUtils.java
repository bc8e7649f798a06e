package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for downloaded audio files: the current time, e.g. 20120315143005.3gp.
 */
public final class FileNameUtils {

	public static String createTimestamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static String toFileName(String timestamp) {
		return timestamp + ".3gp";
	}
}
