/*
 * Background worker for three intent actions, keyed by exact action strings. It runs each
 * delivered intent in turn on the IntentService worker thread. A schedule-alarm intent asks the
 * connection state to check monitored alarms. A keep-alive intent may wake the device while
 * offline and then asks the DM80 client to connect if needed. A send-data intent flushes the
 * primary connection's pending messages when the network is up, or schedules a later send when it
 * is not. Each branch works only when the application's appServices exist.
 */
package se.evvitor.sttmobile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.ConnectionManager;
import unnamed.DualConnectionManager;
import unnamed.MessageLog;
import unnamed.SessionManager;

public class SenderService extends IntentService
{

  public SenderService()
  {
    // The name given to the IntentService worker thread.
    super("SenderService");

  }

  /**
   * Actions are matched with equals, so a sender must use these exact strings.
   */
  private static String ACTION_SEND_MESSAGE_DATA = "stt.com.senderservice.SEND_MESSAGE_DATA";
  private static String ACTION_SEND_KEEPALIVE = "stt.com.senderservice.SEND_KEEPALIVE";
  private static String ACTION_SCHEDULE_ALARM = "stt.com.senderservice.SCEDULE_ALARM";

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {

    MessageLog.log("++++++++GOT message");
    ApplicationState appState = ((ApplicationState) getApplication());
    MessageLog.log("++++++++GOT message++++++++++++++");
    if (intent.getAction().equals(ACTION_SCHEDULE_ALARM))
    {
      if (appState != null && appState.appServices != null)
      {
        MessageLog.log("Service checkMonitoredAlarms");
        appState.appServices.getConnectionState().checkMonitoredAlarms();
      }
    }
    else if (intent.getAction().equals(ACTION_SEND_KEEPALIVE))
    {
      if (appState != null && appState.appServices != null)
      {
        MessageLog.log("Sending keep alive");
        boolean mobileInternetConnected = appState.appServices.isNetworkConnected();
        MessageLog.log("Is Mobile Internet connected: " + mobileInternetConnected);

        if (!mobileInternetConnected) {
          // Wake the device on every second keep alive while offline
          SessionManager services = appState.appServices;
          // Counter 0 wakes, 1 skips, 2 wakes again, and so on. It rises only on keep-alives that
          // find the network down.
          if (services.wakeCounter % 2 == 0) {
            // A new lock is made only when none is stored, so repeated wake-ups do not stack
            // acquisitions.
            if (services.wakeLock == null) {
              MessageLog.log("-------------Wake up------------");
              services.wakeLock = ((PowerManager) services.context.getSystemService(Context.POWER_SERVICE))
                  .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ALARM_TEST");
              services.wakeLock.acquire();
            }
            if (services.handler != null) {
              // Removing before sending leaves a single message 400 pending, due 15000 ms (15 s)
              // after the latest wake-up.
              services.handler.removeMessages(400);
              Message message = services.handler.obtainMessage(400);
              services.handler.sendMessageDelayed(message, 15000L);
            }
          }
          services.wakeCounter++;
        }
        // Runs on every keep-alive, online or offline.
        SessionManager.getDm80Client().connectIfNeeded();
      }
    }
    else if (intent.getAction().equals(ACTION_SEND_MESSAGE_DATA))
    {

      if (appState != null && appState.appServices != null)
      {
        // A null result ends handling. The same call is made again below to get the manager
        // actually used.
        if (appState.appServices.enableSecondaryDm80() == null) { return; }
        MessageLog.log("sendDataWhenNotConnected");
        if (appState != null && appState.appServices != null && appState.appServices.isNetworkConnected() == true)
        {

          /**
           * Send any unsent data to the server
           */

          DualConnectionManager dcManager = appState.appServices.enableSecondaryDm80();

          // A null, empty or all-blank primary server address skips the queue flush.
          if (dcManager.primaryConnection.serverAddress != null && !TextUtils.isEmpty(dcManager.primaryConnection.serverAddress.trim()))
          {
            ConnectionManager manager = dcManager.primaryConnection;
            // The flush runs only when the out queue or the message source holds at least one
            // item.
            if (manager.outQueue.size() > 0 || manager.messageSource.size() > 0)
            {
              manager.checkOutQueue();

            }
          }

          appState.appServices.refreshLockState();

        }
        else
        {
          // Offline: the send is rescheduled for later instead of attempted now.
          appState.appServices.scheduleSendMessage();
        }
      }
    }
  }

}
