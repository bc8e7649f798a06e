/*
 * Builds a custom window title bar for activities and keeps an alarm icon in it in step with the
 * state of two server connections. setupScreen records, in static fields shared by all activities,
 * whether a primary and a secondary address are configured. applyScreen then sets the content and
 * title layouts and posts a callback object on a shared Handler. updateAlarmIcon reads those flags
 * and the connection client to pick an icon, and while the session is logged in with alarm mode
 * on, it reposts the current pendingUpdate every 30 seconds. Because all state is static, the last
 * activity set up owns the posted callback.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import se.evvitor.sttmobile.R;

public final class ActivityHeaderHelper {

   /**
    * Number of consecutive down checks that must pass before a down icon is drawn; blinkFrame
    * counts them.
    */
   private static final int BLINK_THRESHOLD = 6;
   private static final int BLINK_PERIOD = 49;
   /**
    * Created lazily on first use; a Handler made this way binds to the calling thread's looper, so
    * every later post runs on that thread.
    */
   static Handler handler;
   /**
    * Set only by setupScreen; startUpdates reuses whatever values the last setupScreen call left
    * here.
    */
   static boolean hasPrimaryText = false;
   static boolean hasSecondaryText = false;
   /**
    * The callback most recently built by applyScreen or startUpdates; updateAlarmIcon reposts this
    * one, whichever caller built it.
    */
   static Runnable pendingUpdate;
   static int blinkFrame = 0;


   /**
    * An address counts as configured only if it is non-null and not blank after trimming, so an
    * address of only spaces leaves the flag false.
    */
   public static void setupScreen(int layoutId, Activity activity, SessionManager session) {
      DualConnectionManager client = SessionManager.getDm80Client();
      if(client.getPrimaryAddress() != null && client.getPrimaryAddress().trim().length() > 0) {
         hasPrimaryText = true;
      } else {
         hasPrimaryText = false;
      }

      if(client.getSecondaryAddress() != null && client.getSecondaryAddress().trim().length() > 0) {
         hasSecondaryText = true;
      } else {
         hasSecondaryText = false;
      }

      applyScreen(layoutId, activity, R.layout.window_title, session);
   }

   private static void applyScreen(int layoutId, Activity activity, int titleLayoutId, SessionManager session) {
      // requestWindowFeature must run before setContentView, which is why the content is set only
      // after it; the result tells whether the custom title can be used.
      boolean customTitle = activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      // A value of -1 keeps the current content view, as in the helpers that only restyle the
      // title.
      if(layoutId != -1) {
         activity.setContentView(layoutId);
      }

      if(customTitle) {
         // The title layout must be installed before setTitle looks up header_title inside it.
         activity.getWindow().setFeatureInt(7, titleLayoutId);
         setTitle(activity, activity.getTitle());
      }

      if(handler == null) {
         handler = new Handler();
      }

      pendingUpdate = new ActivityCallbackTask(activity, session);
      // Clears any earlier post of the same object so the Handler holds at most one copy of it.
      handler.removeCallbacks(pendingUpdate);
      handler.post(pendingUpdate);
   }

   public static void startUpdates(Activity activity, SessionManager session) {
      if(handler == null) {
         handler = new Handler();
      }

      pendingUpdate = new ActivityCallbackRunner(activity, session);
      handler.removeCallbacks(pendingUpdate);
      handler.post(pendingUpdate);
   }

   private static void showScreen(Activity activity) {
      setupScreen(-1, activity, (SessionManager)null);
   }

   private static void applyScreenStyle(Activity activity, int titleLayoutId) {
      applyScreen(-1, activity, titleLayoutId, (SessionManager)null);
   }

   public static void setTitle(Activity activity, CharSequence title) {
      ((TextView)activity.findViewById(R.id.header_title)).setText(title);
   }

   private static void setTitleColor(Activity activity, int color) {
      ((TextView)activity.findViewById(R.id.header_title)).setTextColor(color);
   }

   public static void refreshTitle(Activity activity) {
      setTitle(activity, activity.getTitle());
   }

   /**
    * Acts only when session is non-null, logged in and in alarm mode; otherwise the icon is left
    * as it is and nothing is rescheduled.
    */
   static void updateAlarmIcon(Activity activity, SessionManager session) {
      ImageView icon = (ImageView)activity.findViewById(R.id.header_alarm_icon);
      DualConnectionManager client = SessionManager.getDm80Client();
      if(session != null && session.isLoggedIn() && session.settings.isAlarmMode()) {
         // With both addresses configured, both links down gives the both-down icon, one link down
         // gives that link's icon, and both up clears the icon and resets the count.
         if(hasPrimaryText && hasSecondaryText) {
            if(client.isPrimaryEnabled() || client.isSecondaryEnabled()) {
               if(!client.isPrimaryEnabled()) {
                  // Example: with blinkFrame at 0 through 5 the icon is left unchanged, so it
                  // first appears on the seventh consecutive down check, when the count has
                  // reached 6; the count keeps rising while the link stays down.
                  if(blinkFrame >= BLINK_THRESHOLD) {
                     icon.setImageResource(R.drawable.connection_primary_down);
                  }

                  ++blinkFrame;
               } else if(hasSecondaryText) {
                  if(!client.isSecondaryEnabled()) {
                     if(blinkFrame >= BLINK_THRESHOLD) {
                        icon.setImageResource(R.drawable.connection_secondary_down);
                     }

                     ++blinkFrame;
                  } else {
                     icon.setImageDrawable((Drawable)null);
                     blinkFrame = 0;
                  }
               } else {
                  blinkFrame = 0;
                  icon.setImageDrawable((Drawable)null);
               }
            } else {
               if(blinkFrame >= BLINK_THRESHOLD) {
                  icon.setImageResource(R.drawable.connection_both_down);
               }

               ++blinkFrame;
            }
         } else if(hasPrimaryText) {
            if(!client.isPrimaryEnabled()) {
               if(blinkFrame >= BLINK_THRESHOLD) {
                  icon.setImageResource(R.drawable.connection_primary_down);
               }

               ++blinkFrame;
            } else {
               blinkFrame = 0;
               icon.setImageDrawable((Drawable)null);
            }
         } else if(hasSecondaryText) {
            if(!client.isSecondaryEnabled()) {
               if(blinkFrame >= BLINK_THRESHOLD) {
                  icon.setImageResource(R.drawable.connection_secondary_down);
               }

               ++blinkFrame;
            } else {
               icon.setImageDrawable((Drawable)null);
               blinkFrame = 0;
            }
         } else {
            blinkFrame = 0;
            icon.setImageDrawable((Drawable)null);
         }

         if(handler != null && pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
         }

         // Reschedules the current pendingUpdate after 30000 ms, which keeps the checks periodic.
         handler.postDelayed(pendingUpdate, 30000L);
      }

   }
}
