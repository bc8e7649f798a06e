/*
 * Compile-time flags; screenshot removal follows DEBUG, so both are off.
 */
package se.evvitor.sttmobile.util;

public class Config {
	public static final boolean DEBUG = false;
	public static final boolean LOGGING = true;
	public static final boolean REMOVE_SCREEN_SHOTS = DEBUG;
}
