/*
 * Fragment pager adapter for the wizard. It serves one fragment per page of the activity's current
 * sequence, plus a final settings list fragment. A page limit caps how many sequence pages are
 * exposed, and on refresh only the fragment last made primary stays in place.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import se.evvitor.sttmobile.wizard.MainActivity;

public final class WizardPagerAdapter extends FragmentStatePagerAdapter {
   public int pageLimit;
   private Fragment currentFragment;
   private MainActivity activity;

   public WizardPagerAdapter(MainActivity activity, FragmentManager fm) {
      super(fm);
      this.activity = activity;
   }

   @Override
   public final Fragment getItem(int i) {
      // Indexes at or past the sequence size get the settings list fragment, which fills the extra
      // final page.
      return i >= MainActivity.getCurrentPageSequence(this.activity).size() ? new SettingsListFragment():
              ((WizardPage) MainActivity.getCurrentPageSequence(this.activity).get(i)).createFragment();
   }

   @Override
   public final int getItemPosition(Object object) {
      // -1 is POSITION_UNCHANGED and -2 is POSITION_NONE, so on notifyDataSetChanged every
      // fragment except the current one is recreated.
      return object == this.currentFragment ? -1 : -2;
   }

   @Override
   public final void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
      // The primary item is tracked here so getItemPosition can tell the current fragment from the
      // others.
      this.currentFragment = (Fragment)object;
   }

   @Override
   public final int getCount() {
      // min(pageLimit, pages) + 1, so "no limit" (MAX_VALUE) does not overflow. With 3 pages and
      // limit 1 the count is 2; a null sequence gives 0; the default limit 0 gives 1.
      return MainActivity.getCurrentPageSequence(this.activity)== null ?  0: Math.min(this.pageLimit, MainActivity.getCurrentPageSequence(this.activity).size()) + 1;
   }

   public final void setPageLimit(int limit) {
      if(limit < 0) {
         // A negative limit means no limit; MAX_VALUE keeps the min in getCount equal to the
         // sequence size.
         limit = Integer.MAX_VALUE;
      }

      this.pageLimit = limit;
   }

   public final int getPageLimit() {
      return this.pageLimit;
   }
}
