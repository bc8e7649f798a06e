/*
 * Chooses a firmware version to install on the lock, loads its image through LockFirmwareStorage,
 * and hands the bytes and their CRC to FirmwareUpgradeActivity. It compares the lock's recommended
 * versions with its installed ones. A null recommended list cancels the upgrade, and a failure
 * while building or reading the image posts UpgradeFailRunnable to the UI thread.
 */
package unnamed;

import java.util.Vector;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;

public final class FirmwareInstallTask implements Runnable {

	final FirmwareUpgradeActivity activity;
	public FirmwareInstallTask(FirmwareUpgradeActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void run() {
		Vector installedVersions = FirmwareUpgradeActivity.getLock(activity).getInstalledVersions();
		FirmwareVersion[] recommendedVersions = FirmwareUpgradeActivity.getLock(activity).getRecommendedVersions();
		
		if (recommendedVersions == null){
			
			activity.runOnUiThread(new UpgradeCancelRunnable(this));
			
		} else{
		
			FirmwareImage image = null;
			FirmwareVersion fwToLoad = null;
			
			// Each recommended version is tried in turn, so when several qualify the last one wins
			// and both activity.firmwareVersion and image describe it. Example: with recommended
			// [A, B, C] and B installed, C is the version that gets loaded.
			for (int i=0; i<recommendedVersions.length; i++){
				fwToLoad = recommendedVersions[i];
				// skip placeholder versions and versions already installed
				if (!fwToLoad.toString().contains("BC0.0.0") && !installedVersions.contains(fwToLoad)){
					try {
						LockFirmwareStorage storage = new LockFirmwareStorage();
						activity.firmwareVersion = fwToLoad;
						image = new FirmwareImage(fwToLoad,storage);
					} catch (Exception e){
						activity.runOnUiThread(new UpgradeFailRunnable(this));
					}
				}
			}
			
			try {
				// If no version qualified, image is still null here and the resulting exception is
				// reported as a failed upgrade on the UI thread.
				FirmwareUpgradeActivity.setFirmwareData(activity, FirmwareUpgradeActivity.readFirmware(activity, image.openStream(), image.getLength()));
				// The CRC is computed over the byte array stored by the line above, so
				// setFirmwareData must run first.
				int crc = FirmwareUpgradeActivity.calculateCrc(activity, FirmwareUpgradeActivity.getFirmwareData(activity));
				FirmwareUpgradeActivity.setOffset(activity, crc);
			} catch (Exception e) {
				activity.runOnUiThread(new UpgradeFailRunnable(this));
			} 
		}
	}
}
