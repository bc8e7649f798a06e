/*
 * Walks every stored lock and compares its installed firmware versions with its recommended ones,
 * position by position. For each version that differs, it queues a firmware download when no
 * renamed file exists yet, and a signature download per lock address when none is stored. At most
 * 10 firmware items and 250 signature items are sent, each group as one FirmwareRequest.
 * updateFromLocks then deletes stored files that are not in the needed lists. resetFirmwareStorage
 * instead wipes both directories first and does not prune. Neither method clears the two public
 * lists, so they grow across calls on the same instance.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

public final class LockFirmwareUpdater {
   private SessionManager service;
   private Context context;
   /**
    * Version strings used by deleteUnlistedFirmware as the keep-list. Entries are added without
    * checking for duplicates.
    */
   public ArrayList firmwareNeededList = new ArrayList();
   /**
    * Entries of the form <version>_<address without colons>, added once each, used by
    * deleteUnlistedSignatures as the keep-list.
    */
   public ArrayList firmwareSignatureNeededList = new ArrayList();
   private boolean isUpdatingSignaturesRunning = false;
   private int firmwarefilesNeeded;
   private int firmwareSignaturefilesNeeded;

   public LockFirmwareUpdater(SessionManager service, Context context) {
      this.service = service;
      this.context = context;
   }

   private static void noOp() {
   }

   public final void updateFromLocks() {
      LockFirmwareStorage firmwareStorage = new LockFirmwareStorage();
      LockInfoStore lockInfoStore = new LockInfoStore(this.context);
      Cursor cur = lockInfoStore.queryAllLockInfo();
      ArrayList signatureReqItems = new ArrayList();
      ArrayList firmwareReqItems = new ArrayList();

      try {

         Logger.log("Found " + cur.getCount() + " locks");

         if(cur.getCount() > 0) {
            cur.moveToFirst();

            do {
               String address = null;
               String firmwareVersion = null;
               String version_to_update = null;

               // recommended_version is read last, so any failed column lookup leaves it null and
               // the row is skipped by the test below.
               try {
                  int item = cur.getColumnIndexOrThrow("address");
                  address = cur.getString(item);
                  item = cur.getColumnIndexOrThrow("installed_version");
                  firmwareVersion = cur.getString(item);
                  item = cur.getColumnIndexOrThrow("recommended_version");
                  version_to_update = cur.getString(item);
                  Logger.log("recommededVersions:" + version_to_update);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

               // Rows with no recommended version, or with a string exactly equal to the installed
               // one, are skipped. For example, installed "1.0" and recommended "1.0" queue
               // nothing.
               if(!TextUtils.isEmpty(version_to_update) && !version_to_update.equals(firmwareVersion)) {
                  FirmwareVersion[] recommededVersionArray = FirmwareVersion.parseMultiple(version_to_update);
                  FirmwareVersion[] currentVersionArray = null;
                  if(!TextUtils.isEmpty(firmwareVersion)) {
                     currentVersionArray = FirmwareVersion.parseMultiple(firmwareVersion);
                  }

                  for(int j = 0; j < recommededVersionArray.length; ++j) {
                     String recommendedFileToDownload = recommededVersionArray[j].toString();
                     String currentFileDownloaded = "";
                     // If a lock lists fewer installed versions than recommended ones, each extra
                     // recommended version is compared with "" and so always counts as needing
                     // work.
                     if(currentVersionArray != null && j < currentVersionArray.length) {
                        currentFileDownloaded = currentVersionArray[j].toString();
                     }

                     Logger.log("LockFirmwareStorageUpdater: Version file " + (j + 1) + " of " + recommededVersionArray.length + ": " + recommendedFileToDownload);
                     // Added before the comparison, so versions a lock already runs also stay on
                     // the keep-list and survive pruning.
                     this.firmwareNeededList.add(recommendedFileToDownload);
                     if(recommendedFileToDownload != null && !recommendedFileToDownload.equals(currentFileDownloaded)) {
                        Logger.log("LockFirmwareStorageUpdater: firmwareNeededList.add(" + recommendedFileToDownload + ")");
                        FirmwareRequestItem requestItem;
                        // Only renamed files count as downloaded. A <version>.dat that has not
                        // been renamed yet does not stop a new request.
                        if(!firmwareStorage.hasDownloadedFirmware(FirmwareVersion.parse(recommendedFileToDownload))) {
                           requestItem = new FirmwareRequestItem("Firmware", "FirmwareVersion", recommendedFileToDownload);
                           // Compared by value (the version), so a version shared by several locks is requested
                           // only once.
                           if(firmwareReqItems.size() > 0) {
                              // Only request each firmware version once
                              boolean notYetRequested = true;

                              for(int k = 0; k < firmwareReqItems.size(); ++k) {
                                 if(((FirmwareRequestItem)firmwareReqItems.get(k)).getValue().equals(requestItem.getValue())) {
                                    notYetRequested = false;
                                    break;
                                 }
                              }

                              if(notYetRequested) {
                                 firmwareReqItems.add(requestItem);
                              }
                           } else {
                              firmwareReqItems.add(requestItem);
                           }
                        } else {
                           Logger.log("Skipping firmware request for: " + recommendedFileToDownload + ". File already downloaded");
                        }

                        if(address != null) {
                           // Colons are stripped, e.g. "AA:BB" to "AABB", so the name matches what
                           // getSignature and deleteUnlistedSignatures look for.
                           String deviceAddress = address.replaceAll("[:]", "");
                           String firmwareRequestString = FirmwareVersion.parse(recommendedFileToDownload) + "_" + deviceAddress;
                           // A signature is requested once per version and address pair, even if
                           // several rows or positions lead to it.
                           if(!this.firmwareSignatureNeededList.contains(firmwareRequestString)) {
                              this.firmwareSignatureNeededList.add(firmwareRequestString);
                              Logger.log("LockFirmwareStorageUpdater: firmwareSignatureNeededList.add(" + recommendedFileToDownload + ")");
                              if(!firmwareStorage.hasSignature(deviceAddress, FirmwareVersion.parse(recommendedFileToDownload))) {
                                 requestItem = new FirmwareRequestItem("FirmwareSignature", "DeviceAddress,FirmwareVersion", deviceAddress + "," + recommendedFileToDownload);
                                 signatureReqItems.add(requestItem);
                              }
                           }
                        } else {
                           Logger.log("Skipping firmwareSignature request for: " + address + " with version: " + recommendedFileToDownload + ". File already downloaded");
                        }
                     }
                  }
               }
            } while(cur.moveToNext());
         }

         // Only the first 10 distinct versions are sent. The rest go unrequested until a later
         // call still finds them missing.
         if(firmwareReqItems.size() > 0) {
            int count = firmwareReqItems.size();
            if(count > 10) {
               count = 10;
            }

            FirmwareRequestItem[] items = new FirmwareRequestItem[count];

            for(int n = 0; n < count; ++n) {
               items[n] = (FirmwareRequestItem)firmwareReqItems.get(n);
            }

            FirmwareRequest request = new FirmwareRequest(items);
            Logger.log("Sending firmware request");
            SessionManager.getDm80Client().sendMessage(request);
         }

         // Signature requests are cut off at 250 items the same way.
         if(signatureReqItems.size() > 0) {
            int count = signatureReqItems.size();
            if(count > 250) {
               count = 250;
            }

            FirmwareRequestItem[] items = new FirmwareRequestItem[count];

            for(int n = 0; n < count; ++n) {
               items[n] = (FirmwareRequestItem)signatureReqItems.get(n);
            }

            FirmwareRequest request = new FirmwareRequest(items);
            Logger.log("Sending firmwareSignature request");
            SessionManager.getDm80Client().sendMessage(request);
         }
      } catch (Exception ex) {
         Logger.log("Signature create error: " + ex.toString());
      } finally {
         if(cur != null) {
            cur.close();
         }

      }

      // Runs after the cursor is closed and whether or not the requests were sent.
      firmwareStorage.deleteUnlistedFirmware(this.firmwareNeededList);
      firmwareStorage.deleteUnlistedSignatures(this.firmwareSignatureNeededList);
   }

   /**
    * Deletes every stored signature and firmware file first, so the checks below usually find
    * nothing on disk and each distinct needed item is requested again. Unlike updateFromLocks,
    * this method does not prune at the end.
    */
   public void resetFirmwareStorage(LockFirmwareStorage firmwareStorage) {
      File[] signatureFiles = firmwareStorage.listFiles2(LockFirmwareStorage.SIGNATURE_DIR_NAME);
      File[] firmwareFiles = firmwareStorage.listFiles2(LockFirmwareStorage.FIRMWARE_DIR_NAME);

      try {
         for(File file : signatureFiles) {
            file.delete();
         }

         for(File file : firmwareFiles) {
            file.delete();
         }
      } catch (Exception ex) {
         Logger.log("Could not delete FILES");
      }

      LockInfoStore lockInfoStore = new LockInfoStore(this.context);
      Cursor cur = lockInfoStore.queryAllLockInfo();
      ArrayList signatureReqItems = new ArrayList();
      ArrayList firmwareReqItems = new ArrayList();

      try {

         Logger.log("Found " + cur.getCount() + " locks");

         if(cur.getCount() > 0) {
            cur.moveToFirst();

            do {
               String address = null;
               String firmwareVersion = null;
               String version_to_update = null;

               try {
                  int item = cur.getColumnIndexOrThrow("address");
                  address = cur.getString(item);
                  item = cur.getColumnIndexOrThrow("installed_version");
                  firmwareVersion = cur.getString(item);
                  item = cur.getColumnIndexOrThrow("recommended_version");
                  version_to_update = cur.getString(item);
                  Logger.log("recommededVersions:" + version_to_update);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

               if(!TextUtils.isEmpty(version_to_update) && !version_to_update.equals(firmwareVersion)) {
                  FirmwareVersion[] recommededVersionArray = FirmwareVersion.parseMultiple(version_to_update);
                  FirmwareVersion[] currentVersionArray = null;
                  if(!TextUtils.isEmpty(firmwareVersion)) {
                     currentVersionArray = FirmwareVersion.parseMultiple(firmwareVersion);
                  }

                  for(int j = 0; j < recommededVersionArray.length; ++j) {
                     String recommendedFileToDownload = recommededVersionArray[j].toString();
                     String currentFileDownloaded = "";
                     if(currentVersionArray != null) {
                        currentFileDownloaded = currentVersionArray[j].toString();
                     }

                     Logger.log("LockFirmwareStorageUpdater: Version file " + (j + 1) + " of " + recommededVersionArray.length + ": " + recommendedFileToDownload);
                     this.firmwareNeededList.add(recommendedFileToDownload);
                     if(recommendedFileToDownload != null && !recommendedFileToDownload.equals(currentFileDownloaded)) {
                        Logger.log("LockFirmwareStorageUpdater: firmwareNeededList.add(" + recommendedFileToDownload + ")");
                        FirmwareRequestItem requestItem;
                        // With the directories just emptied, this normally finds no file, so each
                        // distinct version is queued once.
                        if(!firmwareStorage.hasDownloadedFirmware(FirmwareVersion.parse(recommendedFileToDownload))) {
                           requestItem = new FirmwareRequestItem("Firmware", "FirmwareVersion", recommendedFileToDownload);
                           if(firmwareReqItems.size() > 0) {
                              // Only request each firmware version once
                              boolean notYetRequested = true;

                              for(int k = 0; k < firmwareReqItems.size(); ++k) {
                                 if(((FirmwareRequestItem)firmwareReqItems.get(k)).getValue().equals(requestItem.getValue())) {
                                    notYetRequested = false;
                                    break;
                                 }
                              }

                              if(notYetRequested) {
                                 firmwareReqItems.add(requestItem);
                              }
                           } else {
                              firmwareReqItems.add(requestItem);
                           }
                        } else {
                           Logger.log("Skipping firmware request for: " + recommendedFileToDownload + ". File already downloaded");
                        }

                        if(address != null) {
                           String deviceAddress = address.replaceAll("[:]", "");
                           String firmwareRequestString = FirmwareVersion.parse(recommendedFileToDownload) + "_" + deviceAddress;
                           if(!this.firmwareSignatureNeededList.contains(firmwareRequestString)) {
                              this.firmwareSignatureNeededList.add(firmwareRequestString);
                              Logger.log("LockFirmwareStorageUpdater: firmwareSignatureNeededList.add(" + recommendedFileToDownload + ")");
                              if(!firmwareStorage.hasSignature(deviceAddress, FirmwareVersion.parse(recommendedFileToDownload))) {
                                 requestItem = new FirmwareRequestItem("FirmwareSignature", "DeviceAddress,FirmwareVersion", deviceAddress + "," + recommendedFileToDownload);
                                 signatureReqItems.add(requestItem);
                              }
                           }
                        } else {
                           Logger.log("Skipping firmwareSignature request for: " + address + " with version: " + recommendedFileToDownload + ". File already downloaded");
                        }
                     }
                  }
               }
            } while(cur.moveToNext());
         }

         // Capped at 10 items, as in updateFromLocks.
         if(firmwareReqItems.size() > 0) {
            int count = firmwareReqItems.size();
            if(count > 10) {
               count = 10;
            }

            FirmwareRequestItem[] items = new FirmwareRequestItem[count];

            for(int n = 0; n < count; ++n) {
               items[n] = (FirmwareRequestItem)firmwareReqItems.get(n);
            }

            FirmwareRequest request = new FirmwareRequest(items);
            Logger.log("Sending firmware request");
            SessionManager.getDm80Client().sendMessage(request);
         }

         // Capped at 250 items, as in updateFromLocks.
         if(signatureReqItems.size() > 0) {
            int count = signatureReqItems.size();
            if(count > 250) {
               count = 250;
            }

            FirmwareRequestItem[] items = new FirmwareRequestItem[count];

            for(int n = 0; n < count; ++n) {
               items[n] = (FirmwareRequestItem)signatureReqItems.get(n);
            }

            FirmwareRequest request = new FirmwareRequest(items);
            Logger.log("Sending firmwareSignature request");
            SessionManager.getDm80Client().sendMessage(request);
         }
      } catch (Exception ex) {
         Logger.log("Signature create error: " + ex.toString());
      } finally {
         if(cur != null) {
            cur.close();
         }

      }

   }
}
