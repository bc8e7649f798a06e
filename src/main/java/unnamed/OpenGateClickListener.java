/*
 * Click handler for a row's open-gate button. It logs the press and asks the adapter's activity to
 * unlock the lock info of the row it was built for.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.FindlockActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

final class OpenGateClickListener implements View.OnClickListener {
		private final LockUserInfoAdapter owner;
		private LockUserInfo lockUser;

		
		OpenGateClickListener(LockUserInfoAdapter owner, LockUserInfo lockUser) {
			this.owner = owner;
			this.lockUser = lockUser;
		}

		@Override
		public final void onClick(View v) {
			MessageLog.log("FindLockActivity openGateLock");
			FindlockActivity.startLockUnlock(owner.activity, this.lockUser.lockInfo);
			return;
		}

	}
