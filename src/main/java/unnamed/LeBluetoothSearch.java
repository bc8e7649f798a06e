/*
 * Searches for locks with a Bluetooth LE scan when the device supports LE, or with classic
 * discovery otherwise, and reports through a ResponseListener. Each scan has a delayed message
 * posted to handler: MSG_STOP_LE_SCAN after 5 s or MSG_STOP_CLASSIC_SCAN after 8 s.
 * LockAdvertisementScanListener, DiscoveryReceiver and ScanHandler are each given this object.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public final class LeBluetoothSearch implements ResponseSource {

    /**
     * Codes passed to listener.onProgress: 2 when there is no adapter, 3 when Bluetooth is off.
     */
    private static final int ERROR_NO_ADAPTER = 0x02;
    private static final int ERROR_DISABLED = 0x03;

    ResponseListener listener;
    BluetoothAdapter adapter;
	Context context;
    boolean scanStopped = false;
	
	private Handler handler = new ScanHandler(this);
	
	private static final long SCAN_DURATION_MS = 5000;
	private static final long CLASSIC_SCAN_TIMEOUT_MS = 8000;
	private static final int MSG_STOP_LE_SCAN = 4;
	private static final int MSG_STOP_CLASSIC_SCAN = 5;
	
  private static String discoveryTag = "3";
  private static String pairingTag = "00000100";

  private static final String normalSuffix = "nSTT";
  private static final String lowSuffix = "lSTT";

  public LeBluetoothSearch(Context context, ResponseListener listener) {
    this.listener = listener;
    this.context = context;
	// On LE devices the adapter comes from BluetoothManager. Otherwise it is the default adapter,
	// which can be null.
	if( context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager.getAdapter();
	}
	else{
			adapter = BluetoothAdapter.getDefaultAdapter();
	}
  }

  @Override
  public void start() {

    DebugLog.log("Starting Bluetooth search...");

    // With no adapter, start() reports code 2 and starts no scan.
    if( adapter == null) {
      listener.onProgress(ERROR_NO_ADAPTER);
      MessageLog.log("Bluetooth not supported");
    } else {
      // Unlike ClassicBluetoothSearch, a disabled adapter ends start() after reporting code 3.
      if( !adapter.isEnabled() ) {
        listener.onProgress(ERROR_DISABLED);
        MessageLog.log("Bluetooth not activated");
        return;
      }
	
	  if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
		// The stop message is posted right after the scan starts, so handler receives
		// MSG_STOP_LE_SCAN 5000 ms later.
		adapter.startLeScan(leScanListener);
		Message msg = handler.obtainMessage(MSG_STOP_LE_SCAN);
        handler.sendMessageDelayed(msg, SCAN_DURATION_MS);
	  }
	  else{
		startClassicSearch();
	  }
    }
   
  }

  /**
   * Registers discoveryReceiver for found and finished broadcasts before discovery starts, and
   * posts MSG_STOP_CLASSIC_SCAN to handler 8000 ms ahead. A discovery already running is cancelled
   * first, so startDiscovery begins a new run.
   */
  void startClassicSearch() {
  
	context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

	if (adapter.isDiscovering())
	  adapter.cancelDiscovery();
	
	Message msg = handler.obtainMessage(MSG_STOP_CLASSIC_SCAN);
	handler.sendMessageDelayed(msg, CLASSIC_SCAN_TIMEOUT_MS);	
	adapter.startDiscovery();
  }

  @Override
  public void stop() {

  }

  @Override
  public final void setListener(ResponseListener listener) {
    this.listener = listener;
  }
      
  // The scans run with LockAdvertisementScanListener: it reports a lock's advertisement (type 3) and sets
  // scanStopped, which the callback below waits for and nothing else sets.
  final BluetoothAdapter.LeScanCallback leScanListener = new LockAdvertisementScanListener(this);

  /**
   * Labels a device by its name suffix. Both checks run, so a name containing both nSTT and lSTT
   * ends up labelled Low.
   */
  BluetoothAdapter.LeScanCallback leScanCallback =
               new BluetoothAdapter.LeScanCallback() {

           @Override
           public void onLeScan(BluetoothDevice device, int rssi,
                   byte[] scanRecord) {
                DebugLog.log("new ble found : name: " + device.getName() + " address: " + device.getAddress());
                MessageLog.log("scan recode is " +  scanRecord.toString() );
                DeviceInfo deviceInfo = new DeviceInfo();
                if(device != null) {
                    if(device.getName().contains(normalSuffix)) {
                        deviceInfo.label = "Normal";
                    }
                    if(device.getName().contains(lowSuffix)) {
                        deviceInfo.label = "Low";
                    }
                    deviceInfo.address = device.getAddress();
                    if(scanStopped) {
                        listener.onResult(deviceInfo);
                        MessageLog.log("This is the first found device");
                    }
                } else MessageLog.log("The device found is null");

           }
       };

           
    final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);
    
    /**
     * Starts a new LE scan and posts another stop message 5000 ms later, just as start() does.
     */
    private void restartLeScan(boolean completed) {
        adapter.startLeScan(leScanListener);
        Message msg = handler.obtainMessage(MSG_STOP_LE_SCAN);
        handler.sendMessageDelayed(msg, SCAN_DURATION_MS);
    }

   
   
}
