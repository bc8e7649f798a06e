/*
 * Runs a classic Bluetooth discovery and passes its events to a ResponseListener through
 * DeviceDiscoveryReceiver, which reads listener and adapter directly. start() reports error codes
 * through onProgress. stop() cancels discovery and unregisters the receiver.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ClassicBluetoothSearch implements ResponseSource {
  /**
   * Codes passed to listener.onProgress: 2 when the device has no adapter, 3 when Bluetooth is
   * off.
   */
  private static final int ERROR_NO_ADAPTER = 0x02;
  private static final int ERROR_DISABLED = 0x03;

  ResponseListener listener;
  BluetoothAdapter adapter;
  private Context context;
  private final BroadcastReceiver receiver = new DeviceDiscoveryReceiver(this);

  private static String discoveryTag = "3";
  private static String pairingTag = "00000100";

  private static final String normalSuffix = "nSTT";
  private static final String lowSuffix = "lSTT";

  public ClassicBluetoothSearch(Context context, ResponseListener listener) {
    this.listener = listener;
    this.context = context;
  }

  @Override
  public void start() {

    DebugLog.log("Starting Bluetooth search...");

    if( (adapter = BluetoothAdapter.getDefaultAdapter()) == null) {
      listener.onProgress(ERROR_NO_ADAPTER);
      MessageLog.log("Bluetooth not supported");
    } else {
      // A disabled adapter is reported but not treated as fatal, so registration and
      // startDiscovery still run.
      if( !adapter.isEnabled() ) {
        listener.onProgress(ERROR_DISABLED);
        MessageLog.log("Bluetooth not activated");
      }

      // Registered before discovery starts so that no found or finished broadcast is missed. The
      // receiver unregisters itself when discovery finishes.
      context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
      context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

      // Any running discovery is cancelled first, so startDiscovery begins a new run.
      if (adapter.isDiscovering()) {
        adapter.cancelDiscovery();
      }

      adapter.startDiscovery();
    }
  }

  @Override
  public void stop() {
    // When start() found no adapter, nothing was registered, and stop() does nothing.
    if (adapter != null) {
      adapter.cancelDiscovery();
      try {
        context.unregisterReceiver(receiver);
      } catch (IllegalArgumentException e) {
        // receiver was not registered
      }
    }
  }

  @Override
  public final void setListener(ResponseListener listener) {
    this.listener = listener;
  }

}
