package unnamed;

/**
 * Logging interface with one method pair per level.
 */
public interface Logger {

  /**
   * Logs a line of the app's log (MessageLog).
   * @param msg The message to be logged.
   */
  public static void log(String msg) {
    MessageLog.log(msg);
  }

  /**
   * Logs a message at the given level.
   * @param level The level to log at.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   */
  public void log(int level, String tag, String msg);

  /**
   * Logs a message at the given level with an additional flag.
   */
  public void logWithFlag(int levelError, String logTag, String message, boolean deviceversion);

 
  /**
   * Logs a message at INFO level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   */
  public void info(String tag, String msg);
  
  /**
   * Logs a message and exception at INFO level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   * @param t The exception to be logged.
   */
  public void info(String tag, String msg, Throwable t);

  /**
   * Tells whether logging is enabled for the specified level.
   * @param level
   */
  public boolean isEnabled(int level);

  /**
   * Sets the logging level.
   */
  public void setLevel(int level);  
  
  /**
   * Logs a message at WARN level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   */
  public void warn(String tag, String msg);
  
  /**
   * Logs a message and exception at WARN level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   * @param t The exception to be logged.
   */
  public void warn(String tag, String msg, Throwable t);
  
  /**
   * Logs a message at DEBUG level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   */
  public void debug(String tag, String msg);
  
  /**
   * Logs a message and exception at DEBUG level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   * @param t The exception to be logged.
   */
  public void debug(String tag, String msg, Throwable t);
  
  /**
   * Logs a message at ERROR level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   */
  public void error(String tag, String msg);
  
  /**
   * Logs a message and exception at ERROR level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   * @param t The exception to be logged.
   */
  public void error(String tag, String msg, Throwable t);
  
  /**
   * Logs a message at VERBOSE level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   */
  public void verbose(String tag, String msg);
  

  /**
   * Logs a message and exception at VERBOSE level.
   * @param tag The tag to be used with the message.
   * @param msg The message to be logged.
   * @param t The exception to be logged.
   */
  public void verbose(String tag, String msg, Throwable t);
  
  
  
  /**
   * Get the current log level.
   * @return The current log level.
   */
  public int getLevel();
}
