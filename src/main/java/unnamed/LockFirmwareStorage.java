/*
 * Keeps lock firmware images and signatures as files in app-private directories obtained from
 * Context.getDir. A firmware image is written as <version>.dat and then renamed to
 * <version>#<checksum>.dat. The lookup, checksum and prune methods read the part of the name
 * before the last '#'. Signatures are stored as <version>_<address>.sig. Names built from caller
 * input are checked with isDirectChild before any write or rename. Most methods catch exceptions,
 * log them and return null, false or -1 instead of throwing.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import se.evvitor.sttmobile.ApplicationState;
import se.jalrizo.mobile.commonlock.FirmwareVersion;

public final class LockFirmwareStorage implements FirmwareStorage, FirmwareStore {
   private static String LOG_PREFIX = "LockFirmwareRecordStoreStorage: ";
   private static String FIRMWARE_EXTENSION = "dat";
   private static String SIGNATURE_EXTENSION = "sig";
   /**
    * Public because LockFirmwareUpdater passes these directory names to listFiles2.
    */
   public static String FIRMWARE_DIR_NAME = "LockFirmwares";
   public static String SIGNATURE_DIR_NAME = "LockFirmwareSignatures";

   private static boolean isDebugEnabled() {
      return false;
   }

   /**
    * Resolves both paths canonically and accepts the file only if its parent is exactly dir. For
    * example, address "../x" resolves outside dir and gives false. Any IOException from resolving
    * also gives false.
    */
   private static boolean isDirectChild(File dir, File file) {
      try {
         File parent = file.getCanonicalFile().getParentFile();
         return parent != null && parent.equals(dir.getCanonicalFile());
      } catch (IOException ex) {
         return false;
      }
   }

   @Override
   public final OutputStream openSignatureOutputStream(String address) {
      Object outputStream = null;

      try {
         File dir = ApplicationState.getContext().getDir(SIGNATURE_DIR_NAME, 0);
         File fw = new File(dir, address + "." + SIGNATURE_EXTENSION);
         if(!isDirectChild(dir, fw)) {
            throw new IOException("Invalid file name: " + fw.getName());
         }
         FileOutputStream fos = new FileOutputStream(fw, false);
         BufferedOutputStream bos = new BufferedOutputStream(fos);
         outputStream = bos;
      } catch (Exception ex) {
         Logger.log(LOG_PREFIX + " getLockFirmwareSignatureOutputStream: Exception: " + ex.getStackTrace());
      }

      return (OutputStream)outputStream;
   }

   @Override
   public final void storeSignature(String address, FirmwareVersion version, byte[] signature) {
      try {
         File dir = ApplicationState.getContext().getDir(SIGNATURE_DIR_NAME, 0);
         File signatureFile = new File(dir, version.toString() + "_" + address + "." + SIGNATURE_EXTENSION);
         if(!isDirectChild(dir, signatureFile)) {
            throw new IOException("Invalid file name: " + signatureFile.getName());
         }
         FileOutputStream fileOutputStream = new FileOutputStream(signatureFile, false);
         fileOutputStream.write(signature);
         fileOutputStream.close();
      } catch (Exception ex) {
         Logger.log(LOG_PREFIX + " storeSignature: Exception: " + ex.getStackTrace());
      }

   }

   @Override
   public final byte[] getSignature(String address, FirmwareVersion version) {
      Object signature = null;

      try {
         // "AA:BB:CC" becomes "AABBCC", matching the colon-free addresses that LockFirmwareUpdater
         // uses for signature names.
         address = address.replace(":", "");
         File dir = ApplicationState.getContext().getDir(SIGNATURE_DIR_NAME, 0);
         Logger.log(LOG_PREFIX + " getSignature: address: " + address);
         Logger.log(LOG_PREFIX + " getSignature: version: " + version.toString());
         File firmwareSignatureFile = new File(dir, version.toString() + "_" + address + "." + SIGNATURE_EXTENSION);
         Logger.log(LOG_PREFIX + " getSignature: firmwareSignatureFile: " + firmwareSignatureFile.toString());
         InputStream inputStream = new FileInputStream(firmwareSignatureFile);
         // The buffer is sized to the file length. The loop below keeps reading until the buffer
         // is full or read returns -1, because a single read may return fewer bytes.
         byte[] buffer = new byte[(int)firmwareSignatureFile.length()];

         int count;
         int read;
         for(count = 0; count < buffer.length && (read = inputStream.read(buffer, count, buffer.length - count)) >= 0; count += read) {
            ;
         }

         // A short file throws here. The catch then returns null, just as it does for a missing
         // file.
         if(count < buffer.length) {
            throw new IOException(LOG_PREFIX + " getSignature: IOException: " + firmwareSignatureFile.getName());
         }

         inputStream.close();
         return buffer;
      } catch (Exception ex) {
         Logger.log(LOG_PREFIX + " getSignature: Exception: " + ex.getStackTrace());
         return (byte[])signature;
      }
   }

   @Override
   public final boolean hasSignature(String address, FirmwareVersion version) {
      try {
         File dir = ApplicationState.getContext().getDir(SIGNATURE_DIR_NAME, 0);
         File signatureFile = new File(dir, version.toString() + "_" + address + "." + SIGNATURE_EXTENSION);
         return signatureFile.exists();
      } catch (Exception ex) {
         Logger.log(LOG_PREFIX + "checkIfFirmwareSignatureFileExist: " + ex.getStackTrace());
         return false;
      }
   }

   @Override
   public final boolean hasFirmware(FirmwareVersion version) {
      try {
         File dir = ApplicationState.getContext().getDir(FIRMWARE_DIR_NAME, 0);
         File fw = new File(dir, version + "." + FIRMWARE_EXTENSION);
         return fw.exists();
      } catch (Exception ex) {
         Logger.log(LOG_PREFIX + " checkIfFirmwareFileExist: Exception: " + ex.getStackTrace());
         return false;
      }
   }

   @Override
   public final OutputStream openFirmwareOutputStream(String version) {
      Object outputStream = null;

      try {
         File dir = ApplicationState.getContext().getDir(FIRMWARE_DIR_NAME, 0);
         File fw = new File(dir, version + "." + FIRMWARE_EXTENSION);
         if(!isDirectChild(dir, fw)) {
            throw new IOException("Invalid file name: " + fw.getName());
         }
         FileOutputStream fos = new FileOutputStream(fw, false);
         BufferedOutputStream bos = new BufferedOutputStream(fos);
         outputStream = bos;
      } catch (Exception ex) {
         Logger.log(LOG_PREFIX + " getLockFirmwareOutputStream: Exception: " + ex.getStackTrace());
      }

      return (OutputStream)outputStream;
   }

   /**
    * Returns the first file whose name before the last '#' starts with version, or null. The match
    * is a prefix test, so "1.2" also matches "1.20#5.dat". A name without '#' is
    * skipped.
    */
   private File findFirmwareFile(String version) {
      File[] files = this.listFiles2(FIRMWARE_DIR_NAME);

      for(int i = 0; i < files.length; ++i) {
         Logger.log("getFirmwareFileName: FILE: " + files[i].getName().replace(".dat", ""));
         Logger.log("getFirmwareFileName: FILE version: " + version.toString());
         String filename = files[i].getName();
         if(filename.lastIndexOf("#") < 0) {
            continue;
         }
         filename = filename.substring(0, filename.lastIndexOf("#"));
         if(filename.startsWith(version.toString())) {
            return files[i];
         }
      }

      return null;
   }

   private String findFirmwareFileName(FirmwareVersion version) {
      File[] files = this.listFiles2(FIRMWARE_DIR_NAME);

      for(int i = 0; i < files.length; ++i) {
         Logger.log("getFirmwareFileNameAsString: FILE: " + files[i].getName().replace(".dat", ""));
         Logger.log("getFirmwareFileNameAsString: FILE version: " + version.toString());
         String filename = files[i].getName();
         filename = filename.substring(0, filename.lastIndexOf("#"));
         if(filename.startsWith(version.toString())) {
            return files[i].getName();
         }
      }

      return null;
   }

   @Override
   public final InputStream openFirmwareInputStream(String version) {
      Object inputStream = null;

      try {
         Logger.log(LOG_PREFIX + "getLockFirmwareInputStream: " + version);
         File firmwareFile = this.findFirmwareFile(version);
         Logger.log(LOG_PREFIX + "getLockFirmwareInputStream: firmwareFile:" + firmwareFile.toString());
         FileInputStream fileInputStream = new FileInputStream(firmwareFile);
         inputStream = fileInputStream;
      } catch (Exception ex) {
         Logger.log(LOG_PREFIX + "getLockFirmwareInputStream: Exception:" + ex.getStackTrace());
      }

      return (InputStream)inputStream;
   }

   @Override
   public final File[] listFiles2(String dir) {
      File directory = ApplicationState.getContext().getDir(dir, 0);
      return directory.listFiles();
   }

   /**
    * Substring test, not equality: true if any entry contains text. An empty list gives false.
    */
   public static boolean containsAny(ArrayList entries, String text) {
      boolean found = false;
      int size = entries.size();

      for(int i = 0; i < size; ++i) {
         // Each entry is cast to String, so a non-String entry throws ClassCastException.
         if(((String)entries.get(i)).contains(text)) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * True only for a file already renamed with a checksum whose version part starts with version.
    * A null listing or a file with no '#' counts as absent.
    */
   public final boolean hasDownloadedFirmware(FirmwareVersion version) {
      boolean contains = false;
      File[] files = this.listFiles2(FIRMWARE_DIR_NAME);
      if(files != null) {
         for(int i = 0; i < files.length; ++i) {
            String filename = files[i].getName();
            if(filename.lastIndexOf("#") < 0) {
               continue;
            }
            filename = filename.substring(0, filename.lastIndexOf("#"));
            if(filename.startsWith(version.toString())) {
               contains = true;
               break;
            }
         }
      }

      return contains;
   }

   /**
    * Keeps a file when any needed entry contains its version part. For example, needed ["1.2.3"]
    * keeps "1.2#7.dat", because "1.2.3" contains "1.2". Files with no '#' are never deleted here.
    */
   public final void deleteUnlistedFirmware(ArrayList firmwareNeededList) {
      File[] files = this.listFiles2(FIRMWARE_DIR_NAME);
      if(files != null) {
         for(int i = 0; i < files.length; ++i) {
            String filename = files[i].getName();
            if(filename.lastIndexOf("#") < 0) {
               continue;
            }
            filename = filename.substring(0, filename.lastIndexOf("#"));
            if(!containsAny(firmwareNeededList, filename)) {
               Logger.log("File: Delete" + files[i] + " ");
               files[i].delete();
            }
         }
      }

   }

   public final void deleteUnlistedSignatures(ArrayList firmwareSignatureNeededList) {
      File[] files = this.listFiles2(SIGNATURE_DIR_NAME);
      if(files != null) {
         for(int i = 0; i < files.length; ++i) {
            String filename = files[i].getName();
            // "1.2_AABB.sig" becomes "1.2_AABB", the same form as the entries LockFirmwareUpdater
            // puts in its signature list.
            filename = filename.replace("." + SIGNATURE_EXTENSION, "");
            if(!containsAny(firmwareSignatureNeededList, filename)) {
               Logger.log("File: Delete" + files[i] + " ");
               files[i].delete();
            }
         }
      }

   }

   /**
    * If either listing is null, the NullPointerException is caught and logged. A null signature
    * listing also means no firmware file is deleted.
    */
   public final void clearAllFiles() {
      File[] signatureFiles = this.listFiles2(SIGNATURE_DIR_NAME);
      File[] firmwareFiles = this.listFiles2(FIRMWARE_DIR_NAME);

      try {
         int count = signatureFiles.length;

         File file;
         for(int index = 0; index < count; ++index) {
            file = signatureFiles[index];
            file.delete();
         }

         count = firmwareFiles.length;

         for(int index = 0; index < count; ++index) {
            file = firmwareFiles[index];
            file.delete();
         }
      } catch (Exception ex) {
         Logger.log("Could not delete FILES");
      }

   }

   @Override
   public final InputStream readExternalSignature(String address) {
      Object inputStream = null;

      try {
         String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + SIGNATURE_DIR_NAME + "/";
         File firmwareSignatureFile = new File(dirPath, address.toString() + "." + SIGNATURE_EXTENSION);
         inputStream = new FileInputStream(firmwareSignatureFile);
         byte[] buffer = new byte[(int)firmwareSignatureFile.length()];

         int count;
         int read;
         for(count = 0; count < buffer.length && (read = ((InputStream)inputStream).read(buffer, count, buffer.length - count)) >= 0; count += read) {
            ;
         }

         if(count < buffer.length) {
            throw new IOException("Could not completely read file " + firmwareSignatureFile.getName());
         }

         ((InputStream)inputStream).close();
         inputStream = new ByteArrayInputStream(buffer);
      } catch (Exception ex) {
         Logger.log("" + ex.getStackTrace());
         return null;
      }

      return (InputStream)inputStream;
   }

   @Override
   public final boolean isExternalStorage() {
      return false;
   }

   @Override
   public final int getChecksum(String version) {
      File[] files = this.listFiles2(FIRMWARE_DIR_NAME);

      for(int i = 0; i < files.length; ++i) {
         Logger.log("getChecksum: FILE: " + files[i].getName().replace(".dat", ""));
         String filename = files[i].getName();
         // The checksum is stored in the file name after the '#'
         int indexOfHashtag = filename.lastIndexOf("#") + 1;
         // indexOfHashtag is 0 only when the name has no '#' (lastIndexOf gives -1), so such files
         // are skipped.
         if(indexOfHashtag > 0 && filename.substring(0, indexOfHashtag - 1).startsWith(version.toString())) {
            return Integer.parseInt(filename.substring(indexOfHashtag, filename.length()).replace("." + FIRMWARE_EXTENSION, ""));
         }
      }

      return -1;
   }

   @Override
   public final void renameFirmware(String version, int checksum) {
      File dir = ApplicationState.getContext().getDir(FIRMWARE_DIR_NAME, 0);
      File fw = new File(dir, version.toString() + "." + FIRMWARE_EXTENSION);
      if(isDirectChild(dir, fw) && fw.exists()) {
         // Appends the checksum to the file name: <version>#<checksum>.dat
         File newFW = new File(dir, version.toString() + "#" + checksum + "." + FIRMWARE_EXTENSION);
         if(isDirectChild(dir, newFW)) {
            fw.renameTo(newFW);
         }
      }

   }
}
