package unnamed;

import se.evvitor.sttmobile.data.AlarmStatusMessage;
import se.evvitor.sttmobile.data.LockInfo;

/**
 * There is one instance per connection. attach must run before any other callback, since they all
 * read connection.
 */
public class Dm80ConnectionListener implements ConnectionListener {
  private DualConnectionManager owner;
  private ConnectionManager connection;

  public Dm80ConnectionListener(DualConnectionManager owner) {
    this.owner = owner;
  }

  @Override
  public final void attach(ConnectionManager connection) {
    this.connection = connection;
  }

  @Override
  public final void onConnected() {
    this.log("Connected.");
    // A resume or secondary login starts only when no AuthRequest or LoginRequest heads this
    // connection's queue.
    if (!(connection.getFirstQueuedRequest() instanceof AuthRequest) && !(connection.getFirstQueuedRequest() instanceof LoginRequest)) {
      if (this.connection == this.owner.primaryConnection) {
        this.owner.controller.resumeSession();
      } else {
        this.owner.controller.loginSecondary();
      }
    }

  }

  @Override
  public final void onDisconnected() {
    this.owner.connectionLost = false;
  }

  @Override
  public final void onConnectionLost() {
    // When connectionLost is true, the loss came from startConnections, so no retry is made. That
    // case and the logged-out case both only check the session and flush lock messages.
    if (this.owner.controller.isLoggedIn() && !this.owner.connectionLost) {
      this.log("Lost connection.");
      // Retry up to five times, then hand over to the scheduled reconnect
      if (this.connection.connectionMode == ConnectionManager.MODE_PERSISTENT) {
        // In any mode other than persistent, a loss while logged in triggers nothing here.
        if (this.connection == this.owner.primaryConnection) {
          // Five resumes are tried. On the sixth loss, retry 1 is scheduled, primary is marked as
          // given up and the count returns to 0.
          if (this.owner.primaryRetries < 5) {
            this.owner.primaryRetries++;
            this.owner.controller.resumeSession();
          } else {
            this.owner.controller.scheduleConnectRetry(1);
            this.owner.primaryGaveUp = true;
            this.owner.primaryRetries = 0;
          }
        } else if (this.owner.secondaryRetries < 5) {
          MessageLog.log(
                  new StringBuilder()
                          .append("*************************secondaryLogginCounter: ")
                          .append(this.owner.secondaryRetries)
                          .toString()
          );
          this.owner.secondaryRetries++;
          this.owner.controller.loginSecondary();
        } else {
          this.owner.controller.scheduleConnectRetry(2);
          this.owner.secondaryGaveUp = true;
          this.owner.secondaryRetries = 0;
        }
      }
    } else {
      this.owner.controller.sessionMonitor.resume();
      if (this.owner.controller.settings != null) {
        if (this.owner.controller.settings.lockMessageEnabled) {
          if (this.owner.controller.getLockMessages() != null) {
            this.owner.controller.getLockMessages().flush();
          }
        }
      }
    }
  }

  private String labelOf(ConnectionManager connection) {
    // Any connection other than primary, null included, gets the second label.
    return connection == owner.primaryConnection ? "DM80-1" : "DM80-2";
  }

  @Override
  public final void log(String message) {
    MessageLog.log(labelOf(connection) + ": " + message);
  }

  @Override
  public final void logError(String message, Throwable error) {
    // The error text is appended with no separator.
    MessageLog.logError(labelOf(this.connection) + ": " + message + (error != null ? error.getMessage() : ""), error);
  }

  @Override
  public final void onMessage(Object message) {
    // Each alarm is tagged with the connection that delivered it and that connection's label
    // before it is passed on.
    if (message instanceof Alarm) {
      ((Alarm) message).dispatcher = this.connection;
      ((Alarm) message).alarmType = this.labelOf(connection);
      this.owner.alarmListener.onStatus((Alarm) message);
    } else {
      if (message instanceof AlarmStatusMessage) {
        this.owner.statusListener.onAlarmStatus((AlarmStatusMessage) message);
      }
    }

  }

  @Override
  public final void onConnectFailed(int attempts) {
    this.log("Failed to connect.");
    // Reconnect starts from the third failed attempt, and only when logged out or a SessionRequest
    // heads the queue. It goes through the SessionManager singleton rather than owner.controller.
    if (attempts >= 3) {
      if (!this.owner.controller.isLoggedIn() || connection.getFirstQueuedRequest() instanceof SessionRequest) {
        SessionManager.getDm80Client().startConnections();
      }
    }

  }

  @Override
  public final void onKeepAlive() {
    MessageLog.log("dm80ClientScheduleKeepAlive");
    this.owner.controller.scheduleKeepAlive();
  }

  public Dm80ConnectionListener() {}

  public static boolean isLegacyDevice(LockInfo info) {
    return info.legacyDeviceType == 2 || info.deviceType == 9;
  }
}
