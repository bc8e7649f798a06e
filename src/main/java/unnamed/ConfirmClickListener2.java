package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmClickListener2
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setMessage(0x7f0701a3).setPositiveButton(0x7f070071, new AckClickListener(owner)).setNegativeButton(0x7f07006a, null).show();    }

    private RelayPlaybackController owner;

    ConfirmClickListener2(RelayPlaybackController relayplaybackcontroller)
    {
        owner = relayplaybackcontroller;
    }
}
