/*
 * Binds one preference key in a PreferenceStore to a DeviceDetails object. setValue writes the
 * details' address string under the key through the store's saveEditor. getValue reads that key
 * and returns the details' getDevice result. remove deletes the key with a blocking commit. All
 * three methods need the package-private fields set, which the private constructor does and the
 * public one does not.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

public class PreferenceValue {
    /**
     * Compile-time constants: readers in other classes get the values copied in when compiled, so
     * edits here need those classes rebuilt.
     */
    public static final int resourceId23 = 2131361815;
    public static final int resourceId24 = 2131361816;
    public static final int resourceId25 = 2131361817;
    public static final int resourceId26 = 2131361818;
    public static final int resourceId27 = 2131361819;
    public static final int resourceId28 = 2131361820;
    public static final int resourceId29 = 2131361821;
    public static final int resourceId30 = 2131361822;
    public static final int resourceId31 = 2131361823;
    public static final int resourceId32 = 2131361824;
    public static final int resourceId33 = 2131361825;
    public static final int resourceId34 = 2131361826;
    public static final int resourceId35 = 2131361827;
    public static final int resourceId36 = 2131361828;
    public static final int resourceId37 = 2131361829;
    public static final int resourceId38 = 2131361830;
    public static final int resourceId39 = 2131361831;
    public static final int resourceId40 = 2131361832;
    public static final int resourceId41 = 2131361833;
    public static final int resourceId42 = 2131361834;
    public static final int resourceId43 = 2131361835;
    public static final int resourceId44 = 2131361836;
    public static final int resourceId0 = 2131361792;
    public static final int resourceId1 = 2131361793;
    public static final int resourceId2 = 2131361794;
    public static final int resourceId3 = 2131361795;
    public static final int resourceId4 = 2131361796;
    public static final int resourceId5 = 2131361797;
    public static final int resourceId6 = 2131361798;
    public static final int resourceId7 = 2131361799;
    public static final int resourceId8 = 2131361800;
    public static final int resourceId9 = 2131361801;
    public static final int resourceId10 = 2131361802;
    public static final int resourceId11 = 2131361803;
    public static final int resourceId12 = 2131361804;
    public static final int resourceId13 = 2131361805;
    public static final int resourceId14 = 2131361806;
    public static final int resourceId15 = 2131361807;
    public static final int resourceId16 = 2131361808;
    public static final int resourceId17 = 2131361809;
    public static final int resourceId18 = 2131361810;
    public static final int resourceId19 = 2131361811;
    public static final int resourceId20 = 2131361812;
    public static final int resourceId21 = 2131361813;
    public static final int resourceId22 = 2131361814;
    PreferenceStore preferences;
    DeviceDetails serializer;
    String key;

    /**
     * Lint flags edit() calls whose editor is not committed or applied in the same method; here
     * saveEditor does that step, so the warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public void setValue(Object obj) {
        // The string written is serializer.getAddress(), and saveEditor decides between apply and
        // commit by API level.
        this.preferences.saveEditor(this.preferences.getEditor().putString(this.key, this.serializer.getAddress()));
    }

    public Object getValue() {
        SharedPreferences sharedPreferences = this.preferences.getSharedPreferences();
        DeviceDetails deviceDetails = this.serializer;
        // The stored string is read but not passed on
        sharedPreferences.getString(this.key, null);
        return deviceDetails.getDevice();
    }

    public void remove() {
        // Uses commit directly rather than saveEditor, so this call blocks until the removal is
        // written, and the success flag commit returns is discarded.
        this.preferences.getEditor().remove(this.key).commit();
    }

    /**
     * Private, so outside code can only get the public empty constructor.
     */
    private PreferenceValue(PreferenceStore preferenceStore, DeviceDetails deviceDetails, String str) {
        this.preferences = preferenceStore;
        this.serializer = deviceDetails;
        this.key = str;
    }

    /**
     * Leaves preferences, serializer and key null; each method then throws NullPointerException
     * unless the package-private fields are assigned first.
     */
    public PreferenceValue() {
    }
}
