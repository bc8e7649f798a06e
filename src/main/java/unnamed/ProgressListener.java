/*
 * Callback for an integer progress value; FirmwareUpgradeHandler treats 1000 or more as done.
 */
package unnamed;

public interface ProgressListener {
    void onProgressChanged(int i);
}
