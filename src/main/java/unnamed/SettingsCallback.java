/*
 * Callback that receives a CipherMessage and returns an arbitrary result object.
 */
package unnamed;

public interface SettingsCallback {
    Object usingSettings(CipherMessage data);
}
