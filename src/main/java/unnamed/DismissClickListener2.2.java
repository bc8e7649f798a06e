package unnamed;

import android.view.View;

final class DismissClickListener2
        implements View.OnClickListener
{

    private LockUserDialog dialog;

    DismissClickListener2(LockUserDialog lockuserdialog)
    {
        super();
        dialog = lockuserdialog;
    }

    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
