/*
 * Dialog that lists lock users from the caller's Vector through LockUserAdapter. Tapping a row
 * passes that LockUserInfo to the LockUserSelectListener and then dismisses the dialog. onCreate
 * builds the layout, adapter, list, cancel button and title, so addLockUser depends on onCreate
 * having run first. The title text depends on the isLockMode flag given at construction.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockUserDialog extends Dialog
    implements android.widget.AdapterView.OnItemClickListener
{

    private TextView title;
    private ListView listView;
    private LockUserAdapter adapter;
    private Context context;
    private Vector lockUsers;
    private LockUserSelectListener listener;
    private Button cancelButton;
    private boolean isLockMode;

    public LockUserDialog(Context context1, Vector vector, LockUserSelectListener lockuserselectlistener, boolean flag)
    {
        super(context1, R.style.TransparentDialog);
        isLockMode = false;
        // The Vector is kept by reference and handed to the adapter, so the dialog and the adapter
        // work on one list.
        lockUsers = vector;
        context = context1;
        listener = lockuserselectlistener;
        isLockMode = flag;
    }

    /**
     * Call only after onCreate, since the adapter is created there. Adding to the shared Vector
     * and then calling notifyDataSetChanged is what makes the new row appear.
     */
    private void addLockUser(LockUserInfo lockuserinfo)
    {
        lockUsers.add(lockuserinfo);
        adapter.notifyDataSetChanged();
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.lock_user_dialog);
        adapter = new LockUserAdapter(this, context, R.layout.lock_user_item, lockUsers);
        listView = (ListView)findViewById(R.id.users_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        // The cancel button is forced visible; its listener gets this dialog so it can close it.
        cancelButton.setOnClickListener(new LockDialogDismissClickListener(this));
        title = (TextView)findViewById(R.id.title);
        // Lock mode picks a different title string; both branches return right after setting it.
        if(isLockMode)
        {
            title.setText(getContext().getText(R.string.lock_user_dialog_title_lock_mode));
            return;
        } else
        {
            title.setText(getContext().getText(R.string.lock_user_dialog_title));
            return;
        }
    }

    private void updateTitle()
    {
        // Looks the title view up again rather than using the cached field, so it works wherever
        // the content view is set.
        title = (TextView)findViewById(R.id.title);
        if(isLockMode)
        {
            title.setText(getContext().getText(R.string.lock_user_dialog_title_lock_mode));
            return;
        } else
        {
            title.setText(getContext().getText(R.string.lock_user_dialog_title));
            return;
        }
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The position indexes the adapter directly, so the selected item is the element at that
        // index in the shared Vector.
        LockUserInfo lockuserinfo = (LockUserInfo)listView.getItemAtPosition(i);
        listener.onUserSelected(lockuserinfo);
        dismiss();
    }


}
