/*
 * Wraps one named SharedPreferences file, opened in private mode, and hands out its editors.
 * Callers get an editor from getEditor, stage changes on it, and pass it to saveEditor, which
 * picks between the asynchronous apply and the blocking commit by API level. The deprecated
 * constructor derives the file name from the RequestContext's runtime class name.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceStore {
    public static final int resourceId0 = 2131034112;
    public static final int resourceId1 = 2131034113;
    public static final int resourceId2 = 2131034114;
    public static final int resourceId3 = 2131034115;
    Context context;
    String name;
    SharedPreferences sharedPreferences;

    public SharedPreferences getSharedPreferences() {
        return this.sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return this.sharedPreferences.edit();
    }

    @TargetApi(9)
    public boolean saveEditor(SharedPreferences.Editor editor) {
        // At API 9 and above, apply queues the disk write and returns at once, so true here only
        // means the write was scheduled, not that it succeeded.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
            return true;
        }
        // Older levels fall back to commit, which blocks and reports whether the write reached
        // storage.
        return editor.commit();
    }

    public PreferenceStore(Context context2, String str) {
        if (context2 == null) {
            throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
        }
        this.context = context2;
        this.name = str;
        // Mode 0 is MODE_PRIVATE, so only this app can read the file; every store built with the
        // same name shares one file.
        this.sharedPreferences = this.context.getSharedPreferences(this.name, 0);
    }

    @Deprecated
    public PreferenceStore(RequestContext requestContext) {
        // The file name is the implementing class's name, so all RequestContext objects of one
        // class share a single preferences file.
        this(requestContext.getContext(), requestContext.getClass().getName());
    }

    /**
     * Leaves sharedPreferences null, so getSharedPreferences returns null and getEditor throws
     * NullPointerException.
     */
    public PreferenceStore() {
    }
}
