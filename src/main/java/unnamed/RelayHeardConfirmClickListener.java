package unnamed;

import android.app.AlertDialog;
import android.view.View;
import se.evvitor.sttmobile.R;

final class RelayHeardConfirmClickListener
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setMessage(R.string.recording_delete_confirm).setPositiveButton(R.string.yesNo_yes, new AckClickListener(owner)).setNegativeButton(R.string.yesNo_no, null).show();    }

    private RelayPlaybackController owner;

    RelayHeardConfirmClickListener(RelayPlaybackController relayplaybackcontroller)
    {
        owner = relayplaybackcontroller;
    }
}
