package unnamed;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener
{
	private LockVisitController controller;

	DismissClickListener3(final LockVisitController controller)
	{
	}

	@Override
	public final void onClick(final DialogInterface aDialog, final int aButton)
	{
		// no op
	}
}
