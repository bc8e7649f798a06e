/*
 * When its button becomes checked, it hides the timed options panel and, of the four type radios,
 * checks only the remote one; unchecking does nothing.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
 * Selects the remote lock type when the button gets checked.
 */
public final class LockTypeCheckedListener implements CompoundButton.OnCheckedChangeListener
{
   private LockAdminVisitActivity activity;

   public LockTypeCheckedListener(LockAdminVisitActivity activity)
   {
      this.activity = activity;
   }

   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
   {
      if (isChecked)
      {
         LockAdminVisitActivity.getTimedOptionsPanel(activity).setVisibility(View.GONE);

         LockAdminVisitActivity.getLockTypeHoldRadio(activity).setChecked(false);
         LockAdminVisitActivity.getLockTypeStandardRadio(activity).setChecked(false);
         LockAdminVisitActivity.getLockTypeSilentRadio(activity).setChecked(false);
         LockAdminVisitActivity.getLockTypeRemoteRadio(activity).setChecked(true);
         
         // BLE lock of type 4
         if(LockAdminVisitActivity.getCurrentLock()!=null && LockAdminVisitActivity.getCurrentLock().getBleGenericValues()!=null
               && LockAdminVisitActivity.getCurrentLock().getBleGenericValues().lock_type == 4)
         {
            LockAdminVisitActivity.getChainConfigButton(activity).setVisibility(View.VISIBLE);
            ((RadioGroup)activity.findViewById(R.id.lock_configtype_radio)).clearCheck();
         }
         
      }
   }
}
