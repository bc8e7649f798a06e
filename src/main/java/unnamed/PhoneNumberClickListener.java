package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * Click on the consumer's phone number in an expanded row: calls the number. Nothing happens when
 * the consumer has no number; an exception while starting the call is ignored.
 */
final class PhoneNumberClickListener implements View.OnClickListener
{
    private ExpandToggleClickListener owner;

    PhoneNumberClickListener(ExpandToggleClickListener owner)
    {
        this.owner = owner;
    }

    public final void onClick(View clickedView)
    {
        String number = this.owner.consumer.phoneNo;
        if (TextUtils.isEmpty(number))
            return;
        try
        {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            this.owner.adapter.activity.startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }
}
