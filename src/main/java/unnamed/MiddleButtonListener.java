package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Handles the main unlock button: LockHomeClickListener with the unlock action (11).
 */
public final class MiddleButtonListener extends LockHomeClickListener
{
   public MiddleButtonListener(LockHomeActivity activity)
   {
      super(activity, 11);
   }
}
