/*
 * Holds two ConnectionManagers that have separate listeners and encryption providers but share one
 * message source. sendMessage records a message there and drains it through whichever connection
 * is connected, preferring the primary. The queue and send-to methods target one connection
 * directly and clear its gave-up flag. Keep-alives skip a connection that has given up, and the
 * secondary is used only with a non-blank address. Static helpers clear a connection's queues and
 * trim names to the text after the last dot.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * Runs a primary and a secondary connection that share one MessageSource, so a recorded message
 * can go out on whichever connection is connected. Dm80ConnectionListener updates the retry counters
 * and gave-up flags.
 */
public class DualConnectionManager {
  StatusCallback alarmListener;
  public ConnectionManager primaryConnection;
  public ConnectionManager secondaryConnection;
  boolean connectionLost = false;
  private MessageSource messageQueue;
  SessionManager controller;
  AlarmStatusMessageListener statusListener;
  int primaryRetries = 0;
  int secondaryRetries = 0;
  /**
   * Checked by connectIfNeeded to skip keep-alives, and set back to false whenever a message is
   * queued directly on that connection.
   */
  boolean secondaryGaveUp = false;
  boolean primaryGaveUp = false;

  public DualConnectionManager(SessionManager controller, StatusCallback alarmListener, AlarmStatusMessageListener statusListener, EncryptionProvider primaryEncryption, EncryptionProvider secondaryEncryption) {
    super();
    this.controller = controller;
    this.messageQueue = new MessageSource();
    // Sharing messageQueue lets either connection drain what sendMessage records, whichever one is
    // connected at the time.
    this.primaryConnection = new ConnectionManager(new Dm80ConnectionListener(this), this.messageQueue, primaryEncryption);
    this.secondaryConnection = new ConnectionManager(new Dm80ConnectionListener(this), this.messageQueue, secondaryEncryption);
    this.alarmListener = alarmListener;
    this.statusListener = statusListener;
  }

  public final void resetPrimaryRetries() {
    this.primaryRetries = 0;
  }

  public final void resetSecondaryRetries() {
    this.secondaryRetries = 0;
  }

  public final void setPrimaryAddress(String address) {
    this.primaryConnection.serverAddress = address;
  }

  public final void setSecondaryAddress(String address) {
    this.secondaryConnection.serverAddress = address;
  }

  private int primaryStateCode() {
    return this.primaryConnection.connectAttempts;
  }

  private int secondaryStateCode() {
    return this.secondaryConnection.connectAttempts;
  }

  /**
   * The null checks let this run on an instance built with the no-argument constructor, where both
   * connections are null.
   */
  public final void cancelRetries() {
    if (this.primaryConnection != null) {
      this.primaryConnection.overrideTimeoutSeconds = -1;
    }

    if (this.secondaryConnection != null) {
      this.secondaryConnection.overrideTimeoutSeconds = -1;
    }
  }

  public final String getPrimaryAddress() {
    return this.primaryConnection.serverAddress;
  }

  public final String getSecondaryAddress() {
    return this.secondaryConnection.serverAddress;
  }

  public final void setPollInterval(int mode) {
    this.primaryConnection.connectionMode = mode;
    this.secondaryConnection.connectionMode = mode;
  }

  /**
   * Opens nothing itself: it only flags the connection as lost and disconnects both connections.
   */
  public final void startConnections() {
    this.connectionLost = true;
    this.primaryConnection.disconnect();
    this.secondaryConnection.disconnect();
  }

  public final ConnectionManager getPrimaryConnection() {
    return this.primaryConnection;
  }

  public final ConnectionManager getSecondaryConnection() {
    return this.secondaryConnection;
  }

  public final void stopPrimary() {
    this.primaryConnection.disconnect();
  }

  public final void stopSecondary() {
    this.secondaryConnection.disconnect();
  }

  /**
   * The current network state is passed with each keep-alive; an address made only of spaces
   * counts as absent, so the secondary is skipped.
   */
  public final void connectIfNeeded() {
    if (!this.primaryGaveUp) {
      this.primaryConnection.sendMessage(new KeepAliveRequest(), this.controller.isNetworkConnected());
    }

    if (!this.secondaryGaveUp && this.secondaryConnection.serverAddress != null && !TextUtils.isEmpty(this.secondaryConnection.serverAddress.trim())) {
      this.secondaryConnection.sendMessage(new KeepAliveRequest(), this.controller.isNetworkConnected());
    }

  }

  /**
   * Online means an open socket, while the enabled checks below read each connection's connected
   * field instead.
   */
  public final boolean isAnyOnline() {
    return this.primaryConnection.isSocketOpen() || this.secondaryConnection.isSocketOpen();
  }

