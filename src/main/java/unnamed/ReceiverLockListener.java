/*
 * Turns classic discovery results into a list of known locks for ReceiverSearchTask. onResult
 * keeps a device only if its upper-cased address starts with one of the owner's two OUI prefixes
 * and equals the address of a LockInfo in task.knownLocks, adding each match once. onComplete
 * hands a copy of the list to task.callback and empties it. Failure codes end the search through
 * onSearchCompleted.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;

final class ReceiverLockListener implements ResponseListener {
    private Vector matchedLocks;
    private BluetoothAdapter adapter;
    private ReceiverSearchTask task;

    ReceiverLockListener(ReceiverSearchTask task) {
        this.task = task;
        this.matchedLocks = new Vector();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public final void onResult(DeviceInfo device) {
        boolean _startsWith;
        // equals() below is case-sensitive, so a known lock matches only if its stored address is
        // also upper case.
        String _address = device.address.toUpperCase();

        _startsWith = _address.startsWith(task.owner.primaryOuiPrefix);
        if(!(_startsWith || _address.startsWith(task.owner.secondaryOuiPrefix))) {
            MessageLog.log("Found another device: " + _address);
            return;
        }

        int foundIdx;
        LockInfo foundLock;

        foundLock = null;

        // A linear search that stops at the first known lock with the same address, and cancels
        // discovery on that hit.
        if(task.knownLocks != null && task.knownLocks.size() > 0) {
            foundIdx = 0;
            while(foundIdx < task.knownLocks.size()) {
                if( ((LockInfo)task.knownLocks.elementAt(foundIdx)).address.equals(_address)) {
                    adapter.cancelDiscovery();
                    foundLock = (LockInfo)task.knownLocks.elementAt(foundIdx);
                    break;
                }

                ++foundIdx;
            }
        }

        // Vector.contains compares with equals, so a lock that is already matched is skipped. With
        // no match foundLock is null, and the next check returns.
        if( matchedLocks.contains(foundLock))
            return;
        if(foundLock == null)
            return;
        if( TextUtils.isEmpty(foundLock.address))
            return;

        if(foundLock.address.startsWith(task.owner.primaryOuiPrefix)
                || foundLock.address.startsWith(task.owner.secondaryOuiPrefix))
            matchedLocks.add(foundLock);

    }

    @Override
    public final void onComplete() {
        DebugLog.log("OnSearchCompleted()");
        MessageLog.log("locklist size =" + matchedLocks.size());
        for (int i= 0; i < matchedLocks.size(); i++) {
            MessageLog.log("lock afssf is " + i + matchedLocks.elementAt(i));
        }
        // A copy is passed, as callbacks may read the list later on the UI thread.
        task.callback.onLocksFound(new Vector(matchedLocks));
        // Cleared after the copy so that the next search starts empty.
        matchedLocks.removeAllElements();
    }

    @Override
    public final void onProgress(int code) {
        // Any failure code, such as 2 for no adapter or 3 for Bluetooth off, ends the search
        // without a lock list.
        DebugLog.log("Search failed: " + code);
        task.callback.onSearchCompleted();
    }

    @Override
    public final void onError(String error) {
        DebugLog.log(error);
    }
}
