package unnamed;

import android.content.Intent;
import android.view.View;

import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.activity.TesMessageListActivity;

/**
 * The notes indicator opens the reloaded message list, as the menu's notes item does.
 */
public final class NotesClickListener implements View.OnClickListener {
    private HomeActivity activity;

    public NotesClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.getApp().setNotifyEnabled(false);
        this.activity.getApp().tesMessage = null;
        Intent intent = new Intent(this.activity, TesMessageListActivity.class);
        intent.putExtra("reload", true);
        this.activity.startActivity(intent);
    }
}