  private boolean isPrimaryOnline() {
    return this.primaryConnection.isSocketOpen();
  }

  private boolean isSecondaryOnline() {
    return this.secondaryConnection.isSocketOpen();
  }

  public final boolean isPrimaryEnabled() {
    return this.primaryConnection.connected;
  }

  public final boolean isSecondaryEnabled() {
    return this.secondaryConnection.connected;
  }

  private boolean isAnyEnabled() {
    return this.primaryConnection.connected || this.secondaryConnection.connected;
  }

  /**
   * The message is recorded before any branch runs. For example, with the primary down and the
   * secondary connected, the secondary drains the source. With neither connected but a network
   * present, both are asked to connect. With no network at all, onCancel is called.
   */
  public final void sendMessage(OutgoingMessage message) {
    this.messageQueue.add(message, Calendar.getInstance().getTimeInMillis());
    if (this.primaryConnection.connected) {
      this.primaryConnection.enqueueFromSource(this.controller.isNetworkConnected());
    } else if (this.secondaryConnection.connected) {
      this.secondaryConnection.enqueueFromSource(this.controller.isNetworkConnected());
    } else if (this.controller.isNetworkConnected()) {
      this.primaryConnection.connect();
      if (this.secondaryConnection.serverAddress != null && !TextUtils.isEmpty(this.secondaryConnection.serverAddress.trim())) {
        this.secondaryConnection.connect();
      }
    } else {
      message.onCancel();
    }

  }

  /**
   * Clears the primary's useRsa flag before handing the message to queuePrimary.
   */
  public final void sendMessageToPrimary(OutgoingMessage message) {
    if (this.primaryConnection != null) {
      this.primaryConnection.useRsa = false;
    }

    this.queuePrimary(message);
  }

  public final void sendMessageToSecondary(OutgoingMessage message) {
    if (this.secondaryConnection != null) {
      this.secondaryConnection.useRsa = false;
    }

    this.queueSecondary(message);
  }

  /**
   * Does nothing without a non-blank address or when both the out queue and the message source are
   * empty.
   */
  public final void flushPrimary() {
    if (this.primaryConnection.serverAddress != null && !TextUtils.isEmpty(this.primaryConnection.serverAddress.trim())) {
      ConnectionManager connection = this.primaryConnection;
      if (connection.outQueue.size() > 0 || connection.messageSource.size() > 0) {
        connection.checkOutQueue();
      }
    }

  }

  /**
   * Clearing primaryGaveUp lets connectIfNeeded send keep-alives on the primary again.
   */
  public final void queuePrimary(OutgoingMessage message) {
    this.primaryGaveUp = false;
    this.primaryConnection.sendFirst(message, this.controller.isNetworkConnected());
  }

  /**
   * Drops only the pending out queue and keeps the shared message source; a null connection is
   * ignored.
   */
  public static void clearQueue(ConnectionManager connection) {
    if (connection != null) {
      connection.outQueue.removeAllElements();
    }

  }

  /**
   * Also empties the message source, which is shared, so the other connection loses those recorded
   * messages too.
   */
  public static void clearQueueAndHistory(ConnectionManager connection) {
    if (connection != null) {
      connection.outQueue.removeAllElements();
      connection.messageSource.clear();
    }

  }

  public final void queueSecondary(OutgoingMessage message) {
    this.secondaryGaveUp = false;
    this.secondaryConnection.sendFirst(message, this.controller.isNetworkConnected());
  }

  /**
   * Without a network this does nothing and nothing is retried later here.
   */
  public final void resendPrimary() {
    if (this.controller.isNetworkConnected()) {
      this.primaryConnection.connect();
    }

  }

  public final void resendSecondary() {
    if (this.controller.isNetworkConnected()) {
      this.secondaryConnection.connect();
    }

  }

  public DualConnectionManager() {}

  /**
   * For "a.b.C" the last dot is at index 3, so this returns "C"; with no dot, lastIndexOf gives -1
   * and the whole string comes back.
   */
  public static String lastSegment(String value) {
    return value.substring(value.lastIndexOf('.') + 1);
  }

  /**
   * A nested class named "a.B$C" yields "B$C", since only dots are treated as separators.
   */
  public static String simpleNameOfClass(Class type) {
    String name;
    return (name = type.getName()).substring(name.lastIndexOf('.') + 1);
  }

  public static String simpleNameOfObject(Object object) {
    String name;
    return (name = object.getClass().getName()).substring(name.lastIndexOf('.') + 1);
  }
}
