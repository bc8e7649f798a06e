/*
 * Holds an alarm's hour, minute, second, volume, repeat count and enabled flag as public mutable
 * fields. The full constructor sets all of them, and the no-argument one leaves them at zero and
 * false. The timer, task and retry settings are static, so every instance shares them.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmSound {
	public int hour;
	public int minute;
	public int second;
	public int volume;
	public int repeat;
	public boolean enabled;
	public AlarmSound(int hour, int minute, int second, int volume, int repeat, boolean enabled) {
		super();
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.volume = volume;
		this.repeat = repeat;
		this.enabled = enabled;
	}

	public AlarmSound() { }

    private static String alarmSoundPath = "/snd/alarm.wav";
    private static String playErrorMessage = "Failed to play sound.";
    private static String stopErrorMessage = "Failed to stop sound.";

	private static Timer timer;
	public static TimerTask soundTask;
	private static int attempts;
	private static int maxRetries = 30;
	/** Interval in milliseconds. */
	private static int intervalMillis = 30000;
	private static void reset() { }
	public static void startAlarm() { }
	public static void stopAlarm() { }
}
