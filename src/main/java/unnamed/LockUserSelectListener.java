/*
 * Callback that LockUserDialog invokes with the tapped lock user just before dismissing itself.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockUserInfo;

public interface LockUserSelectListener
{

    public abstract void onUserSelected(LockUserInfo lockuserinfo);
}
