/*
 * Keeps the last reported battery level in a static field shared by all callers and maps it to a
 * horizontal battery drawable; until setBatteryLevel is called the level is 0, so the empty image
 * is chosen.
 */
package se.evvitor.sttmobile.util;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.log.EventLog;

public class BatteryStatus {

	private static int batteryLevel;

	public static int getBatteryImageResource() {
		return calculateBatteryLevel();
	}

	public static void setBatteryLevel(int level) {
		batteryLevel = level;
	}


	public static int getBatteryResourseId() {
		return 0;
	}

	private static int calculateBatteryLevel() {
		
		EventLog.add("BatteryLevel : "+batteryLevel);

		// Each band's upper bound is inclusive; for example, level 30 fails every earlier test and
		// lands in 25 to 50, giving the 40 percent image.
		if (batteryLevel >= 0 && batteryLevel <= 5)
			return R.drawable.battery_horizontal_empty_new;
		else if (batteryLevel > 5 && batteryLevel <= 10)
			return R.drawable.battery_horizontal_10percent_new;
		else if (batteryLevel > 10 && batteryLevel <= 25)
			return R.drawable.battery_horizontal_20percent_new;
		else if (batteryLevel > 25 && batteryLevel <= 50)
			return R.drawable.battery_horizontal_40percent_new;
		else if (batteryLevel > 50 && batteryLevel <= 70)
			return R.drawable.battery_horizontal_60percent_new;
		else if (batteryLevel > 70 && batteryLevel <= 95)
			return R.drawable.battery_horizontal_80percent_new;
		else if (batteryLevel > 95)
			return R.drawable.battery_horizontal_full_new;

		// Only negative levels reach this fallback.
		return R.drawable.battery_horizontal_empty_new;
	}
}
