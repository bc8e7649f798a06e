package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Both cases end by telling the listener the scan finished, except when 4 hands over to classic
 * discovery. The handler reads fields of the scanner it was given.
 */
final class ScanHandler extends Handler { //handles call backs for stopping the Bluetooth Le and starting discovery
    private LeBluetoothSearch scanner;

    ScanHandler(LeBluetoothSearch scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 4: // cancel the LE scan
                this.scanner.adapter
                        .stopLeScan(this.scanner.leScanListener); // stop scan
                MessageLog.log("CANCEL_DISCOVERY");
                // The LE callback sets scanStopped after a match, so a found LE device skips the
                // classic search.
                if (this.scanner.scanStopped) {
                    this.scanner.listener.onComplete();
                    break;
                }
                try {
                    // An interrupt is swallowed and the classic search still starts.
                    Thread.sleep(500); // wait before starting the classic search
                } catch (Exception e) {}
                scanner.startClassicSearch();

                break;
            case 5: // cancel the classic discovery

                // Unregistering a receiver that is no longer registered throws. DiscoveryReceiver
                // may already have unregistered itself, so the error is ignored.
                if (this.scanner.discoveryReceiver != null) {
                    try {
                        this.scanner.context
                                .unregisterReceiver(this.scanner.discoveryReceiver); // remove
                                                                                     // receiver
                    } catch (Exception e) {}
                }
                this.scanner.adapter.cancelDiscovery();
                this.scanner.listener.onComplete();
                break;
            default:
                super.handleMessage(message);
                break;

        }
    }
}
