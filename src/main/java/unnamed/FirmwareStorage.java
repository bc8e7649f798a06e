/*
 * Storage contract for firmware signatures, keyed by device address and firmware version. It also
 * lets callers open a write stream, read an external copy and list a directory.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

public interface FirmwareStorage {
   boolean isExternalStorage();
   OutputStream openSignatureOutputStream(String address);
   void storeSignature(String address, FirmwareVersion version, byte[] signature);
   byte[] getSignature(String address, FirmwareVersion version);
   boolean hasSignature(String address, FirmwareVersion version);
   InputStream readExternalSignature(String address);
   File[] listFiles2(String dir);
}
