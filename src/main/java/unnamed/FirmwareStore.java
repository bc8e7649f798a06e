/*
 * Storage contract for firmware images: write a version's data, rename it with its checksum, then
 * test for it, open it or read its checksum by version.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

public interface FirmwareStore {
   OutputStream openFirmwareOutputStream(String version);

   /**
    * Must follow the write. In LockFirmwareStorage, lookups by version match only renamed files.
    */
   void renameFirmware(String version, int checksum);

   boolean hasFirmware(FirmwareVersion version);

   InputStream openFirmwareInputStream(String version);

   int getChecksum(String version);

   File[] listFiles2(String dir);
}
