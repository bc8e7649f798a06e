/*
 * Sends log calls to android.util.Log, but only when the call's level reaches a threshold that can
 * be changed at run time. The levels 2 to 6 used by the methods match Log.VERBOSE through
 * Log.ERROR. The two-argument variants pass a null Throwable. logWithFlag can skip the threshold
 * check.
 */
package unnamed;

import android.util.Log;

public final class AndroidLogger implements Logger {
	
    private int level;
    
	public AndroidLogger(int level) {
        this.level = level;
	}

    /**
     * The default threshold of 4 is Log.INFO, so debug (3) and verbose (2) calls are dropped until
     * setLevel lowers it.
     */
    public AndroidLogger() {
    	this.level = 4;
    }

    @Override
    public final boolean isEnabled(int level) {
    	// A message passes when its level is at or above the threshold; with a threshold of 4,
    	// isEnabled(5) is true and isEnabled(3) is false.
    	return this.level <= level;
    }

    @Override
    public final int getLevel() {
    	return level;
    }

    @Override
    public final void setLevel(int level) {
    	this.level = level;
    }

    @Override
    public final void debug(String tag, String msg, Throwable t) {
    	if (isEnabled(3)) {
            Log.d(tag, msg, t);
    	}
    }

    @Override
    public final void verbose(String tag, String msg, Throwable t) {
    	if (isEnabled(2)) {
            Log.v(tag, msg, t);
    	}
    }

    @Override
    public final void info(String tag, String msg, Throwable t) {
    	if (isEnabled(4)) {
            Log.i(tag, msg, t);
    	}
    }

    @Override
    public final void warn(String tag, String msg, Throwable t) {
    	if (isEnabled(5)) {
            Log.w(tag, msg, t);
    	}
    }

    @Override
    public final void error(String tag, String msg, Throwable t) {
    	if (isEnabled(6)) {
            Log.e(tag, msg, t);
    	}
    }

    @Override
    public final void debug(String tag, String msg) {
        this.debug(tag, msg, null);
    }

    @Override
    public final void verbose(String tag, String msg) {
        if (isEnabled(2)) {
            Log.v(tag, msg, null);
    	}
    }

    @Override
    public final void info(String tag, String msg) {
    	if (isEnabled(4)) {
            Log.i(tag, msg, null);
    	}
    }

    @Override
    public final void warn(String tag, String msg) {
        this.warn(tag, msg, null);
    }

    @Override
    public final void error(String tag, String msg) {
        this.error(tag, msg, null);
    }

    @Override
    public final void log(int level, String tag, String msg) {
    	this.logWithFlag(level, tag, msg, false);
    }

    @Override
    public final void logWithFlag(int level, String tag, String msg, boolean force) {
        // With force true the message is printed whatever the threshold. The level is passed
        // straight to Log.println as its priority.
        if (force || isEnabled(level)) {
            Log.println(level, tag, msg);
        }
    }
}
