package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.activity.HomeActivity;

public final class HomeNotesNotifyHandler extends Handler
{

    private final WeakReference activityRef;

    public HomeNotesNotifyHandler(HomeActivity homeactivity)
    {
        activityRef = new WeakReference(homeactivity);
    }

    public final void handleMessage(Message message)
    {
        HomeActivity homeactivity = (HomeActivity)activityRef.get();
        if(homeactivity != null)
            switch(message.what)
            {
                case 2:
                    HomeActivity.getNotesLayout(homeactivity).setVisibility(View.VISIBLE);
                    break;

                default:
                    super.handleMessage(message);
                    break;
            }
    }
}
